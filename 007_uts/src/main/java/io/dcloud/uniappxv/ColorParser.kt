package io.dcloud.uniappxv

import android.graphics.Color

/**
 * CSS colours to ARGB ints: #rgb, #rgba, #rrggbb, #rrggbbaa, rgb()/rgba(), "transparent" and the
 * colour names Android knows. Anything else gives the default.
 */
object ColorParser {
    fun parseColor(value: Any?, default: Int): Int {
        if (value is Int) return value
        val text = (value as? String)?.trim()?.lowercase() ?: return default
        if (text == "transparent") return Color.TRANSPARENT
        return try {
            when {
                text.startsWith("#") -> parseHex(text.substring(1))
                text.startsWith("rgb") -> parseRgb(text)
                else -> Color.parseColor(text)
            } ?: default
        } catch (e: IllegalArgumentException) {
            default
        }
    }

    private fun parseHex(hex: String): Int? {
        val full = when (hex.length) {
            3, 4 -> hex.map { "$it$it" }.joinToString("")
            6, 8 -> hex
            else -> return null
        }
        val rgb = full.substring(0, 6).toLong(16).toInt()
        val alpha = if (full.length == 8) full.substring(6).toInt(16) else 255
        return (alpha shl 24) or rgb
    }

    private fun parseRgb(text: String): Int? {
        val open = text.indexOf('(')
        if (open < 0 || !text.endsWith(")")) return null
        val parts = text.substring(open + 1, text.length - 1).split(",").map { it.trim() }
        if (parts.size != 3 && parts.size != 4) return null
        val (r, g, b) = parts.take(3).map { it.toFloat().toInt().coerceIn(0, 255) }
        val alpha = if (parts.size == 4) (parts[3].toFloat().coerceIn(0f, 1f) * 255).toInt() else 255
        return Color.argb(alpha, r, g, b)
    }
}
