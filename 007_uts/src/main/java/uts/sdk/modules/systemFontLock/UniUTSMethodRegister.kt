/*
 * Registers the "system-font-lock" dispatcher with UTSBridge. Id 0 builds a
 * SystemFontLockAndroidHook and registers it as a JavaScript class instance. Id 1 calls onCreate
 * on such an instance, id 2 runs installSystemFontLock, and any other id throws UTSError.
 */
package uts.sdk.modules.systemFontLock

import android.app.Application
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        @UTSAutoRegister
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("system-font-lock") { methodId, args ->
                when {
                    numberEquals(methodId, 0) -> {
                        if (args.count() != 0) {
                            throw UTSError("SystemFontLockAndroidHook.constructor parameters length error, got ${args.count()} parameters")
                        }
                        return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(SystemFontLockAndroidHook())
                    }
                    numberEquals(methodId, 1) -> {
                        // Instance calls pass the instance as args[0], so two arguments are
                        // expected. The message reports the count minus one, which is the number
                        // of caller-visible parameters.
                        if (args.count() != 2) {
                            throw UTSError("SystemFontLockAndroidHook.onCreate parameters length error, got ${args.count() - 1} parameters")
                        }
                        (args[0] as SystemFontLockAndroidHook).onCreate(args[1] as Application)
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 2) -> {
                        if (args.count() != 0) {
                            throw UTSError("installSystemFontLock parameters length error, got ${args.count()} parameters")
                        }
                        return@registerUTSMethod installSystemFontLock()
                    }
                    else -> throw UTSError("methodId ${methodId.toString(10)} not found in module system-font-lock")
                }
            }
        }
    }
}
