/*
 * Backs a text element on a page. Text, max-lines and the text style keys are written to and read
 * from a TextLayoutImpl looked up by node id. When no layout exists yet, the same reads and writes
 * go through the page's text store under its locks. Each style key maps to a handler with a
 * setter, a getter and a stringifier, which keeps the apply, read and formatting paths for a key
 * in step. Key 65 is handled apart: if the parent is also a text element it becomes the layout's
 * background color, otherwise it goes to the base class.
 */
package io.dcloud.uniappxv.runtime

import android.graphics.Color
import io.dcloud.uniappxv.ActivityPage
import io.dcloud.uniappxv.ColorParser
import io.dcloud.uniappxv.NativeTextView
import io.dcloud.uniappxv.TextLayoutImpl
import io.dcloud.uniappxv.utils.ValueHelper

/**
 * 文本元素的运行时实现。
 *
 * - 文本内容、字体、颜色、对齐、文本装饰等样式绑定到 `TextLayoutImpl`；
 * - 文本布局尚未创建时，读写页面的文本缓存。
 */
class UniTextElementImpl : UniHoverClassElementImpl(), UniTextElement {
  /**
   * Cached layout. findTextLayout refreshes it and setTextLayout sets it directly; the style
   * methods read it without a lookup, so they reach the layout only after a layout has been cached
   * here.
   */
  internal var textLayout: TextLayoutImpl? = null

  /**
   * Last value passed to setMaxLines; resolveMaxLines returns it when neither the layout nor the
   * store holds a value.
   */
  internal var maxLines: Int = 0

  /**
   * Asks the page for the layout on each call, so a layout created later is picked up. The result,
   * even null, overwrites the cached field.
   */
  private fun findTextLayout(): TextLayoutImpl? {
    val layout = uniPage.getTextLayoutById(nodeId) as? TextLayoutImpl
    if (textLayout != layout) {
      textLayout = layout
    }
    return layout
  }

  /**
   * Caches the layout, or null if it is not a TextLayoutImpl. If a NativeTextView already exists,
   * its bridge gets the parameter's native layout.
   */
  fun setTextLayout(textLayout: UniTextLayout) {
    this.textLayout = textLayout as? TextLayoutImpl
    if (getNativeView() != null) {
      (getNativeView() as? NativeTextView)?.let {
        val nativeLayout = textLayout.nativeLayout
        it.bridge?.setNativeLayout(nativeLayout)
      }
    }
  }

  /**
   * These two keys are resolved live from the layout or the store rather than from stored
   * attributes.
   */
  override fun getAnyAttribute(key: String): Any? {
    return when (key) {
      "value" -> resolveText()
      "max-lines" -> resolveMaxLines()
      else -> super.getAnyAttribute(key)
    }
  }

  /**
   * Remembered so applyBackgroundColorForChild can copy the same color onto the layout later.
   */
  private var backgroundColor: Int? = null;

  override fun backgroundColor(value: Int?) {
    super.backgroundColor(value)
    backgroundColor = value
  }

  /**
   * Does nothing until a color has been set and the page can supply a layout.
   */
  internal fun applyBackgroundColorForChild() {
    backgroundColor?.let {
      findTextLayout()?.let { layout ->
        layout.backgroundColor = it
        layout.invalidate()
      }
    }
  }

  /**
   * On an ActivityPage with a store, the node's entry is removed under the store's monitor;
   * otherwise the cached layout is released directly. The field is cleared before the base
   * teardown in both cases.
   */
  override fun destroy() {
    val store = (uniPage as? ActivityPage)?.textStore?.value
    if (store != null) {
      synchronized(store) {
        store.removeById(nodeId)
      }
    } else {
      textLayout?.release()
    }
    textLayout = null
    super.destroy()
  }

  /**
   * The layout wins when present. Otherwise the text is kept in the page store. On a
   * non-ActivityPage without a layout the value is dropped.
   */
  override fun setText(value: String) {
    val layout = findTextLayout()
    if (layout != null) {
      layout.setText(value, true)
      return
    }
    val currentPage = uniPage
    if (currentPage is ActivityPage) {
      currentPage.textStore.value?.setText(nodeId, value, true)
    }
  }

  fun getValue(): String = resolveText()

  /**
   * toInt truncates, so 2.7 becomes 2. The field is written first so resolveMaxLines still has a
   * value when there is neither a layout nor a store.
   */
  override fun setMaxLines(value: Number) {
    val lines = value.toInt()
    maxLines = lines
    val layout = findTextLayout()
    if (layout != null) {
      layout.setMaxLines(lines, true)
      return
    }
    val currentPage = uniPage
    if (currentPage is ActivityPage) {
      currentPage.textStore.value?.setMaxLines(nodeId, lines, true)
    }
  }

