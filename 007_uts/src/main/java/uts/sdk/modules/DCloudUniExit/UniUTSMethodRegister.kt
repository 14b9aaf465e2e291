/*
 * Registers a bridge handler for module "_uni-exit" that routes method id 0 to exit. When the
 * caller passes an options object, createUTSExitOptions turns its success, fail and complete
 * UTSCallbacks into Kotlin functions and packs them into ExitOptions. Each call through the bridge
 * builds a new ExitOptions, though the function wrappers themselves are reused.
 */
package uts.sdk.modules.DCloudUniExit

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun createUTSExitOptions(options: UTSJSONObject): ExitOptions {
            // Each wrapper is cached on its UTSCallback, so later calls reuse the same function
            val success = if (options.hasOwnProperty("success") && options.get("success") != null) {
                var fnJS = (options.get("success") as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: ExitSuccess): Unit {
                        // The wrapper looks up "success" in options each time it runs instead of
                        // capturing the callback, so it invokes whatever callback options holds at
                        // call time.
                        val successCallback = (options.get("success") as UTSCallback)
                        successCallback.invoke(res)
                    }
                    (options.get("success") as UTSCallback).fnJS = fnJS
                }
                // A key that is present but set to null gives null, the same as a missing key.
                fnJS as (ExitSuccess) -> Unit
            } else {
                null
            }
            // Same rule as success: a missing or null "fail" leaves fail as null.
            val fail = if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail") as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(error: IExitError): Unit {
                        val failCallback = (options.get("fail") as UTSCallback)
                        failCallback.invoke(error)
                    }
                    (options.get("fail") as UTSCallback).fnJS = fnJS
                }
                fnJS as (IExitError) -> Unit
            } else {
                null
            }
            // Same rule again: a missing or null "complete" leaves complete as null.
            val complete = if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var fnJS = (options.get("complete") as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(result: Any): Unit {
                        val completeCallback = (options.get("complete") as UTSCallback)
                        completeCallback.invoke(result)
                    }
                    (options.get("complete") as UTSCallback).fnJS = fnJS
                }
                fnJS as (Any) -> Unit
            } else {
                null
            }
            // Any of the three callbacks may be null here.
            return ExitOptions(success = success, fail = fail, complete = complete)
        }

        @UTSAutoRegister
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("_uni-exit", fun(methodId: Number, args: Array<Any?>): Any? {
                // Only method id 0 is handled; any other id skips to the error thrown below.
                if (numberEquals(methodId, 0)) {
                    // Too many arguments is an error: for example, two arguments throw "exit
                    // parameters length error, got 2 parameters".
                    return when (args.size) {
                        0 -> exit(null)
                        1 -> {
                            // A null first argument calls exit(null), which is the same as passing
                            // no arguments.
                            return exit(if (args[0] != null) {
                                createUTSExitOptions(args[0] as UTSJSONObject)
                            } else {
                                null
                            })
                        }
                        else -> throw UTSError("exit parameters length error, got " + args.size + " parameters")
                    }
                }
                throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-exit")
            })
        }
    }
}
