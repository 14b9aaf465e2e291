// Stand-in for the uni-app x host's number comparison in extension form.
package io.dcloud.uts

fun Number.numberEquals(other: Number): Boolean = numberEquals(this, other)