  /**
   * Lookup order is layout, then the store entry read under textLock. If neither has text the
   * result is an empty string.
   */
  private fun resolveText(): String {
    val layout = findTextLayout()
    if (layout != null) {
      return layout.getText()
    }
    val store = (uniPage as? ActivityPage)?.textStore?.value
    val fallback = store?.let { s ->
      synchronized(s.textLock) {
        s.textEntries.get(nodeId)?.text
      }
    }
    return fallback ?: ""
  }

  /**
   * Lookup order is layout, then store entry under maxLinesLock, then the field. Example: no
   * layout, no store entry and an earlier setMaxLines(3) gives 3.
   */
  private fun resolveMaxLines(): Int {
    val layout = findTextLayout()
    if (layout != null) {
      return layout.maxLines
    }
    val store = (uniPage as? ActivityPage)?.textStore?.value
    val stored = store?.let { s ->
      synchronized(s.maxLinesLock) {
        val e = s.maxLinesEntries.get(nodeId)
        // Gives the stored entry's maxLines when an entry exists, else null so the field is used.
        if (e != null || s.maxLinesEntries.indexOfKey(nodeId) >= 0) e?.maxLines else null
      }
    }
    return stored ?: maxLines
  }

  /**
   * value and max-lines apply at once. vertical-align, selectable and user-select need the native
   * view, so they are queued with setPropTaskToRender, and the last two share one handler.
   * Returning true marks the key as consumed.
   */
  override fun setAttrProp(key: String, value: Any?): Boolean {
    when (key) {
      "value" -> {
        setText(ValueHelper.value2String(value))
        return true
      }
      "max-lines" -> {
        setMaxLines(ValueHelper.getInt(value))
        return true
      }
      "vertical-align" -> {
        setPropTaskToRender { applyVerticalAlign(this, value) }
        return true
      }
      "selectable" -> {
        setPropTaskToRender { applyUserSelect(this, value) }
        return true
      }
      "user-select" -> {
        setPropTaskToRender { applyUserSelect(this, value) }
        return true
      }
      else -> return super.setAttrProp(key, value)
    }
  }

  /**
   * Adds the live text and max-lines after the base properties, using the same lookup order as
   * getAnyAttribute.
   */
  override fun forEachProperty(action: (String, Any?) -> Unit) {
    super.forEachProperty(action)
    action("value", resolveText())
    action("max-lines", resolveMaxLines())
  }

  /**
   * For table keys, the cached layout's setter runs and the base class still receives the value.
   * Only key 65 for a nested element stops here without reaching the base class.
   */
  override fun applyStyleProperty(key: Int, value: Any?, syncToC: Boolean) {
    // 65: 背景色；嵌套在文本元素中时写入文本布局
    if (key == 65) {
      if (parentElement is UniTextElement) {
        val layout = textLayout
        layout?.let {
          // An unparseable value falls back to transparent.
          it.backgroundColor = ColorParser.parseColor(value, 0x00000000)
          it.invalidate()
        }
      } else {
        super.applyStyleProperty(key, value, syncToC)
      }
      return
    }

    propertyHandlers[key]?.let { handler ->
      val layout = textLayout
      layout?.let { handler.setter(it, value) }
    }
    super.applyStyleProperty(key, value, syncToC)
  }

  /**
   * Unlike applyStyleProperty, table keys go only to the layout here and are not passed to the
   * base class.
   */
  override fun setNativeStyleValue(key: Int, value: Any?) {
    if (key == 65) {
      if (parentElement !is UniTextElement) {
        super.setNativeStyleValue(key, value)
        return
      }
      textLayout?.let {
        it.backgroundColor = ColorParser.parseColor(value, 0x00000000)
        it.invalidate()
      }
    } else {
      val handler = propertyHandlers[key]
      if (handler == null) {
        super.setNativeStyleValue(key, value)
        return
      }
      textLayout?.let { handler.setter(it, value) }
    }
  }

  /**
   * For table keys the result is the getter's value, or null without a cached layout. It never
   * falls back to the base class.
   */
  override fun getNativeStyleValue(key: Int): Any? {
    if (key == 65) {
      return if (parentElement is UniTextElement) {
        textLayout?.backgroundColor
      } else {
        super.getNativeStyleValue(key)
      }
    }

    propertyHandlers[key]?.let { handler ->
      val layout = textLayout
      return layout?.let { handler.getter(it) }
    }
    return super.getNativeStyleValue(key)
  }

