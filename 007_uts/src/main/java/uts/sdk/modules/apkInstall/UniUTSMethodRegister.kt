/*
 * Registers the apk-install module with UTSBridge through a single dispatcher that maps numeric
 * method indexes to this module's top-level functions. Each branch checks the argument count and
 * throws UTSError on a mismatch, casts any argument to String, and returns the function's result
 * to the bridge. An index with no matching branch also throws UTSError.
 */
package uts.sdk.modules.apkInstall

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        @UTSAutoRegister
        fun registerUTSMethod() {
            // Indexes 0 to 5 are fixed, and callers address methods only by these numbers; for
            // example, index 4 with one argument runs installApk. Renumbering a branch changes
            // which call reaches which function.
            UTSBridge.registerUTSMethod("apk-install", fun(methodIdx: Number, array: Array<Any?>): Any? {
                when {
                    numberEquals(methodIdx, 0) -> {
                        /* isSupported */
                        if (array.size != 0) {
                            throw UTSError("isSupported parameters length error, got " + array.size + " parameters")
                        }
                        return isSupported()
                    }
                    numberEquals(methodIdx, 1) -> {
                        /* getPluginStatus */
                        if (array.size != 0) {
                            throw UTSError("getPluginStatus parameters length error, got " + array.size + " parameters")
                        }
                        return getPluginStatus()
                    }
                    numberEquals(methodIdx, 2) -> {
                        /* canRequestPackageInstalls */
                        if (array.size != 0) {
                            throw UTSError("canRequestPackageInstalls parameters length error, got " + array.size + " parameters")
                        }
                        return canRequestPackageInstalls()
                    }
                    numberEquals(methodIdx, 3) -> {
                        /* openInstallPermissionSettings */
                        if (array.size != 0) {
                            throw UTSError("openInstallPermissionSettings parameters length error, got " + array.size + " parameters")
                        }
                        return openInstallPermissionSettings()
                    }
                    numberEquals(methodIdx, 4) -> {
                        /* installApk */
                        if (array.size != 1) {
                            throw UTSError("installApk parameters length error, got " + array.size + " parameters")
                        }
                        // A null or non-string argument makes this cast throw, rather than letting
                        // installApk return false.
                        val param_filePath: String = array[0] as String
                        return installApk(param_filePath)
                    }
                    numberEquals(methodIdx, 5) -> {
                        /* openLocalVideo */
                        if (array.size != 1) {
                            throw UTSError("openLocalVideo parameters length error, got " + array.size + " parameters")
                        }
                        // Like installApk, a null or non-string path makes the cast throw before
                        // openLocalVideo runs.
                        val param_filePath: String = array[0] as String
                        return openLocalVideo(param_filePath)
                    }
                    else -> throw UTSError("methodId " + methodIdx.toString(10) + " not found in module apk-install")
                }
            })
        }
    }
}
