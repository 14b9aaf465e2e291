/*
 * Decodes a binary template-render payload into a constant pool, a list of top-level render
 * instructions and a list of callbacks, each with its own instructions. The two public entry
 * points take either a blob of byte arrays or a view of readers, and both feed the same private
 * decoder. Callback metadata is read first. The code bytes are then consumed strictly in order:
 * the render instructions, then each callback's instructions in metadata order. The callback
 * metadata and code readers must be fully consumed, so a count that disagrees with the byte length
 * aborts decoding.
 */
package io.dcloud.uniappxv.vue.dynamic

import java.nio.charset.CharacterCodingException

/**
 * Wraps each byte section in its own reader; the callback metadata array must hold exactly
 * header.callbackCount records, with no bytes left over.
 */
@Throws(CharacterCodingException::class)
internal fun decodeTemplateRenderBinaryPayloadCode(
    payload: TemplateRenderBinaryPayloadBlob
): TemplateRenderBinaryPayloadCode = decodeTemplateRenderBinaryPayloadCode(
    header = payload.header,
    constPool = decodeTemplateRenderConstPool(payload.constPoolBytes),
    callbackMetas = parseTemplateRenderBinaryCallbackMeta(
        payload.callbackMetaBytes,
        payload.header.callbackCount
    ),
    codeReader = TemplateRenderBinaryReader(payload.codeBytes)
)

/**
 * Same decoding as the blob form, but the view's readers are passed straight through rather than
 * built from arrays here.
 */
@Throws(CharacterCodingException::class)
internal fun decodeTemplateRenderBinaryPayloadCode(
    payload: TemplateRenderBinaryPayloadBlobView
): TemplateRenderBinaryPayloadCode = decodeTemplateRenderBinaryPayloadCode(
    header = payload.header,
    constPool = decodeTemplateRenderConstPool(payload.constPoolReader),
    callbackMetas = readTemplateRenderBinaryCallbackMeta(
        payload.callbackMetaReader,
        payload.header.callbackCount
    ),
    codeReader = payload.codeReader
)

/**
 * Standalone stream of fixed-size records: for expectedCount 2 the array must be exactly 16 bytes,
 * so 17 bytes fail here before any record is read.
 */
internal fun decodeTemplateRenderInstructionStream(
    bytes: ByteArray,
    expectedCount: Int
): List<TemplateRenderInstruction> {
    // Each instruction is encoded in 8 bytes.
    if (bytes.size != expectedCount * 8) {
        error("Template render runtime instruction stream byte length does not match instruction count.")
    }
    return readTemplateRenderInstructions(TemplateRenderBinaryReader(bytes), expectedCount)
}

internal fun parseTemplateRenderBinaryCallbackMeta(
    bytes: ByteArray,
    expectedCount: Int
): List<TemplateRenderBinaryCallbackMeta> {
    return readTemplateRenderBinaryCallbackMeta(
        TemplateRenderBinaryReader(bytes),
        expectedCount
    )
}

private fun decodeTemplateRenderBinaryPayloadCode(
    header: TemplateRenderBinaryPayloadHeader,
    constPool: List<Any?>,
    callbackMetas: List<TemplateRenderBinaryCallbackMeta>,
    codeReader: TemplateRenderBinaryReader
): TemplateRenderBinaryPayloadCode {
    // The header's render instructions come first in the code section, and callback code follows
    // right after them.
    val renderInstructions = readTemplateRenderInstructions(
        codeReader,
        header.renderInstructionCount
    )
    val callbacks = ArrayList<TemplateRenderCallback>(callbackMetas.size)
    for (meta in callbackMetas) {
        // All callbacks share one reader, so callback i's code starts where callback i-1's ended;
        // a wrong instructionCount in one record shifts every later callback.
        val callbackInstructions = readTemplateRenderInstructions(
            codeReader,
            meta.instructionCount
        )
        callbacks.add(
            TemplateRenderCallback(
                id = meta.id,
                parentId = meta.parentId,
                kind = meta.kind,
                paramStartReg = meta.paramStartReg,
                paramCount = meta.paramCount,
                sharedDataParamIndex = meta.sharedDataParamIndex,
                effectGuards = meta.effectGuards,
                instructions = callbackInstructions
            )
        )
    }
    // Leftover bytes mean the header and metadata counts add up to fewer instructions than the
    // code section holds.
    if (codeReader.remaining() != 0) {
        error("Template render runtime callback payload code has trailing bytes.")
    }
    return TemplateRenderBinaryPayloadCode(
        constPool = constPool,
        renderInstructions = renderInstructions,
        callbacks = callbacks
    )
}

