// Stand-in for the uni-app x host's pages: an activity's page with its dialog pages and fullscreen element, and a dialog page in its own window.
package io.dcloud.uniappxv

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import io.dcloud.uniappxv.js_invoke.JSAble
import io.dcloud.uniappxv.runtime.*
import io.dcloud.uniappxv.vue.vapor.UniText
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UniCallbackWrapper
import java.util.concurrent.atomic.AtomicInteger

/**
 * A page of [activity]: its elements and native views are real Android views (a view is a FrameLayout, a text a
 * TextView), the body is shown in the activity's content once rendering starts.
 */
open class ActivityPage(val activity: Activity?) : UniPage, JSAble {
    val renderLock = Any()
    val taskQueue = lazy { RenderTaskQueue() }
    val textStore = lazy { TextStore() }
    /** The page's settings (navigationStyle, navigationBarTitleText, ...): its page style. */
    val attributes: kotlin.collections.Map<String, Any?> get() = pageStyle
    val pendingCount = AtomicInteger()
    var fullscreenElement: UniBaseElement? = null
    var fullscreen = false
        private set

    /** The page's height in its px: the content view's height over the density. */
    override var height: Number
        get() = activity?.findViewById<View>(android.R.id.content)?.let { it.height / it.resources.displayMetrics.density } ?: 0
        set(value) {}

    override val pageBody: UniPageBody
        get() = UniPageBody(0, height, height)

    fun setFullscreenMode(on: Boolean) {
        fullscreen = on
    }

    /** Ends one render or flush that [pendingCount] counted. */
    fun release() {
        synchronized(renderLock) { pendingCount.decrementAndGet() }
    }

    override val pageId: Int = nextPageId++
    /** The handle of the page's JS object. */
    override var nativeHandle: Long = pageId.toLong()
    override val appId: Int get() = HostEngine.currentApp?.appId ?: 0
    val app: HostEngine.UniApp?
        get() = HostEngine.currentApp
    override val type: Int
        get() = UniPage.Type.DEFAULT
    override val __nativeValue = ""
    override var _vm: Any? = null
    override var _options: Any? = null
    override var width: Number = 0
    override var pageStyle = UTSJSONObject()
    override val pageUrl = ""
    override val safeAreaInsets = UniSafeAreaInsets()
    override var statusBarHeight: Number = 0
    override var tabBarBackgroundColor = 0
    override var route = ""
    override var isRecycling = false
    override var nativeViewCounterId = 0
    override var elementCounterId = 0
    override var textLayoutCounterId = 0
    override val dialogPages = UTSArray<UniDialogPage>()
    private val systemDialogPages = UTSArray<UniDialogPage>()
    override val HTMLElement: Any? = null
    override val IOSView: Any? = null
    override var parentPage: UniPage? = null
    val nativeViews = ArrayList<UniNativeBaseView>()
    val textLayouts = HashMap<Int, UniTextLayout>()
    val pendingLayouts = LinkedHashSet<UniTextLayout>()
    val elementIds = HashMap<String, UniElement>()
    val styleVariables = HashMap<String, String>()
    private val listeners = LinkedHashMap<Int, Pair<String, Any>>()
    private var listenerId = 0

    override val androidActivity: Activity get() = activity!!
    override val contentView: ViewGroup get() = androidActivity.findViewById<ViewGroup>(android.R.id.content)!!
    override val bodyElement: UniBodyElement by lazy<UniBodyElement> { PageElement(this, "body", FrameLayout(androidActivity)) }

    override fun increaseNativeViewCounter(count: Number) {
        nativeViewCounterId += count.toInt()
    }

    override fun increaseTextLayoutCounter(count: Number) {
        textLayoutCounterId += count.toInt()
    }

    override fun findNativeView(viewId: Int): UniNativeBaseView? = nativeViews.getOrNull(viewId)
    override fun findElementByElementId(elementId: Int): UniElement? = getNodeById(elementId)
    override fun getTextLayoutById(id: Int): UniTextLayout? = textLayouts[id]
    override fun calculateLayout(callback: LayoutCallback?) {
        contentView.requestLayout()
        callback?.onLayout()
    }

    override fun createTextLayout(id: Int?): UniTextLayout {
        val layoutId = id ?: textLayoutCounterId++
        return PageTextLayout(layoutId, TextView(androidActivity)).also { textLayouts[layoutId] = it }
    }

