/*
 * Makes two preload calls and installs the toast filter before the framework's own startup, then
 * installs the filter again after it. The install method is looked up by reflection, so if the
 * filter plugin is absent or fails, the error is swallowed and startup continues.
 */
package uts.sdk.modules.deviceReport

import android.app.Application
import io.dcloud.uniappxv.UniApplication
import uts.sdk.modules.adToastFilter.AdToastFilterAndroidNative

/**
 * Application 启动时预加载 MSA native 库与证书，并安装广告 Toast 过滤。
 */
class DeviceReportApplication : UniApplication() {
	override fun onCreate() {
		DeviceReportAndroidNative.preloadMsaNativeLibrary()
		DeviceReportAndroidNative.preloadMsaCertificate(this)
		installAdToastFilterEarly(this)
		super.onCreate()
		installAdToastFilterEarly(this)
	}

	/**
	 * 通过反射调用过滤插件的 install，在父类 onCreate 前后各执行一次。
	 */
	private fun installAdToastFilterEarly(application: Application) {
		try {
			val method = AdToastFilterAndroidNative.javaClass.getMethod("install", Application::class.java)
			method.invoke(null, application)
		} catch (e: Throwable) {
			// 过滤插件不可用时忽略
		}
	}
}
