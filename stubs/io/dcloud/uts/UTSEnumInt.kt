// Stand-in for the uni-app x host's numeric script enum: each constant carries its number.
package io.dcloud.uts

interface UTSEnumInt {
    val value: Int
}
