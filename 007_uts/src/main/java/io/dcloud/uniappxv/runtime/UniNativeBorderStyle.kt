package io.dcloud.uniappxv.runtime

/**
 * Border style codes of UniNativeBorder: solid (the default, 0), dashed and dotted.
 */
object UniNativeBorderStyle {
    const val Solid = 0
    const val Dashed = 1
    const val Dotted = 2

    private val codes = mapOf("solid" to Solid, "dashed" to Dashed, "dotted" to Dotted)

    fun isStyle(value: String): Boolean = value.lowercase() in codes

    fun from(value: String): Int = codes[value.lowercase()] ?: Solid
}