  /**
   * String values are returned unchanged; others go through the key's stringifier. A null
   * stringifier gives null.
   */
  override fun getPlatformStyleString(key: Int): String? {
    propertyHandlers[key]?.let { handler ->
      val text = normalizedStyleValue(key, handler)
      return when (text) {
        null -> null
        is String -> text
        else -> handler.stringifier?.invoke(text)
      }
    }
    return super.getPlatformStyleString(key)
  }

  /**
   * Same as getPlatformStyleString for table keys, plus key 65. A nested element reports the
   * layout's color, and colorToString(0) when no layout is cached.
   */
  override fun getStyleString(key: Int): String? {
    if (key == 65) {
      return if (parentElement is UniTextElement) {
        ValueHelper.colorToString(textLayout?.backgroundColor ?: 0)
      } else {
        super.getStyleString(key)
      }
    }

    propertyHandlers[key]?.let { handler ->
      val text = normalizedStyleValue(key, handler)
      return when (text) {
        null -> null
        is String -> text
        else -> handler.stringifier?.invoke(text)
      }
    }
    return super.getStyleString(key)
  }

  /**
   * Uses the getter when the page supplies a layout. Otherwise it returns the raw stored value for
   * the key from the store's styleValues, read under the store's monitor. That value may be a
   * string the callers pass through unchanged. It is null when there is no store or no entry.
   */
  private fun normalizedStyleValue(
    key: Int,
    handler: TextPropertyHandler
  ): Any? {
    findTextLayout()?.let {
      return handler.getter(it)
    }

    val store = (uniPage as? ActivityPage)?.textStore?.value ?: return null
    synchronized(store) {
      val styleArray = store.styleValues.get(nodeId) ?: return null
      return styleArray.get(key)
    }
  }

