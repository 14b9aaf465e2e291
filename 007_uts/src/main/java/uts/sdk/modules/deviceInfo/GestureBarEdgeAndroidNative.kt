/*
 * Lets the activity window draw behind the navigation bar: it stops fitting system windows on API
 * 30 and above, clears the bar colour and, on API 29 and above, disables the contrast scrim.
 */
package uts.sdk.modules.deviceInfo

import android.app.Activity
import android.graphics.Color
import android.os.Build

object GestureBarEdgeAndroidNative {
    fun apply(activity: Activity) {
        val window = activity.window ?: return
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(false)
        }
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= 29) {
            window.isNavigationBarContrastEnforced = false
        }
    }
}
