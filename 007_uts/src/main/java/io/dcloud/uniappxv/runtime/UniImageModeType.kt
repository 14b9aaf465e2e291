/*
 * Integer codes 0 to 13 for image fitting modes, with conversions in both directions that fall
 * back to ScaleToFill.
 */
package io.dcloud.uniappxv.runtime

/**
 * Maps an image `mode` attribute value (an Int code or a String name) to the
 * [UniNativeImageView] mode Int codes, and back.
 */
object UniImageModeType {
    const val ScaleToFill = 0
    const val AspectFit = 1
    const val AspectFill = 2
    const val WidthFix = 3
    const val HeightFix = 4
    const val Top = 5
    const val Bottom = 6
    const val Center = 7
    const val Left = 8
    const val Right = 9
    const val TopLeft = 10
    const val TopRight = 11
    const val BottomLeft = 12
    const val BottomRight = 13

    /**
     * String matching is case-sensitive and expects single spaces, so "Top Left" or "top  left"
     * gives 0. "scaleToFill" also reaches 0, through the else branch. An Int such as 20 becomes 0,
     * and any other type also gives 0.
     */
    fun from(value: Any?): Int = when (value) {
        is Int -> if (value in 0..13) value else ScaleToFill
        is String -> when (value) {
            "aspectFit" -> AspectFit
            "aspectFill" -> AspectFill
            "widthFix" -> WidthFix
            "heightFix" -> HeightFix
            "top" -> Top
            "bottom" -> Bottom
            "center" -> Center
            "left" -> Left
            "right" -> Right
            "top left" -> TopLeft
            "top right" -> TopRight
            "bottom left" -> BottomLeft
            "bottom right" -> BottomRight
            else -> ScaleToFill
        }
        else -> ScaleToFill
    }

    /**
     * Every code 0..13 maps to a name that from accepts, so from(toName(n)) == n for those codes.
     * Null and out-of-range codes give "scaleToFill".
     */
    fun toName(value: Int?): String = when (value) {
        ScaleToFill -> "scaleToFill"
        AspectFit -> "aspectFit"
        AspectFill -> "aspectFill"
        WidthFix -> "widthFix"
        HeightFix -> "heightFix"
        Top -> "top"
        Bottom -> "bottom"
        Center -> "center"
        Left -> "left"
        Right -> "right"
        TopLeft -> "top left"
        TopRight -> "top right"
        BottomLeft -> "bottom left"
        BottomRight -> "bottom right"
        else -> "scaleToFill"
    }
}
