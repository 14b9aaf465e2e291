// Stand-in for the uni-app x host's CSS value types of text: keyword tables (code = position), text shadow and decoration values, line height "normal".
package io.dcloud.uniappxv.runtime

/** CSS keywords by code: a keyword or code gives its code (unknown: 0), a code its keyword. */
open class UniCSSKeywords(private vararg val names: String) {
    fun from(value: Any?): Int = when (value) {
        is Number -> value.toInt()
        is String -> names.indexOf(value.trim()).coerceAtLeast(0)
        else -> 0
    }

    fun toName(value: Int?): String? = value?.let { names.getOrNull(it) }

    fun toInnerName(value: Int?): String? = toName(value)
}

object UniCSSFontStyleType : UniCSSKeywords("normal", "italic")

object UniCSSFontWeightType : UniCSSKeywords("normal", "bold", "lighter", "bolder")

object UniCSSTextAlign : UniCSSKeywords("left", "center", "right", "justify")

object UniCSSDirection : UniCSSKeywords("ltr", "rtl")

object UniCSSTextDecorationLineType : UniCSSKeywords("none", "underline", "overline", "line-through")

object UniCSSTextOverflow : UniCSSKeywords("clip", "ellipsis")

object UniCSSWhiteSpace : UniCSSKeywords("normal", "nowrap", "pre", "pre-wrap", "pre-line")

object UniCSSWordBreak : UniCSSKeywords("normal", "break-all", "keep-all", "break-word")

object UniCSSUnitType : UniCSSKeywords("px", "auto", "%", "rpx", "em") {
    fun toName(value: Int): String = toName(value as Int?) ?: ""
}

enum class UniCSSLineHeightType { Normal }

class UniCSSTextShadow(val offsetX: Float, val offsetY: Float, val blurRadius: Float, val color: Int?)

class UniCSSTextDecorationStyle(val line: String, val color: Int)
