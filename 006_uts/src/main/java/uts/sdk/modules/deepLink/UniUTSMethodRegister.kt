/*
 * Maps numeric method ids from the script bridge to the deep-link functions under the module name
 * "deep-link". Ids 0 to 5 call isSupported, getPluginStatus, takeInitialRoute, takePendingRoute,
 * onRoute and offRoute. Each branch checks the argument count and throws UTSError on a mismatch,
 * and an unknown id throws after the when.
 */
package uts.sdk.modules.deepLink

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        @UTSAutoRegister
        fun registerUTSMethod(): Unit {
            UTSBridge.registerUTSMethod("deep-link") { methodId: Number, params: Array<Any?> ->
                when {
                    numberEquals(methodId, 0) -> {
                        if (params.size == 0) {
                            // A zero-argument method returns its result straight to the bridge. A
                            // mismatch such as one argument for id 0 throws "isSupported
                            // parameters length error, got 1 parameters".
                            return@registerUTSMethod isSupported()
                        }
                        throw UTSError("isSupported parameters length error, got " + params.size + " parameters")
                    }
                    numberEquals(methodId, 1) -> {
                        if (params.size == 0) {
                            return@registerUTSMethod getPluginStatus()
                        }
                        throw UTSError("getPluginStatus parameters length error, got " + params.size + " parameters")
                    }
                    numberEquals(methodId, 2) -> {
                        if (params.size == 0) {
                            return@registerUTSMethod takeInitialRoute()
                        }
                        throw UTSError("takeInitialRoute parameters length error, got " + params.size + " parameters")
                    }
                    numberEquals(methodId, 3) -> {
                        if (params.size == 0) {
                            return@registerUTSMethod takePendingRoute()
                        }
                        throw UTSError("takePendingRoute parameters length error, got " + params.size + " parameters")
                    }
                    numberEquals(methodId, 4) -> {
                        if (params.size == 1) {
                            // The callback's stored fnJS is reused when present. Otherwise a
                            // wrapper that invokes the callback is created and saved in fnJS, so
                            // repeated onRoute calls with the same callback pass the same function
                            // object.
                            var fnJS_onRoute = ((params[0] as UTSCallback).fnJS
                                ?: run {
                                    val fn = { arg0: String ->
                                        (params[0] as UTSCallback).invoke(arg0)
                                    }
                                    (params[0] as UTSCallback).fnJS = fn
                                    fn
                                }) as (target: String) -> Unit
                            onRoute(fnJS_onRoute)
                            // Methods with no result return Unit to the bridge.
                            return@registerUTSMethod Unit
                        }
                        throw UTSError("onRoute parameters length error, got " + params.size + " parameters")
                    }
                    numberEquals(methodId, 5) -> {
                        if (params.size == 0) {
                            offRoute()
                            return@registerUTSMethod Unit
                        }
                        throw UTSError("offRoute parameters length error, got " + params.size + " parameters")
                    }
                }
                // This line is reached only when no branch returned. For example, id 6 throws
                // "methodId 6 not found in module deep-link".
                throw UTSError("methodId " + methodId.toString(10) + " not found in module deep-link")
            }
        }
    }
}
