/*
 * Registers a bridge handler for the module name "_uni-rpx2px" that dispatches on a numeric method
 * id. Id 0 requires exactly one argument and returns rpx2px of it, and any other id throws a
 * UTSError.
 */
package uts.sdk.modules.DCloudUniRpx2px

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

class UniUTSMethodRegister {
    companion object {
        @UTSAutoRegister
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("_uni-rpx2px", { methodId: Number, args: Array<Any?> ->
                when {
                    numberEquals(methodId, 0) -> {
                        if (args.size != 1) {
                            throw UTSError("rpx2px parameters length error, got ${args.size} parameters")
                        }
                        val arg1 = args[0]
                        // If the argument is not a Number, this cast throws a ClassCastException
                        // rather than a UTSError.
                        return@registerUTSMethod rpx2px(arg1 as Number)
                    }
                    else -> {
                        throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-rpx2px")
                    }
                }
            })
        }
    }
}
