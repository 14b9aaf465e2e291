/*
 * Wraps a native Android web view for a UniWebViewElement. The constructor builds a
 * NativeWebViewImpl from the element's activity, binds it as the element's Android view, registers
 * itself with the element and hooks activity callbacks. Load, error, download, message,
 * content-height and console events from the impl become UniNativeViewEvent objects dispatched on
 * the element. The setters and navigation methods forward to webViewImpl through safe calls, so
 * they do nothing once destroy has released it.
 */
package uts.sdk.modules.DCloudUniWebView

import android.net.Uri
import android.view.View
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniNativeViewEvent
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.console
import io.dcloud.uts.includes
import io.dcloud.uts.indexOf
import io.dcloud.uts.numberEquals
import io.dcloud.uts.slice
import io.dcloud.uts.toString

open class NativeWebView {
    var webViewImpl: NativeWebViewImpl? = null;

    /**
     * The element must be a UniWebViewElement with an Android activity; the non-null assertion
     * throws if getAndroidActivity returns null, and the cast throws for other element types.
     */
    constructor(element: UniNativeViewElement) {
        webViewImpl = NativeWebViewImpl(element.getAndroidActivity()!!);
        // The callback is kept in activityCallback so destroy can unregister and destroy the same
        // instance.
        this.activityCallback = WebViewActivityCallback(this.webViewImpl!!);
        UTSAndroid.onActivityCallback(this.activityCallback!!);

        element.bindAndroidView(this.webViewImpl!!);
        (element as UniWebViewElement).setNativeWebView(this);
        var container: UniElement = element;
        // Walks up to the BODY element, or to the topmost ancestor if no BODY is found, and uses
        // its Android view as the render container.
        while (container.parentElement != null && container.tagName != "BODY") {
            container = container.parentElement!!;
        }
        this.webViewImpl!!.mRenderContainer = container.getAndroidView<View>();
        this.webViewImpl?.setEventCallback(object: EventCallback {
            override fun onError(errCode: Number, errMsg: String, fullUrl: String) {
                var url = "";
                if (!fullUrl.startsWith("file://")) {
                    var uri = Uri.parse(fullUrl);
                    url  = uri.scheme.plus("://").plus(uri.authority);
                } else {
                    url = fullUrl;
                }
                var onErrorObject = UniNativeViewEvent("error", _uO(
                    "errSubject" to "",
                    "errCode" to errCode,
                    "errMsg" to errMsg,
                    "url" to url,
                    "fullUrl" to fullUrl,
                    "src" to fullUrl
                ))
                (element as UniWebViewElement).dispatchEvent("error", onErrorObject);
            }

            override fun onLoading(url: String) {
                var onLoadingObject = UniNativeViewEvent<UTSJSONObject>("loading", _uO(
                    "url" to url,
                    "src" to url
                ))
                (element as UniWebViewElement).dispatchEvent("loading", onLoadingObject)
            }

            // Each finished load fires two events, load followed by loaded, carrying the same url.
            override fun onLoad(url: String) {
                var onLoadObject = UniNativeViewEvent<UTSJSONObject>("load", _uO(
                    "url" to url,
                    "src" to url
                ));
                (element as UniWebViewElement).dispatchEvent("load", onLoadObject);
                var onLoadedObject = UniNativeViewEvent<UTSJSONObject>("loaded", _uO(
                    "url" to url,
                    "src" to url
                ));
                (element as UniWebViewElement).dispatchEvent("loaded", onLoadedObject);
            }

            override fun onDownload(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Number) {
                var onDownloadObject = UniNativeViewEvent<UTSJSONObject>("download", _uO(
                    "url" to url,
                    "userAgent" to userAgent,
                    "contentDisposition" to contentDisposition,
                    "mimetype" to mimetype,
                    "contentLength" to contentLength
                ))
                (element as UniWebViewElement).dispatchEvent("download", onDownloadObject)
            }

            override fun onMessage(params: String, type: Number) {
                // Type 1 becomes a message event whose data is a one-element array holding the
                // parsed data field, or an empty object when parsing returns null or the field is
                // absent; type 2 is dispatched whole as onWebViewServiceMessage; other types are
                // dropped.
                if (numberEquals(type, 1)) {
                    var param = JSON.parseObject(params)
                    var arg = param?.getJSON("data") ?: _uO();
                    var onMessageObject = UniNativeViewEvent("message", _uO(
                        "data" to UTSArray.of(arg)
                    ))
                    (element as UniWebViewElement).dispatchEvent("message", onMessageObject);
                } else if (numberEquals(type, 2)) {
                    var param = JSON.parseObject(params)
                    var onMessageObject = UniNativeViewEvent("onWebViewServiceMessage", _uO(
                        "data" to param
                    ));
                    (element as UniWebViewElement).dispatchEvent("onWebViewServiceMessage", onMessageObject);
                }
            }

            override fun onContentHeightChange(height: Number) {
                var contentheightchangeObject = UniNativeViewEvent("contentheightchange", _uO(
                    "height" to height
                ))
                (element as UniWebViewElement).dispatchEvent("contentheightchange", contentheightchangeObject);
            }

            override fun onConsoleMessage(message: String, lineNumber: Number, sourceId: String) {
                if (sourceId.startsWith("file://")) {
                    if (sourceId.includes("/hybrid")) {
                        console.log(message.plus(" at ").plus(sourceId.slice(sourceId.indexOf("hybrid"))).plus(":").plus(lineNumber.toString(10)))
                    } else if (sourceId.includes("/static")) {
                        console.log(message.plus(" at ").plus(sourceId.slice(sourceId.indexOf("static"))).plus(":").plus(lineNumber.toString(10)))
                    }
                }
            }

        })
    }
    
