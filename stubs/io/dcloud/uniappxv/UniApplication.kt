// Stand-in for the uni-app x host's Application: its start sets UTSAndroid's context and the JS bridge, reads APKConfig and the locale tags, runs the app's hooks, registers the modules.
package io.dcloud.uniappxv

import android.app.Application
import android.content.pm.PackageManager
import io.dcloud.uniappxv.js_invoke.JSMethodInvoke
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSAndroidHookProxy
import io.dcloud.uts.generated.StaticUTSAutoRegister

open class UniApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        UTSAndroid.setAppContext(this)
        JSMethodInvoke.natives = HostJSNatives
        APKConfig.initApkConfig(this)
        LocaleUtils.applyContextLocale(this)
        // Hooks are application meta-data entries whose value is "UTSAndroidHookProxy".
        val metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        metaData?.keySet()?.sorted()?.filter { metaData.getString(it) == "UTSAndroidHookProxy" }?.forEach {
            (Class.forName(it).getDeclaredConstructor().newInstance() as UTSAndroidHookProxy).onCreate(this)
        }
        StaticUTSAutoRegister.registerAll()
    }
}
