package uts.sdk.modules.deepLink

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Exposes this module's functions to the script side under the name "deep-link". A methodId from 0
 * to 5 selects the function. Each branch checks the argument count exactly and throws UTSError on
 * a mismatch. Any other id throws an error that names the id.
 */
class UniUTSMethodRegister {
  companion object {
    @UTSAutoRegister
    fun registerUTSMethod() {
        UTSBridge.registerUTSMethod("deep-link") { methodId, args ->
            if (numberEquals(methodId, 0)) {
                if (args.size != 0) {
                    throw UTSError("isSupported parameters length error, got ${args.size} parameters")
                }
                return@registerUTSMethod isSupported()
            } else if (numberEquals(methodId, 1)) {
                if (args.size != 0) {
                    throw UTSError("getPluginStatus parameters length error, got ${args.size} parameters")
                }
                return@registerUTSMethod getPluginStatus()
            } else if (numberEquals(methodId, 2)) {
                if (args.size != 0) {
                    throw UTSError("takeInitialRoute parameters length error, got ${args.size} parameters")
                }
                return@registerUTSMethod takeInitialRoute()
            } else if (numberEquals(methodId, 3)) {
                if (args.size != 0) {
                    throw UTSError("takePendingRoute parameters length error, got ${args.size} parameters")
                }
                return@registerUTSMethod takePendingRoute()
            } else if (numberEquals(methodId, 4)) {
                if (args.size != 1) {
                    throw UTSError("onRoute parameters length error, got ${args.size} parameters")
                }
                // When the callback has no fnJS yet, a lambda that forwards the route to the
                // callback's invoke is built and stored on the callback. Passing the same callback
                // again then reuses that lambda instead of making a new wrapper.
                var fnJS = (args[0] as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = { route: String ->
                        (args[0] as UTSCallback).invoke(route)
                    }
                    (args[0] as UTSCallback).fnJS = fnJS
                }
                // onRoute replaces any earlier listener and returns Unit, so this call has no
                // result value for the caller.
                return@registerUTSMethod onRoute(fnJS as ((String) -> Unit))
            } else if (numberEquals(methodId, 5)) {
                if (args.size != 0) {
                    throw UTSError("offRoute parameters length error, got ${args.size} parameters")
                }
                return@registerUTSMethod offRoute()
            }
            throw UTSError("methodId ${methodId.toString(10)} not found in module deep-link")
        }
    }
  }
}
