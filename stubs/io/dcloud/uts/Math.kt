// Stand-in for the uni-app x host's script Math, Date and Number.
package io.dcloud.uts

object Math {
    fun trunc(value: Number): Number = value.toDouble().let { if (it < 0) kotlin.math.ceil(it) else kotlin.math.floor(it) }

    fun floor(value: Number): Number = kotlin.math.floor(value.toDouble())

    fun random(): Number = kotlin.random.Random.nextDouble()
}

object Date {
    fun now(): Number = System.currentTimeMillis()
}

object UTSNumber {
    fun from(value: Number): Number = value
}
