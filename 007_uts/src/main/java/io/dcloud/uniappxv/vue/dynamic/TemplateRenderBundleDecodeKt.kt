/*
 * Turns a template render bundle into a TemplateRenderDecodedBundle, either from sections and
 * program blobs that are already split out or from one raw byte array. Both paths keep only the
 * first section of kind 1 (shared schema), kind 2 (template factories) and kind 3 (text layout),
 * and they fail when the schema is absent. They then decode each program blob into a
 * RendererPayload, in blob order, whose renderer kind is checked by resolveRendererKind. The
 * byte-array path reads the header, then the sections, then the program blobs from a single
 * reader, and it rejects leftover bytes.
 */
@file:JvmName("TemplateRenderBundleDecodeKt")

package io.dcloud.uniappxv.vue.dynamic

import java.nio.charset.CharacterCodingException

/**
 * Raw bytes are collected per kind during the scan and decoded only afterwards. A repeated kind is
 * ignored, and an unknown kind matches no branch, so it has no effect.
 */
@Throws(CharacterCodingException::class)
fun decodeTemplateRenderBinaryBundle(bundle: TemplateRenderBinaryBundle): TemplateRenderDecodedBundle {
    var sharedSchemaBytes: ByteArray? = null
    var templateFactoryBytes: ByteArray? = null
    var textLayoutBytes: ByteArray? = null

    for (section in bundle.sections) {
        // The scan stops early once all three kinds are held, because the first occurrence of each
        // kind wins and later sections could change nothing.
        if (sharedSchemaBytes != null && templateFactoryBytes != null && textLayoutBytes != null) {
            break
        }
        when (section.kind) {
            1 -> {
                if (sharedSchemaBytes == null) {
                    sharedSchemaBytes = section.bytes
                }
            }
            2 -> {
                if (templateFactoryBytes == null) {
                    templateFactoryBytes = section.bytes
                }
            }
            3 -> {
                if (textLayoutBytes == null) {
                    textLayoutBytes = section.bytes
                }
            }
        }
    }

    val sections = TemplateRenderBundleSections(sharedSchemaBytes, templateFactoryBytes, textLayoutBytes)
    val schemaBytes = sections.sharedSchemaBytes
    // Only the schema is required; factories and text layout stay null when their section never
    // appeared.
    if (schemaBytes == null) {
        error("Template render bundle is missing shared schema section.")
    }

    // decodeSharedSchema throws if the section holds more bytes than its tables use.
    val sharedSchema = decodeSharedSchema(TemplateRenderBinaryReader(schemaBytes))

    // Optional sections are decoded only when present, and null passes through as null.
    val decodedTemplateFactories = sections.templateFactoryBytes?.let(::decodeTemplateRenderFactorySectionBytes)
    val decodedTextLayout = sections.textLayoutBytes?.let(::decodeTemplateRenderTextLayoutSectionBytes)
    val payloads = ArrayList<RendererPayload>(bundle.programs.size)

    // A single blob whose renderer is 0 or unknown makes resolveRendererKind throw, which aborts
    // the whole decode.
    for (blob in bundle.programs) {
        val decodedPayloadCode = decodeTemplateRenderBinaryPayloadCode(blob)
        payloads.add(
            RendererPayload(
                rendererKind = resolveRendererKind(blob.header.renderer),
                regCount = blob.header.regCount,
                constPoolBytes = decodedPayloadCode.constPool,
                renderBytecode = decodedPayloadCode.render,
                inlineCallbackBytecodeList = decodedPayloadCode.callbacks,
            )
        )
    }

    return TemplateRenderDecodedBundle(
        sharedSchema = sharedSchema,
        templateFactories = decodedTemplateFactories,
        textLayout = decodedTextLayout,
        payloads = payloads,
    )
}

/**
 * Layout: the header, then header.sectionCount sections each prefixed by a u16 kind and a u32 byte
 * length, then header.programCount program blobs. Unlike the other overload, here each section is
 * decoded as soon as it is read.
 */
