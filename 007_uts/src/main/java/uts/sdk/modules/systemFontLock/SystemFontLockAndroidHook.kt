/*
 * Installs the font lock and its callbacks from the onCreate hook, which receives the Application.
 */
package uts.sdk.modules.systemFontLock

import android.app.Application
import io.dcloud.uts.UTSAndroidHookProxy

open class SystemFontLockAndroidHook : UTSAndroidHookProxy {
    override fun onCreate(application: Application) {
        SystemFontLockAndroidNative.install(application)
    }
}
