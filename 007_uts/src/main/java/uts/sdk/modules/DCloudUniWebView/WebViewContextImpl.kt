/*
 * Implements WebViewContext by forwarding each call to a UniWebViewElement held only through a
 * weak reference, so the context does not keep the element alive. Once the element is collected,
 * calls do nothing and getContentHeight gives 0.
 */
package uts.sdk.modules.DCloudUniWebView

import java.lang.ref.WeakReference

open class WebViewContextImpl(webViewElement: UniWebViewElement) : WebViewContext {


	private var webviewElementRef : WeakReference<UniWebViewElement>? = WeakReference<UniWebViewElement>(webViewElement)

	override fun back() {
		webviewElementRef?.get()?.back();
	}

	override fun forward() {
		webviewElementRef?.get()?.forward();
	}

	override fun reload() {
		webviewElementRef?.get()?.reload();
	}

	override fun stop() {
		webviewElementRef?.get()?.stop();
	}

	override fun evalJS(js: String) {
		webviewElementRef?.get()?.evalJS(js);
	}

	override fun getContentHeight(): Number? {
		return webviewElementRef?.get()?.getContentHeight() ?: 0;
	}

	override fun loadData(options: UniWebViewContextLoadDataOptions) {
		// Copies the context's option fields into the element's own option type.
		webviewElementRef?.get()?.loadData(
			UniWebViewElementLoadDataOptions(
				options.data,
				options.baseURL,
				options.mimeType,
				options.encoding
			)
		);
	}
}
