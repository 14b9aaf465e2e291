// Stand-in for the uni-app x host's page types: the dialog page, element and native-view kinds, text layouts, style values, page events.
package io.dcloud.uniappxv.runtime

class UniSafeAreaInsets(val top: Number = 0, val right: Number = 0, val bottom: Number = 0, val left: Number = 0)

fun interface LayoutCallback {
    fun onLayout()
}

interface UniDialogPage : UniPage

class UniTouchEvent(val type: String)

class UniPageEvent(val type: String)

class UniPagePerformanceRenderTiming(val duration: Number)

class UniPagePerformanceTiming(val duration: Number)

class NativeLoadFontFaceOptions(val family: String, val source: String)

class ViewToTempFilePathOptions

class TakeSnapshotOptions

/** Where the page body lies in the page, in the page's px. */
class UniPageBody(val top: Number, val bottom: Number, val height: Number)

class UniCSSUnitValue(val value: Float, val unit: Int)

/** A style value built by the host's style factory: its kind and arguments. */
open class UniCSSValue(val kind: String, val args: List<Any?>)

class UniCSSTransformFunction(kind: String, args: List<Any?>) : UniCSSValue(kind, args)

class UniCSSTransitionTimingFunction(kind: String, args: List<Any?>) : UniCSSValue(kind, args)

interface UniViewElement : UniElement {
    fun hoverStartTime(value: Number)
    fun hoverStayTime(value: Number)
    fun hoverStopPropagation(value: Boolean)
}

interface UniTextElement : UniViewElement {
    fun setText(text: String)
    fun setMaxLines(value: Number)
}

interface UniImageElement : UniElement

interface UniScrollViewElement : UniElement

interface UniRichTextNativeElement : UniElement

interface UniCommentElement : UniElement

interface UniBodyElement : UniElement

interface UniNestedScrollHeaderElement : UniElement

interface UniNestedScrollBodyElement : UniElement

interface UniStickySectionElement : UniElement

interface UniStickyHeaderElement : UniElement

interface UniNativeView : UniNativeBaseView

interface UniNativeTextView : UniNativeBaseView

interface UniNativeCustomView : UniNativeBaseView

interface UniNativeStickyHeaderView : UniNativeBaseView

interface UniNativeImageView : UniNativeBaseView {
    fun fadeShow(value: Boolean) = setAnyAttribute("fadeShow", value)
    fun src(value: String) = setAnyAttribute("src", value)
    fun src(value: String, queue: Boolean) = src(value)
    fun mode(value: Int) = setAnyAttribute("mode", value)
    fun lazyLoad(value: Boolean) = setAnyAttribute("lazyLoad", value)
}

interface UniNativeRichTextNativeView : UniNativeBaseView {
    fun html(value: String) = setAnyAttribute("html", value)
    fun userSelect(value: Boolean) = setAnyAttribute("userSelect", value)
    fun selectionHandleColor(value: Int) = setAnyAttribute("selectionHandleColor", value)
    fun selectionBackgroundColor(value: Int) = setAnyAttribute("selectionBackgroundColor", value)
    fun disableSplitScreenRender(value: Boolean) = setAnyAttribute("disableSplitScreenRender", value)
}

class UniNativeScrollViewOptions(val direction: Int, val refresherEnabled: Boolean)

interface UniNativeScrollView : UniNativeBaseView {
    fun direction(value: Int) = setAnyAttribute("direction", value)
    fun type(value: Int) = setAnyAttribute("type", value)
    fun associativeContainer(value: Int) = setAnyAttribute("associativeContainer", value)
    fun refresherDefaultStyle(value: Int) = setAnyAttribute("refresherDefaultStyle", value)
    fun refresherBackground(value: Int) = setAnyAttribute("refresherBackground", value)
    fun scrollTop(value: Number) = setAnyAttribute("scrollTop", value)
    fun scrollLeft(value: Number) = setAnyAttribute("scrollLeft", value)
    fun upperThreshold(value: Number) = setAnyAttribute("upperThreshold", value)
    fun lowerThreshold(value: Number) = setAnyAttribute("lowerThreshold", value)
    fun refresherThreshold(value: Number) = setAnyAttribute("refresherThreshold", value)
    fun refresherMaxDragDistance(value: Number) = setAnyAttribute("refresherMaxDragDistance", value)
    fun showScrollbar(value: Boolean) = setAnyAttribute("showScrollbar", value)
    fun scrollWithAnimation(value: Boolean) = setAnyAttribute("scrollWithAnimation", value)
    fun bounces(value: Boolean) = setAnyAttribute("bounces", value)
    fun androidOverScroll(value: Boolean) = setAnyAttribute("androidOverScroll", value)
    fun refresherEnabled(value: Boolean) = setAnyAttribute("refresherEnabled", value)
    fun refresherTriggered(value: Boolean) = setAnyAttribute("refresherTriggered", value)
    fun androidScrollbarDraggable(value: Boolean) = setAnyAttribute("androidScrollbarDraggable", value)
}

/** A laid-out text of the page, drawn by its text view. */
interface UniTextLayout {
    /** The renderer's own layout object. */
    val nativeLayout: Any? get() = null
    fun setText(text: String)
    fun setMaxLines(value: Int)
    fun setColor(value: Int)
    fun setBackgroundColor(value: Int)
    fun setFontSize(value: Float, unit: Int)
    fun setFontFamily(value: String)
    fun setFontStyle(value: Int)
    fun setFontWeight(value: Int)
    fun setLineHeight(value: Float, unit: Int)
    fun setLineHeight(value: Int)
    fun setLetterSpacing(value: Float, unit: Int)
    fun setTextAlign(value: Int)
    fun setTextDecorationLine(value: Int)
    fun setTextOverflow(value: Int)
    fun setTextShadow(value: Any?)
    fun setWhiteSpace(value: Int)
    fun setDirection(value: Int)
    fun setWordBreak(value: Int)
}
