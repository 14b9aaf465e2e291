/*
 * Bridges script-side calls into the screen-brightness functions. registerUTSMethod registers one
 * handler under "_uni-screenBrightness". The handler dispatches on a numeric method id: 0 sets
 * brightness, 1 reads it, 2 sets keep-screen-on. Each branch requires exactly one argument, turns
 * that UTSJSONObject into a typed options object with the matching factory, and then calls the
 * module function. The factories read plain fields by cast. They wrap each present success, fail
 * or complete UTSCallback in a Kotlin function and cache it in the callback's fnJS, so a callback
 * seen again gives back the same wrapper.
 */
package uts.sdk.modules.DCloudUniScreenBrightness

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister() {
    companion object {
        /**
         * Builds options that hold only the three callbacks. A key that is absent or mapped to
         * null leaves that slot null. A non-null value that is not a UTSCallback makes the cast
         * throw.
         */
        fun createUTSGetScreenBrightnessOptions(options: UTSJSONObject): GetScreenBrightnessOptions {
            val success = (if (options.hasOwnProperty("success") && options["success"] != null) {
                val callback = options["success"] as UTSCallback
                // If fnJS already holds a wrapper, that object is returned as it is. Otherwise a
                // new lambda is built and stored before it is returned.
                callback.fnJS ?: run {
                    // The lambda does not use the captured callback. It looks up
                    // options["success"] again each time it runs, so it invokes whatever that key
                    // holds at call time.
                    val newFn = { given0: GetScreenBrightnessSuccess ->
                        (options["success"] as UTSCallback).invoke(given0) as Any?
                    }
                    // Caching here means that converting the same UTSCallback twice yields one
                    // lambda instance, not two.
                    callback.fnJS = newFn
                    newFn
                }
            } else null) as ((res: GetScreenBrightnessSuccess) -> Unit)? as ((res: GetScreenBrightnessSuccess) -> Unit)?
            val fail = (if (options.hasOwnProperty("fail") && options["fail"] != null) {
                val callback = options["fail"] as UTSCallback
                callback.fnJS ?: run {
                    val newFn = { given0: GetScreenBrightnessFail ->
                        (options["fail"] as UTSCallback).invoke(given0) as Any?
                    }
                    callback.fnJS = newFn
                    newFn
                }
            } else null) as ((res: GetScreenBrightnessFail) -> Unit)? as ((res: GetScreenBrightnessFail) -> Unit)?
            val complete = (if (options.hasOwnProperty("complete") && options["complete"] != null) {
                val callback = options["complete"] as UTSCallback
                callback.fnJS ?: run {
                    // Complete has no typed result, so the wrapper accepts Any? and passes it
                    // straight through.
                    val newFn = { given0: Any? ->
                        (options["complete"] as UTSCallback).invoke(given0)
                    }
                    callback.fnJS = newFn
                    newFn
                }
            } else null) as ((res: Any?) -> Unit)? as ((res: Any?) -> Unit)?
            return GetScreenBrightnessOptions(success = success, fail = fail, complete = complete)
        }
        fun createUTSSetKeepScreenOnOptions(options: UTSJSONObject): SetKeepScreenOnOptions {
            // Required field: a missing key, a null value or a non-Boolean value makes this cast
            // throw before any callback is wrapped.
            val keepScreenOn = options["keepScreenOn"] as Boolean
            val success = (if (options.hasOwnProperty("success") && options["success"] != null) {
                val callback = options["success"] as UTSCallback
                callback.fnJS ?: run {
                    val newFn = { given0: SetKeepScreenOnSuccess ->
                        (options["success"] as UTSCallback).invoke(given0) as Any?
                    }
                    callback.fnJS = newFn
                    newFn
                }
            } else null) as ((res: SetKeepScreenOnSuccess) -> Unit)? as ((res: SetKeepScreenOnSuccess) -> Unit)?
            val fail = (if (options.hasOwnProperty("fail") && options["fail"] != null) {
                val callback = options["fail"] as UTSCallback
                callback.fnJS ?: run {
                    val newFn = { given0: SetKeepScreenOnFail ->
                        (options["fail"] as UTSCallback).invoke(given0) as Any?
                    }
                    callback.fnJS = newFn
                    newFn
                }
            } else null) as ((res: SetKeepScreenOnFail) -> Unit)? as ((res: SetKeepScreenOnFail) -> Unit)?
            val complete = (if (options.hasOwnProperty("complete") && options["complete"] != null) {
                val callback = options["complete"] as UTSCallback
                callback.fnJS ?: run {
                    val newFn = { given0: Any? ->
                        (options["complete"] as UTSCallback).invoke(given0)
                    }
                    callback.fnJS = newFn
                    newFn
                }
            } else null) as ((res: Any?) -> Unit)? as ((res: Any?) -> Unit)?
            return SetKeepScreenOnOptions(keepScreenOn = keepScreenOn, success = success, fail = fail, complete = complete)
        }
        fun createUTSSetScreenBrightnessOptions(options: UTSJSONObject): SetScreenBrightnessOptions {
            // Required numeric field, accepted as any Number subtype. No range check happens here,
            // so a value such as 1.5 or -1 reaches setScreenBrightness unchanged.
            val value = options["value"] as Number
            val success = (if (options.hasOwnProperty("success") && options["success"] != null) {
                val callback = options["success"] as UTSCallback
                callback.fnJS ?: run {
                    val newFn = { given0: SetScreenBrightnessSuccess ->
                        (options["success"] as UTSCallback).invoke(given0) as Any?
                    }
                    callback.fnJS = newFn
                    newFn
                }
            } else null) as ((res: SetScreenBrightnessSuccess) -> Unit)? as ((res: SetScreenBrightnessSuccess) -> Unit)?
            val fail = (if (options.hasOwnProperty("fail") && options["fail"] != null) {
                val callback = options["fail"] as UTSCallback
                callback.fnJS ?: run {
                    val newFn = { given0: SetScreenBrightnessFail ->
                        (options["fail"] as UTSCallback).invoke(given0) as Any?
                    }
                    callback.fnJS = newFn
                    newFn
                }
            } else null) as ((res: SetScreenBrightnessFail) -> Unit)? as ((res: SetScreenBrightnessFail) -> Unit)?
            val complete = (if (options.hasOwnProperty("complete") && options["complete"] != null) {
                val callback = options["complete"] as UTSCallback
                callback.fnJS ?: run {
                    val newFn = { given0: Any? ->
                        (options["complete"] as UTSCallback).invoke(given0)
                    }
                    callback.fnJS = newFn
                    newFn
                }
            } else null) as ((res: Any?) -> Unit)? as ((res: Any?) -> Unit)?
            return SetScreenBrightnessOptions(value = value, success = success, fail = fail, complete = complete)
        }
        @UTSAutoRegister
        fun registerUTSMethod() {
            // Every call into the module comes through this one lambda. numberEquals compares the
            // id by numeric value, so the id matches whether it arrives as an Int or a Double.
            UTSBridge.registerUTSMethod("_uni-screenBrightness") { methodId: Number, args: Array<Any?> ->
                if (numberEquals(methodId, 0)) {
                    // Each of the three methods takes a single options object. Calling with zero
                    // or two arguments throws, and the message includes the count, for example
                    // "got 2 parameters".
                    if (args.size != 1) {
                        throw UTSError("setScreenBrightness parameters length error, got " + args.size.toString() + " parameters")
                    }
                    // Here this is the companion object, so the factory above converts args[0]. A
                    // first argument that is not a UTSJSONObject throws at the cast.
                    setScreenBrightness(this.createUTSSetScreenBrightnessOptions(args[0] as UTSJSONObject))
                    // The bridge gets Unit back. Outcomes of the operation reach the caller only
                    // through the success, fail and complete callbacks.
                    return@registerUTSMethod Unit
                }
                if (numberEquals(methodId, 1)) {
                    if (args.size != 1) {
                        throw UTSError("getScreenBrightness parameters length error, got " + args.size.toString() + " parameters")
                    }
                    getScreenBrightness(this.createUTSGetScreenBrightnessOptions(args[0] as UTSJSONObject))
                    return@registerUTSMethod Unit
                }
                if (numberEquals(methodId, 2)) {
                    if (args.size != 1) {
                        throw UTSError("setKeepScreenOn parameters length error, got " + args.size.toString() + " parameters")
                    }
                    setKeepScreenOn(this.createUTSSetKeepScreenOnOptions(args[0] as UTSJSONObject))
                    return@registerUTSMethod Unit
                }
                // Any id other than 0, 1 or 2 ends here. For example, id 3 throws "methodId 3 not
                // found in module _uni-screenBrightness", with the id printed in base 10.
                throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-screenBrightness")
            }
        }
    }
}
