/*
 * Registers a dispatcher under the bridge name "_uni-getProvider" that turns JS-side calls into
 * Kotlin calls: a numeric methodId picks the target, and the parameters array carries one
 * UTSJSONObject. Before dispatch, a create helper converts that object into typed options, copying
 * "service" and wrapping any success, fail and complete callbacks as Kotlin functions. Id 0
 * returns Unit after its call, while id 1 hands its call's result back through the bridge.
 */
package uts.sdk.modules.DCloudUniGetProvider

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun createUTSGetProviderOptions(options: UTSJSONObject): GetProviderOptions {
            // "service" is cast straight to String, so a missing or non-string value fails the
            // cast instead of producing options with no service.
            return GetProviderOptions(options.get("service") as String, if (options.hasOwnProperty("success") && options.get("success") != null) {
                // The Kotlin wrapper is cached in fnJS, so converting the same callback again
                // reuses the first function; when it runs, the wrapper reads the callback from
                // options again rather than using the captured local.
                val obj_ev_success = options.get("success") as UTSCallback;
                (obj_ev_success.fnJS ?: { value: GetProviderSuccess ->
                    (options.get("success") as UTSCallback).invoke(value);
                }.also{ obj_ev_success.fnJS = it }) as (value: GetProviderSuccess) -> Unit;
            } else {
                // An absent key and an explicit null value both leave this handler null.
                null;
            }, if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                val obj_ev_fail = options.get("fail") as UTSCallback;
                (obj_ev_fail.fnJS ?: { value: IGetProviderFail ->
                    (options.get("fail") as UTSCallback).invoke(value);
                }.also{ obj_ev_fail.fnJS = it }) as (value: IGetProviderFail) -> Unit;
            } else {
                null;
            }, if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                val obj_ev_complete = options.get("complete") as UTSCallback;
                (obj_ev_complete.fnJS ?: { obj_ev_complete: Any? ->
                    (options.get("complete") as UTSCallback).invoke(obj_ev_complete);
                }.also{ obj_ev_complete.fnJS = it }) as (value: Any?) -> Unit;
            } else {
                null;
            });
        }
        fun createUTSGetProviderSyncOptions(options: UTSJSONObject): GetProviderSyncOptions {
            return GetProviderSyncOptions(options.get("service") as String);
        }
        @UTSAutoRegister
        open fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("_uni-getProvider", { methodId: Number, parameters: Array<Any?> ->
                if (numberEquals(methodId, 0)) {
                    // Exactly one argument is accepted; for example, two arguments throw a message
                    // ending "got 2 parameters".
                    if (parameters.size != 1) {
                        throw UTSError("getProvider parameters length error, got " + parameters.size.toString() + " parameters");
                    }
                    (getProvider)(createUTSGetProviderOptions(parameters[0] as UTSJSONObject));
                    return@registerUTSMethod Unit;
                }
                if (numberEquals(methodId, 1)) {
                    if (parameters.size != 1) {
                        throw UTSError("getProviderSync parameters length error, got " + parameters.size.toString() + " parameters");
                    }
                    // Unlike id 0, the synchronous variant returns its result to the caller
                    // instead of Unit.
                    return@registerUTSMethod (getProviderSync)(createUTSGetProviderSyncOptions(parameters[0] as UTSJSONObject));
                }
                // Any other id, such as 2, falls through both checks and reaches this error.
                throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-getProvider");
            });
        }
    }
}
