/*
 * Registers a handler for the "_uni-arrayBufferToBase64" bridge channel that routes method id 0 to
 * arrayBufferToBase64 and returns its result, and throws a UTSError naming the id for any other
 * id.
 */
package uts.sdk.modules.DCloudUniArrayBufferToBase64

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

class UniUTSMethodRegister {
    companion object {
        @UTSAutoRegister()
        fun registerUTSMethod() {
            // Dispatches bridge calls to module functions by method id
            UTSBridge.registerUTSMethod("_uni-arrayBufferToBase64") { methodId: Number, params: Array<Any?> ->
                if (numberEquals(methodId, 0)) {
                    // Exactly one argument is required. Any other count throws before the cast,
                    // and a value that is not an ArrayBuffer fails the cast.
                    if (params.size != 1) {
                        throw UTSError("arrayBufferToBase64 parameters length error, got " + params.size + " parameters")
                    }
                    return@registerUTSMethod arrayBufferToBase64(params[0] as ArrayBuffer)
                }
                throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-arrayBufferToBase64")
            }
        }
    }
}
