/*
 * Exposes the vibrate functions to the script bridge under the module name "_uni-vibrate" and
 * dispatches each call by numeric method id. registerUTSMethod installs one handler. For id 0 or 1
 * it requires exactly one argument, converts that UTSJSONObject into typed options and calls
 * vibrateShort or vibrateLong. The converter functions wrap each script callback in a Kotlin
 * function typed to what the vibrate code passes back, and store that wrapper in the callback's
 * fnJS field.
 */
package uts.sdk.modules.DCloudUniVibrate

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        /**
         * The options must include type as a String, or the cast throws. A callback is wrapped
         * only when its key exists and its value is non-null; otherwise it stays null and
         * vibrateShort skips it.
         */
        fun createUTSVibrateShortOptions(options: UTSJSONObject): VibrateShortOptions {
            return VibrateShortOptions(
                type = options["type"] as String,
                success = if (options.hasOwnProperty("success") && options["success"] != null){
                    var fnJS = ((options["success"]) as UTSCallback).fnJS
                    // Reuses a wrapper saved in fnJS by an earlier conversion, so one UTSCallback
                    // maps to one Kotlin function. A new wrapper is made and saved only when fnJS
                    // is null.
                    if (fnJS == null) {
                        // cache the wrapper on the callback so the same function is reused
                        fnJS = fun(res: VibrateShortSuccess): Unit {
                            ((options["success"]) as UTSCallback).invoke(res)
                        }
                        ((options["success"]) as UTSCallback).fnJS = fnJS
                    }
                    // Function types are erased at runtime, so this cast checks only that fnJS is
                    // a one-argument function, not its parameter type.
                    fnJS as (res: VibrateShortSuccess) -> Unit
                }else{
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options["fail"] != null){
                    var fnJS = ((options["fail"]) as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(err: IVibrateShortFail): Unit {
                            ((options["fail"]) as UTSCallback).invoke(err)
                        }
                        ((options["fail"]) as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (err: IVibrateShortFail) -> Unit
                }else{
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options["complete"] != null){
                    var fnJS = ((options["complete"]) as UTSCallback).fnJS
                    if (fnJS == null) {
                        // Takes Any because complete receives either the success object or the
                        // fail object.
                        fnJS = fun(res: Any): Unit {
                            ((options["complete"]) as UTSCallback).invoke(res)
                        }
                        ((options["complete"]) as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (res: Any) -> Unit
                }else{
                    null
                }
            )
        }

        /**
         * Same conversion as above, but vibrateLong has no type field, so only the three callbacks
         * are read.
         */
        fun createUTSVibrateLongOptions(options: UTSJSONObject): VibrateLongOptions {
            return VibrateLongOptions(
                success = if (options.hasOwnProperty("success") && options["success"] != null){
                    var fnJS = ((options["success"]) as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(res: VibrateLongSuccess): Unit {
                            ((options["success"]) as UTSCallback).invoke(res)
                        }
                        ((options["success"]) as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (res: VibrateLongSuccess) -> Unit
                }else{
                    null
                },
                fail = if (options.hasOwnProperty("fail") && options["fail"] != null){
                    var fnJS = ((options["fail"]) as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(err: IVibrateLongFail): Unit {
                            ((options["fail"]) as UTSCallback).invoke(err)
                        }
                        ((options["fail"]) as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (err: IVibrateLongFail) -> Unit
                }else{
                    null
                },
                complete = if (options.hasOwnProperty("complete") && options["complete"] != null){
                    var fnJS = ((options["complete"]) as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(res: Any): Unit {
                            ((options["complete"]) as UTSCallback).invoke(res)
                        }
                        ((options["complete"]) as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (res: Any) -> Unit
                }else{
                    null
                }
            )
        }

        /**
         * Until this registration runs, the bridge has no handler for "_uni-vibrate".
         */
        @UTSAutoRegister
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod(
                "_uni-vibrate"
            ) { methodId, params ->
                when {
                    // Id 0 maps to vibrateShort and id 1 to vibrateLong; any other id throws.
                    numberEquals(methodId, 0) -> {
                        // Exactly one argument, the options object, is accepted. For example, two
                        // arguments raise "got 2 parameters".
                        if (params.size != 1) {
                            throw UTSError(
                                "vibrateShort parameters length error, got ${params.size} parameters"
                            );
                        } else {
                            // params[0] must be a UTSJSONObject or the cast throws. The handler
                            // returns Unit, because results reach the caller only through the
                            // callbacks.
                            return@registerUTSMethod vibrateShort(createUTSVibrateShortOptions(params[0] as UTSJSONObject))
                        }
                    }

                    numberEquals(methodId, 1) -> {
                        if (params.size != 1) {
                            throw UTSError(
                                "vibrateLong parameters length error, got ${params.size} parameters"
                            );
                        } else {
                            return@registerUTSMethod vibrateLong(createUTSVibrateLongOptions(params[0] as UTSJSONObject))
                        }
                    }

                    else -> {
                        throw UTSError(
                            "methodId ${methodId.toString(10)} not found in module _uni-vibrate"
                        );
                    }
                }
            }
        }
    }
}
