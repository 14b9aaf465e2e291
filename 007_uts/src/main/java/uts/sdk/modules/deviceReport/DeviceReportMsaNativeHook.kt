package uts.sdk.modules.deviceReport

import android.app.Application
import io.dcloud.uts.UTSAndroidHookProxy

/**
 * 在 Application 启动时预加载 MSA native 库。
 */
open class DeviceReportMsaNativeHook : UTSAndroidHookProxy {
	/**
	 * Only the native library is preloaded here; DeviceReportApplication also preloads the
	 * certificate.
	 */
	override fun onCreate(application: Application) {
		DeviceReportAndroidNative.preloadMsaNativeLibrary()
	}
}
