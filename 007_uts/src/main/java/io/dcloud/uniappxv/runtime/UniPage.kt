/*
 * Contract for a page whose implementation owns the Android activity and content view. It builds
 * elements, native views, text nodes and text layouts, and finds them again by numeric id or
 * string id. It also drives layout and rendering, and manages dialog pages, fullscreen, snapshots,
 * fonts, and touch and page events. Each on/add registration returns a handle, a Number or a
 * UniCallbackWrapper, which the matching off/remove method takes to undo it. A page may also
 * report a parent page and its own kind through the Type codes.
 */
package io.dcloud.uniappxv.runtime

import android.app.Activity
import android.graphics.Typeface
import android.view.ViewGroup

import io.dcloud.uniappxv.vue.vapor.UniText
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UniCallbackWrapper
import io.dcloud.uts.log.LogSelfV2

interface UniPage : LogSelfV2 {
    /**
     * Codes stored in type: 1 for an ordinary page, 2 for a dialog and 3 for a tab bar.
     */
    object Type {
        const val DEFAULT = 1
        const val DIALOG = 2
        const val TAB_BAR = 3
    }

    val type: Int
    val __nativeValue: String
    var _vm: Any?
    var _options: Any?
    var height: Number
    var width: Number
    var pageStyle: UTSJSONObject
    val pageUrl: String
    val safeAreaInsets: UniSafeAreaInsets
    var statusBarHeight: Number
    var tabBarBackgroundColor: Int
    var route: String
    var isRecycling: Boolean
    val pageId: Int
    val appId: Int
    val nativeViewCounterId: Int
    /**
     * Takes the amount to add as a Number, so callers may pass any numeric type.
     */
    fun increaseNativeViewCounter(count: Number)
    val elementCounterId: Int
    fun increaseTextLayoutCounter(count: Number)
    /**
     * Returns null when no native view with this id belongs to the page.
     */
    fun findNativeView(viewId: Int): UniNativeBaseView?
    fun findElementByElementId(elementId: Int): UniElement?
    val textLayoutCounterId: Int
    /** Looks up a text layout owned by this page by its id. */
    fun getTextLayoutById(id: Int): UniTextLayout?
    fun calculateLayout(callback: LayoutCallback? = null);

    /**
     * The id defaults to null; this interface does not say how a layout without an id is numbered.
     */
    fun createTextLayout(id: Int? = null): UniTextLayout
    /**
     * Works as a pair with clearPendingLayout, and both take the same UniTextLayout instance.
     */
    fun markLayoutPending(textLayout: UniTextLayout)
    fun clearPendingLayout(textLayout: UniTextLayout)

    val dialogPages: UTSArray<UniDialogPage>

    /** System dialog pages; empty unless an implementation provides them. */
    fun `$getSystemDialogPages`(): UTSArray<UniDialogPage> = UTSArray()

    val HTMLElement: Any?

    val contentView: ViewGroup

    val bodyElement: UniBodyElement

    /**
     * The caller chooses T, and nothing here checks it against the real view type, so the caller
     * must ask for the right type. The result can be null.
     */
    fun <T> getAndroidView(): T?

    val IOSView: Any?

    val androidActivity: Activity

    /**
     * Both the key and the value are plain strings.
     */
    fun defineStyleVariable(key: String, value: String)

    fun getElementById(id: String): UniElement?

    fun startRender()

    fun waitNativeRender(callback: () -> Unit)

    /**
     * The options default to null, so calling with no arguments is allowed.
     */
    fun exitFullscreen(
        options: ExitFullscreenOptions? = null
    )

    fun getFullscreenElement(): UniElement?

    /** Register an onTouchEnd callback and return its callback id. */
    fun onTouchEnd(callback: (UniTouchEvent) -> Unit): Number

    /** Register an onTouchStart callback and return its callback id. */
    fun onTouchStart(callback: (UniTouchEvent) -> Unit): Number

    /** Remove an onTouchEnd callback by callback id. */
    fun offTouchEnd(id: Number)

    /** Remove an onTouchStart callback by callback id. */
    fun offTouchStart(id: Number)

