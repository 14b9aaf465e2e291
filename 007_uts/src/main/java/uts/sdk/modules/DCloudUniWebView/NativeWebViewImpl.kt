package uts.sdk.modules.DCloudUniWebView

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.content.res.ColorStateList
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import io.dcloud.uts.UTSAndroid
import uts.sdk.modules.uniWebView.R

/** The events a NativeWebViewImpl reports to its element. */
interface EventCallback {
    fun onError(errCode: Number, errMsg: String, fullUrl: String)
    fun onLoading(url: String)
    fun onLoad(url: String)
    fun onDownload(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Number)
    fun onMessage(params: String, type: Number)
    fun onContentHeightChange(height: Number)
    fun onConsoleMessage(message: String, lineNumber: Number, sourceId: String)
}

interface WebViewContext {
    fun back()
    fun forward()
    fun reload()
    fun stop()
    fun evalJS(js: String)
    fun getContentHeight(): Number?
    fun loadData(options: UniWebViewContextLoadDataOptions)
}

open class WebViewProgressStyles(var color: String? = null) : io.dcloud.uts.UTSObject()

/**
 * The web-view element's Android view: an android.webkit.WebView under a thin progress bar. Pages
 * post messages through the script object `NativeWebView`, named after the module's own view
 * (postMessage: type 1, the element's "message"; postServiceMessage: type 2, its
 * "onWebViewServiceMessage").
 */
class NativeWebViewImpl(private val activity: Activity) : FrameLayout(activity) {
    private val webView = WebView(activity)
    private val progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
    private var callback: EventCallback? = null
    private var showProgress = true
    private var contentHeight = 0
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    var mRenderContainer: View? = null

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, (2 * resources.displayMetrics.density).toInt()))
        progressBar.visibility = View.GONE
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun postMessage(data: String) = post { callback?.onMessage(data, 1) }

            @JavascriptInterface
            fun postServiceMessage(data: String) = post { callback?.onMessage(data, 2) }
        }, "NativeWebView")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                if (showProgress) progressBar.visibility = View.VISIBLE
                callback?.onLoading(url ?: BLANK)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progressBar.visibility = View.GONE
                callback?.onLoad(url ?: BLANK)
                if (view.contentHeight != contentHeight) {
                    contentHeight = view.contentHeight
                    callback?.onContentHeightChange(contentHeight)
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) callback?.onError(error.errorCode, error.description.toString(), request.url.toString())
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                AlertDialog.Builder(activity)
                    .setMessage(R.string.uniappx_webview_safety_warning)
                    .setPositiveButton(R.string.uniappx_webview_certificate_continue) { _, _ -> handler.proceed() }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> handler.cancel() }
                    .setOnCancelListener { handler.cancel() }
                    .show()
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                callback?.onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId())
                return true
            }

            override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
                filePathCallback?.onReceiveValue(null)
                filePathCallback = callback
                val chooser = Intent.createChooser(params.createIntent(), resources.getString(R.string.uniappx_webview_choose_an_action))
                activity.startActivityForResult(chooser, FILE_CHOOSER_REQUEST)
                return true
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                val granted = granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION)
                if (!granted) Toast.makeText(activity, R.string.uniappx_webview_no_location_permission, Toast.LENGTH_SHORT).show()
                callback.invoke(origin, granted, false)
            }

            override fun onPermissionRequest(request: PermissionRequest) {
                if (PermissionRequest.RESOURCE_VIDEO_CAPTURE in request.resources && !granted(Manifest.permission.CAMERA)) {
                    Toast.makeText(activity, R.string.uniappx_webview_no_camera_permission, Toast.LENGTH_SHORT).show()
                    request.deny()
                } else {
                    AlertDialog.Builder(activity)
                        .setTitle(request.origin.toString())
                        .setMessage(request.resources.joinToString("\n"))
                        .setPositiveButton(android.R.string.ok) { _, _ -> request.grant(request.resources) }
                        .setNegativeButton(android.R.string.cancel) { _, _ -> request.deny() }
                        .setOnCancelListener { request.deny() }
                        .show()
                }
            }
        }
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            callback?.onDownload(url, userAgent, contentDisposition, mimetype, contentLength)
        }
    }

    private fun granted(permission: String) = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun getAndroidWebView(): WebView = webView

    fun setEventCallback(callback: EventCallback) {
        this.callback = callback
    }

    /** A relative path (e.g. "hybrid/html/a.html") is the app's own file. */
    fun loadUrl(url: String) {
        val scheme = Uri.parse(url).scheme
        webView.loadUrl(if (scheme == null) "file://" + UTSAndroid.convert2AbsFullPath(url) else url)
    }

    fun loadData(options: UniWebViewElementLoadDataOptions) {
        webView.loadDataWithBaseURL(options.baseURL, options.data, options.mimeType ?: "text/html", options.encoding ?: "utf-8", null)
    }

    fun evalJS(js: String) {
        webView.evaluateJavascript(js, null)
    }

    fun back() {
        if (webView.canGoBack()) webView.goBack()
    }

    fun forward() {
        if (webView.canGoForward()) webView.goForward()
    }

    fun reload() = webView.reload()

    fun stop() = webView.stopLoading()

    fun getContentHeight(): Number = webView.contentHeight

    fun setProgressStyle(show: Boolean, color: String? = null) {
        showProgress = show
        if (!show) progressBar.visibility = View.GONE
        if (color != null) progressBar.progressTintList = ColorStateList.valueOf(UTSAndroid.convertToNativeColor(color, Color.GREEN))
    }

    fun setHorizontalScrollBarAccess(access: Boolean) {
        webView.isHorizontalScrollBarEnabled = access
    }

    fun setVerticalScrollBarAccess(access: Boolean) {
        webView.isVerticalScrollBarEnabled = access
    }

    fun enableBounces(enable: Boolean) {
        webView.overScrollMode = if (enable) View.OVER_SCROLL_ALWAYS else View.OVER_SCROLL_NEVER
    }

    /** "none" keeps the page's scrolling to itself; any other type shares it with scrolling parents. */
    fun setNestedScroll(type: String) {
        webView.isNestedScrollingEnabled = type != "none"
    }

    /** Inside a "nested-scroll-view" the page scrolls together with its container. */
    fun setAssociativeContainer(type: String) {
        webView.isNestedScrollingEnabled = type == "nested-scroll-view"
    }

    fun enableDarkMode(enable: Boolean) {
        webView.settings.isAlgorithmicDarkeningAllowed = enable
    }

    fun disableUserSelectMenu(disable: Boolean) {
        webView.setOnLongClickListener { disable }
        webView.isLongClickable = !disable
    }

    /** The file chooser's answer goes back to the page. */
    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_CHOOSER_REQUEST) return
        filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
        filePathCallback = null
    }

    fun destroy() {
        callback = null
        webView.stopLoading()
        (parent as? ViewGroup)?.removeView(this)
        removeAllViews()
        webView.destroy()
    }

    companion object {
        const val FILE_CHOOSER_REQUEST = 0x5701

        /** The url of a page loaded from data without a base URL. */
        const val BLANK = "about:blank"
    }
}
