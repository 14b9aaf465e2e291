/*
 * Reads and sets the top page window's brightness on a 0.0 to 1.0 scale, falling back to the
 * system setting when the window has no override.
 */
package uts.sdk.modules.DCloudUniVideo

import android.provider.Settings
import android.view.WindowManager

import io.dcloud.uts.compareTo
import io.dcloud.uts.UTSAndroid

class Brightness {
    fun getBrightness(): Number {
        // 获取系统亮度设置
        val activity = UTSAndroid.getTopPageActivity()
        // A missing activity, window or attributes also yields -1 and takes the fallback.
        var brightness: Float = activity?.window?.attributes?.screenBrightness ?: -1.0f
        // Android Activity 会随当前system的亮度变化而返回brightness=-1
        if (brightness == -1f) {
            try{
                val context = UTSAndroid.getAppContext()
                val contentResolver = context!!.getContentResolver()
                val sysBrightness = Settings.System.getFloat(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                // The system value runs from 0 to 255, so 255 gives 1.0; any exception, including
                // a null context, returns -1.
                brightness = sysBrightness / 255
            }catch(error: Exception) {
                brightness = -1.0f
            }
        }
        return brightness
    }
    
    fun setBrightness(brightness: Number) {
        val activity = UTSAndroid.getTopPageActivity() ?: return
        
        val window = activity.window
        val layoutParams = window.attributes
        
        if (brightness < 0) {
            // 设置为自动模式
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        } else {
            // 设置屏幕亮度值 (范围是0.0到1.0)
            layoutParams.screenBrightness = brightness.toFloat()
        }
        
        // Reassigning the attributes applies the change; negative input restores system control.
        window.attributes = layoutParams
    }
}
