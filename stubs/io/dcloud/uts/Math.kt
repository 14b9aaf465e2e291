// Stand-in for the uni-app x host's script Math, Date and Number.
package io.dcloud.uts

object Math {
    fun trunc(value: Number): Number = value.toDouble().let { if (it < 0) kotlin.math.ceil(it) else kotlin.math.floor(it) }
}

object Date {
    fun now(): Number = System.currentTimeMillis()
}

object UTSNumber {
    fun from(value: Number): Number = value
}