/**
 * Each record is parentId u16, kind u8, then paramStartReg, paramCount, instructionCount and
 * sharedDataParamIndex as u16, for 11 bytes. Render effects append a u16 guard count, then per
 * guard a u8 group count and per group a u16 and an i32, so one two-group guard makes 11 + 2 + 1 +
 * 12 = 26 bytes. The id is not stored: it is the record's position.
 */
private fun readTemplateRenderBinaryCallbackMeta(
    reader: TemplateRenderBinaryReader,
    expectedCount: Int
): List<TemplateRenderBinaryCallbackMeta> {
    val callbacks = ArrayList<TemplateRenderBinaryCallbackMeta>(expectedCount)
    repeat(expectedCount) { index ->
        val parentId = reader.readU16()
        val kind = decodeTemplateRenderCallbackKind(reader.readU8())
        val paramStartReg = reader.readU16()
        val paramCount = reader.readU16()
        val instructionCount = reader.readU16()
        val sharedDataParamIndex = reader.readU16()
        val effectGuards = if (kind == TemplateRenderCallbackKind.RENDER_EFFECT) {
            val guardCount = reader.readU16()
            val guards = ArrayList<TemplateRenderEffectGuard>(guardCount)
            repeat(guardCount) {
                val groupCount = reader.readU8()
                val groups = ArrayList<TemplateRenderEffectGuardGroup>(groupCount)
                repeat(groupCount) {
                    // Kotlin evaluates arguments left to right, so the u16 is read before the i32,
                    // matching the byte order.
                    groups.add(TemplateRenderEffectGuardGroup(reader.readU16(), reader.readI32()))
                }
                guards.add(TemplateRenderEffectGuard(groups))
            }
            guards
        } else {
            emptyList()
        }
        // 65535 marks an absent optional u16 value.
        callbacks.add(
            TemplateRenderBinaryCallbackMeta(
                index,
                if (parentId == 65535) null else parentId,
                kind,
                paramStartReg,
                paramCount,
                instructionCount,
                if (sharedDataParamIndex == 65535) null else sharedDataParamIndex,
                effectGuards
            )
        )
    }
    // Trailing bytes mean expectedCount is smaller than the number of records actually encoded.
    if (reader.remaining() != 0) {
        error("Template render runtime callback meta payload has trailing bytes.")
    }
    return callbacks
}

/**
 * Kind bytes 0 to 7 map to the enum; any other value aborts the whole payload decode.
 */
private fun decodeTemplateRenderCallbackKind(value: Int): TemplateRenderCallbackKind {
    return when (value) {
        0 -> TemplateRenderCallbackKind.RENDER_EFFECT
        1 -> TemplateRenderCallbackKind.IF
        2 -> TemplateRenderCallbackKind.FOR
        3 -> TemplateRenderCallbackKind.RECYCLE_FOR
        4 -> TemplateRenderCallbackKind.SLOT
        5 -> TemplateRenderCallbackKind.DYNAMIC_SLOT
        6 -> TemplateRenderCallbackKind.FOR_SLOTS
        7 -> TemplateRenderCallbackKind.KEYED_FRAGMENT
        else -> error("Unsupported template render KT callback kind: $value")
    }
}

private fun readTemplateRenderInstructions(
    reader: TemplateRenderBinaryReader,
    expectedCount: Int
): MutableList<TemplateRenderInstruction> {
    val instructions = ArrayList<TemplateRenderInstruction>(expectedCount)
    repeat(expectedCount) {
        val opcode = reader.readU8()
        val flags = reader.readU8()
        val a = reader.readI16()
        // Flag bit 0: b is an unsigned value, stored as -(b + 100000).
        val b = if ((flags and 1) != 0) {
            reader.readU16()
        } else {
            reader.readI16()
        }
        val c = reader.readI16()
        instructions.add(
            TemplateRenderInstruction(
                opcode = opcode,
                a = a,
                b = if ((flags and 1) != 0) {
                    -(b + 100000)
                } else {
                    b
                },
                c = c
            )
        )
    }
    return instructions
}
