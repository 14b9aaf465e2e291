// Stand-in for the uni-app x host's text layout implementation, drawn by a real TextView, its native text view and bridge, and a page's text store (texts, max lines and styles of nodes whose layout is not made yet).
package io.dcloud.uniappxv

import android.graphics.Color
import android.graphics.Typeface
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import io.dcloud.uniappxv.runtime.*
import io.dcloud.uniappxv.utils.ValueHelper

class TextLayoutImpl(val view: TextView) : UniTextLayout {
    var maxLines = 0
        private set
    @set:JvmName("backgroundColorValue") var backgroundColor = Color.TRANSPARENT
    @set:JvmName("colorValue") var color = Color.BLACK
    @set:JvmName("textAlignValue") var textAlign = 0
    @set:JvmName("directionValue") var direction = 0
    @set:JvmName("textDecorationLineValue") var textDecorationLine = 0
    var textDecorationColor = Color.BLACK
    @set:JvmName("textOverflowValue") var textOverflow = 0
    @set:JvmName("whiteSpaceValue") var whiteSpace = 0
    @set:JvmName("wordBreakValue") var wordBreak = 0
    var textShadow: UniCSSTextShadow? = null
    @set:JvmName("fontFamilyValue") var fontFamily: String? = null
    var fontSizeUnit: UniCSSUnitValue? = null
    var fontSizeDip = 16f
    @set:JvmName("fontStyleValue") var fontStyle = 0
    @set:JvmName("fontWeightValue") var fontWeight = 0
    var letterSpacingUnit: UniCSSUnitValue? = null
    var letterSpacingPx = 0f
    var lineHeight: Any? = null

    override val nativeLayout: Any? get() = view

    fun setText(text: String, update: Boolean) {
        view.text = text
    }

    override fun setText(text: String) = setText(text, true)

    fun getText(): String = view.text.toString()

    fun setMaxLines(lines: Int, update: Boolean) {
        maxLines = lines
        view.maxLines = if (lines > 0) lines else Int.MAX_VALUE
    }

    override fun setMaxLines(value: Int) = setMaxLines(value, true)

    fun release() {
        view.text = ""
    }

    /** Draws the text again with the current values. */
    fun invalidate() {
        view.setBackgroundColor(backgroundColor)
        view.setTextColor(color)
        view.gravity = when (textAlign) {
            1 -> Gravity.CENTER_HORIZONTAL
            2 -> Gravity.END
            else -> Gravity.START
        }
        view.textDirection = if (direction == 1) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        view.paintFlags = when (textDecorationLine) {
            1 -> view.paintFlags or android.graphics.Paint.UNDERLINE_TEXT_FLAG
            3 -> view.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
            else -> view.paintFlags and (android.graphics.Paint.UNDERLINE_TEXT_FLAG or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG).inv()
        }
        view.ellipsize = if (textOverflow == 1) android.text.TextUtils.TruncateAt.END else null
        textShadow.let { view.setShadowLayer(it?.blurRadius ?: 0f, it?.offsetX ?: 0f, it?.offsetY ?: 0f, it?.color ?: color) }
        view.invalidate()
    }

    fun updateLayoutWhiteSpace() {
        view.setHorizontallyScrolling(whiteSpace == 1 || whiteSpace == 2)
    }

