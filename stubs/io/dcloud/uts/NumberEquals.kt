// Stand-in for the uni-app x host's number comparison in extension form.
package io.dcloud.uts

fun Number.numberEquals(other: Number): Boolean = numberEquals(this, other)

/** Numbers compare by value; anything else (e.g. JSONObject.NULL) by equality. */
@JvmName("numberEqualsAny")
fun numberEquals(a: Any?, b: Any?): Boolean = if (a is Number && b is Number) numberEquals(a, b) else a == b
