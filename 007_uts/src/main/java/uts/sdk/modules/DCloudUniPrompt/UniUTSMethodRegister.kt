/*
 * Turns calls arriving from the JS side into typed Kotlin calls on the prompt module.
 * registerUTSMethod installs one dispatcher under the module name "_uni-prompt". That dispatcher
 * picks a target by numeric methodId and checks the argument count. It hands raw UTSJSONObject
 * arguments to the two create functions. Those functions copy plain fields by cast and turn each
 * success, fail and complete entry into a Kotlin function that forwards its result back through
 * the original UTSCallback. No state is kept here apart from the wrappers stored on the callbacks
 * themselves.
 */
package uts.sdk.modules.DCloudUniPrompt

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

class UniUTSMethodRegister {
    companion object {

        /**
         * Builds ShowToastOptions in constructor order. Title is cast to a non-null String, so a
         * missing or non-string title throws, while the other fields are cast to nullable types. A
         * callback key that is absent or set to null yields a null handler rather than a wrapper.
         */
        fun createUTSShowToastOptions(options: UTSJSONObject): ShowToastOptions {
            // Each JS callback is wrapped once and the wrapper is cached on its UTSCallback.
            return ShowToastOptions(
                options.get("title") as String,
                options.get("icon") as String?,
                options.get("image") as String?,
                options.get("mask") as Boolean?,
                options.get("duration") as Number?,
                options.get("position") as String?,
                if (options.hasOwnProperty("success") && options.get("success") != null) {
                    var fnJS = (options.get("success") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(res: ShowToastSuccess) {
                            (options.get("success") as UTSCallback).invoke(res)
                        }
                        (options.get("success") as UTSCallback).fnJS = fnJS
                    }
                    // The cast only checks that the value is a one-argument function, because
                    // Kotlin erases the parameter type, so a wrong argument type would fail only
                    // when the handler is called.
                    fnJS as (res: ShowToastSuccess) -> Unit
                } else null,
                if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    var fnJS = (options.get("fail") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(res: IPromptError) {
                            (options.get("fail") as UTSCallback).invoke(res)
                        }
                        (options.get("fail") as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (res: IPromptError) -> Unit
                } else null,
                if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    var fnJS = (options.get("complete") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(res: Any) {
                            (options.get("complete") as UTSCallback).invoke(res)
                        }
                        (options.get("complete") as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (res: Any) -> Unit
                } else null)
        }

        /**
         * Uses the same wrapping pattern as createUTSShowToastOptions. allType is cast to a
         * nullable Boolean, and each callback becomes a handler only when its key is present with
         * a non-null value.
         */
        fun createUTSHideToastOptions(options: UTSJSONObject): HideToastOptions {
            return HideToastOptions(
                options.get("allType") as Boolean?,
                if (options.hasOwnProperty("success") && options.get("success") != null) {
                    var fnJS = (options.get("success") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(res: HideToastSuccess) {
                            (options.get("success") as UTSCallback).invoke(res)
                        }
                        (options.get("success") as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (res: HideToastSuccess) -> Unit
                } else null,
                if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                    var fnJS = (options.get("fail") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(res: IPromptError) {
                            (options.get("fail") as UTSCallback).invoke(res)
                        }
                        (options.get("fail") as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (res: IPromptError) -> Unit
                } else null,
                if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                    var fnJS = (options.get("complete") as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(res: Any) {
                            (options.get("complete") as UTSCallback).invoke(res)
                        }
                        (options.get("complete") as UTSCallback).fnJS = fnJS
                    }
                    fnJS as (res: Any) -> Unit
                } else null)
        }

        @UTSAutoRegister
        fun registerUTSMethod() {
            // Each call returns whatever the chosen function value returns, or throws UTSError
            // when the argument count is wrong.
            UTSBridge.registerUTSMethod("_uni-prompt", fun(methodId: Number, params: Array<Any?>): Any? {
                when {
                    numberEquals(methodId, 0) ->// showToast(options: ShowToastOptions)
                    {
                        // showToast needs exactly one argument; for example, two arguments throw
                        // "showToast parameters length error, got 2 parameters".
                        when (params.size) {
                            1 -> return showToast.invoke(createUTSShowToastOptions(params[0] as UTSJSONObject))
                            else -> throw UTSError("showToast parameters length error, got " + params.size + " parameters")
                        }
                    }
                    numberEquals(methodId, 1) ->// hideToast(options: HideToastOptions? = null)
                    {
                        when (params.size) {
                            // hideToast accepts either zero arguments or one argument that may be
                            // null, and both cases pass null options.
                            0 -> return hideToast.invoke(null)
                            1 -> return hideToast.invoke(if (params[0] != null) {
                                createUTSHideToastOptions(params[0] as UTSJSONObject)
                            } else {
                                null
                            })
                            else -> throw UTSError("hideToast parameters length error, got " + params.size + " parameters")
                        }
                    }
                }
                // Reached only when no branch matched, since every matched branch returns or
                // throws; methodId 2 gives "methodId 2 not found in module _uni-prompt".
                throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-prompt")
            })
        }
    }
}
