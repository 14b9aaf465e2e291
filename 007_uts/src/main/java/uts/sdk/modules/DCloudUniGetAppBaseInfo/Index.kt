package uts.sdk.modules.DCloudUniGetAppBaseInfo

import android.os.Build
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject
import io.dcloud.uts._uO
import java.util.Locale

open class GetAppBaseInfoOptions(open var filter: UTSArray<String>) : UTSObject()

/** The app's facts from its package; with options, only the keys their filter names. */
fun getAppBaseInfo(options: GetAppBaseInfoOptions?): UTSJSONObject {
    val context = UTSAndroid.getAppContext()!!
    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    val language = Locale.getDefault().toLanguageTag()
    val info = _uO(
        "appId" to context.packageName,
        "appName" to context.applicationInfo.loadLabel(context.packageManager).toString(),
        "appVersion" to packageInfo.versionName,
        "appVersionCode" to (if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()).toString(),
        "appLanguage" to language,
        "language" to language,
        "hostPackageName" to context.packageName
    )
    if (options != null) info.keys.retainAll(options.filter)
    return info
}
