/*
 * Registers the album-save functions with UTSBridge under one handler that dispatches on a numeric
 * methodId from 0 to 6 and checks argument counts before casting. The promise-based functions (ids
 * 1, 2 and 4) take a callback in args[0] and their real argument in args[1]. That callback
 * receives (result, null) on resolve or (null, error) on rejection, and the handler itself returns
 * null. Synchronous ids return their value directly, or Unit for the settings openers, and an
 * unknown id throws UTSError.
 */
package uts.sdk.modules.albumSave

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
companion object {
    @UTSAutoRegister
    fun registerUTSMethod() {
        UTSBridge.registerUTSMethod("album-save"
        , { methodId: Number, args: Array<Any?> ->
            if (numberEquals(methodId, 0)) {
                if (args.size != 0) {
                    throw UTSError("isBatchAlbumSaveSupported parameters length error, got ${args.size} parameters")
                }
                return@registerUTSMethod isBatchAlbumSaveSupported()
            } else if (numberEquals(methodId, 1)) {
                if (args.size != 2) {
                    // The message subtracts the callback slot, e.g. three args are reported as 2
                    // parameters.
                    throw UTSError("saveImageToAlbum parameters length error, got ${args.size - 1} parameters")
                }
                // The saved result reaches the caller only through the callback in args[0], not
                // through the handler's return value.
                saveImageToAlbum(args[1] as String).then { res: String ->
                    (args[0] as ((res: String?, err: Any?) -> Unit))(res, null)
                }.`catch` { err: Any? ->
                    (args[0] as ((res: String?, err: Any?) -> Unit))(null, err)
                }
                return@registerUTSMethod null
            } else if (numberEquals(methodId, 2)) {
                if (args.size != 2) {
                    throw UTSError("saveImagesBatch parameters length error, got ${args.size - 1} parameters")
                }
                // saveImagesBatch always resolves "failed", so this callback receives ("failed",
                // null).
                saveImagesBatch(args[1] as UTSArray<String>).then { res: String ->
                    (args[0] as ((res: String?, err: Any?) -> Unit))(res, null)
                }.`catch` { err: Any? ->
                    (args[0] as ((res: String?, err: Any?) -> Unit))(null, err)
                }
                return@registerUTSMethod null
            } else if (numberEquals(methodId, 3)) {
                if (args.size != 1) {
                    throw UTSError("toHarmonyAlbumPath parameters length error, got ${args.size} parameters")
                }
                // Synchronous ids have no callback slot, so the single argument sits at args[0]
                // and the error message reports args.size unchanged.
                return@registerUTSMethod toHarmonyAlbumPath(args[0] as String)
            } else if (numberEquals(methodId, 4)) {
                if (args.size != 2) {
                    throw UTSError("requestAndroidRuntimePermissions parameters length error, got ${args.size - 1} parameters")
                }
                // The callback receives "granted", "denied" or "blocked" from the permission
                // request.
                requestAndroidRuntimePermissions(args[1] as UTSArray<String>).then { res: String ->
                    (args[0] as ((res: String?, err: Any?) -> Unit))(res, null)
                }.`catch` { err: Any? ->
                    (args[0] as ((res: String?, err: Any?) -> Unit))(null, err)
                }
                return@registerUTSMethod null
            } else if (numberEquals(methodId, 5)) {
                if (args.size != 0) {
                    throw UTSError("openAlbumSavePermissionSettings parameters length error, got ${args.size} parameters")
                }
                openAlbumSavePermissionSettings()
                // Returns Unit, unlike the null returned by the callback-based branches.
                return@registerUTSMethod Unit
            } else if (numberEquals(methodId, 6)) {
                if (args.size != 1) {
                    throw UTSError("openAndroidPermissionSettings parameters length error, got ${args.size} parameters")
                }
                openAndroidPermissionSettings(args[0] as UTSArray<String>)
                return@registerUTSMethod Unit
            } else {
                // For example, methodId 7 produces "methodId 7 not found in module album-save".
                throw UTSError("methodId ${methodId.toString(10)} not found in module album-save")
            }
        }
        )
    }
}
}
