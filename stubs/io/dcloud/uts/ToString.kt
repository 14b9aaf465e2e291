// Stand-in for the uni-app x host's global toString(value, radix).
package io.dcloud.uts

fun toString(value: Any?, radix: Number): String = value.toString(radix)
