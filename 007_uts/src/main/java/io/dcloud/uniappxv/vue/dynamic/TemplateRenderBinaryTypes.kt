package io.dcloud.uniappxv.vue.dynamic

// The records of the template render bundle format, in wire order, and the indexes built over them.

class TemplateRenderBinaryBundleHeader(val magic: Long, val version: Int, val programCount: Int, val sectionCount: Int)

class TemplateRenderBinarySection(val tag: Int, val byteLength: Int, val bytes: ByteArray) {
    val kind: Int get() = tag
}

class TemplateRenderBinaryBundle(
    val header: TemplateRenderBinaryBundleHeader,
    val sections: List<TemplateRenderBinarySection>,
    val programs: List<TemplateRenderBinaryPayloadBlob>,
)

/** A program blob header: the decoders read its fields under the names of the payload they describe. */
class TemplateRenderBinaryPayloadHeader(
    val version: Int,
    val schemaMajor: Int,
    val schemaMinor: Int,
    val hooks: Int,
    val payloadLen: Int,
    val textLayoutLen: Int,
    val styleChainLen: Int,
) {
    val renderer: Int get() = version
    val regCount: Int get() = schemaMajor
    val renderInstructionCount: Int get() = schemaMinor
    val callbackCount: Int get() = hooks
}

/** The three runs of a program blob: const pool, callback meta, code. */
class TemplateRenderBinaryPayloadBlob(
    val header: TemplateRenderBinaryPayloadHeader,
    val textChains: ByteArray,
    val textLayouts: ByteArray,
    val styleChains: ByteArray,
) {
    val constPoolBytes: ByteArray get() = textChains
    val callbackMetaBytes: ByteArray get() = textLayouts
    val codeBytes: ByteArray get() = styleChains
}

class TemplateRenderBinaryPayloadBlobView(
    val header: TemplateRenderBinaryPayloadHeader,
    val textChains: TemplateRenderBinaryReader,
    val textLayouts: TemplateRenderBinaryReader,
    val styleChains: TemplateRenderBinaryReader,
) {
    val constPoolReader: TemplateRenderBinaryReader get() = textChains
    val callbackMetaReader: TemplateRenderBinaryReader get() = textLayouts
    val codeReader: TemplateRenderBinaryReader get() = styleChains
}

class TemplateRenderBinaryPayloadCode(
    val constPool: List<Any?>,
    val renderInstructions: List<TemplateRenderInstruction>,
    val callbacks: List<TemplateRenderCallback>,
) {
    val render: List<TemplateRenderInstruction> get() = renderInstructions
}

class TemplateRenderBinaryCallbackMeta(
    val id: Int,
    val parentId: Int?,
    val kind: TemplateRenderCallbackKind,
    val paramStartReg: Int,
    val paramCount: Int,
    val instructionCount: Int,
    val sharedDataParamIndex: Int?,
    val effectGuards: List<TemplateRenderEffectGuard>,
)

class TemplateRenderCallback(
    val id: Int,
    val parentId: Int?,
    val kind: TemplateRenderCallbackKind,
    val paramStartReg: Int,
    val paramCount: Int,
    val sharedDataParamIndex: Int?,
    val effectGuards: List<TemplateRenderEffectGuard>,
    val instructions: List<TemplateRenderInstruction>,
)

enum class TemplateRenderCallbackKind { RENDER_EFFECT, IF, FOR, RECYCLE_FOR, SLOT, DYNAMIC_SLOT, FOR_SLOTS, KEYED_FRAGMENT }

data class TemplateRenderEffectGuard(val groups: List<TemplateRenderEffectGuardGroup>)

data class TemplateRenderEffectGuardGroup(val group: Int, val mask: Int)

data class TemplateRenderInstruction(val opcode: Int, val a: Int, val b: Int, val c: Int)

class TemplateRenderBundleSections(
    val sharedSchemaBytes: ByteArray?,
    val templateFactoryBytes: ByteArray?,
    val textLayoutBytes: ByteArray?,
)

