// Stand-in for the uni-app x host's script number and string helpers.
@file:JvmName("UTSNumberKt")
package io.dcloud.uts

import kotlin.text.indexOf as textIndexOf
import kotlin.text.substring as textSubstring

/** The script's type names. */
typealias number = Number
typealias string = String

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.minus(other: Number): Number = toDouble() - other.toDouble()

operator fun Number.plus(other: Number): Number = toDouble() + other.toDouble()

operator fun Number.inc(): Number = toDouble() + 1

operator fun Number.dec(): Number = toDouble() - 1

operator fun Number.unaryMinus(): Number = -toDouble()

operator fun Number.times(other: Number): Number = toDouble() * other.toDouble()

operator fun Number.div(other: Number): Number = toDouble() / other.toDouble()

/** The number at the start of [text], as the script reads it; NaN when there is none. */
fun parseFloat(text: String): Number =
    Regex("^[+-]?(Infinity|(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)").find(text.trim())?.value?.toDouble() ?: Double.NaN

fun isNaN(value: Number): Boolean = value.toDouble().isNaN()

/** A number as the script prints it in [radix]; anything else as its text. */
fun Any?.toString(radix: Number): String {
    if (this !is Number) return this.toString()
    val value = toDouble()
    if (value == kotlin.math.floor(value) && !value.isInfinite()) return java.lang.Long.toString(value.toLong(), radix.toInt())
    return value.toString()
}

fun String.toLowerCase(): String = lowercase()

fun String.toUpperCase(): String = uppercase()

fun String.toLocaleLowerCase(): String = lowercase()

fun String.indexOf(search: String): Number = textIndexOf(search)

fun String.includes(search: String): Boolean = contains(search)

/** The script's slice from [start] to the end. */
fun String.slice(start: Number): String = substring(start.toInt().coerceIn(0, length))

fun String.substring(start: Number, end: Number? = null): String {
    val from = start.toInt().coerceIn(0, length)
    val to = (end?.toInt() ?: length).coerceIn(0, length)
    return if (from <= to) textSubstring(from, to) else textSubstring(to, from)
}


val Infinity: Number = Double.POSITIVE_INFINITY

infix fun Number.and(other: Number): Number = toInt() and other.toInt()

