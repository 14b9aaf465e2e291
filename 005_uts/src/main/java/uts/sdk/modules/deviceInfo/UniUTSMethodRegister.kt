/*
 * Registers one dispatcher for the device-info module on the UTS bridge, mapping numeric method
 * ids 0–4 to this package's top-level functions. Each id accepts only an empty parameter list. Any
 * other count, or an unknown id, throws UTSError naming the method or id. The functions' return
 * values are passed back unchanged, so id 4 yields Unit.
 */
package uts.sdk.modules.deviceInfo

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
    @UTSAutoRegister
    fun registerUTSMethod() {
    UTSBridge.registerUTSMethod("device-info") { methodId: Number, params ->
    when {
        numberEquals(methodId, 0) -> {
            // Calling id 0 with one argument throws "isSupported parameters length error, got 1
            // parameters".
            if (params.size == 0) {
                return@registerUTSMethod isSupported()
            }
            throw UTSError("isSupported parameters length error, got ${params.size} parameters")
        }
        numberEquals(methodId, 1) -> {
            if (params.size == 0) {
                return@registerUTSMethod getPluginStatus()
            }
            throw UTSError("getPluginStatus parameters length error, got ${params.size} parameters")
        }
        numberEquals(methodId, 2) -> {
            if (params.size == 0) {
                return@registerUTSMethod getNavigationMode()
            }
            throw UTSError("getNavigationMode parameters length error, got ${params.size} parameters")
        }
        numberEquals(methodId, 3) -> {
            if (params.size == 0) {
                return@registerUTSMethod getVirtualNavigationState()
            }
            throw UTSError("getVirtualNavigationState parameters length error, got ${params.size} parameters")
        }
        numberEquals(methodId, 4) -> {
            if (params.size == 0) {
                return@registerUTSMethod extendContentUnderGestureBar()
            }
            throw UTSError("extendContentUnderGestureBar parameters length error, got ${params.size} parameters")
        }
        else -> throw UTSError("methodId ${methodId.toString(10)} not found in module device-info")
    }
}

    }
    }
}