  companion object {
    /**
     * setter and getter are extension lambdas run with the layout as receiver. stringifier
     * defaults to toString, which key 77 relies on.
     */
    data class TextPropertyHandler(
      val setter: TextLayoutImpl.(Any?) -> Unit,
      val getter: TextLayoutImpl.() -> Any?,
      val stringifier: ((Any?) -> String?)? = { it?.toString() }
    )

    /**
     * Keys missing from this map fall through to the base class in every style method that
     * consults it.
     */
    private val propertyHandlers = mapOf(
      68 to TextPropertyHandler({ applyFontFamily(it) }, { getFontFamily() }),
      69 to TextPropertyHandler({ applyFontSize(it) }, { getFontSize() }, ::formatUnitOrNumber),
      70 to TextPropertyHandler({ applyFontStyle(it) }, { getFontStyle() }, ::formatFontStyle),
      71 to TextPropertyHandler({ applyFontWeight(it) }, { getFontWeight() }, ::formatFontWeightValue),
      72 to TextPropertyHandler({ applyLineHeight(it) }, { getLineHeight() }, ::formatLineHeight),
      73 to TextPropertyHandler({ applyLetterSpacing(it) }, { getLetterSpacing() }, ::formatUnitValue),
      74 to TextPropertyHandler({ applyPlaceholderValue(it) }, { getPlaceholderValue() }, ::formatPlaceholderValue),
      75 to TextPropertyHandler({ applyColor(it) }, { getColor() }, ::formatColorText),
      76 to TextPropertyHandler({ applyTextAlign(it) }, { getTextAlign() }, ::formatTextAlign),
      113 to TextPropertyHandler({ applyDirection(it) }, { getDirection() }, ::formatDirection),
      77 to TextPropertyHandler({ applyTextDecoration(it) }, { getTextDecorationValue() }),
      78 to TextPropertyHandler({ applyTextDecorationColor(it) }, { getTextDecorationColor() }, ::formatColorValue),
      80 to TextPropertyHandler({ applyReservedValue(it) }, { getReservedValue() }, ::formatNullValue),
      81 to TextPropertyHandler({ applyUnusedValue(it) }, { getUnusedValue() }, ::formatReservedValue),
      79 to TextPropertyHandler({ applyTextDecorationLine(it) }, { getTextDecorationLine() }, ::formatTextDecorationLine),
      82 to TextPropertyHandler({ applyTextOverflow(it) }, { getTextOverflow() }, ::formatTextOverflow),
      83 to TextPropertyHandler({ applyTextShadow(it) }, { getTextShadow() }, ::formatTextShadowValue),
      84 to TextPropertyHandler({ applyWhiteSpace(it) }, { getWhiteSpace() }, ::formatWhiteSpace),
      114 to TextPropertyHandler({ applyWordBreak(it) }, { getWordBreak() }, ::formatWordBreak),
    )

    /**
     * 16f is the default handed to parseUniCSSUnitValue.
     */
    private fun TextLayoutImpl.applyFontSize(value: Any?) {
      setFontSize(ValueHelper.parseUniCSSUnitValue(value, 16f))
    }

    private fun TextLayoutImpl.applyFontFamily(value: Any?) {
      setFontFamily(ValueHelper.value2String(value))
    }

    private fun TextLayoutImpl.applyFontStyle(value: Any?) {
      setFontStyle(UniCSSFontStyleType.from(value))
    }

    /**
     * Strings and other non-unit values are parsed with default 0f; a UniCSSUnitValue is applied
     * as is.
     */
    private fun TextLayoutImpl.applyLetterSpacing(value: Any?) {
      when (value) {
        is String -> setLetterSpacing(ValueHelper.parseUniCSSUnitValue(value, 0f))
        is UniCSSUnitValue -> setLetterSpacing(value)
        else -> setLetterSpacing(ValueHelper.parseUniCSSUnitValue(value, 0f))
      }
    }

    private fun TextLayoutImpl.applyFontWeight(value: Any?) {
      setFontWeight(UniCSSFontWeightType.from(value))
    }

    /**
     * null resets to Normal, and a Number goes through the two-argument setter with 0. Any other
     * type is ignored and the current line height is kept.
     */
    private fun TextLayoutImpl.applyLineHeight(value: Any?) {
      when (value) {
        null -> setLineHeight(UniCSSLineHeightType.Normal)
        is String -> setLineHeight(value)
        is UniCSSUnitValue -> setLineHeight(value)
        is UniCSSLineHeightType -> setLineHeight(value)
        is Number -> setLineHeight(value, 0)
        else -> Unit
      }
    }

    /**
     * Strings are parsed with black as the fallback and Ints are used as the color directly. Other
     * types leave the color unchanged.
     */
    private fun TextLayoutImpl.applyColor(value: Any?) {
      when (value) {
        is String -> {
          color = ColorParser.parseColor(value, Color.BLACK)
          invalidate()
        }
        is Int -> {
          color = value
          invalidate()
        }
        else -> Unit
      }
    }

    /**
     * Strings map by name; anything else is read as an int with default 0.
     */
    private fun TextLayoutImpl.applyTextAlign(value: Any?) {
      when (value) {
        is String -> {
          textAlign = UniCSSTextAlign.from(value)
          invalidate()
        }
        else -> setTextAlign(ValueHelper.getInt(value, 0))
      }
    }

    private fun TextLayoutImpl.applyDirection(value: Any?) {
      when (value) {
        is String -> {
          direction = UniCSSDirection.from(value)
          invalidate()
        }
        else -> setDirection(ValueHelper.getInt(value, 0))
      }
    }

    /**
     * For a string, extractDecorationLine pulls out the line part. If it finds one, the trimmed
     * rest after that prefix is parsed as the color, and the current color is kept when parsing
     * fails. If it finds none, the whole string is mapped as the line and the color is left alone.
     */
    private fun TextLayoutImpl.applyTextDecoration(value: Any?) {
      when (value) {
        is String -> {
          val line = TextLayoutImpl.extractDecorationLine(value)
          textDecorationLine = UniCSSTextDecorationLineType.from(line ?: value)
          if (line != null) {
            val remaining = value.removePrefix(line).trim()
            if (remaining.isNotEmpty()) {
              textDecorationColor = ColorParser.parseColor(remaining, textDecorationColor)
            }
          }
          invalidate()
        }
        is UniCSSTextDecorationStyle -> {
          textDecorationLine = UniCSSTextDecorationLineType.from(value.line)
          textDecorationColor = value.color
          invalidate()
        }
        else -> Unit
      }
    }

    /**
     * An unparseable value gives black.
     */
    private fun TextLayoutImpl.applyTextDecorationColor(value: Any?) {
      textDecorationColor = ColorParser.parseColor(value, Color.BLACK)
      invalidate()
    }

    private fun TextLayoutImpl.applyTextDecorationLine(value: Any?) {
      when (value) {
        is String -> {
          textDecorationLine = UniCSSTextDecorationLineType.from(value)
          invalidate()
        }
        else -> {
          textDecorationLine = ValueHelper.getInt(value, 0)
          invalidate()
        }
      }
    }

    private fun TextLayoutImpl.applyTextOverflow(value: Any?) {
      when (value) {
        is String -> {
          textOverflow = UniCSSTextOverflow.from(value)
          invalidate()
        }
        else -> {
          textOverflow = ValueHelper.getInt(value, 0)
          invalidate()
        }
      }
    }

    /**
     * updateLayoutWhiteSpace runs before invalidate in both branches so the redraw uses the new
     * mode.
     */
    private fun TextLayoutImpl.applyWhiteSpace(value: Any?) {
      when (value) {
        is String -> {
          whiteSpace = UniCSSWhiteSpace.from(value)
          updateLayoutWhiteSpace()
          invalidate()
        }
        else -> {
          whiteSpace = ValueHelper.getInt(value, 0)
          updateLayoutWhiteSpace()
          invalidate()
        }
      }
    }

    /**
     * Strings map by name and are assigned directly; other values go through setWordBreak as an
     * int with default 0.
     */
    private fun TextLayoutImpl.applyWordBreak(value: Any?) {
      when (value) {
        is String -> {
          wordBreak = UniCSSWordBreak.from(value)
          invalidate()
        }
        else -> setWordBreak(ValueHelper.getInt(value, 0))
      }
    }

    private fun TextLayoutImpl.applyPlaceholderValue(value: Any?) {
      // 不做处理
    }

    /**
     * Strings are parsed by setTextShadow and a UniCSSTextShadow is assigned directly. Other types
     * are ignored.
     */
    private fun TextLayoutImpl.applyTextShadow(value: Any?) {
      when (value) {
        is String -> setTextShadow(value)
        is UniCSSTextShadow -> {
          textShadow = value
          invalidate()
        }
        else -> Unit
      }
    }

    private fun TextLayoutImpl.applyReservedValue(value: Any?) {
      // 不做处理
    }

    private fun TextLayoutImpl.applyUnusedValue(value: Any?) {
      // 不做处理
    }

    private fun TextLayoutImpl.getFontFamily(): Any? = fontFamily

    /**
     * Returns the unit value when one was kept; otherwise the dip size is converted by value2dip.
     */
    private fun TextLayoutImpl.getFontSize(): Any? =
      fontSizeUnit ?: ValueHelper.value2dip(fontSizeDip)

    private fun TextLayoutImpl.getFontStyle(): Any? = fontStyle

    private fun TextLayoutImpl.getFontWeight(): Any? = fontWeight

    /**
     * Returns the unit value when one was kept; otherwise the pixel spacing is converted by
     * value2px.
     */
    private fun TextLayoutImpl.getLetterSpacing(): Any? =
      letterSpacingUnit ?: ValueHelper.value2px(letterSpacingPx)

    private fun TextLayoutImpl.getLineHeight(): Any? =
      lineHeight ?: UniCSSLineHeightType.Normal

    private fun TextLayoutImpl.getColor(): Any? = color

    private fun TextLayoutImpl.getTextAlign(): Any? = textAlign

    private fun TextLayoutImpl.getDirection(): Any? = direction

    private fun TextLayoutImpl.getTextDecorationValue(): Any? = textDecoration()

    private fun TextLayoutImpl.getTextDecorationColor(): Any? = textDecorationColor

    private fun TextLayoutImpl.getReservedValue(): Any? = null

    private fun TextLayoutImpl.getUnusedValue(): Any? = null

    private fun TextLayoutImpl.getTextDecorationLine(): Any? = textDecorationLine

    private fun TextLayoutImpl.getTextOverflow(): Any? = textOverflow

    private fun TextLayoutImpl.getWhiteSpace(): Any? = whiteSpace

    private fun TextLayoutImpl.getWordBreak(): Any? = wordBreak

    private fun TextLayoutImpl.getPlaceholderValue(): Any? = null

    /**
     * Reports "none" when no shadow is set.
     */
    private fun TextLayoutImpl.getTextShadow(): Any? = textShadow ?: "none"

    private fun formatTextShadowValue(value: Any?): String? = formatTextShadow(value)

    /**
     * Numbers are formatted by formatCssNumber; values that are neither a unit value nor a number
     * give null.
     */
    private fun formatUnitValue(value: Any?): String? =
      when (value) {
        is UniCSSUnitValue -> formatCssUnitValue(value)
        is Number -> ValueHelper.formatCssNumber(value)
        else -> null
      }

    private fun formatUnitOrNumber(value: Any?): String? =
      when (value) {
        is UniCSSUnitValue -> formatCssUnitValue(value)
        is Number -> ValueHelper.formatCssNumber(value)
        else -> null
      }

    private fun formatColorValue(value: Any?): String? =
      when (value) {
        is Int -> ValueHelper.colorToString(value)
        else -> null
      }

    private fun formatColorText(value: Any?): String? =
      when (value) {
        is Int -> ValueHelper.colorToString(value)
        else -> null
      }

    private fun formatTextAlign(value: Any?): String? = UniCSSTextAlign.toName(value as? Int)

    private fun formatDirection(value: Any?): String? = UniCSSDirection.toName(value as? Int)

    private fun formatFontStyle(value: Any?): String? = UniCSSFontStyleType.toName(value as? Int)

    private fun formatFontWeightValue(value: Any?): String? = formatCssFontWeight(value)

    private fun formatTextDecorationLine(value: Any?): String? =
      UniCSSTextDecorationLineType.toInnerName(value as? Int)

    private fun formatLineHeight(value: Any?): String? =
      when (value) {
        is UniCSSUnitValue -> formatCssUnitValue(value)
        is UniCSSLineHeightType -> "normal"
        is Number -> ValueHelper.formatCssNumber(value)
        else -> null
      }

    private fun formatPlaceholderValue(value: Any?): String? = null

    private fun formatTextOverflow(value: Any?): String? =
      UniCSSTextOverflow.toName(value as? Int)

    private fun formatWhiteSpace(value: Any?): String? = UniCSSWhiteSpace.toName(value as? Int)

    private fun formatWordBreak(value: Any?): String? = UniCSSWordBreak.toName(value as? Int)

    private fun formatNullValue(@Suppress("UNUSED_PARAMETER") value: Any?): String? = null

    private fun formatReservedValue(@Suppress("UNUSED_PARAMETER") value: Any?): String? = null

    /**
     * Unit 1 emits only the unit name with no number. Unit 4 keeps 3 decimal places and the others
     * keep 2.
     */
    private fun formatCssUnitValue(value: UniCSSUnitValue): String {
      if (value.unit == 1) {
        return UniCSSUnitType.toName(value.unit)
      }
      val precision = if (value.unit == 4) 3 else 2
      return ValueHelper.formatCssNumber(value.value, precision) + UniCSSUnitType.toName(value.unit)
    }

    /**
     * Builds "Xpx Ypx Bpx color" from offsets and blur, with currentColor when the shadow has no
     * color. Non-shadow input gives null.
     */
    private fun formatTextShadow(value: Any?): String? {
      val shadow = value as? UniCSSTextShadow ?: return null
      val x = ValueHelper.formatCssNumber(shadow.offsetX)
      val y = ValueHelper.formatCssNumber(shadow.offsetY)
      val blur = ValueHelper.formatCssNumber(shadow.blurRadius)
      val color = shadow.color?.let { ValueHelper.colorToString(it) } ?: "currentColor"
      return "${x}px ${y}px ${blur}px ${color}"
    }

    /**
     * Non-numbers give null. The special cases are tested before the range, so 700 gives "bold"
     * and 400 gives "normal", while 500 gives "500". Values outside them, such as 1000, go to
     * toName.
     */
    private fun formatCssFontWeight(value: Any?): String? {
      val intValue = (value as? Number)?.toInt() ?: return null
      return when (intValue) {
        1, 700 -> "bold"
        2 -> "lighter"
        3 -> "bolder"
        0, 400, -1 -> "normal"
        in 100..900 -> intValue.toString()
        else -> UniCSSFontWeightType.toName(intValue)
      }
    }

    /**
     * Runs inside a render task and returns quietly when the view is not a NativeTextView. The
     * flag comes from ValueHelper.toBoolean.
     */
    private fun applyUserSelect(impl: UniTextElementImpl, value: Any?) {
      val nativeView = impl.getNativeView() as? NativeTextView ?: return
      val enabled = ValueHelper.toBoolean(value)
      nativeView.bridge?.setUserSelect(enabled)
    }

    /**
     * Returns quietly without a NativeTextView. "top" is the fallback passed to value2String.
     */
    private fun applyVerticalAlign(impl: UniTextElementImpl, value: Any?) {
      val nativeView = impl.getNativeView() as? NativeTextView ?: return
      val align = ValueHelper.value2String(value, "top")
      nativeView.verticalAlign(align)
    }
  }
}