    override fun markLayoutPending(textLayout: UniTextLayout) {
        pendingLayouts.add(textLayout)
    }

    override fun clearPendingLayout(textLayout: UniTextLayout) {
        pendingLayouts.remove(textLayout)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getAndroidView(): T? = contentView as T
    override fun defineStyleVariable(key: String, value: String) {
        styleVariables[key] = value
    }

    override fun getElementById(id: String): UniElement? = elementIds[id]

    /** Shows the body in the activity's content. */
    override fun startRender() {
        val body = bodyElement.getAndroidView<View>()
        if (body.parent == null) contentView.addView(body)
    }

    override fun waitNativeRender(callback: () -> Unit) = callback()
    override fun exitFullscreen(options: ExitFullscreenOptions?) = setFullscreenMode(false)
    override fun getFullscreenElement(): UniElement? = fullscreenElement
    override fun onTouchEnd(callback: (UniTouchEvent) -> Unit): Number = listen("touchend", callback)
    override fun onTouchStart(callback: (UniTouchEvent) -> Unit): Number = listen("touchstart", callback)
    override fun offTouchEnd(id: Number) { listeners.remove(id.toInt()) }
    override fun offTouchStart(id: Number) { listeners.remove(id.toInt()) }
    override fun onRenderChange(callback: (UniPagePerformanceRenderTiming) -> Unit): Number = listen("render", callback)
    override fun offRenderChange(id: Number) { listeners.remove(id.toInt()) }
    override fun onLayoutChange(callback: (UniPagePerformanceTiming) -> Unit): Number = listen("layout", callback)
    override fun offLayoutChange(id: Number) { listeners.remove(id.toInt()) }

    override fun addPageEventListener(type: String, callback: (UniPageEvent) -> Unit): UniCallbackWrapper =
        UniCallbackWrapper(callback, listen(type, callback))

    override fun removeEventListener(callbackWrapper: UniCallbackWrapper) {
        listeners.remove(callbackWrapper.id)
    }

    @Suppress("UNCHECKED_CAST")
    override fun dispatchPageEvent(data: UniPageEvent) {
        listeners.values.filter { it.first == data.type }.forEach { (it.second as (UniPageEvent) -> Unit)(data) }
    }

    private fun listen(type: String, callback: Any): Int = (++listenerId).also { listeners[it] = type to callback }

    private fun element(tag: String, view: View?) = PageElement(this, tag, view).also { elementCounterId++ }
    override fun createTextElement(flatten: Boolean): UniTextElement = element("text", TextView(androidActivity))
    override fun createViewElement(flatten: Boolean): UniViewElement = element("view", FrameLayout(androidActivity))
    override fun createImageElement(flatten: Boolean): UniImageElement = element("image", ImageView(androidActivity))
    override fun createStickySectionElement(): UniStickySectionElement = element("sticky-section", FrameLayout(androidActivity))
    override fun createNativeViewElement(): UniNativeViewElement = element("native-view", FrameLayout(androidActivity))
    /** An element of the class registered for the tag, on this page and in its activity; else a plain element of that tag. */
    override fun createCustomNativeElement(name: String, flatten: Boolean): UniElement = ExtElementRegister.createElement(name)?.also {
        if (it is UniBaseElement) {
            it.uniPage = this
            it.androidActivity = activity
        }
        if (it is UniNativeViewElementImpl) it.activity = activity
        customElements.add(it)
    } ?: element(name, FrameLayout(androidActivity))

    /** The custom elements this page made. */
    val customElements = ArrayList<UniElement>()
    /** A FrameLayout, as a view, since templates put several children in a scroll view (an Android ScrollView takes one). */
    override fun createScrollViewElement(): UniScrollViewElement = element("scroll-view", FrameLayout(androidActivity))
    override fun createStickyHeaderElement(): UniStickyHeaderElement = element("sticky-header", FrameLayout(androidActivity))
    override fun createRichTextNativeElement(): UniRichTextNativeElement = element("rich-text", TextView(androidActivity))
    override fun createNestedScrollHeaderElement(): UniNestedScrollHeaderElement = element("nested-scroll-header", FrameLayout(androidActivity))
    override fun createNestedScrollBodyElement(): UniNestedScrollBodyElement = element("nested-scroll-body", FrameLayout(androidActivity))
    override fun createComment(data: String): UniCommentElement = element("#comment", null)
    override fun createTextNode(text: String): UniText = PageTextNode(this).also { it.setText(text) }

    override fun querySelector(selector: String): UniElement? =
        querySelectorAll(selector).firstOrNull() ?: customElements.firstOrNull { "#" + it.id == selector }
    override fun querySelectorAll(selector: String): UTSArray<UniElement> = UTSArray<UniElement>().also { found ->
        fun visit(element: PageElement) {
            if (selector == element.tagName || selector == "#" + element.id) found.add(element)
            element.children.filterIsInstance<PageElement>().forEach(::visit)
        }
        visit(bodyElement as PageElement)
    }

    override fun registerElementId(id: String, element: UniElement) {
        elementIds[id] = element
    }

    override fun unregisterElementId(id: String) {
        elementIds.remove(id)
    }

    override fun getNodeById(id: Number): UniElement? = querySelector("#$id")
    override fun loadFontFace(options: NativeLoadFontFaceOptions) {}
    override fun getFontsMap(): kotlin.collections.Map<String, Typeface>? = null
    override fun destroyNativeViewForElement(elementId: Int, nativeView: UniNativeBaseView): Boolean = nativeViews.remove(nativeView)
    override fun `$getSystemDialogPages`(): UTSArray<UniDialogPage> = systemDialogPages

    /** Dialog pages of the system's routes (uni:*) are kept apart from the app's. */
    override fun setDialogPage(dialogPage: UniDialogPage) {
        (if (dialogPage.route.startsWith("uni:")) systemDialogPages else dialogPages).add(dialogPage)
    }

    override fun removeDialogPage(dialogPage: UniDialogPage) {
        dialogPages.remove(dialogPage)
        systemDialogPages.remove(dialogPage)
    }
    override fun close(options: Map<String, Any?>, callback: (() -> Unit)?) {
        androidActivity.finish()
        callback?.invoke()
    }

    override fun show(showActivity: Boolean, options: Map<String, Any?>, callback: (() -> Unit)?) {
        callback?.invoke()
    }

    /** Element bindings are applied as they are set, so none is pending. */
    override fun applyPendingBindings() {}
    override fun viewToTempFilePath(options: ViewToTempFilePathOptions) {}
    override fun takeSnapshot(options: TakeSnapshotOptions) {}

    private fun <T : UniNativeBaseView> native(view: View): T {
        @Suppress("UNCHECKED_CAST")
        return (PageNativeView(view) as T).also { nativeViews.add(it) }
    }

    override fun createNativeView(): UniNativeView = createNativeView(false)
    override fun createNativeView(flatten: Boolean): UniNativeView = native(FrameLayout(androidActivity))
    override fun createNativeImageView(): UniNativeImageView = createNativeImageView(false)
    override fun createNativeImageView(flatten: Boolean): UniNativeImageView = native(ImageView(androidActivity))
    override fun createNativeTextView(): UniNativeTextView = createNativeTextView(false)
    override fun createNativeTextView(flatten: Boolean): UniNativeTextView = native(TextView(androidActivity))
    override fun createNativeStickyHeaderView(): UniNativeStickyHeaderView = native(FrameLayout(androidActivity))
    override fun createNativeCustomView(): UniNativeCustomView = native(FrameLayout(androidActivity))
    override fun createNativeScrollView(options: UniNativeScrollViewOptions): UniNativeScrollView =
        native<UniNativeScrollView>(ScrollView(androidActivity))
            .also { it.direction(options.direction); it.refresherEnabled(options.refresherEnabled) }
    override fun createNativeRichTextNativeView(): UniNativeRichTextNativeView = native(TextView(androidActivity))

    private val destroyListeners = ArrayList<() -> Unit>()
    override fun addOnDestroyListener(listener: () -> Unit) {
        destroyListeners.add(listener)
    }

    /** Closes the page: runs its destroy listeners and leaves the page stack. */
    fun destroy() {
        destroyListeners.forEach { it() }
        stack.remove(this)
    }

    override fun markElementDirty(elementId: Int) {}

    override fun toLogMap(): Map<String, Any> = Map<String, Any>().apply { put("pageId", pageId); put("route", route) }

    companion object {
        private var nextPageId = 1

        /** The pages of the app's open activities, bottom first; the running app finds them and their dialog pages by id. */
        val stack = ArrayList<ActivityPage>()
    }
}

open class DialogPage(activity: Activity?, var dialog: Dialog?) : ActivityPage(activity), UniDialogPage {
    override val type: Int
        get() = UniPage.Type.DIALOG
}
