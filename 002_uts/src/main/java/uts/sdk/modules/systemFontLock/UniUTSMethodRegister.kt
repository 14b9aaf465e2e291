/*
 * Exposes the module's callable Kotlin members to the script bridge as system-font-lock,
 * dispatching on a numeric method id. Id 0 builds a SystemFontLockAndroidHook and returns its
 * bridge registration, id 1 calls onCreate on such an instance, id 2 runs installSystemFontLock,
 * and other ids throw.
 */
package uts.sdk.modules.systemFontLock

import android.app.Application
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister

open class UniUTSMethodRegister {
    companion object {
        @UTSAutoRegister
        fun registerUTSMethod() {
            // Arguments arrive as one array, and the cast fails if args is anything else.
            UTSBridge.registerUTSMethod("system-font-lock", fun(methodId: Number, args: Any): Any { val params = args as Array<Any?>;
                when {
                    numberEquals(methodId, 0) -> {
                        if (params.size === 0) {
                        val o = SystemFontLockAndroidHook();
                        return UTSBridge.registerJavaScriptClassInstance(o);
                        } else {
                            throw UTSError("SystemFontLockAndroidHook.constructor parameters length error, got ${params.size} parameters");
                        }
                    }
                    numberEquals(methodId, 1) -> {
                        // Slot 0 holds the hook instance and slot 1 the Application, so exactly
                        // two entries are needed.
                        if (params.size === 2) {
                        val o = params[0] as SystemFontLockAndroidHook;
                        val application = params[1] as Application;
                        return o.onCreate(application);
                        } else {
                            // The count leaves out the instance slot, so three entries are
                            // reported as two parameters.
                            throw UTSError("SystemFontLockAndroidHook.onCreate parameters length error, got ${params.size-1} parameters");
                        }
                    }
                    numberEquals(methodId, 2) -> {
                        if (params.size === 0) {
                        return installSystemFontLock();
                        } else {
                            throw UTSError("installSystemFontLock parameters length error, got ${params.size} parameters");
                        }
                    }
                }
                // Reached only when no id matched, since every branch either returns or throws.
                throw UTSError("methodId ${methodId.toString(10)} not found in module system-font-lock");
            })
        }
    }
}
