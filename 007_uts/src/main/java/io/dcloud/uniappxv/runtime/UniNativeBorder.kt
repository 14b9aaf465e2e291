/*
 * Parses a border shorthand into a width string, an ARGB color and a style code, taking null, an
 * existing instance or a space-separated string such as "1px solid red".
 */
package io.dcloud.uniappxv.runtime

import android.graphics.Color
import io.dcloud.uniappxv.ColorParser

data class UniNativeBorder(
    var width: String,
    var color: Int,
    var style: Int,
) {
    companion object {
        fun from(value: Any?): UniNativeBorder {
            // This default (empty width, black, style 0) is returned for null, for "none" in any
            // case, and for any value that is not a String.
            val border = UniNativeBorder("", Color.BLACK, 0)
            if (value == null) {
                return border
            }
            if (value is UniNativeBorder) {
                // The caller's instance itself is returned, so changing the result also changes
                // the original.
                return value;
            }
            if (value is String) {
                if ("none".equals(value, true)) {
                    return border
                }

                // Tokens are read in any order, and a later style or color token overrides an
                // earlier one of the same kind.
                value.trim().split("\\s+".toRegex()).filter { it.isNotEmpty() }.let { parts ->
                    var widthparsed = false;
                    parts.forEach { part ->
                        if (UniNativeBorderStyle.isStyle(part)) {
                            border.style = UniNativeBorderStyle.from(part)
                        } else {
                            val color = ColorParser.parseColor(part, 0)
                            // A parse result of 0 is also what an unparsable token yields, so 0
                            // counts as a color only when the token is literally "transparent". In
                            // "2px dashed transparent", if "2px" does not parse to a non-zero
                            // color, the result has width "2px", the dashed style and color 0.
                            if (color != Color.TRANSPARENT || part.equals("transparent", true)) {
                                border.color = color;
                            } else {
                                // Only the first leftover token becomes the width; in "1px 2px"
                                // the "2px" is discarded.
                                if (!widthparsed) {
                                    border.width = part
                                    widthparsed = true
                                }
                            }
                        }
                    }
                }
            }
            return border;
        }
    }
}
