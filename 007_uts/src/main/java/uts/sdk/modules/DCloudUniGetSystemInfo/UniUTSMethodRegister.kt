/*
 * Registers the "_uni-getSystemInfo" dispatcher with the bridge, mapping methodId 0, 1 and 2 to
 * getSystemInfo, getSystemInfoSync and getWindowInfo. Only id 0 takes an argument:
 * createUTSGetSystemInfoOptions converts its UTSJSONObject into typed options whose success, fail
 * and complete entries become Kotlin functions, and the call then returns Unit. Ids 1 and 2 take
 * no arguments and return their call's result directly through the bridge.
 */
package uts.sdk.modules.DCloudUniGetSystemInfo

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun createUTSGetSystemInfoOptions(options: UTSJSONObject): GetSystemInfoOptions {
            // Every constructor argument is an optional callback, so an empty object yields
            // options with all three handlers null.
            return GetSystemInfoOptions(if (options.hasOwnProperty("success") && options.get("success") != null) {
                // The wrapper is stored in fnJS, so a second conversion of the same callback
                // reuses it; when invoked, it looks the callback up in options again.
                val obj_ev_success = options.get("success") as UTSCallback;
                (obj_ev_success.fnJS ?: { value: GetSystemInfoResult ->
                    (options.get("success") as UTSCallback).invoke(value);
                }.also{ obj_ev_success.fnJS = it }) as (value: GetSystemInfoResult) -> Unit;
            } else {
                null;
            }, if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                val obj_ev_fail = options.get("fail") as UTSCallback;
                (obj_ev_fail.fnJS ?: { value: UniError ->
                    (options.get("fail") as UTSCallback).invoke(value);
                }.also{ obj_ev_fail.fnJS = it }) as (value: UniError) -> Unit;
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
        @UTSAutoRegister
        open fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("_uni-getSystemInfo", { methodId: Number, parameters: Array<Any?> ->
                if (numberEquals(methodId, 0)) {
                    if (parameters.size != 1) {
                        throw UTSError("getSystemInfo parameters length error, got " + parameters.size.toString() + " parameters");
                    }
                    (getSystemInfo)(createUTSGetSystemInfoOptions(parameters[0] as UTSJSONObject));
                    return@registerUTSMethod Unit;
                }
                if (numberEquals(methodId, 1)) {
                    // These getters take no arguments; passing even one, such as an empty options
                    // object, throws with "got 1 parameters".
                    if (parameters.size != 0) {
                        throw UTSError("getSystemInfoSync parameters length error, got " + parameters.size.toString() + " parameters");
                    }
                    return@registerUTSMethod (getSystemInfoSync)();
                }
                if (numberEquals(methodId, 2)) {
                    if (parameters.size != 0) {
                        throw UTSError("getWindowInfo parameters length error, got " + parameters.size.toString() + " parameters");
                    }
                    return@registerUTSMethod (getWindowInfo)();
                }
                // Ids outside 0 to 2 end here, and toString(10) prints the id in base 10 within
                // the message.
                throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-getSystemInfo");
            });
        }
    }
}
