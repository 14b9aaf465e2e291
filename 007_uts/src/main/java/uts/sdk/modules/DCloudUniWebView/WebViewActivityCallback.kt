/*
 * Passes activity results to the NativeWebViewImpl it was built with. After destroy clears that
 * reference, results are ignored.
 */
package uts.sdk.modules.DCloudUniWebView

import android.content.Intent

import io.dcloud.uniappxv.runtime.UniActivityCallback
import io.dcloud.uniappxv.runtime.UniActivityParams

open class WebViewActivityCallback(webview: NativeWebViewImpl) : UniActivityCallback() {
	private var webview : NativeWebViewImpl? = webview

	override fun onActivityResult(
		params: UniActivityParams,
		requestCode: Int,
		resultCode: Int,
		data: Intent?
	) {
		// Reads the mutable field once, so the null check and the call see the same value.
		val webview = webview
		webview?.handleOnActivityResult(requestCode, resultCode, data);
	}

	fun destroy() {
		webview = null
	}
}