@Throws(CharacterCodingException::class)
fun decodeTemplateRenderBinaryBundle(bytes: ByteArray): TemplateRenderDecodedBundle {
    val reader = TemplateRenderBinaryReader(bytes)
    val header = parseTemplateRenderBundleHeader(reader)

    var sharedSchema: TemplateRenderSharedSchema? = null
    var templateFactories: List<TemplateRenderFactory>? = null
    var textLayout: List<TemplateRenderTextLayoutEntry>? = null

    repeat(header.sectionCount) {
        val sectionKind = reader.readU16()
        val sectionLength = reader.readU32().toInt()
        // Each section is decoded from its own slice of sectionLength bytes. A duplicate or
        // unknown kind is sliced too, but it is not decoded.
        val sectionReader = reader.readSlice(sectionLength)
        when (sectionKind) {
            1 -> {
                if (sharedSchema == null) {
                    sharedSchema = decodeSharedSchema(sectionReader)
                }
            }
            2 -> {
                if (templateFactories == null) {
                    templateFactories = decodeTemplateRenderFactorySection(sectionReader)
                }
            }
            3 -> {
                if (textLayout == null) {
                    textLayout = decodeTemplateRenderTextLayoutSection(sectionReader)
                }
            }
            else -> Unit
        }
    }

    val schema = sharedSchema
    if (schema == null) {
        error("Template render bundle is missing shared schema section.")
    }

    val payloads = ArrayList<RendererPayload>(header.programCount)
    repeat(header.programCount) {
        // Program blobs are parsed from the same reader, directly after the last section.
        val programBlob = parseTemplateRenderCallbackPayloadBlobView(reader)
        val decodedPayloadCode = decodeTemplateRenderBinaryPayloadCode(programBlob)
        payloads.add(
            RendererPayload(
                rendererKind = resolveRendererKind(programBlob.header.renderer),
                regCount = programBlob.header.regCount,
                constPoolBytes = decodedPayloadCode.constPool,
                renderBytecode = decodedPayloadCode.render,
                inlineCallbackBytecodeList = decodedPayloadCode.callbacks,
            ),
        )
    }

    // Any byte after the last program blob makes the bundle invalid.
    if (reader.remaining() != 0) {
        error("Template render bundle has trailing bytes after renderer payloads.")
    }

    return TemplateRenderDecodedBundle(
        sharedSchema = schema,
        templateFactories = templateFactories,
        textLayout = textLayout,
        payloads = payloads,
    )
}

/**
 * Codes 1 and 2 are returned unchanged. Code 0 (named element in resolveTemplateRendererName)
 * throws its own message, and any other code throws with the code in the text, e.g. 5 yields
 * "renderer 5".
 */
fun resolveRendererKind(renderer: Int): Int {
    return when (renderer) {
        // kotlin-element and native-view payloads are decoded as they are
        1,
        2,
        -> renderer
        0 -> error(
            "Template render runtime Kotlin bundle decoder does not support element renderer payloads.",
        )
        else -> error(
            "Template render runtime Kotlin bundle decoder does not support renderer $renderer payloads.",
        )
    }
}

/**
 * Layout: a u16 class count and a u16 field count, then per class a u16 id, u8 kind, u8 flags and
 * u32 field count, then per field a u16 class id, u16 name id, u8 value kind and u32 offset. Named
 * arguments are evaluated in written order, so the reads follow this layout.
 */
fun decodeSharedSchema(reader: TemplateRenderBinaryReader): TemplateRenderSharedSchema {
    val classCount = reader.readU16()
    val fieldCount = reader.readU16()
    val classes = ArrayList<DynamicSharedDataClassDefinition>(classCount)
    val fields = ArrayList<TemplateRenderSharedField>(fieldCount)

    repeat(classCount) {
        val classId = reader.readU16()
        val kind = reader.readU8()
        val flags = reader.readU8()
        classes.add(
            DynamicSharedDataClassDefinition(
                classId = classId,
                kind = kind,
                fieldCount = reader.readU32(),
                flags = flags,
            ),
        )
    }
    repeat(fieldCount) {
        fields.add(
            TemplateRenderSharedField(
                classId = reader.readU16(),
                nameId = reader.readU16(),
                valueKind = reader.readU8(),
                offset = reader.readU32(),
            ),
        )
    }
    // The reader must be consumed exactly, which is why the byte-array path passes a slice sized
    // to the section.
    if (reader.remaining() != 0) {
        error("Template render runtime shared schema section has trailing bytes.")
    }

    return TemplateRenderSharedSchema(
        sharedDataClassCount = classCount,
        sharedDataFieldCount = fieldCount,
        sharedDataClasses = classes,
        sharedDataFields = fields,
    )
}
