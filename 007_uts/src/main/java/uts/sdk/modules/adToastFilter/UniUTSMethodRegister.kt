package uts.sdk.modules.adToastFilter

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        @UTSAutoRegister
        fun registerUTSMethod() {
            // The filter is installed at Application start; the module exports no methods.
            UTSBridge.registerUTSMethod("ad-toast-filter") { methodId, _ ->
                throw UTSError("methodId ${methodId.toString(10)} not found in module ad-toast-filter")
            }
        }
    }
}
