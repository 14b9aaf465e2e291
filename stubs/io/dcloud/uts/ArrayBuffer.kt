// Stand-in for the uni-app x host's script ArrayBuffer: a fixed run of bytes.
package io.dcloud.uts

class ArrayBuffer(val bytes: ByteArray) {
    constructor(byteLength: Number) : this(ByteArray(byteLength.toInt()))

    val byteLength: Number
        get() = bytes.size

    /** The bytes, shared, as a buffer. */
    fun toByteBuffer(): java.nio.ByteBuffer = java.nio.ByteBuffer.wrap(bytes)
}
