/*
 * Direction codes 0 to 7 for linear gradients, with lookups in both directions that fall back to
 * ToBottom.
 */
package io.dcloud.uniappxv.runtime

/**
 * Maps a `linear-gradient` direction (an Int code or a String such as `to left`) to its
 * direction Int code, and back.
 */
object UniNativeLinearGradientDirectionType {
    const val ToBottom = 0
    const val ToLeft = 1
    const val ToRight = 2
    const val ToTop = 3
    const val ToBottomLeft = 4
    const val ToBottomRight = 5
    const val ToTopLeft = 6
    const val ToTopRight = 7

    /**
     * Strings are lowercased first, so "To Left" gives ToLeft (1). Extra spaces, unknown words,
     * out-of-range Ints and other types all give ToBottom (0).
     */
    fun from(value: Any?): Int = when (value) {
        is Int -> if (value in 0..7) value else ToBottom
        is String -> when (value.lowercase()) {
            "to left" -> ToLeft
            "to right" -> ToRight
            "to top" -> ToTop
            "to bottom left" -> ToBottomLeft
            "to bottom right" -> ToBottomRight
            "to top left" -> ToTopLeft
            "to top right" -> ToTopRight
            else -> ToBottom
        }
        else -> ToBottom
    }

    /**
     * Each code 0..7 returns the lowercase name that from accepts, so a round trip keeps the code.
     * Null and other codes give "to bottom".
     */
    fun toName(value: Int?): String = when (value) {
        ToBottom -> "to bottom"
        ToLeft -> "to left"
        ToRight -> "to right"
        ToTop -> "to top"
        ToBottomLeft -> "to bottom left"
        ToBottomRight -> "to bottom right"
        ToTopLeft -> "to top left"
        ToTopRight -> "to top right"
        else -> "to bottom"
    }
}
