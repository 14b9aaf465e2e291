// Stand-in for the uni-app x host's page nodes: elements over real Android views, native views, text layouts.
package io.dcloud.uniappxv.runtime

import android.app.Activity
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.dcloud.uniappxv.UniBaseElement
import io.dcloud.uniappxv.vue.vapor.UniText

/** An element of any kind; [view] is its Android view, added to its parent's when appended. */
open class PageElement(val page: UniPage, override var tagName: String, private val view: View?) :
    UniTextElement, UniImageElement, UniScrollViewElement, UniNativeViewElement, UniRichTextNativeElement,
    UniCommentElement, UniBodyElement, UniNestedScrollHeaderElement, UniNestedScrollBodyElement,
    UniStickySectionElement, UniStickyHeaderElement {
    var parent: UniElement? = null
    /** Its children: page elements and the custom elements of registered classes. */
    val children = ArrayList<UniElement>()
    @JvmField
    var id: String? = null
    val attributes = LinkedHashMap<String, Any?>()
    val style = LinkedHashMap<Int, Any?>()
    val events = ArrayList<UniNativeViewEvent<*>>()
    private var measureCallback: ((UniNativeMeasureSpecification) -> UniLayoutSize)? = null
    private var text = ""
    private val nodeId = page.elementCounterId

    override fun getNodeId(): Int = nodeId

    override fun getAndroidActivity(): Activity = page.androidActivity

    @Suppress("UNCHECKED_CAST")
    override fun <T : View> getAndroidView(): T? = view as T?

    override fun getParentElement(): UniElement? = parent

    override fun getUniPage(): UniPage = page

    override fun appendChild(child: UniElement) {
        (child.parentElement as? PageElement)?.children?.remove(child)
        setParent(child, this)
        children.add(child)
        if (child is PageTextNode) showChildTexts()
        val childView = child.getAndroidView<View>() ?: return
        (childView.parent as? ViewGroup)?.removeView(childView)
        (view as? ViewGroup)?.addView(childView)
    }

    /** Colours (65 background, 75 text) and the font size (69) go to the Android view; every value is kept. */
    override fun updateStyle(propertyId: Int, value: Any?) {
        style[propertyId] = value
        when (propertyId) {
            65 -> view?.setBackgroundColor(value as Int)
            69 -> (value as UniCSSUnitValue).let { (view as? TextView)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.value) }
            75 -> (view as? TextView)?.setTextColor(value as Int)
        }
    }

    override fun setCustomTagName(name: String) {
        tagName = name
    }

    override fun setId(id: String) {
        this.id = id
    }

    override fun hoverStartTime(value: Number) {
        attributes["hoverStartTime"] = value
    }

    override fun hoverStayTime(value: Number) {
        attributes["hoverStayTime"] = value
    }

    override fun hoverStopPropagation(value: Boolean) {
        attributes["hoverStopPropagation"] = value
    }

    override fun setText(text: String) {
        this.text = text
        (view as? TextView)?.text = text
        (parent as? PageElement)?.showChildTexts()
    }

    /** A text view shows the texts of its text nodes. */
    private fun showChildTexts() {
        (view as? TextView)?.text = children.joinToString("") { (it as? PageElement)?.text.orEmpty() }
    }

    open fun getText(): String = text

    override fun setMaxLines(value: Number) {
        (view as? TextView)?.maxLines = value.toInt()
        attributes["maxLines"] = value.toInt()
    }

    override fun bindAndroidView(view: View) {
        (this.view as? ViewGroup)?.addView(view)
    }

    override fun dispatchEvent(event: UniNativeViewEvent<Any?>) {
        events.add(event)
    }

    override fun setMeasureCallback(callback: (UniNativeMeasureSpecification) -> UniLayoutSize) {
        measureCallback = callback
    }

    override fun setDirty() = layOut(view, measureCallback)
}

/** The children of [element], whichever element base it has. */
fun childrenOf(element: UniElement?): List<UniElement> = (element as? PageElement)?.children ?: (element as? UniBaseElement)?.children.orEmpty()

/** Makes [parent] the parent of [child], whichever element base it has. */
fun setParent(child: UniElement, parent: UniElement?) = when (child) {
    is PageElement -> child.parent = parent
    is UniBaseElement -> child.parentElement = parent
    is UniNativeViewElementImpl -> child.setParentElement(parent)
    else -> Unit
}

/** A text node: its text shows in the text view of the element it is appended to. */
class PageTextNode(page: UniPage) : PageElement(page, "#text", null), UniText

/** A native view of any kind over a real Android view; attributes are kept by name. */
class PageNativeView(private val view: View) :
    UniNativeView, UniNativeTextView, UniNativeImageView, UniNativeScrollView, UniNativeCustomView,
    UniNativeRichTextNativeView, UniNativeStickyHeaderView {
    val attributes = LinkedHashMap<String, Any?>()

    override fun getAndroidView(): View = view

    override fun setAnyAttribute(name: String, value: Any?) {
        attributes[name] = value
    }

    override fun opacity(value: Float) {
        setAnyAttribute("opacity", value)
        view.alpha = value
    }

    override fun zIndex(value: Int) {
        setAnyAttribute("zIndex", value)
        view.z = value.toFloat()
    }

    override fun html(value: String) {
        setAnyAttribute("html", value)
        (view as? TextView)?.text = Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY)
    }
}

/** A text layout drawn by a real text view; styles without a text-view property are kept by name. */
class PageTextLayout(val id: Int, val view: TextView) : UniTextLayout {
    val style = LinkedHashMap<String, Any?>()

    override fun setText(text: String) { view.text = text }
    override fun setMaxLines(value: Int) { view.maxLines = value }
    override fun setColor(value: Int) = view.setTextColor(value)
    override fun setBackgroundColor(value: Int) = view.setBackgroundColor(value)
    override fun setFontSize(value: Float, unit: Int) = view.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
    override fun setFontFamily(value: String) { style["fontFamily"] = value }
    override fun setFontStyle(value: Int) { style["fontStyle"] = value }
    override fun setFontWeight(value: Int) { style["fontWeight"] = value }
    override fun setLineHeight(value: Float, unit: Int) { style["lineHeight"] = UniCSSUnitValue(value, unit) }
    override fun setLineHeight(value: Int) { style["lineHeight"] = value }
    override fun setLetterSpacing(value: Float, unit: Int) { style["letterSpacing"] = UniCSSUnitValue(value, unit) }
    override fun setTextAlign(value: Int) { style["textAlign"] = value }
    override fun setTextDecorationLine(value: Int) { style["textDecorationLine"] = value }
    override fun setTextOverflow(value: Int) { style["textOverflow"] = value }
    override fun setTextShadow(value: Any?) { style["textShadow"] = value }
    override fun setWhiteSpace(value: Int) { style["whiteSpace"] = value }
    override fun setDirection(value: Int) { style["direction"] = value }
    override fun setWordBreak(value: Int) { style["wordBreak"] = value }
}
