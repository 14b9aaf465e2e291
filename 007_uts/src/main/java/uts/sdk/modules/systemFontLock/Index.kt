/*
 * Applies the font lock to the app context and then to the current uni activity, if there is one;
 * without an app context nothing runs.
 */
package uts.sdk.modules.systemFontLock

import io.dcloud.uts.UTSAndroid

fun installSystemFontLock() {
    UTSAndroid.getAppContext()?.let { applicationContext ->
        SystemFontLockAndroidNative.apply(applicationContext)
        UTSAndroid.getUniActivity()?.let { activity ->
            SystemFontLockAndroidNative.apply(activity)
        }
    }
}