    /**
     * Set in the constructor and cleared by destroy; null marks that the callback is already
     * unregistered.
     */
    private var activityCallback: WebViewActivityCallback? = null;

    /**
     * A null src leaves the current page loaded.
     */
    fun setSrc(src: String? = null) {
        if (src != null) {
            this.webViewImpl?.loadUrl(src);
        }
    }


    /**
     * 初始化 WebView 组件样式
     */
    fun setWebViewStyles( styles: Any) {
        // Accepts a typed WebViewStyles or a plain UTSJSONObject; a progress object turns the bar
        // on with its color, a boolean turns it on or off, and any other progress value leaves the
        // style unchanged.
        if (styles is WebViewStyles) {
            var progress = styles.progress;
            if (progress is WebViewProgressStyles) {
                webViewImpl?.setProgressStyle(true, progress.color)
            } else if (UTSAndroid.`typeof`(progress) == "boolean") {
                webViewImpl?.setProgressStyle(progress as Boolean);
            }
        } else if (styles is UTSJSONObject) {
            val progress = styles.get("progress");
            if (progress is UTSJSONObject) {
                webViewImpl?.setProgressStyle(true, progress.getString("color"))

            } else if (UTSAndroid.`typeof`(progress) == "boolean") {
              webViewImpl?.setProgressStyle(progress as Boolean)
            }
        }
    }

    fun setHorizontalScrollBarAccess(access: Boolean) {
        webViewImpl?.setHorizontalScrollBarAccess(
            access
        )
    }

    fun setVerticalScrollBarAccess(access: Boolean) {
        webViewImpl?.setVerticalScrollBarAccess(
            access
        )
    }

    fun setBounces(enable: Boolean) {
        webViewImpl?.enableBounces(enable)
    }

    fun setNestedScroll(type: String) {
        webViewImpl?.setNestedScroll(type)
    }

    fun setAssociativeContainer(type: String) {
        webViewImpl?.setAssociativeContainer(type)
    }

    fun setDarkMode(enable: Boolean) {
        webViewImpl?.enableDarkMode(enable)
    }

    fun setDisableUserSelectMenu(disable: Boolean) {
        webViewImpl?.disableUserSelectMenu(disable);
    }

    fun back() {
        webViewImpl?.back()
    }

    fun forward() {
        webViewImpl?.forward()
    }

    fun reload() {
        webViewImpl?.reload()
    }

    fun stop() {
        webViewImpl?.stop()
    }

    fun evalJS(js: String) {
        webViewImpl?.evalJS(js);
    }

    fun loadData(options: UniWebViewElementLoadDataOptions) {
        webViewImpl?.loadData(options);
    }

    /**
     * Returns 0 once destroy has cleared webViewImpl.
     */
    fun getContentHeight(): Number {
        return webViewImpl?.getContentHeight() ?: 0
    }

    /**
     * Unregisters the activity callback before destroying it, then destroys the impl and clears
     * the reference; the null check makes a repeated call skip the callback step.
     */
    fun destroy() {
        if (this.activityCallback != null) {
            UTSAndroid.offActivityCallback(this.activityCallback!!)
            this.activityCallback!!.destroy()
            this.activityCallback = null
        }
        webViewImpl?.destroy()
        webViewImpl = null
        UTSAndroid.destroyInstance(this)
    }
}
