/*
 * Implements screen brightness and keep-screen-on control on the current uni activity's window.
 * Each call reports its outcome through optional success or fail callbacks, and complete receives
 * the same object. setScreenBrightness clamps the value, applies it to the window and records it
 * in module-level state. getScreenBrightness weighs that state against the system setting, the
 * window attribute and auto mode. Every call fails with code 1301 when no activity exists.
 */
package uts.sdk.modules.DCloudUniScreenBrightness

import android.provider.Settings
import android.view.WindowManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSNumber
import io.dcloud.uts.compareTo
import io.dcloud.uts.div
import io.dcloud.uts.isNaN
import io.dcloud.uts.numberEquals
import io.dcloud.uts.parseFloat

/**
 * This one subject is shared by all three fail classes, not only the set-brightness one.
 */
val SetScreenBrightnessUniErrorSubject = "uni-screenBrightness"
/**
 * This becomes true after the first successful setScreenBrightness, and nothing here resets it.
 */
var hasCustomScreenBrightness = false
var customScreenBrightness: Number = 1

val setScreenBrightness: (options: SetScreenBrightnessOptions) -> Unit = { options: SetScreenBrightnessOptions ->
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        val fail = createSetScreenBrightnessFailResult("setScreenBrightness:fail activity is null")
        options.fail?.invoke(fail)
        options.complete?.invoke(fail)
    } else {
        val window = activity.window
        val layoutParams = window.getAttributes()
        // The value is clamped first, so 1.5 is stored and applied as 1, and -0.2 as 0.
        val value = normalizeBrightness(options.value)
        layoutParams.screenBrightness = value.toFloat()
        window.setAttributes(layoutParams)
        hasCustomScreenBrightness = true
        customScreenBrightness = value
        val success = SetScreenBrightnessSuccess()
        options.success?.invoke(success)
        options.complete?.invoke(success)
    }
}

val getScreenBrightness: (options: GetScreenBrightnessOptions) -> Unit = { options: GetScreenBrightnessOptions ->
    if (UTSAndroid.getUniActivity() == null) {
        val fail = createGetScreenBrightnessFailResult("getScreenBrightness:fail activity is null")
        options.fail?.invoke(fail)
        options.complete?.invoke(fail)
    } else {
        val defaultValue: Number = 1
        val minimumValue: Number = 0
        var value = getSystemBrightness()
        val windowValue = getWindowBrightness()
        val isAutoBrightness = isAutoBrightnessMode()
        // After a custom set, a window value of -1 means there is no usable override, so the last
        // requested value is reported instead.
        if (hasCustomScreenBrightness) {
            value = if (windowValue < minimumValue) {
                customScreenBrightness
            } else {
                windowValue
            }
        } else if (
            // In auto mode, use the window value when the system reports full brightness
            isAutoBrightness &&
            numberEquals(value, defaultValue) &&
            windowValue >= minimumValue &&
            windowValue < defaultValue
        ) {
            value = windowValue
        }
        val success = GetScreenBrightnessSuccess(value)
        options.success?.invoke(success)
        options.complete?.invoke(success)
    }
}

val setKeepScreenOn: (options: SetKeepScreenOnOptions) -> Unit = { options: SetKeepScreenOnOptions ->
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        val fail = createSetKeepScreenOnFailResult("setKeepScreenOn:fail activity is null")
        options.fail?.invoke(fail)
        options.complete?.invoke(fail)
    } else {
        val window = activity.window
        // Only an explicit true adds the flag. Any other value clears it.
        if (options.keepScreenOn == true) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        val success = SetKeepScreenOnSuccess("setKeepScreenOn:ok")
        options.success?.invoke(success)
        options.complete?.invoke(success)
    }
}

/**
 * All three factories use code 1301 and differ only in the fail type they build.
 */
fun createSetScreenBrightnessFailResult(errMsg: String): SetScreenBrightnessFail {
    return SetScreenBrightnessFailImpl(1301, errMsg)
}

fun createGetScreenBrightnessFailResult(errMsg: String): GetScreenBrightnessFail {
    return GetScreenBrightnessFailImpl(1301, errMsg)
}

fun createSetKeepScreenOnFailResult(errMsg: String): SetKeepScreenOnFail {
    return SetKeepScreenOnFailImpl(1301, errMsg)
}

/**
 * For example, 2 becomes 1, -3 becomes 0, and 0.5 is returned unchanged.
 */
fun normalizeBrightness(value: Number): Number {
    val minimumValue: Number = 0
    val maximumValue: Number = 1
    if (value < minimumValue) {
        return minimumValue
    }
    if (value > maximumValue) {
        return maximumValue
    }
    return value
}

/**
 * Tries the float setting first, then the 0..255 integer setting, and returns 1 when neither is
 * usable or there is no activity.
 */
fun getSystemBrightness(): Number {
    val defaultValue: Number = 1
    val maximumBrightness = 255
    val activity = UTSAndroid.getUniActivity() ?: return defaultValue
    val contentResolver = activity.getContentResolver()
    val brightnessFloatText = Settings.System.getString(contentResolver, "screen_brightness_float")
    if (brightnessFloatText != null) {
        val brightnessFloat = parseFloat(brightnessFloatText)
        // Unparsable or out-of-range text falls through to the integer setting.
        if (!isNaN(brightnessFloat) && brightnessFloat >= 0 && brightnessFloat <= 1) {
            return normalizeBrightness(brightnessFloat)
        }
    }
    // A missing setting yields -1, which the next check turns into the default of 1.
    val brightness = Settings.System.getInt(contentResolver, "screen_brightness", -1)
    if (brightness < 0) {
        return defaultValue
    }
    // For example, 128 / 255 gives about 0.502.
    return normalizeBrightness(UTSNumber.from(brightness) / maximumBrightness)
}

/**
 * Mode 1 means automatic. A missing setting or a missing activity counts as manual.
 */
fun isAutoBrightnessMode(): Boolean {
    val activity = UTSAndroid.getUniActivity() ?: return false
    val contentResolver = activity.getContentResolver()
    return Settings.System.getInt(contentResolver, "screen_brightness_mode", 0) == 1
}

/**
 * Returns -1 when there is no activity or the attribute is negative, which means the window
 * follows the system brightness.
 */
fun getWindowBrightness(): Number {
    val fallback: Number = -1
    val activity = UTSAndroid.getUniActivity() ?: return fallback
    val value = activity.getWindow().getAttributes().screenBrightness
    if (value >= 0.0f) {
        return normalizeBrightness(UTSNumber.from(value))
    }
    return fallback
}
