package uts.sdk.modules.installedAppReport

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        @UTSAutoRegister
        fun registerUTSMethod() {
            // The module exports no methods.
            UTSBridge.registerUTSMethod("installed-app-report") { methodId, _ ->
                throw UTSError("methodId ${methodId.toString(10)} not found in module installed-app-report")
            }
        }
    }
}
