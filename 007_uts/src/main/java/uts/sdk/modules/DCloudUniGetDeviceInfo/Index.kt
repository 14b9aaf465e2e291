package uts.sdk.modules.DCloudUniGetDeviceInfo

import android.content.res.Configuration
import android.os.Build
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject
import io.dcloud.uts._uO

open class GetDeviceInfoOptions(open var filter: UTSArray<String>) : UTSObject()

/** The device's facts; with options, only the keys their filter names. */
fun getDeviceInfo(options: GetDeviceInfoOptions?): UTSJSONObject {
    val resources = (UTSAndroid.getUniActivity() ?: UTSAndroid.getAppContext()!!).resources
    val info = _uO(
        "brand" to Build.BRAND,
        "deviceBrand" to Build.BRAND.lowercase(),
        "model" to Build.MODEL,
        "deviceModel" to Build.MODEL,
        "deviceType" to if (resources.configuration.smallestScreenWidthDp >= 600) "pad" else "phone",
        "devicePixelRatio" to resources.displayMetrics.density,
        "deviceOrientation" to if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait",
        "system" to "Android " + Build.VERSION.RELEASE,
        "osName" to "android",
        "osVersion" to Build.VERSION.RELEASE,
        "osAndroidAPILevel" to Build.VERSION.SDK_INT,
        "platform" to "android",
        "isSimulator" to isSimulator()
    )
    if (options != null) info.keys.retainAll(options.filter)
    return info
}

/** Whether the build's own names mark an emulator. */
fun isSimulator(): Boolean =
    Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
        Build.HARDWARE in listOf("goldfish", "ranchu") || Build.MODEL.contains("Emulator") ||
        Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.startsWith("sdk")
