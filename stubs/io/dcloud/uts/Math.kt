// Stand-in for the uni-app x host's script Math, Date and Number.
package io.dcloud.uts

object Math {
    fun trunc(value: Number): Number = value.toDouble().let { if (it < 0) kotlin.math.ceil(it) else kotlin.math.floor(it) }

    fun floor(value: Number): Number = kotlin.math.floor(value.toDouble())

    fun random(): Number = kotlin.random.Random.nextDouble()

    fun max(vararg values: Number): Number = values.fold(Double.NEGATIVE_INFINITY) { a, b -> kotlin.math.max(a, b.toDouble()) }

    fun min(vararg values: Number): Number = values.fold(Double.POSITIVE_INFINITY) { a, b -> kotlin.math.min(a, b.toDouble()) }

    fun round(value: Number): Number = kotlin.math.floor(value.toDouble() + 0.5)

    fun ceil(value: Number): Number = kotlin.math.ceil(value.toDouble())
}

object Date {
    fun now(): Number = System.currentTimeMillis()
}

object UTSNumber {
    fun from(value: Number): Number = value
}
