// Stand-in for the uni-app x host's global toString(value, radix).
package io.dcloud.uts

fun toString(value: Any?, radix: Number): String = value.toString(radix)

/** A number as the script prints it in [radix]; null stays null. */
fun Any?.toString_number_nullable(radix: Number = 10): String? = this?.toString(radix)

/** The host's toString_number_nullable(value, radix): a number as the script prints it, else its text. */
@JvmName("toStringNumberNullableOf")
fun toString_number_nullable(value: Any?, radix: Number): String = value.toString(radix)

/** The same helper as Kotlin code reaches it through the class name NumberKt. */
object NumberKt {
    fun toString_number_nullable(value: Any?, radix: Number): String = value.toString(radix)
}
