/*
 * Lifecycle hook whose onCreate passes the Application to SystemFontLockAndroidNative.install
 * rather than apply.
 */
package uts.sdk.modules.systemFontLock

import android.app.Application
import io.dcloud.uts.UTSAndroidHookProxy

open class SystemFontLockAndroidHook : UTSAndroidHookProxy {
    override fun onCreate(application: Application) {
        SystemFontLockAndroidNative.install(application)
    }
}
