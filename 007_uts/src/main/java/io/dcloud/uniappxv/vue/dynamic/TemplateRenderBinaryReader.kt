/*
 * Reads primitives, byte runs and UTF-8 strings in order from a byte array, little-endian,
 * advancing one cursor. Every read first calls checkAvailable, which throws IllegalStateException
 * for a negative length or one beyond the bytes left before limit, so a failed read leaves
 * position unchanged. readSlice hands out a child reader bounded to the next length bytes of the
 * same array and moves the parent past them, so nested sections can be parsed separately.
 */
package io.dcloud.uniappxv.vue.dynamic

// Little-endian reader over bytes[startOffset, limit).
class TemplateRenderBinaryReader(
    @JvmField val bytes: ByteArray,
    startOffset: Int = 0,
    @JvmField val limit: Int = bytes.size,
) {
    /**
     * Starts at startOffset, and each read advances it by exactly the number of bytes consumed.
     */
    @JvmField
    var position: Int = startOffset

    fun remaining(): Int = limit - position

    fun readU8(): Int {
        checkAvailable(1, "readU8")
        // Masking turns a signed byte such as -1 into 255.
        return bytes[position++].toInt() and 0xff
    }

    fun readU16(): Int {
        checkAvailable(2, "readU16")
        // Low byte first, so the bytes 0x34 then 0x12 give 0x1234.
        val value = (bytes[position].toInt() and 0xff) or
            ((bytes[position + 1].toInt() and 0xff) shl 8)
        position += 2
        return value
    }

    /**
     * Truncating to Short makes the top bit a sign bit, so 0xFFFF becomes -1.
     */
    fun readI16(): Int = readU16().toShort().toInt()

    fun readU32(): Long {
        checkAvailable(4, "readU32")
        // Assembled as a Long so that the byte shifted by 24 cannot turn the value negative, and
        // 0xFFFFFFFF stays 4294967295.
        val value = (bytes[position].toLong() and 0xffL) or
            ((bytes[position + 1].toLong() and 0xffL) shl 8) or
            ((bytes[position + 2].toLong() and 0xffL) shl 16) or
            ((bytes[position + 3].toLong() and 0xffL) shl 24)
        position += 4
        return value
    }

    /**
     * toInt keeps the low 32 bits, so 4294967295 becomes -1.
     */
    fun readI32(): Int = readU32().toInt()

    /**
     * Reinterprets the raw 32 bits as an IEEE 754 float instead of converting the number.
     */
    fun readF32(): Float = Float.fromBits(readI32())

    fun readF64(): Double {
        checkAvailable(8, "readF64")
        val value = (bytes[position].toLong() and 0xffL) or
            ((bytes[position + 1].toLong() and 0xffL) shl 8) or
            ((bytes[position + 2].toLong() and 0xffL) shl 16) or
            ((bytes[position + 3].toLong() and 0xffL) shl 24) or
            ((bytes[position + 4].toLong() and 0xffL) shl 32) or
            ((bytes[position + 5].toLong() and 0xffL) shl 40) or
            ((bytes[position + 6].toLong() and 0xffL) shl 48) or
            ((bytes[position + 7].toLong() and 0xffL) shl 56)
        position += 8
        // The eight little-endian bytes are reinterpreted as a double's bit pattern.
        return Double.fromBits(value)
    }

    fun readBytes(length: Int): ByteArray {
        checkAvailable(length, "readBytes")
        val start = position
        val end = start + length
        // copyOfRange returns a new array, so the caller's result is independent of bytes.
        val result = bytes.copyOfRange(start, end)
        position = end
        return result
    }

    fun readString(length: Int): String {
        checkAvailable(length, "readString")
        val start = position
        val end = start + length
        // decodeToString substitutes U+FFFD for malformed UTF-8 rather than throwing, so the
        // cursor still ends at end.
        position = end
        return bytes.decodeToString(start, end)
    }

    fun readSlice(length: Int): TemplateRenderBinaryReader {
        checkAvailable(length, "readSlice")
        // The child shares the array but its limit is position + length, so its reads cannot run
        // past the slice.
        val reader = TemplateRenderBinaryReader(bytes, position, position + length)
        // The parent skips the slice whether or not the child reader is ever used.
        position += length
        return reader
    }

    fun checkAvailable(length: Int, operation: String) {
        // With 3 bytes left, readU32 fails here, and so does any negative length.
        if (length < 0 || length > remaining()) {
            throw IllegalStateException("Template render reader is out of range in $operation.")
        }
    }
}