class TemplateRenderDecodedBundle(
    val sharedSchema: TemplateRenderSharedSchema,
    val templateFactories: List<TemplateRenderFactory>?,
    val textLayout: List<TemplateRenderTextLayoutEntry>?,
    val payloads: List<RendererPayload>,
) {
    val programs: List<RendererPayload> get() = payloads
    val textLayouts: List<TemplateRenderTextLayoutEntry>? get() = textLayout
}

class RendererPayload(
    val rendererKind: Int,
    val regCount: Int,
    val constPoolBytes: List<Any?>,
    val renderBytecode: List<TemplateRenderInstruction>,
    val inlineCallbackBytecodeList: List<TemplateRenderCallback>,
)

/** renderers in program order; slots indexed by renderer kind (the first payload of a kind wins). */
class RendererPayloadIndexes(val renderers: List<Int>, val slots: List<RendererPayload?>?)

fun buildRendererPayloadIndexes(payloads: List<RendererPayload>): RendererPayloadIndexes {
    if (payloads.isEmpty()) return RendererPayloadIndexes(emptyList(), null)
    val slots = arrayOfNulls<RendererPayload>(payloads.maxOf { it.rendererKind } + 1)
    val renderers = ArrayList<Int>()
    for (payload in payloads) {
        if (slots[payload.rendererKind] != null) continue
        slots[payload.rendererKind] = payload
        renderers.add(payload.rendererKind)
    }
    return RendererPayloadIndexes(renderers, slots.asList())
}

class TemplateRenderSharedSchema(
    val sharedDataClassCount: Int,
    val sharedDataFieldCount: Int,
    val sharedDataClasses: List<DynamicSharedDataClassDefinition>,
    val sharedDataFields: List<TemplateRenderSharedField>,
)

/** A class record: its flags byte is the number of flag groups its fields' change bits fall in. */
class DynamicSharedDataClassDefinition(val classId: Int, val kind: Int, val fieldCount: Long, val flags: Int) {
    val sharedDataClassId: Int get() = classId
    val flagGroupCount: Int get() = flags
}

/** A field record: its value kind byte is the field's flag group, its offset the field's bit mask in it. */
class TemplateRenderSharedField(val classId: Int, val nameId: Int, val valueKind: Int, val offset: Long) {
    val fieldId: Int get() = nameId
    val flagGroup: Int get() = valueKind
    val flagBit: Long get() = offset
}

/** Slots are indexed by classId (then fieldId); ids with no record read as null through getOrNull. */
class TemplateRenderSharedSchemaIndexes(
    val classes: List<DynamicSharedDataClassDefinition>,
    val classSlots: List<DynamicSharedDataClassDefinition>,
    val fields: List<TemplateRenderSharedField>,
    val classFields: List<List<TemplateRenderSharedField>>,
    val fieldSlots: List<List<TemplateRenderSharedField>>,
)

@Suppress("UNCHECKED_CAST")
fun buildTemplateRenderSharedSchemaIndexes(schema: TemplateRenderSharedSchema): TemplateRenderSharedSchemaIndexes {
    val slotCount = (schema.sharedDataClasses.maxOfOrNull { it.classId } ?: -1) + 1
    val classSlots = arrayOfNulls<DynamicSharedDataClassDefinition>(slotCount)
    schema.sharedDataClasses.forEach { classSlots[it.classId] = it }
    val classFields = List(slotCount) { classId -> schema.sharedDataFields.filter { it.classId == classId } }
    val fieldSlots = classFields.map { fields ->
        val slots = arrayOfNulls<TemplateRenderSharedField>((fields.maxOfOrNull { it.fieldId } ?: -1) + 1)
        fields.forEach { slots[it.fieldId] = it }
        slots.asList() as List<TemplateRenderSharedField>
    }
    return TemplateRenderSharedSchemaIndexes(
        schema.sharedDataClasses,
        classSlots.asList() as List<DynamicSharedDataClassDefinition>,
        schema.sharedDataFields,
        classFields,
        fieldSlots,
    )
}
