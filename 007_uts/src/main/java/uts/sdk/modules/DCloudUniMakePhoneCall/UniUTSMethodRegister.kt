/*
 * Bridges the JS-side "_uni-makePhoneCall" module to the native makePhoneCall function.
 * registerUTSMethod is picked up by auto-registration and installs a dispatcher keyed by a numeric
 * method id. For id 0 it requires exactly one argument, turns that UTSJSONObject into
 * MakePhoneCallOptions through createUTSMakePhoneCallOptions, and calls makePhoneCall. Results
 * reach JS only through the success, fail and complete callbacks. Any other id throws a UTSError.
 */
package uts.sdk.modules.DCloudUniMakePhoneCall

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

@Suppress("NAME_SHADOWING")
open class UniUTSMethodRegister {
    companion object {
        /**
         * phoneNumber is cast directly to String, so a missing or non-string value throws here
         * before makePhoneCall runs. A callback field is set only when its key exists and holds a
         * non-null value; otherwise it stays null.
         */
        fun createUTSMakePhoneCallOptions(options: UTSJSONObject): MakePhoneCallOptions {
            return MakePhoneCallOptions(
                phoneNumber = options["phoneNumber"] as String,
                // each callback wrapper is cached on the JS callback and reused on later calls
                success = if (options.hasOwnProperty("success") && options["success"] != null) {
                    ((options["success"] as UTSCallback).fnJS ?: run {
                        // The wrapper reads options["success"] again each time it runs instead of
                        // capturing the UTSCallback once.
                        val fnJS: (MakePhoneCallSuccess) -> Unit = { res ->
                            (options["success"] as UTSCallback).invoke(res)
                        }
                        (options["success"] as UTSCallback).fnJS = fnJS
                        fnJS
                    }) as (MakePhoneCallSuccess) -> Unit
                } else {
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options["fail"] != null) {
                    ((options["fail"] as UTSCallback).fnJS ?: run {
                        val fnJS: (IMakePhoneCallError) -> Unit = { err ->
                            (options["fail"] as UTSCallback).invoke(err)
                        }
                        (options["fail"] as UTSCallback).fnJS = fnJS
                        fnJS
                    }) as (IMakePhoneCallError) -> Unit
                } else {
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options["complete"] != null) {
                    ((options["complete"] as UTSCallback).fnJS ?: run {
                        val fnJS: (Any) -> Unit = { res ->
                            (options["complete"] as UTSCallback).invoke(res)
                        }
                        (options["complete"] as UTSCallback).fnJS = fnJS
                        fnJS
                    }) as (Any) -> Unit
                } else {
                    null
                }
            )
        }
        @UTSAutoRegister
        fun registerUTSMethod() {
            // methodId arrives as a Number whose concrete type can vary, so it is matched with
            // numberEquals rather than ==.
            UTSBridge.registerUTSMethod("_uni-makePhoneCall") { methodId: Number, params: Array<Any?> ->
                if (numberEquals(methodId, 0)) {
                    // makePhoneCall
                    if (params.size != 1) throw UTSError("makePhoneCall parameters length error, got ${params.size} parameters")
                    val parseOptions = createUTSMakePhoneCallOptions(params[0] as UTSJSONObject)
                    makePhoneCall(parseOptions)
                    // The bridge always receives Unit, because makePhoneCall's outcome is
                    // delivered only through the callbacks in the options.
                    return@registerUTSMethod Unit
                }
                // toString(10) writes the unknown id in base 10 in the error message.
                throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-makePhoneCall")
            }
        }
    }
}
