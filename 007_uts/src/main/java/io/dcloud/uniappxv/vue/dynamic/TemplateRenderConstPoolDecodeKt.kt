/*
 * Decodes a const pool: a u32 value count followed by that many tagged values, each a u8 kind and
 * its body, with nested arrays decoded recursively; leftover bytes are rejected.
 */
@file:JvmName("TemplateRenderConstPoolDecodeKt")

package io.dcloud.uniappxv.vue.dynamic

import java.io.Serializable
import java.nio.charset.CharacterCodingException

@Throws(CharacterCodingException::class)
fun decodeTemplateRenderConstPool(bytes: ByteArray): List<Any?> {
    return decodeTemplateRenderConstPool(TemplateRenderBinaryReader(bytes))
}

@Throws(CharacterCodingException::class)
fun decodeTemplateRenderConstPool(reader: TemplateRenderBinaryReader): List<Any?> {
    val valueCount = reader.readU32().toInt()
    val result = ArrayList<Any?>(valueCount)
    repeat(valueCount) {
        result.add(decodeConstPoolValue(reader))
    }
    // The trailing check covers the whole reader, so the pool must fill the buffer it is read
    // from.
    if (reader.remaining() != 0) {
        error("Template render runtime const-pool payload has trailing bytes.")
    }
    return result
}

/**
 * Kinds: 0 null, 1 false, 2 true, 3 i32, 4 f64, 5 string after a u32 length, 6 u32-counted i32
 * array, 7 u32-counted nested values, 9/10/11 NaN and the infinities; kind 8 and unknown kinds
 * throw.
 */
@Throws(CharacterCodingException::class)
fun decodeConstPoolValue(reader: TemplateRenderBinaryReader): Serializable? {
    return when (reader.readU8()) {
        0 -> null
        1 -> false
        2 -> true
        3 -> reader.readI32()
        4 -> reader.readF64()
        5 -> reader.readString(reader.readU32().toInt())
        6 -> {
            val length = reader.readU32().toInt()
            ArrayList<Int>(length).apply {
                repeat(length) {
                    add(reader.readI32())
                }
            }
        }
        7 -> {
            val length = reader.readU32().toInt()
            ArrayList<Serializable?>(length).apply {
                repeat(length) {
                    add(decodeConstPoolValue(reader))
                }
            }
        }
        8 -> error(
            "Template render const pool object values are not supported in runtime binary decode.",
        )
        9 -> Double.NaN
        10 -> Double.POSITIVE_INFINITY
        11 -> Double.NEGATIVE_INFINITY
        else -> error("Unsupported template render KT const-pool value kind.")
    }
}
