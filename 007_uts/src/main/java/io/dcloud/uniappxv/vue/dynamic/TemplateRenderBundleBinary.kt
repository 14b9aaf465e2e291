/*
 * Parses the template render binary bundle in a fixed order: a header, then sectionCount tagged
 * sections, then programCount renderer payload blobs. Input with bytes left over is rejected. Each
 * blob is a small header followed by three length-prefixed byte regions: text chains, text layouts
 * and style chains. The view variant reads the same layout with readSlice instead of readBytes, so
 * both must change together.
 */
package io.dcloud.uniappxv.vue.dynamic

import java.util.ArrayList

/**
 * Reads U32 magic, then U16 version, program count and section count. Any other magic or any
 * version other than 6 throws before sections are read.
 */
internal fun parseTemplateRenderBundleHeader(reader: TemplateRenderBinaryReader): TemplateRenderBinaryBundleHeader {
    val header = TemplateRenderBinaryBundleHeader(
        magic = reader.readU32(),
        version = reader.readU16(),
        programCount = reader.readU16(),
        sectionCount = reader.readU16(),
    )
    if (header.magic != 861291090L) {
        throw IllegalStateException("Invalid template render KT binary magic: ${header.magic}")
    }
    if (header.version != 6) {
        throw IllegalStateException("Unsupported template render KT schema version: ${header.version}")
    }
    return header
}

internal fun parseTemplateRenderBinaryBundle(bytes: ByteArray): TemplateRenderBinaryBundle {
    // Each renderer program is stored as a callback payload blob.
    val parseProgram: (TemplateRenderBinaryReader) -> TemplateRenderBinaryPayloadBlob = { it.parseTemplateRenderCallbackPayloadBlob() }
    val reader = TemplateRenderBinaryReader(bytes)
    val header = parseTemplateRenderBundleHeader(reader)
    // Each section is a U16 tag, a U32 length and that many raw bytes. Example: tag 3 with length
    // 10 consumes 2 + 4 + 10 = 16 bytes.
    val sections = ArrayList<TemplateRenderBinarySection>(header.sectionCount)
    repeat(header.sectionCount) {
        val tag = reader.readU16()
        val byteLength = reader.readU32().toInt()
        sections.add(TemplateRenderBinarySection(tag, byteLength, reader.readBytes(byteLength)))
    }
    val programs = ArrayList<TemplateRenderBinaryPayloadBlob>(header.programCount)
    // Programs must follow the last section directly; the reader's position carries over.
    repeat(header.programCount) {
        programs.add(parseProgram(reader))
    }
    // After the last program the reader must be exactly at the end of the input.
    if (reader.remaining() != 0) {
        throw IllegalStateException("Template render bundle has trailing bytes after renderer payloads.")
    }
    return TemplateRenderBinaryBundle(header = header, sections = sections, programs = programs)
}

/**
 * Blob layout is a U8 version, three U16 fields, then three pairs of a U32 length and bytes.
 * Example: lengths 4, 0 and 2 take 7 + (4+4) + (4+0) + (4+2) = 25 bytes.
 */
private fun TemplateRenderBinaryReader.parseTemplateRenderCallbackPayloadBlob(): TemplateRenderBinaryPayloadBlob {
    val version = readU8()
    val schemaMajor = readU16()
    val schemaMinor = readU16()
    val hooks = readU16()
    val payloadLen = readU32().toInt()
    // payloadLen is the length of the text chain region only, not of the whole blob.
    val textChains = readBytes(payloadLen)
    val textLayoutLen = readU32().toInt()
    val textLayouts = readBytes(textLayoutLen)
    val styleChainLen = readU32().toInt()
    val styleChains = readBytes(styleChainLen)
    return TemplateRenderBinaryPayloadBlob(
        header = TemplateRenderBinaryPayloadHeader(
            version = version,
            schemaMajor = schemaMajor,
            schemaMinor = schemaMinor,
            hooks = hooks,
            payloadLen = payloadLen,
            textLayoutLen = textLayoutLen,
            styleChainLen = styleChainLen,
        ),
        textChains = textChains,
        textLayouts = textLayouts,
        styleChains = styleChains,
    )
}

/**
 * Same field order and widths as parseTemplateRenderCallbackPayloadBlob; a change to either layout
 * must be mirrored in the other.
 */
internal fun parseTemplateRenderCallbackPayloadBlobView(reader: TemplateRenderBinaryReader): TemplateRenderBinaryPayloadBlobView {
    val version = reader.readU8()
    val schemaMajor = reader.readU16()
    val schemaMinor = reader.readU16()
    val hooks = reader.readU16()
    val payloadLen = reader.readU32().toInt()
    val textChains = reader.readSlice(payloadLen)
    val textLayoutLen = reader.readU32().toInt()
    val textLayouts = reader.readSlice(textLayoutLen)
    val styleChainLen = reader.readU32().toInt()
    val styleChains = reader.readSlice(styleChainLen)
    return TemplateRenderBinaryPayloadBlobView(
        header = TemplateRenderBinaryPayloadHeader(
            version = version,
            schemaMajor = schemaMajor,
            schemaMinor = schemaMinor,
            hooks = hooks,
            payloadLen = payloadLen,
            textLayoutLen = textLayoutLen,
            styleChainLen = styleChainLen,
        ),
        textChains = textChains,
        textLayouts = textLayouts,
        styleChains = styleChains,
    )
}
