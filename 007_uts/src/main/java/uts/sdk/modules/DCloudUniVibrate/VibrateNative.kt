package uts.sdk.modules.DCloudUniVibrate

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSObject

open class VibrateLongOptions(
    open var success: ((res: VibrateLongSuccess) -> Unit)? = null,
    open var fail: ((err: IVibrateLongFail) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

interface IVibrateShortFail : IUniError

interface IVibrateLongFail : IUniError

/** Drives the device's vibrator; each call answers 0 or a code of VibrateUniErrors. */
object VibrateNative {
    /** 15 ms, stronger for "heavy" and weaker for "light" where the vibrator can vary its strength. */
    fun vibrateShort(type: String): Number {
        val amplitude = when (type) {
            "heavy" -> 255
            "light" -> 64
            else -> VibrationEffect.DEFAULT_AMPLITUDE
        }
        return vibrate(15, amplitude)
    }

    fun vibrateLong(): Number = vibrate(400, VibrationEffect.DEFAULT_AMPLITUDE)

    private fun vibrate(milliseconds: Long, amplitude: Int): Number {
        val context = UTSAndroid.getAppContext() ?: return 9001001
        val vibrator = if (Build.VERSION.SDK_INT >= 31) {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        } else {
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        if (!vibrator.hasVibrator()) return 9001002
        return try {
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, if (vibrator.hasAmplitudeControl()) amplitude else VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(milliseconds)
            }
            0
        } catch (e: RuntimeException) {
            9001003
        }
    }
}