    /**
     * Each create*Element method that takes flatten defaults it to false.
     * createCustomNativeElement requires flatten to be given.
     */
    fun createTextElement(flatten: Boolean = false): UniTextElement

    fun createViewElement(flatten: Boolean = false): UniViewElement

    fun createImageElement(flatten: Boolean = false): UniImageElement

    fun createStickySectionElement(): UniStickySectionElement

    fun createNativeViewElement(): UniNativeViewElement

    fun createCustomNativeElement(name: String, flatten: Boolean): UniElement

    fun createScrollViewElement(): UniScrollViewElement

    fun createStickyHeaderElement(): UniStickyHeaderElement

    fun createRichTextNativeElement(): UniRichTextNativeElement

    fun createNestedScrollHeaderElement(): UniNestedScrollHeaderElement

    fun createNestedScrollBodyElement(): UniNestedScrollBodyElement

    fun createComment(data: String): UniCommentElement

    fun createTextNode(text: String = ""): UniText

    /**
     * The returned Number is the id that offRenderChange takes.
     */
    fun onRenderChange(callback: (UniPagePerformanceRenderTiming) -> Unit): Number
    fun offRenderChange(id: Number)

    fun querySelector(selector: String): UniElement?
    fun querySelectorAll(selector: String): UTSArray<UniElement>
    /**
     * Pairs with unregisterElementId, and stores the string ids that getElementById looks up.
     */
    fun registerElementId(id: String, element: UniElement)
    fun unregisterElementId(id: String)
    fun getNodeById(id: Number): UniElement?
    fun loadFontFace(options: NativeLoadFontFaceOptions)
    /**
     * kotlin.collections.Map is written out in full because the imported io.dcloud.uts.Map, used
     * by close and show, would otherwise take that name.
     */
    fun getFontsMap(): kotlin.collections.Map<String, Typeface>?
    fun onLayoutChange(callback: (UniPagePerformanceTiming) -> Unit): Number
    fun offLayoutChange(id: Number)
    /**
     * The Boolean reports the result to the caller; this contract does not say what false means.
     */
    fun destroyNativeViewForElement(elementId: Int, nativeView: UniNativeBaseView): Boolean

    fun removeDialogPage(dialogPage: UniDialogPage)
    fun setDialogPage(dialogPage: UniDialogPage)
    /**
     * The callback is optional and defaults to null, while options must always be given.
     */
    fun close(options: Map<String, Any?>, callback: (() -> Unit)? = null)
    /**
     * showActivity defaults to false, so it must be set to true to also show the activity.
     */
    fun show(showActivity: Boolean = false, options: Map<String, Any?>, callback: (() -> Unit)? = null)

    fun applyPendingBindings()

    /**
     * The returned wrapper is the handle that removeEventListener expects.
     */
    fun addPageEventListener(type: String, callback: (UniPageEvent) -> Unit): UniCallbackWrapper
    fun removeEventListener(callbackWrapper: UniCallbackWrapper)
    fun dispatchPageEvent(data: UniPageEvent)

    fun viewToTempFilePath(options: ViewToTempFilePathOptions)

    fun takeSnapshot(options: TakeSnapshotOptions)

    fun createNativeView(): UniNativeView
    /**
     * Each overload without flatten leaves the choice to the implementation.
     */
    fun createNativeView(flatten: Boolean): UniNativeView

    fun createNativeImageView(): UniNativeImageView
    fun createNativeImageView(flatten: Boolean): UniNativeImageView

    fun createNativeTextView(): UniNativeTextView
    fun createNativeTextView(flatten: Boolean): UniNativeTextView

    fun createNativeStickyHeaderView(): UniNativeStickyHeaderView

    fun createNativeCustomView(): UniNativeCustomView

    fun createNativeScrollView(options: UniNativeScrollViewOptions): UniNativeScrollView

    fun createNativeRichTextNativeView(): UniNativeRichTextNativeView

    fun addOnDestroyListener(listener: () -> Unit)

    fun markElementDirty(elementId: Int)

    /**
     * Null when the page has no parent page.
     */
    val parentPage: UniPage?

    val pageBody: UniPageBody
}
