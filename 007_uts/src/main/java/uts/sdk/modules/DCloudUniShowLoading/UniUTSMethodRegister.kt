/*
 * Connects a JavaScript caller to native loading-indicator calls through one handler registered
 * under "_uni-showLoading". The handler takes a numeric method id and an argument array, then
 * either reads or writes a field on a result object, builds a result object, or calls
 * showLoading/hideLoading. Before either API call, the companion's factory methods turn the
 * incoming UTSJSONObject into a typed options object and wrap each JavaScript callback in a Kotlin
 * function. Each wrapper is cached on the callback's fnJS, so passing the same callback object
 * again reuses the same function. The handler is only reachable once registerUTSMethod has run.
 */
package uts.sdk.modules.DCloudUniShowLoading

import io.dcloud.uniappxv.runtime.UniPage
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
         * loadingPage is cast straight to UniPage?, so a value of another type throws
         * ClassCastException. A callback key that is missing or null becomes null. Otherwise an
         * existing fnJS function is reused, or a new function forwarding to invoke is created and
         * stored back in fnJS through also.
         */
        fun createUTSHideLoadingOptions(option: UTSJSONObject): HideLoadingOptions {
            return HideLoadingOptions(loadingPage = option.get("loadingPage") as UniPage?, success = if (option.hasOwnProperty("success") == true && option.get("success") != null) (option.get("success") as UTSCallback).fnJS as ((res: HideLoadingSuccess) -> Unit)? ?: fun(res: HideLoadingSuccess) {
                (option.get("success") as UTSCallback).invoke(res)
            }.also{
                (option.get("success") as UTSCallback).fnJS = it
            } else null, fail = if (option.hasOwnProperty("fail") == true && option.get("fail") != null) (option.get("fail") as UTSCallback).fnJS as ((res: HideLoadingFail) -> Unit)? ?: fun(res: HideLoadingFail) {
                (option.get("fail") as UTSCallback).invoke(res)
            }.also{
                (option.get("fail") as UTSCallback).fnJS = it
            } else null, complete = if (option.hasOwnProperty("complete") == true && option.get("complete") != null) (option.get("complete") as UTSCallback).fnJS as ((res: Any?) -> Unit)? ?: fun(res: Any?) {
                (option.get("complete") as UTSCallback).invoke(res)
            }.also{
                (option.get("complete") as UTSCallback).fnJS = it
            } else null)
        }
        /**
         * Builds show options with the same callback caching as the hide factory. title, mask and
         * iosSpinner are cast to nullable types, so a null value passes through as null. A value
         * of the wrong type, such as a number for mask, throws ClassCastException.
         */
        fun createUTSShowLoadingOptions(option: UTSJSONObject): ShowLoadingOptions {
            return ShowLoadingOptions(title = option.get("title") as String?, mask = option.get("mask") as Boolean?, iosSpinner = option.get("iosSpinner") as Boolean?, success = if (option.hasOwnProperty("success") == true && option.get("success") != null) (option.get("success") as UTSCallback).fnJS as ((res: ShowLoadingSuccess) -> Unit)? ?: fun(res: ShowLoadingSuccess) {
                (option.get("success") as UTSCallback).invoke(res)
            }.also{
                (option.get("success") as UTSCallback).fnJS = it
            } else null, fail = if (option.hasOwnProperty("fail") == true && option.get("fail") != null) (option.get("fail") as UTSCallback).fnJS as ((res: ShowLoadingFail) -> Unit)? ?: fun(res: ShowLoadingFail) {
                (option.get("fail") as UTSCallback).invoke(res)
            }.also{
                (option.get("fail") as UTSCallback).fnJS = it
            } else null, complete = if (option.hasOwnProperty("complete") == true && option.get("complete") != null) (option.get("complete") as UTSCallback).fnJS as ((res: Any?) -> Unit)? ?: fun(res: Any?) {
                (option.get("complete") as UTSCallback).invoke(res)
            }.also{
                (option.get("complete") as UTSCallback).fnJS = it
            } else null)
        }
        /**
         * Calls from JavaScript to this module only work after this has run, because it installs
         * the dispatch function that all the ids below go through.
         */
        @UTSAutoRegister
        fun registerUTSMethod () {
            // methodId selects a property accessor, a constructor or an API entry point
            UTSBridge.registerUTSMethod("_uni-showLoading", fun(methodId: Number, args: Array<Any?>): Any? {
                // Each result class has three consecutive ids: a getter, then a setter, then a
                // constructor. So 0–2 are ShowLoadingSuccessImpl, 3–5 ShowLoadingFailImpl, 6–8
                // HideLoadingSuccessImpl and 9–11 HideLoadingFailImpl. args[0] must be an instance
                // of that class, or the cast throws.
                if (numberEquals(methodId, 0)) {
                    return (args[0] as ShowLoadingSuccessImpl).`errMsg`
                }
                // Setters return true after assigning. The new value in args[1] must already have
                // the field's type, so a non-String here throws ClassCastException.
                if (numberEquals(methodId, 1)) {
                    (args[0] as ShowLoadingSuccessImpl).`errMsg` = args[1] as kotlin.String
                    return true
                }
                if (numberEquals(methodId, 2)) {
                    // The constructor overload is chosen by argument count. The new instance is
                    // handed to registerJavaScriptClassInstance, and whatever that returns goes
                    // back to the caller.
                    return when(args.size) {
                        0 -> UTSBridge.registerJavaScriptClassInstance(ShowLoadingSuccessImpl())
                        1 -> UTSBridge.registerJavaScriptClassInstance(ShowLoadingSuccessImpl(args[0] as kotlin.String))
                        else -> throw UTSError("ShowLoadingSuccessImpl.constructor parameters length error, got ${args.size} parameters")
                    }
                }
                if (numberEquals(methodId, 3)) {
                    return (args[0] as ShowLoadingFailImpl).`errCode`
                }
                if (numberEquals(methodId, 4)) {
                    (args[0] as ShowLoadingFailImpl).`errCode` = args[1] as kotlin.Number
                    return true
                }
                // The fail classes accept up to two arguments, a String then a Number. For
                // example, id 5 with ["msg", 1001] uses the two-argument constructor, while three
                // arguments throw.
                if (numberEquals(methodId, 5)) {
                    return when(args.size) {
                        0 -> UTSBridge.registerJavaScriptClassInstance(ShowLoadingFailImpl())
                        1 -> UTSBridge.registerJavaScriptClassInstance(ShowLoadingFailImpl(args[0] as kotlin.String))
                        2 -> UTSBridge.registerJavaScriptClassInstance(ShowLoadingFailImpl(args[0] as kotlin.String, args[1] as kotlin.Number))
                        else -> throw UTSError("ShowLoadingFailImpl.constructor parameters length error, got ${args.size} parameters")
                    }
                }
                if (numberEquals(methodId, 6)) {
                    return (args[0] as HideLoadingSuccessImpl).`errMsg`
                }
                if (numberEquals(methodId, 7)) {
                    (args[0] as HideLoadingSuccessImpl).`errMsg` = args[1] as kotlin.String
                    return true
                }
                if (numberEquals(methodId, 8)) {
                    return when(args.size) {
                        0 -> UTSBridge.registerJavaScriptClassInstance(HideLoadingSuccessImpl())
                        1 -> UTSBridge.registerJavaScriptClassInstance(HideLoadingSuccessImpl(args[0] as kotlin.String))
                        else -> throw UTSError("HideLoadingSuccessImpl.constructor parameters length error, got ${args.size} parameters")
                    }
                }
                // Mirrors id 3, but for the hide-side fail object. The errCode is returned as a
                // Number.
                if (numberEquals(methodId, 9)) {
                    return (args[0] as HideLoadingFailImpl).`errCode`
                }
                if (numberEquals(methodId, 10)) {
                    (args[0] as HideLoadingFailImpl).`errCode` = args[1] as kotlin.Number
                    return true
                }
                if (numberEquals(methodId, 11)) {
                    return when(args.size) {
                        0 -> UTSBridge.registerJavaScriptClassInstance(HideLoadingFailImpl())
                        1 -> UTSBridge.registerJavaScriptClassInstance(HideLoadingFailImpl(args[0] as kotlin.String))
                        2 -> UTSBridge.registerJavaScriptClassInstance(HideLoadingFailImpl(args[0] as kotlin.String, args[1] as kotlin.Number))
                        else -> throw UTSError("HideLoadingFailImpl.constructor parameters length error, got ${args.size} parameters")
                    }
                }
                // Zero arguments and a single null argument both call showLoading with null
                // options. A non-null argument must be a UTSJSONObject and is converted by
                // createUTSShowLoadingOptions. Two or more arguments throw.
                if (numberEquals(methodId, 12)) {
                    return when(args.size) {
                        0 -> showLoading(null)
                        1 -> showLoading(if (args[0] != null) createUTSShowLoadingOptions(args[0] as UTSJSONObject) else null)
                        else -> throw UTSError("showLoading parameters length error, got ${args.size} parameters")
                    }
                }
                // Same argument rules as id 12, but converts through createUTSHideLoadingOptions
                // and calls hideLoading.
                if (numberEquals(methodId, 13)) {
                    return when(args.size) {
                        0 -> hideLoading(null)
                        1 -> hideLoading(if (args[0] != null) createUTSHideLoadingOptions(args[0] as UTSJSONObject) else null)
                        else -> throw UTSError("hideLoading parameters length error, got ${args.size} parameters")
                    }
                }
                // Any id without a matching branch, such as 14, ends here. toString(10) formats
                // the id in base 10, giving the message "methodId 14 not found in module
                // _uni-showLoading".
                throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-showLoading")
            })
        }
    }
}