    fun setFontSize(value: UniCSSUnitValue) {
        fontSizeUnit = value
        fontSizeDip = value.value
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value.value)
    }

    override fun setFontSize(value: Float, unit: Int) = setFontSize(UniCSSUnitValue(value, unit))

    override fun setFontFamily(value: String) {
        fontFamily = value
        view.typeface = Typeface.create(value, view.typeface?.style ?: Typeface.NORMAL)
    }

    fun setFontFamily(value: String?, update: Boolean = true) = setFontFamily(value ?: "")

    override fun setFontStyle(value: Int) {
        fontStyle = value
        view.setTypeface(view.typeface, if (value == 1) Typeface.ITALIC else Typeface.NORMAL)
    }

    override fun setFontWeight(value: Int) {
        fontWeight = value
        view.paint.isFakeBoldText = value == 1 || value == 3 || value >= 600
    }

    fun setLetterSpacing(value: UniCSSUnitValue) {
        letterSpacingUnit = value
        letterSpacingPx = ValueHelper.value2px(value.value)
        view.letterSpacing = if (view.textSize > 0) letterSpacingPx / view.textSize else 0f
    }

    override fun setLetterSpacing(value: Float, unit: Int) = setLetterSpacing(UniCSSUnitValue(value, unit))

    fun setLineHeight(value: UniCSSLineHeightType) {
        lineHeight = null
    }

    fun setLineHeight(value: String) {
        if (value.trim() == "normal") setLineHeight(UniCSSLineHeightType.Normal) else setLineHeight(ValueHelper.parseUniCSSUnitValue(value, 0f))
    }

    fun setLineHeight(value: UniCSSUnitValue) {
        lineHeight = value
        if (value.value > 0) view.setLineSpacing(0f, 1f).also { view.lineHeight = ValueHelper.value2px(value.value).toInt() }
    }

    fun setLineHeight(value: Number, unit: Int) {
        lineHeight = value
    }

    override fun setLineHeight(value: Float, unit: Int) = setLineHeight(UniCSSUnitValue(value, unit))

    override fun setLineHeight(value: Int) = setLineHeight(value as Number, 0)

    override fun setColor(value: Int) {
        color = value
        invalidate()
    }

    override fun setBackgroundColor(value: Int) {
        backgroundColor = value
        invalidate()
    }

    override fun setTextAlign(value: Int) {
        textAlign = value
        invalidate()
    }

    override fun setDirection(value: Int) {
        direction = value
        invalidate()
    }

    override fun setTextDecorationLine(value: Int) {
        textDecorationLine = value
        invalidate()
    }

    override fun setTextOverflow(value: Int) {
        textOverflow = value
        invalidate()
    }

    override fun setWhiteSpace(value: Int) {
        whiteSpace = value
        updateLayoutWhiteSpace()
    }

    override fun setWordBreak(value: Int) {
        wordBreak = value
    }

    /** A shadow as "x y blur colour" (px numbers), or a UniCSSTextShadow. */
    override fun setTextShadow(value: Any?) {
        textShadow = value as? UniCSSTextShadow ?: (value as? String)?.trim()?.split(Regex("\\s+"))?.let { parts ->
            val numbers = parts.takeWhile { ValueHelper.parseUniCSSUnitValue(it, Float.NaN).value.isFinite() }.map { ValueHelper.parseUniCSSUnitValue(it, 0f).value }
            if (numbers.size < 2) null else UniCSSTextShadow(numbers[0], numbers[1], numbers.getOrElse(2) { 0f },
                parts.drop(numbers.size).joinToString(" ").takeIf { it.isNotEmpty() }?.let { ColorParser.parseColor(it, color) })
        }
        invalidate()
    }

    fun textDecoration(): Any? = "${UniCSSTextDecorationLineType.toName(textDecorationLine)} ${ValueHelper.colorToString(textDecorationColor)}"

    companion object {
        /** The line keyword a text-decoration value starts with, if any. */
        fun extractDecorationLine(value: String): String? =
            value.trim().substringBefore(' ').takeIf { it in listOf("none", "underline", "overline", "line-through") }
    }
}

/** The renderer's side of a native text view: the layout it draws and whether its text can be selected. */
class NativeTextBridge {
    var layout: Any? = null
    var selectable = false

    fun setNativeLayout(layout: Any?) {
        this.layout = layout
    }

    fun setUserSelect(enabled: Boolean) {
        selectable = enabled
    }
}

/** A text element's native view: a TextView that draws its text layout. */
class NativeTextView(private val view: TextView) : UniNativeTextView {
    val bridge: NativeTextBridge? = NativeTextBridge()
    var verticalAlign: String? = null
        private set

    override fun getAndroidView(): View = view

    fun verticalAlign(value: String?) {
        verticalAlign = value
        view.gravity = (view.gravity and Gravity.VERTICAL_GRAVITY_MASK.inv()) or when (value) {
            "middle" -> Gravity.CENTER_VERTICAL
            "bottom" -> Gravity.BOTTOM
            else -> Gravity.TOP
        }
    }
}

/** Texts, max lines and style values of text nodes whose layout the page has not made yet, by node id. */
class TextStore {
    class TextEntry(var text: String)
    class MaxLinesEntry(var maxLines: Int)

    val textLock = Any()
    val maxLinesLock = Any()
    val textEntries = SparseArray<TextEntry>()
    val maxLinesEntries = SparseArray<MaxLinesEntry?>()
    val styleValues = SparseArray<SparseArray<Any?>>()

    fun setText(id: Int, text: String, update: Boolean) = synchronized(textLock) { textEntries.put(id, TextEntry(text)) }

    fun setMaxLines(id: Int, lines: Int, update: Boolean) = synchronized(maxLinesLock) { maxLinesEntries.put(id, MaxLinesEntry(lines)) }

    fun removeById(id: Int) {
        synchronized(textLock) { textEntries.remove(id) }
        synchronized(maxLinesLock) { maxLinesEntries.remove(id) }
        styleValues.remove(id)
    }
}
