/*
 * Gives scripts one call that passes every available context to SystemFontLockAndroidNative.apply.
 */
package uts.sdk.modules.systemFontLock

import android.app.Activity
import android.content.Context
import io.dcloud.uts.UTSAndroid

/**
 * 将字体锁定应用到应用上下文，若当前存在 uni Activity 则一并应用。
 */
fun installSystemFontLock() {
    // Without an app context, the Activity is skipped too.
    val app = UTSAndroid.getAppContext() ?: return
    SystemFontLockAndroidNative.apply(app)
    UTSAndroid.getUniActivity()?.let { SystemFontLockAndroidNative.apply(it) }
}
