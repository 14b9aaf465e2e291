/*
 * Decodes the binary textLayout section into TemplateRenderTextLayoutEntry objects, each holding
 * fid, eid and an ordered op list. The section decoder reads the entry headers and hands each op
 * to decodeTemplateRenderTextLayoutOp. That function reads a one-byte kind, then either a setter
 * payload, whose encoding comes from the setter's metadata value kind, or a style payload read by
 * the shared style decoders. Everything consumes one TemplateRenderBinaryReader in sequence, so
 * the read order defines the format.
 */
package io.dcloud.uniappxv.vue.dynamic

private const val TEXTLAYOUT_VALUE_KIND_FLOAT = 3
private const val TEXTLAYOUT_VALUE_KIND_STRING = 1
private const val TEXTLAYOUT_VALUE_KIND_BOOLEAN = 2
private const val TEXTLAYOUT_VALUE_KIND_UINT16 = 4
private const val TEXTLAYOUT_VALUE_KIND_UINT32 = 5

/**
 * Looks up the value kind for setterId in the metadata table. An id beyond the table and an entry
 * of 0 both count as missing and throw, so every setter that appears in the stream needs metadata.
 */
private fun resolvePropertySetterValueKind(setterId: Int): Int {
    val valueKind = TemplateRenderKotlinElementPropertySetterValueKindIds.IDS.getOrNull(setterId)
    if (valueKind != null && valueKind != 0) {
        return valueKind
    }
    error("Template render runtime textLayout propertySetter setterId $setterId is missing value metadata.")
}

internal fun decodeTemplateRenderTextLayoutSection(
    reader: TemplateRenderBinaryReader,
): List<TemplateRenderTextLayoutEntry> {
    val entryCount = reader.readU16()
    val entries = buildList(entryCount) {
        repeat(entryCount) {
            val fid = reader.readU16()
            val eid = reader.readI16()
            val opCount = reader.readU16()
            add(TemplateRenderTextLayoutEntry(
                fid = fid,
                eid = eid,
                ops = buildList(opCount) {
                    repeat(opCount) { add(decodeTemplateRenderTextLayoutOp(reader)) }
                },
            ))
        }
    }
    // The reader must be fully consumed, so the bytes passed in must contain this section and
    // nothing after it.
    if (reader.remaining() != 0) {
        error("Template render runtime textLayout section has trailing bytes.")
    }
    return entries
}

/**
 * 解析 binary `textLayout` section。
 */
internal fun decodeTemplateRenderTextLayoutSectionBytes(
    bytes: ByteArray,
): List<TemplateRenderTextLayoutEntry> = decodeTemplateRenderTextLayoutSection(
    TemplateRenderBinaryReader(bytes),
)

private fun decodeTemplateRenderTextLayoutOp(
    reader: TemplateRenderBinaryReader,
): TemplateRenderTextLayoutOp {
    return when (val opKind = reader.readU8()) {
        // For kind 0, a u16 setter id is followed by a value with no type tag in the stream. Its
        // encoding comes from the metadata table, so the stream and the table must agree. A
        // boolean is true only for byte 1; any other byte is false.
        0 -> {
            val setterId = reader.readU16()
            val valueKind = resolvePropertySetterValueKind(setterId)
            TemplateRenderTextLayoutOp(
                kind = TemplateRenderTextLayoutOpKind.PROPERTY_SETTER,
                setterId = setterId,
                value = when (valueKind) {
                    TEXTLAYOUT_VALUE_KIND_FLOAT -> reader.readF32()
                    TEXTLAYOUT_VALUE_KIND_STRING -> reader.readString(reader.readU32().toInt())
                    TEXTLAYOUT_VALUE_KIND_BOOLEAN -> reader.readU8() == 1
                    TEXTLAYOUT_VALUE_KIND_UINT16 -> reader.readU16()
                    TEXTLAYOUT_VALUE_KIND_UINT32 -> reader.readU32().toInt()
                    else -> error("Unsupported template render runtime textLayout property setter value kind.")
                },
            )
        }
        // Kotlin evaluates named arguments in the order written, which here is the wire order:
        // property id, value type id, then value. Reordering these arguments would break decoding.
        1 -> TemplateRenderTextLayoutOp(
            kind = TemplateRenderTextLayoutOpKind.SET_STYLE_PROPERTY,
            propertyId = reader.readU16(),
            valueTypeId = readTemplateRenderStyleValueTypeId(reader, "textLayout"),
            value = decodeTemplateRenderStyleConstValue(reader),
        )
        else -> error("Unsupported template render runtime textLayout op kind '$opKind'.")
    }
}
