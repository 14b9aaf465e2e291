/*
 * Forwards navigation, script and data-loading calls to the attached NativeWebView set through
 * setNativeWebView. While none is attached, each call does nothing, the Android view is null and
 * getContentHeight gives 0.
 */
package uts.sdk.modules.DCloudUniWebView

import android.view.View
import android.webkit.WebView

import io.dcloud.uniappxv.runtime.UniNativeViewElementImpl

open class UniWebViewElement : UniNativeViewElementImpl() {

	private var nativeWebView : NativeWebView? = null

	override var tagName: String = "WEB-VIEW"
	override var nodeName: String = "WEB-VIEW"

	override fun <T : View> getAndroidView(): T? {
		return nativeWebView?.webViewImpl?.getAndroidWebView() as T?
	}

	companion object {
		fun enableWholeDraw() {
			// Process-wide Android switch that lets WebViews draw the whole document, not just the
			// visible part; it must run before any WebView is created.
			WebView.enableSlowWholeDocumentDraw()
		}
	}

	fun setNativeWebView(nativeWebView : NativeWebView?) {
		this.nativeWebView = nativeWebView
	}

	fun back() {
		nativeWebView?.back()
	}

	fun forward() {
		nativeWebView?.forward()
	}

	fun reload() {
		nativeWebView?.reload()
	}

	fun stop() {
		nativeWebView?.stop()
	}

	fun evalJS(js: String) {
		nativeWebView?.evalJS(js)
	}

	fun getContentHeight() : Number? {
		return nativeWebView?.getContentHeight() ?: 0
	}

	fun loadData(options: UniWebViewElementLoadDataOptions) {
		nativeWebView?.loadData(options)
	}
}
