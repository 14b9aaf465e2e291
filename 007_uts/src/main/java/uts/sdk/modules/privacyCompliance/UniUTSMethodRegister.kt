/*
 * Registers one dispatcher for the "privacy-compliance" module with UTSBridge. Each call arrives
 * as a numeric methodId plus an argument list. The dispatcher checks the argument count and routes
 * the call to the matching top-level function in Index.kt, and that function's return value goes
 * back through the bridge. Ids 0 to 5 are handled, and any other id throws UTSError with the id
 * printed in base 10.
 */
package uts.sdk.modules.privacyCompliance

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        @UTSAutoRegister
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("privacy-compliance") { methodId, args ->
                when {
                    numberEquals(methodId, 0) -> {
                        // The count is checked before any cast, so a wrong count fails with a
                        // message naming the function instead of an index error on args.
                        if (args.count() != 0) {
                            throw UTSError("isSupported parameters length error, got ${args.count()} parameters")
                        }
                        return@registerUTSMethod isSupported()
                    }
                    numberEquals(methodId, 1) -> {
                        if (args.count() != 0) {
                            throw UTSError("getPluginStatus parameters length error, got ${args.count()} parameters")
                        }
                        return@registerUTSMethod getPluginStatus()
                    }
                    numberEquals(methodId, 2) -> {
                        if (args.count() != 1) {
                            throw UTSError("syncPrivacyAgreement parameters length error, got ${args.count()} parameters")
                        }
                        // args[0] must already be a Boolean, because the cast throws for any other
                        // type. The function returns Unit, and that is what goes back through the
                        // bridge.
                        return@registerUTSMethod syncPrivacyAgreement(args[0] as Boolean)
                    }
                    numberEquals(methodId, 3) -> {
                        if (args.count() != 0) {
                            throw UTSError("getNativePrivacyAgreement parameters length error, got ${args.count()} parameters")
                        }
                        return@registerUTSMethod getNativePrivacyAgreement()
                    }
                    numberEquals(methodId, 4) -> {
                        if (args.count() != 0) {
                            throw UTSError("getTrackingAuthorizationStatus parameters length error, got ${args.count()} parameters")
                        }
                        return@registerUTSMethod getTrackingAuthorizationStatus()
                    }
                    numberEquals(methodId, 5) -> {
                        if (args.count() != 1) {
                            throw UTSError("requestTrackingAuthorization parameters length error, got ${args.count()} parameters")
                        }
                        // The Kotlin wrapper around the UTSCallback is created on first use and
                        // cached in fnJS. Later calls with the same callback object reuse that
                        // wrapper, which only forwards each TrackingAuthorizationResult to invoke.
                        return@registerUTSMethod requestTrackingAuthorization(((args[0] as UTSCallback).fnJS ?: fun(res: TrackingAuthorizationResult) {  (args[0] as UTSCallback).invoke(res)  }.also {
                            (args[0] as UTSCallback).fnJS = it
                        }) as (res: TrackingAuthorizationResult) -> Unit)
                    }
                    else -> throw UTSError("methodId ${methodId.toString(10)} not found in module privacy-compliance")
                }
            }
        }
    }
}
