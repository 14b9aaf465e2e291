/*
 * Connects JavaScript calls for the module name "_uni-location" to Kotlin location functions
 * through one handler registered with UTSBridge. The handler picks a branch by numeric method id,
 * checks the argument count and converts raw arguments into typed values before calling the target
 * function. Option objects arrive as UTSJSONObject, and the companion's create helpers read known
 * keys and turn their success, fail and complete entries into Kotlin function values. Each wrapped
 * UTSCallback keeps its Kotlin function in fnJS, so one JavaScript callback yields the same
 * function object on every later call. The on/off listener pairs depend on that shared state to
 * match listeners.
 */
package uts.sdk.modules.DCloudUniLocation

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds no instance state; every member sits in the companion, so the registration and the option
 * converters are reached through the class name, as the dispatcher does when it calls
 * UniUTSMethodRegister.createUTSGetLocationOptions.
 */
open class UniUTSMethodRegister {
    companion object {
        /**
         * Installs a single lambda for the whole module that receives a methodId and the
         * positional params array for each call. registerUTSMethod must run before JavaScript
         * calls into the module, because until then no handler exists to receive them.
         */
        @UTSAutoRegister
        fun registerUTSMethod() {
            // Dispatches calls coming from JavaScript by method id
            UTSBridge.registerUTSMethod("_uni-location", fun(methodId: Number, params: Array<Any?>): Any? {
                // Ids are compared with numberEquals rather than ==, because == on boxed Numbers
                // of different types is false, for example Double 0.0 against Int 0. Ids 0 to 9
                // each map to one function. Any other id throws UTSError with the id printed in
                // base 10, so id 12 gives "methodId 12 not found in module _uni-location".
                when {
                    numberEquals(methodId, 0) -> {
                        // Most branches demand exactly one argument. Passing two to id 0 throws
                        // "getLocationErrorCode parameters length error, got 2 parameters" before
                        // any cast runs.
                        if (params.size != 1) {
                            throw UTSError("getLocationErrorCode parameters length error, got ${params.size} parameters")
                        }
                        // The argument is cast straight to Number, so a non-numeric value fails
                        // with ClassCastException rather than UTSError. Whatever
                        // getLocationErrorCode returns goes back to JavaScript unchanged.
                        return getLocationErrorCode((params.get(0)) as Number)
                    }
                    numberEquals(methodId, 1) -> {
                        if (params.size != 1) {
                            throw UTSError("GetLocationFailImpl.constructor parameters length error, got ${params.size} parameters")
                        }
                        // Builds a GetLocationFailImpl from the numeric argument and returns the
                        // result of registerJavaScriptClassInstance for it, not the bare Kotlin
                        // object.
                        return UTSBridge.registerJavaScriptClassInstance(GetLocationFailImpl((params.get(0)) as Number))
                    }
                    numberEquals(methodId, 2) -> {
                        if (params.size != 1) {
                            throw UTSError("getLocation parameters length error, got ${params.size} parameters")
                        }
                        // Ids 2 to 5 share one shape. A single options object is converted by the
                        // matching create helper, then the function is called. The branch itself
                        // returns Unit, so any outcome can reach JavaScript only through callbacks
                        // held in the options.
                        getLocation(UniUTSMethodRegister.createUTSGetLocationOptions((params.get(0)) as UTSJSONObject))
                        return Unit
                    }
                    numberEquals(methodId, 3) -> {
                        if (params.size != 1) {
                            throw UTSError("startLocationUpdate parameters length error, got ${params.size} parameters")
                        }
                        // The options keep provider and type plus the three callbacks, with
                        // success typed as StartLocationUpdateSuccess.
                        startLocationUpdate(UniUTSMethodRegister.createUTSStartLocationUpdateOptions((params.get(0)) as UTSJSONObject))
                        return Unit
                    }
                    numberEquals(methodId, 4) -> {
                        if (params.size != 1) {
                            throw UTSError("stopLocationUpdate parameters length error, got ${params.size} parameters")
                        }
                        // The stop options carry callbacks only, so an empty options object stops
                        // with no callbacks at all.
                        stopLocationUpdate(UniUTSMethodRegister.createUTSStopLocationUpdateOptions((params.get(0)) as UTSJSONObject))
                        return Unit
                    }
                    numberEquals(methodId, 5) -> {
                        if (params.size != 1) {
                            throw UTSError("startLocationUpdateBackground parameters length error, got ${params.size} parameters")
                        }
                        // Uses its own converter and options class, although the fields read are
                        // the same as for id 3.
                        startLocationUpdateBackground(UniUTSMethodRegister.createUTSStartLocationUpdateBackgroundOptions((params.get(0)) as UTSJSONObject))
                        return Unit
                    }
                    numberEquals(methodId, 6) -> {
                        if (params.size != 1) {
                            throw UTSError("onLocationChange parameters length error, got ${params.size} parameters")
                        }
                        // Reuses the function cached in fnJS, or creates and stores one that
                        // forwards each GetLocationSuccess to the JavaScript callback. Registering
                        // the same JavaScript callback again therefore passes the identical
                        // function object to onLocationChange. A later id 7 call with that
                        // callback hands over the same object. The value onLocationChange returns
                        // is passed back to JavaScript as is.
                        return onLocationChange((if ((params[0] as UTSCallback).fnJS == null) {
                            (params[0] as UTSCallback).fnJS = fun(result: GetLocationSuccess){
                                (params[0] as UTSCallback).invoke(result)
                            }
                            (params[0] as UTSCallback).fnJS
                        } else {
                            (params[0] as UTSCallback).fnJS
                        }) as (GetLocationSuccess) -> Unit)
                    }
                    numberEquals(methodId, 7) -> {
                        // Zero arguments and an explicit null both become offLocationChange(null).
                        // A UTSCallback is resolved through the same fnJS cache, so it matches a
                        // listener only if that callback was wrapped before. Otherwise a new
                        // wrapper is made and stored. Any other non-null value is cast to Number,
                        // so 3 passes as 3 and a string throws ClassCastException.
                        when (params.size) {
                            0 -> {
                                return offLocationChange(null)
                            }
                            1 -> {
                                return offLocationChange(if (params[0] != null) {
                                    if (params[0] is UTSCallback) {
                                        (if ((params[0] as UTSCallback).fnJS == null) {
                                            (params[0] as UTSCallback).fnJS = fun(result: GetLocationSuccess){
                                                (params[0] as UTSCallback).invoke(result)
                                            }
                                            (params[0] as UTSCallback).fnJS
                                        } else {
                                            (params[0] as UTSCallback).fnJS
                                        }) as (GetLocationSuccess) -> Unit
                                    } else {
                                        (params[0] as Number)
                                    }
                                } else {
                                    null
                                })
                            }
                            else -> {
                                // Two or more arguments are rejected here. This branch and id 9
                                // are the only ones that accept zero arguments.
                                throw UTSError("offLocationChange parameters length error, got ${params.size} parameters")
                            }
                        }
                    }
                    numberEquals(methodId, 8) -> {
                        if (params.size != 1) {
                            throw UTSError("onLocationChangeError parameters length error, got ${params.size} parameters")
                        }
                        // Mirrors id 6 for error listeners. The cached function is typed to take
                        // IGetLocationFail and forwards it to the JavaScript callback.
                        return onLocationChangeError((if ((params[0] as UTSCallback).fnJS == null) {
                            (params[0] as UTSCallback).fnJS = fun(result: IGetLocationFail){
                                (params[0] as UTSCallback).invoke(result)
                            }
                            (params[0] as UTSCallback).fnJS
                        } else {
                            (params[0] as UTSCallback).fnJS
                        }) as (IGetLocationFail) -> Unit)
                    }
                    numberEquals(methodId, 9) -> {
                        // Mirrors id 7 for error listeners: no argument or null passes null, a
                        // callback resolves through fnJS, and any other value is cast to Number.
                        when (params.size) {
                            0 -> {
                                return offLocationChangeError(null)
                            }
                            1 -> {
                                return offLocationChangeError(if (params[0] != null) {
                                    if (params[0] is UTSCallback) {
                                        (if ((params[0] as UTSCallback).fnJS == null) {
                                            (params[0] as UTSCallback).fnJS = fun(result: IGetLocationFail){
                                                (params[0] as UTSCallback).invoke(result)
                                            }
                                            (params[0] as UTSCallback).fnJS
                                        } else {
                                            (params[0] as UTSCallback).fnJS
                                        }) as (IGetLocationFail) -> Unit
                                    } else {
                                        (params[0] as Number)
                                    }
                                } else {
                                    null
                                })
                            }
                            else -> {
                                throw UTSError("offLocationChangeError parameters length error, got ${params.size} parameters")
                            }
                        }
                    }
                    else -> throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-location")
                }
            } as Function2<Number, Array<Any?>, Any?>)
        }

        /**
         * Turns a JavaScript options object into GetLocationOptions. Each plain field is cast to a
         * nullable type, so a null value stays null, while a value of the wrong type throws
         * ClassCastException. For example, a string for altitude where a Boolean is expected
         * fails.
         */
        fun createUTSGetLocationOptions(options: UTSJSONObject): GetLocationOptions {
            val provider = options.get("provider") as String?
            val type = options.get("type") as String?
            val altitude = options.get("altitude") as Boolean?
            val geocode = options.get("geocode") as Boolean?
            val highAccuracyExpireTime = options.get("highAccuracyExpireTime") as Number?
            val isHighAccuracy = options.get("isHighAccuracy") as Boolean?
            var successRef: ((res: GetLocationSuccess) -> Unit)? = null
            // A callback is taken only when the key is an own property and its value is non-null.
            // Otherwise successRef stays null, and that null is what the options object receives.
            if (options.hasOwnProperty("success") && options.get("success") != null) {
                // Reuse the function cached on the JavaScript callback, creating it on first use
                var successFn = (options.get("success") as UTSCallback).fnJS
                if (successFn == null) {
                    successFn = fun(arg1: GetLocationSuccess){
                        (options.get("success") as UTSCallback).invoke(arg1)
                    }
                    (options.get("success") as UTSCallback).fnJS = successFn
                }
                // This cast turns the untyped cached value into the function type the options
                // class expects. The cache is shared with every other branch that wraps the same
                // UTSCallback.
                successRef = successFn as (GetLocationSuccess) -> Unit
            }
            var failRef: ((err: IGetLocationFail) -> Unit)? = null
            // Same steps as for success, with the forwarded argument typed as IGetLocationFail.
            if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var failFn = (options.get("fail") as UTSCallback).fnJS
                if (failFn == null) {
                    failFn = fun(arg1: IGetLocationFail){
                        (options.get("fail") as UTSCallback).invoke(arg1)
                    }
                    (options.get("fail") as UTSCallback).fnJS = failFn
                }
                failRef = failFn as (IGetLocationFail) -> Unit
            }
            var completeRef: ((res_or_err: Any) -> Unit)? = null
            // Complete is wrapped with an Any parameter, so whatever value it is later called with
            // is forwarded unchanged to JavaScript.
            if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var completeFn = (options.get("complete") as UTSCallback).fnJS
                if (completeFn == null) {
                    completeFn = fun(arg1: Any){
                        (options.get("complete") as UTSCallback).invoke(arg1)
                    }
                    (options.get("complete") as UTSCallback).fnJS = completeFn
                }
                completeRef = completeFn as (Any) -> Unit
            }
            // Arguments are positional, so their order must match the constructor's parameter
            // order. Swapping the two Boolean fields, altitude and geocode, would still compile
            // but would assign each to the other's meaning.
            return GetLocationOptions(provider, type, altitude, geocode, highAccuracyExpireTime, isHighAccuracy, successRef, failRef, completeRef)
        }

        /**
         * Reads only provider and type besides the callbacks. Any other keys in the object are
         * ignored here.
         */
        fun createUTSStartLocationUpdateOptions(options: UTSJSONObject): StartLocationUpdateOptions {
            val provider = options.get("provider") as String?
            val type = options.get("type") as String?
            var successRef: ((res: StartLocationUpdateSuccess) -> Unit)? = null
            if (options.hasOwnProperty("success") && options.get("success") != null) {
                var successFn = (options.get("success") as UTSCallback).fnJS
                if (successFn == null) {
                    successFn = fun(arg1: StartLocationUpdateSuccess){
                        (options.get("success") as UTSCallback).invoke(arg1)
                    }
                    (options.get("success") as UTSCallback).fnJS = successFn
                }
                successRef = successFn as (StartLocationUpdateSuccess) -> Unit
            }
            var failRef: ((err: IGetLocationFail) -> Unit)? = null
            // Failures for start updates use the same IGetLocationFail type as getLocation.
            if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var failFn = (options.get("fail") as UTSCallback).fnJS
                if (failFn == null) {
                    failFn = fun(arg1: IGetLocationFail){
                        (options.get("fail") as UTSCallback).invoke(arg1)
                    }
                    (options.get("fail") as UTSCallback).fnJS = failFn
                }
                failRef = failFn as (IGetLocationFail) -> Unit
            }
            var completeRef: ((res_or_err: Any) -> Unit)? = null
            if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var completeFn = (options.get("complete") as UTSCallback).fnJS
                if (completeFn == null) {
                    completeFn = fun(arg1: Any){
                        (options.get("complete") as UTSCallback).invoke(arg1)
                    }
                    (options.get("complete") as UTSCallback).fnJS = completeFn
                }
                completeRef = completeFn as (Any) -> Unit
            }
            // Positional like the other converters: provider, type, then success, fail and
            // complete.
            return StartLocationUpdateOptions(provider, type, successRef, failRef, completeRef)
        }

        /**
         * Reads no data fields, only the three optional callbacks. An object lacking all three
         * yields options whose three references are all null.
         */
        fun createUTSStopLocationUpdateOptions(options: UTSJSONObject): StopLocationUpdateOptions {
            var successRef: ((res: StopLocationUpdateSuccess) -> Unit)? = null
            if (options.hasOwnProperty("success") && options.get("success") != null) {
                var successFn = (options.get("success") as UTSCallback).fnJS
                if (successFn == null) {
                    successFn = fun(arg1: StopLocationUpdateSuccess){
                        (options.get("success") as UTSCallback).invoke(arg1)
                    }
                    (options.get("success") as UTSCallback).fnJS = successFn
                }
                successRef = successFn as (StopLocationUpdateSuccess) -> Unit
            }
            var failRef: ((err: IGetLocationFail) -> Unit)? = null
            // Same check and caching as success. A key present with a null value counts as absent.
            if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var failFn = (options.get("fail") as UTSCallback).fnJS
                if (failFn == null) {
                    failFn = fun(arg1: IGetLocationFail){
                        (options.get("fail") as UTSCallback).invoke(arg1)
                    }
                    (options.get("fail") as UTSCallback).fnJS = failFn
                }
                failRef = failFn as (IGetLocationFail) -> Unit
            }
            var completeRef: ((res_or_err: Any) -> Unit)? = null
            if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var completeFn = (options.get("complete") as UTSCallback).fnJS
                if (completeFn == null) {
                    completeFn = fun(arg1: Any){
                        (options.get("complete") as UTSCallback).invoke(arg1)
                    }
                    (options.get("complete") as UTSCallback).fnJS = completeFn
                }
                completeRef = completeFn as (Any) -> Unit
            }
            // The three references go in the fixed order success, fail, complete.
            return StopLocationUpdateOptions(successRef, failRef, completeRef)
        }

        /**
         * Reads the same keys as createUTSStartLocationUpdateOptions and shares its
         * StartLocationUpdateSuccess type for success, but builds
         * StartLocationUpdateBackgroundOptions.
         */
        fun createUTSStartLocationUpdateBackgroundOptions(options: UTSJSONObject): StartLocationUpdateBackgroundOptions {
            val provider = options.get("provider") as String?
            val type = options.get("type") as String?
            var successRef: ((res: StartLocationUpdateSuccess) -> Unit)? = null
            if (options.hasOwnProperty("success") && options.get("success") != null) {
                var successFn = (options.get("success") as UTSCallback).fnJS
                if (successFn == null) {
                    successFn = fun(arg1: StartLocationUpdateSuccess){
                        (options.get("success") as UTSCallback).invoke(arg1)
                    }
                    (options.get("success") as UTSCallback).fnJS = successFn
                }
                successRef = successFn as (StartLocationUpdateSuccess) -> Unit
            }
            var failRef: ((err: IGetLocationFail) -> Unit)? = null
            // Same IGetLocationFail wrapping as the other converters, reusing a function already
            // cached on the callback.
            if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var failFn = (options.get("fail") as UTSCallback).fnJS
                if (failFn == null) {
                    failFn = fun(arg1: IGetLocationFail){
                        (options.get("fail") as UTSCallback).invoke(arg1)
                    }
                    (options.get("fail") as UTSCallback).fnJS = failFn
                }
                failRef = failFn as (IGetLocationFail) -> Unit
            }
            var completeRef: ((res_or_err: Any) -> Unit)? = null
            if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var completeFn = (options.get("complete") as UTSCallback).fnJS
                if (completeFn == null) {
                    completeFn = fun(arg1: Any){
                        (options.get("complete") as UTSCallback).invoke(arg1)
                    }
                    (options.get("complete") as UTSCallback).fnJS = completeFn
                }
                completeRef = completeFn as (Any) -> Unit
            }
            // The result feeds startLocationUpdateBackground in the id 5 branch. That branch is
            // this helper's only caller in the dispatcher.
            return StartLocationUpdateBackgroundOptions(provider, type, successRef, failRef, completeRef)
        }
    }
}
