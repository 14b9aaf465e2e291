/*
 * Registers the kuying-ad module's bridge handler, which maps numeric method ids 0 to 10 onto the
 * module's functions. Each branch checks the argument count exactly, casts the arguments to their
 * expected types, and for callback arguments turns the UTSCallback into a Kotlin function before
 * calling through. Only isSupported and getPluginStatus return a value; every other branch returns
 * Unit, and an unknown id throws.
 */
package uts.sdk.modules.kuyingAd

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        /**
         * The handler below is what UTSBridge routes kuying-ad calls to, so no module call can
         * reach these functions until this has run.
         */
        @UTSAutoRegister
        fun registerUTSMethod() {
            // Dispatches bridge calls to the module functions by method id.
            UTSBridge.registerUTSMethod("kuying-ad", methodHandler@{ methodId, methodArgs ->
                if (numberEquals(methodId, 0)) {
                    // Counts must match exactly; for example, isSupported called with one argument
                    // throws "isSupported parameters length error, got 1 parameters".
                    if (methodArgs.size != 0) {
                        throw UTSError("isSupported parameters length error, got " + methodArgs.size + " parameters")
                    }
                    // The function's result is handed back to the bridge as the call's return
                    // value.
                    return@methodHandler isSupported()
                }
                if (numberEquals(methodId, 1)) {
                    if (methodArgs.size != 0) {
                        throw UTSError("getPluginStatus parameters length error, got " + methodArgs.size + " parameters")
                    }
                    return@methodHandler getPluginStatus()
                }
                // Ids 2 to 5 and 8 take a UTSCallback as their last argument.
                if (numberEquals(methodId, 2)) {
                    if (methodArgs.size != 5) {
                        throw UTSError("initialize parameters length error, got " + methodArgs.size + " parameters")
                    }
                    // The wrapper is cached in fnJS, so a UTSCallback passed again reuses the same
                    // function object instead of getting a new one on each call.
                    var fnJS = (methodArgs[4] as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(result: KuYingInitResult) {
                            (methodArgs[4] as UTSCallback).invoke(result)
                        }
                        (methodArgs[4] as UTSCallback).fnJS = fnJS
                    }
                    // Casts follow the argument order; a value of the wrong type throws
                    // ClassCastException before initialize runs.
                    initialize(methodArgs[0] as String, methodArgs[1] as String, methodArgs[2] as Boolean, methodArgs[3] as Number, fnJS as (KuYingInitResult) -> Unit)
                    // Results reach the script only through the callback, so the bridge gets Unit.
                    return@methodHandler Unit
                }
                if (numberEquals(methodId, 3)) {
                    if (methodArgs.size != 4) {
                        throw UTSError("preloadSplash parameters length error, got " + methodArgs.size + " parameters")
                    }
                    // Same caching as for initialize, but here the callback is the fourth argument
                    // and receives a KuYingSplashEvent.
                    var fnJS = (methodArgs[3] as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(event: KuYingSplashEvent) {
                            (methodArgs[3] as UTSCallback).invoke(event)
                        }
                        (methodArgs[3] as UTSCallback).fnJS = fnJS
                    }
                    preloadSplash(methodArgs[0] as String, methodArgs[1] as String, methodArgs[2] as Number, fnJS as (KuYingSplashEvent) -> Unit)
                    return@methodHandler Unit
                }
                if (numberEquals(methodId, 4)) {
                    if (methodArgs.size != 2) {
                        throw UTSError("showPreloadedSplash parameters length error, got " + methodArgs.size + " parameters")
                    }
                    // Here the callback is the second argument, after a single Number.
                    var fnJS = (methodArgs[1] as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(event: KuYingSplashEvent) {
                            (methodArgs[1] as UTSCallback).invoke(event)
                        }
                        (methodArgs[1] as UTSCallback).fnJS = fnJS
                    }
                    // showPreloadedSplash receives only the Number and the callback; no String
                    // arguments are passed.
                    showPreloadedSplash(methodArgs[0] as Number, fnJS as (KuYingSplashEvent) -> Unit)
                    return@methodHandler Unit
                }
                if (numberEquals(methodId, 5)) {
                    if (methodArgs.size != 4) {
                        throw UTSError("loadAndShowSplash parameters length error, got " + methodArgs.size + " parameters")
                    }
                    var fnJS = (methodArgs[3] as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(event: KuYingSplashEvent) {
                            (methodArgs[3] as UTSCallback).invoke(event)
                        }
                        (methodArgs[3] as UTSCallback).fnJS = fnJS
                    }
                    // Same argument shape as preloadSplash (two Strings, a Number and a callback),
                    // but routed to loadAndShowSplash.
                    loadAndShowSplash(methodArgs[0] as String, methodArgs[1] as String, methodArgs[2] as Number, fnJS as (KuYingSplashEvent) -> Unit)
                    return@methodHandler Unit
                }
                if (numberEquals(methodId, 6)) {
                    if (methodArgs.size != 0) {
                        throw UTSError("cancelSplash parameters length error, got " + methodArgs.size + " parameters")
                    }
                    // No callback is taken here, so the bridge call returns Unit with nothing to
                    // report.
                    cancelSplash()
                    return@methodHandler Unit
                }
                if (numberEquals(methodId, 7)) {
                    if (methodArgs.size != 0) {
                        throw UTSError("destroySplash parameters length error, got " + methodArgs.size + " parameters")
                    }
                    destroySplash()
                    return@methodHandler Unit
                }
                if (numberEquals(methodId, 8)) {
                    if (methodArgs.size != 4) {
                        throw UTSError("loadAndShowReward parameters length error, got " + methodArgs.size + " parameters")
                    }
                    // The reward callback receives a KuYingRewardEvent rather than a
                    // KuYingSplashEvent.
                    var fnJS = (methodArgs[3] as UTSCallback).fnJS
                    if (fnJS == null) {
                        fnJS = fun(event: KuYingRewardEvent) {
                            (methodArgs[3] as UTSCallback).invoke(event)
                        }
                        (methodArgs[3] as UTSCallback).fnJS = fnJS
                    }
                    loadAndShowReward(methodArgs[0] as String, methodArgs[1] as String, methodArgs[2] as Number, fnJS as (KuYingRewardEvent) -> Unit)
                    return@methodHandler Unit
                }
                // cancelReward and destroyReward mirror cancelSplash and destroySplash: they take
                // no arguments and return Unit.
                if (numberEquals(methodId, 9)) {
                    if (methodArgs.size != 0) {
                        throw UTSError("cancelReward parameters length error, got " + methodArgs.size + " parameters")
                    }
                    cancelReward()
                    return@methodHandler Unit
                }
                if (numberEquals(methodId, 10)) {
                    if (methodArgs.size != 0) {
                        throw UTSError("destroyReward parameters length error, got " + methodArgs.size + " parameters")
                    }
                    destroyReward()
                    return@methodHandler Unit
                }
                // Reached only when no id matched; for example, id 11 throws "methodId 11 not
                // found in module kuying-ad".
                throw UTSError("methodId " + methodId.toString(10) + " not found in module " + "kuying-ad")
            })
        }
    }
}
