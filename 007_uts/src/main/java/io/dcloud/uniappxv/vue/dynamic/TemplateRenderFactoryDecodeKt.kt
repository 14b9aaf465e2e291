/*
 * Decodes a binary template section into a list of TemplateRenderFactory values. Each value holds
 * a template id, a renderer type, a list of node id indices and a list of ops. The reader is
 * strictly sequential, so every field is read in the exact order it was encoded. A
 * TemplateRenderFactoryReadContext carries the renderer and the node id count from the template
 * header into each op decode. Every op kind byte is mapped through opKinds, checked against the
 * renderer's supported set, and then its payload is read. Any value the decoder does not accept
 * stops decoding through error() rather than being skipped.
 */
package io.dcloud.uniappxv.vue.dynamic

// Op kinds indexed by their encoded id.
internal val opKinds: List<TemplateRenderFactoryOpKind> = listOf(
    TemplateRenderFactoryOpKind.CREATE_VIEW_ELEMENT,
    TemplateRenderFactoryOpKind.CREATE_TEXT_ELEMENT,
    TemplateRenderFactoryOpKind.CREATE_IMAGE_ELEMENT,
    TemplateRenderFactoryOpKind.CREATE_SCROLL_VIEW_ELEMENT,
    TemplateRenderFactoryOpKind.CREATE_NATIVE_VIEW_ELEMENT,
    TemplateRenderFactoryOpKind.CREATE_NESTED_SCROLL_HEADER_ELEMENT,
    TemplateRenderFactoryOpKind.CREATE_NESTED_SCROLL_BODY_ELEMENT,
    TemplateRenderFactoryOpKind.CREATE_RICH_TEXT_NATIVE_ELEMENT,
    TemplateRenderFactoryOpKind.CREATE_NATIVE_VIEW,
    TemplateRenderFactoryOpKind.CREATE_NATIVE_TEXT_VIEW,
    TemplateRenderFactoryOpKind.CREATE_NATIVE_IMAGE_VIEW,
    TemplateRenderFactoryOpKind.CREATE_NATIVE_SCROLL_VIEW,
    TemplateRenderFactoryOpKind.CREATE_NATIVE_CUSTOM_VIEW,
    TemplateRenderFactoryOpKind.CREATE_NATIVE_NESTED_SCROLL_HEADER_VIEW,
    TemplateRenderFactoryOpKind.CREATE_NATIVE_NESTED_SCROLL_BODY_VIEW,
    TemplateRenderFactoryOpKind.CREATE_NATIVE_RICH_TEXT_NATIVE_VIEW,
    TemplateRenderFactoryOpKind.CREATE_TEXT_NODE,
    TemplateRenderFactoryOpKind.CREATE_COMMENT,
    TemplateRenderFactoryOpKind.APPEND_CHILD,
    TemplateRenderFactoryOpKind.SET_ELEMENT_EXT_VUE_COMPONENT_ID,
    TemplateRenderFactoryOpKind.PROPERTY_SETTER,
    TemplateRenderFactoryOpKind.SET_STYLE_PROPERTY,
    TemplateRenderFactoryOpKind.SET_ELEMENT_EXT_STYLE,
    TemplateRenderFactoryOpKind.CREATE_TEXT_LAYOUT,
    TemplateRenderFactoryOpKind.INCREASE_NATIVE_VIEW_COUNTER,
    TemplateRenderFactoryOpKind.APPEND_NATIVE_VIEW_CHILD,
    TemplateRenderFactoryOpKind.CREATE_CUSTOM_NATIVE_ELEMENT,
    TemplateRenderFactoryOpKind.DEFINE_STYLE_VARIABLE,
    TemplateRenderFactoryOpKind.SET_STYLE_VARIABLE,
)

/**
 * The whole array must be exactly one section, because the section decoder rejects any bytes left
 * over after the last template.
 */
internal fun decodeTemplateRenderFactorySectionBytes(bytes: ByteArray): List<TemplateRenderFactory> {
    return decodeTemplateRenderFactorySection(TemplateRenderBinaryReader(bytes))
}

/**
 * Adds up the count of every INCREASE_NATIVE_VIEW_COUNTER op, treating a null count as 0. For
 * example, ops with counts 3 and 2 give 5, and a template with no such op gives 0. Each decoded
 * count is a u16, so every term is non-negative.
 */
internal fun TemplateRenderFactory.nativeViewCounterHint(): Int {
    return ops
        .asSequence()
        .filter { it.kind == TemplateRenderFactoryOpKind.INCREASE_NATIVE_VIEW_COUNTER }
        .sumOf { it.count ?: 0 }
}

internal fun decodeTemplateRenderFactorySection(reader: TemplateRenderBinaryReader): List<TemplateRenderFactory> {
    // The u16 count allows 0..65535 templates. A count of 0 returns an empty list, but the
    // trailing-byte check still runs.
    val templateCount = reader.readU16()
    val templates = ArrayList<TemplateRenderFactory>(templateCount)
    repeat(templateCount) {
        templates.add(reader.decodeTemplateRenderFactory())
    }
    // This check runs only after all templates are read. It catches a count or payload layout that
    // does not match the byte length.
    if (reader.remaining() != 0) {
        error("Template render runtime template section has trailing bytes.")
    }
    return templates
}

/**
 * Field order is template id (u16), renderer (u8), node id count (u16), index count (u16) followed
 * by that many u16 indices, then op count (u16) followed by the ops.
 */
private fun TemplateRenderBinaryReader.decodeTemplateRenderFactory(): TemplateRenderFactory {
    val templateId = readU16()
    val renderer = decodeRendererType()
    val nodeIdCount = readU16()
    // The context has to exist before ops are decoded. Op decoding needs the renderer for support
    // checks and setter value kinds, and the node id count for bounds checks.
    val readContext = TemplateRenderFactoryReadContext(renderer = renderer, nodeIdCount = nodeIdCount)
    val nodeIdIndexCount = readU16()
    val nodeIds = ArrayList<Int>(nodeIdIndexCount)
    repeat(nodeIdIndexCount) {
        // Each index must be below nodeIdCount. When nodeIdCount is 0, every index fails, so the
        // index count must also be 0.
        nodeIds.add(decodeNodeIdIndex(nodeIdCount))
    }
    val opCount = readU16()
    val ops = ArrayList<TemplateRenderFactoryOp>(opCount)
    repeat(opCount) {
        ops.add(decodeTemplateRenderFactoryOp(this, readContext))
    }
    return TemplateRenderFactory(templateId, renderer, nodeIds, ops, nodeIdCount)
}

/**
 * Accepts 0 until nodeIdCount minus 1. For example, with nodeIdCount 4 the values 0..3 pass and 4
 * fails. Every node, parent and child reference in an op goes through this bound.
 */
private fun TemplateRenderBinaryReader.decodeNodeIdIndex(nodeIdCount: Int): Int {
    val nodeIdIndex = readU16()
    if (nodeIdIndex >= nodeIdCount) {
        error("Unsupported template render runtime template node id index '$nodeIdIndex'.")
    }
    return nodeIdIndex
}

/**
 * A single byte is returned unchanged when it is 0..3; 4..255 fail.
 */
private fun TemplateRenderBinaryReader.decodeFlattenMode(): Int {
    return when (val flattenMode = readU8()) {
        0, 1, 2, 3 -> flattenMode
        else -> error("Unsupported template render runtime template flatten mode id '$flattenMode'.")
    }
}

/**
 * Reads one op: the kind byte first, then a kind-specific payload whose field order must match the
 * encoder.
 */
private fun decodeTemplateRenderFactoryOp(
    reader: TemplateRenderBinaryReader,
    context: TemplateRenderFactoryReadContext,
): TemplateRenderFactoryOp {
    val kind = reader.decodeOpKind()
    // Support is checked before any payload byte is read, so an op kind the renderer does not
    // allow fails immediately with a message naming the op.
    checkOpKindSupported(context, kind)
    return when (kind) {
        // All create ops start with a bounds-checked node index. Only some of them follow it with
        // a flatten mode byte.
        TemplateRenderFactoryOpKind.CREATE_VIEW_ELEMENT,
        TemplateRenderFactoryOpKind.CREATE_TEXT_ELEMENT,
        TemplateRenderFactoryOpKind.CREATE_IMAGE_ELEMENT,
        TemplateRenderFactoryOpKind.CREATE_SCROLL_VIEW_ELEMENT,
        TemplateRenderFactoryOpKind.CREATE_NATIVE_VIEW_ELEMENT,
        TemplateRenderFactoryOpKind.CREATE_NESTED_SCROLL_HEADER_ELEMENT,
        TemplateRenderFactoryOpKind.CREATE_NESTED_SCROLL_BODY_ELEMENT,
        TemplateRenderFactoryOpKind.CREATE_RICH_TEXT_NATIVE_ELEMENT,
        TemplateRenderFactoryOpKind.CREATE_NATIVE_VIEW,
        TemplateRenderFactoryOpKind.CREATE_NATIVE_TEXT_VIEW,
        TemplateRenderFactoryOpKind.CREATE_NATIVE_IMAGE_VIEW,
        TemplateRenderFactoryOpKind.CREATE_NATIVE_CUSTOM_VIEW,
        TemplateRenderFactoryOpKind.CREATE_NATIVE_NESTED_SCROLL_HEADER_VIEW,
        TemplateRenderFactoryOpKind.CREATE_NATIVE_NESTED_SCROLL_BODY_VIEW,
        TemplateRenderFactoryOpKind.CREATE_NATIVE_RICH_TEXT_NATIVE_VIEW,
        TemplateRenderFactoryOpKind.CREATE_TEXT_NODE,
        TemplateRenderFactoryOpKind.CREATE_COMMENT,
        -> TemplateRenderFactoryOp(
            kind = kind,
            nodeId = reader.decodeNodeIdIndex(context.nodeIdCount),
            flattenMode = when (kind) {
                // The flatten mode byte is present for view, text and image elements and for
                // native view, text and image views. The other create kinds in this branch, such
                // as text nodes, comments and scroll views, carry nothing after the node index and
                // get a null flatten mode.
                TemplateRenderFactoryOpKind.CREATE_VIEW_ELEMENT,
                TemplateRenderFactoryOpKind.CREATE_TEXT_ELEMENT,
                TemplateRenderFactoryOpKind.CREATE_IMAGE_ELEMENT,
                TemplateRenderFactoryOpKind.CREATE_CUSTOM_NATIVE_ELEMENT,
                TemplateRenderFactoryOpKind.CREATE_NATIVE_VIEW,
                TemplateRenderFactoryOpKind.CREATE_NATIVE_TEXT_VIEW,
                TemplateRenderFactoryOpKind.CREATE_NATIVE_IMAGE_VIEW,
                -> reader.decodeFlattenMode()
                else -> null
            },
        )
        // Layout is node index, then a direction byte (0..3), then a strict 0/1 byte for
        // refresherEnabled.
        TemplateRenderFactoryOpKind.CREATE_NATIVE_SCROLL_VIEW -> {
            TemplateRenderFactoryOp(
                kind = kind,
                nodeId = reader.decodeNodeIdIndex(context.nodeIdCount),
                direction = reader.decodeScrollDirectionTypeId(),
                refresherEnabled = reader.decodeBoolean(),
            )
        }
        // The parent index is read before the child index, and each is checked against the same
        // node id count.
        TemplateRenderFactoryOpKind.APPEND_CHILD -> TemplateRenderFactoryOp(
            kind = kind,
            parentId = reader.decodeNodeIdIndex(context.nodeIdCount),
            childId = reader.decodeNodeIdIndex(context.nodeIdCount),
        )
        // The payload is only a node index.
        TemplateRenderFactoryOpKind.SET_ELEMENT_EXT_VUE_COMPONENT_ID -> TemplateRenderFactoryOp(
            kind = kind,
            nodeId = reader.decodeNodeIdIndex(context.nodeIdCount),
        )
        // The stream holds no value type tag. The value's encoding comes from the renderer's table
        // entry for the setter id, so encoder and table must agree.
        TemplateRenderFactoryOpKind.PROPERTY_SETTER -> {
            val nodeId = reader.decodeNodeIdIndex(context.nodeIdCount)
            val setterId = reader.readU16()
            val valueKindId = resolvePropertySetterValueKindId(context.renderer, setterId)
            TemplateRenderFactoryOp(
                kind = kind,
                nodeId = nodeId,
                setterId = setterId,
                // Value kind ids: 1 string, 2 bool, 3 f32, 4 u16, 5 i32.
                value = when (valueKindId) {
                    // A string is a u32 length prefix followed by a read of that length.
                    1 -> reader.readString(reader.readU32().toInt())
                    // Any byte other than 1 decodes as false here, unlike the strict decodeBoolean
                    // used for refresherEnabled.
                    2 -> reader.readU8() == 1
                    3 -> reader.readF32()
                    4 -> reader.readU16()
                    // The 32-bit value is read through readU32 and converted with toInt to produce
                    // the i32 kind.
                    5 -> reader.readU32().toInt()
                    else -> error("Unsupported template render runtime template property setter value kind.")
                },
            )
        }
        // Layout is node index, u16 property id, a style value type id read by the shared helper
        // with the "template" label, then a constant style value.
        TemplateRenderFactoryOpKind.SET_STYLE_PROPERTY -> TemplateRenderFactoryOp(
            kind = kind,
            nodeId = reader.decodeNodeIdIndex(context.nodeIdCount),
            propertyId = reader.readU16(),
            styleValueTypeId = readTemplateRenderStyleValueTypeId(reader, "template"),
            value = decodeTemplateRenderStyleConstValue(reader),
        )
        // A node index is followed by a block of dynamic style declarations.
        TemplateRenderFactoryOpKind.SET_ELEMENT_EXT_STYLE -> TemplateRenderFactoryOp(
            kind = kind,
            nodeId = reader.decodeNodeIdIndex(context.nodeIdCount),
            value = decodeDynamicStyleDeclarations(reader),
        )
        // The node index comes last here, after the u16 style reference id and a signed i16 index.
        TemplateRenderFactoryOpKind.CREATE_TEXT_LAYOUT -> TemplateRenderFactoryOp(
            kind = kind,
            styleRefId = reader.readU16(),
            index = reader.readI16(),
            nodeId = reader.decodeNodeIdIndex(context.nodeIdCount),
        )
        // The u16 count is the term that nativeViewCounterHint adds up.
        TemplateRenderFactoryOpKind.INCREASE_NATIVE_VIEW_COUNTER -> TemplateRenderFactoryOp(
            kind = kind,
            count = reader.readU16(),
        )
        // checkOpKindSupported already rejects this kind for every renderer. This branch only
        // keeps the when exhaustive over all kinds.
        TemplateRenderFactoryOpKind.APPEND_NATIVE_VIEW_CHILD -> {
            error("Template render runtime Android native-view template does not support appendNativeViewChild.")
        }
        // Layout is node index, flatten mode byte, then a string whose length is given by a u16
        // prefix.
        TemplateRenderFactoryOpKind.CREATE_CUSTOM_NATIVE_ELEMENT -> TemplateRenderFactoryOp(
            kind = kind,
            nodeId = reader.decodeNodeIdIndex(context.nodeIdCount),
            flattenMode = reader.decodeFlattenMode(),
            value = reader.readString(reader.readU16()),
        )
        // Always fails; the message includes the renderer name. The same holds for
        // setStyleVariable below.
        TemplateRenderFactoryOpKind.DEFINE_STYLE_VARIABLE -> {
            error(
                "Template render runtime ${resolveTemplateRendererName(context.renderer)} template does not support defineStyleVariable.",
            )
        }
        TemplateRenderFactoryOpKind.SET_STYLE_VARIABLE -> {
            error(
                "Template render runtime ${resolveTemplateRendererName(context.renderer)} template does not support setStyleVariable.",
            )
        }
    }
}

/**
 * The byte is an index into opKinds, so ids 0..28 map to a kind and 29..255 fail.
 */
private fun TemplateRenderBinaryReader.decodeOpKind(): TemplateRenderFactoryOpKind {
    val kindId = readU8()
    return opKinds.getOrNull(kindId)
        ?: error("Unsupported template render runtime template op kind id '$kindId'.")
}

/**
 * Renderer 1 uses the Kotlin element table and renderer 2 the native-view table. A setter id past
 * the end of the table, or an entry of 0, both produce the unsupported-setter error. For example,
 * a table entry of 0 becomes null through takeIf and fails.
 */
private fun resolvePropertySetterValueKindId(renderer: Int, setterId: Int): Int {
    val valueKindId = when (renderer) {
        1 -> TemplateRenderKotlinElementPropertySetterValueKindIds.IDS
            .getOrNull(setterId)
        2 -> TemplateRenderNativeViewPropertySetterValueKindIds.IDS
            .getOrNull(setterId)
        0 -> {
            error(
                "Template render runtime Kotlin template decoder does not support element templates.",
            )
        }
        else -> {
            error("Unsupported template render runtime template renderer '$renderer'.")
        }
    }?.takeIf { it != 0 }
    return valueKindId ?: error(
        "Template render runtime ${resolveTemplateRendererName(renderer)} template does not support propertySetter " +
            "setterId $setterId.",
    )
}

/**
 * Only 0 is rejected here; any non-zero byte is returned. A renderer other than 1 or 2 supports no
 * op kind, so it fails at its first op. A template with zero ops under such a renderer still
 * decodes.
 */
private fun TemplateRenderBinaryReader.decodeRendererType(): Int {
    val rendererType = readU8()
    // The name is resolved before the check so the error message can include it.
    val rendererName = resolveTemplateRendererName(rendererType)
    if (rendererType != 0) {
        return rendererType
    }
    error(
        "Template render runtime Kotlin template decoder does not support $rendererName templates.",
    )
}

/**
 * Renderer 1 allows element-style creates, appendChild, property setters, style properties and
 * custom native elements. Renderer 2 allows native view creates, property setters, style
 * properties and the native view counter. Every other combination fails with a message built from
 * the op's camelCase name.
 */
private fun checkOpKindSupported(context: TemplateRenderFactoryReadContext, kind: TemplateRenderFactoryOpKind) {
    val supported = when (context.renderer) {
        1 -> when (kind) {
            TemplateRenderFactoryOpKind.CREATE_VIEW_ELEMENT,
            TemplateRenderFactoryOpKind.CREATE_TEXT_ELEMENT,
            TemplateRenderFactoryOpKind.CREATE_IMAGE_ELEMENT,
            TemplateRenderFactoryOpKind.CREATE_SCROLL_VIEW_ELEMENT,
            TemplateRenderFactoryOpKind.CREATE_NATIVE_VIEW_ELEMENT,
            TemplateRenderFactoryOpKind.CREATE_NESTED_SCROLL_HEADER_ELEMENT,
            TemplateRenderFactoryOpKind.CREATE_NESTED_SCROLL_BODY_ELEMENT,
            TemplateRenderFactoryOpKind.CREATE_RICH_TEXT_NATIVE_ELEMENT,
            TemplateRenderFactoryOpKind.CREATE_TEXT_NODE,
            TemplateRenderFactoryOpKind.CREATE_COMMENT,
            TemplateRenderFactoryOpKind.APPEND_CHILD,
            TemplateRenderFactoryOpKind.PROPERTY_SETTER,
            TemplateRenderFactoryOpKind.SET_STYLE_PROPERTY,
            TemplateRenderFactoryOpKind.CREATE_CUSTOM_NATIVE_ELEMENT,
            -> true
            else -> false
        }
        2 -> when (kind) {
            TemplateRenderFactoryOpKind.CREATE_NATIVE_VIEW,
            TemplateRenderFactoryOpKind.CREATE_NATIVE_TEXT_VIEW,
            TemplateRenderFactoryOpKind.CREATE_NATIVE_IMAGE_VIEW,
            TemplateRenderFactoryOpKind.CREATE_NATIVE_SCROLL_VIEW,
            TemplateRenderFactoryOpKind.CREATE_NATIVE_CUSTOM_VIEW,
            TemplateRenderFactoryOpKind.CREATE_NATIVE_NESTED_SCROLL_HEADER_VIEW,
            TemplateRenderFactoryOpKind.CREATE_NATIVE_NESTED_SCROLL_BODY_VIEW,
            TemplateRenderFactoryOpKind.CREATE_NATIVE_RICH_TEXT_NATIVE_VIEW,
            TemplateRenderFactoryOpKind.PROPERTY_SETTER,
            TemplateRenderFactoryOpKind.SET_STYLE_PROPERTY,
            TemplateRenderFactoryOpKind.INCREASE_NATIVE_VIEW_COUNTER,
            -> true
            else -> false
        }
        else -> false
    }
    if (supported) return

    // Renderer 2 with appendNativeViewChild gets its own Android native-view message instead of
    // the generic one.
    if (context.renderer == 2 &&
        kind == TemplateRenderFactoryOpKind.APPEND_NATIVE_VIEW_CHILD
    ) {
        error(
            "Template render runtime Android native-view template does not support appendNativeViewChild.",
        )
    }
    // The inner when covers every kind, so the generic message always names the rejected op.
    error(
        "Template render runtime ${resolveTemplateRendererName(context.renderer)} template does not support " +
            "${
                when (kind) {
                    TemplateRenderFactoryOpKind.CREATE_VIEW_ELEMENT -> "createViewElement"
                    TemplateRenderFactoryOpKind.CREATE_TEXT_ELEMENT -> "createTextElement"
                    TemplateRenderFactoryOpKind.CREATE_IMAGE_ELEMENT -> "createImageElement"
                    TemplateRenderFactoryOpKind.CREATE_SCROLL_VIEW_ELEMENT -> "createScrollViewElement"
                    TemplateRenderFactoryOpKind.CREATE_NATIVE_VIEW_ELEMENT -> "createNativeViewElement"
                    TemplateRenderFactoryOpKind.CREATE_NESTED_SCROLL_HEADER_ELEMENT -> "createNestedScrollHeaderElement"
                    TemplateRenderFactoryOpKind.CREATE_NESTED_SCROLL_BODY_ELEMENT -> "createNestedScrollBodyElement"
                    TemplateRenderFactoryOpKind.CREATE_RICH_TEXT_NATIVE_ELEMENT -> "createRichTextNativeElement"
                    TemplateRenderFactoryOpKind.CREATE_NATIVE_VIEW -> "createNativeView"
                    TemplateRenderFactoryOpKind.CREATE_NATIVE_TEXT_VIEW -> "createNativeTextView"
                    TemplateRenderFactoryOpKind.CREATE_NATIVE_IMAGE_VIEW -> "createNativeImageView"
                    TemplateRenderFactoryOpKind.CREATE_NATIVE_SCROLL_VIEW -> "createNativeScrollView"
                    TemplateRenderFactoryOpKind.CREATE_NATIVE_CUSTOM_VIEW -> "createNativeCustomView"
                    TemplateRenderFactoryOpKind.CREATE_NATIVE_NESTED_SCROLL_HEADER_VIEW ->
                        "createNativeNestedScrollHeaderView"
                    TemplateRenderFactoryOpKind.CREATE_NATIVE_NESTED_SCROLL_BODY_VIEW ->
                        "createNativeNestedScrollBodyView"
                    TemplateRenderFactoryOpKind.CREATE_NATIVE_RICH_TEXT_NATIVE_VIEW ->
                        "createNativeRichTextNativeView"
                    TemplateRenderFactoryOpKind.CREATE_TEXT_NODE -> "createTextNode"
                    TemplateRenderFactoryOpKind.CREATE_COMMENT -> "createComment"
                    TemplateRenderFactoryOpKind.APPEND_CHILD -> "appendChild"
                    TemplateRenderFactoryOpKind.SET_ELEMENT_EXT_VUE_COMPONENT_ID -> "setElementExtVueComponentId"
                    TemplateRenderFactoryOpKind.PROPERTY_SETTER -> "propertySetter"
                    TemplateRenderFactoryOpKind.SET_STYLE_PROPERTY -> "setStyleProperty"
                    TemplateRenderFactoryOpKind.SET_ELEMENT_EXT_STYLE -> "setElementExtStyle"
                    TemplateRenderFactoryOpKind.CREATE_TEXT_LAYOUT -> "createTextLayout"
                    TemplateRenderFactoryOpKind.INCREASE_NATIVE_VIEW_COUNTER -> "increaseNativeViewCounter"
                    TemplateRenderFactoryOpKind.APPEND_NATIVE_VIEW_CHILD -> "appendNativeViewChild"
                    TemplateRenderFactoryOpKind.CREATE_CUSTOM_NATIVE_ELEMENT -> "createCustomNativeElement"
                    TemplateRenderFactoryOpKind.DEFINE_STYLE_VARIABLE -> "defineStyleVariable"
                    TemplateRenderFactoryOpKind.SET_STYLE_VARIABLE -> "setStyleVariable"
                }
            }.",
    )
}

/**
 * Only ids 0..3 pass. The byte is returned as an Int without mapping it to a named direction.
 */
private fun TemplateRenderBinaryReader.decodeScrollDirectionTypeId(): Int {
    val direction = readU8()
    if (direction !in 0..3) {
        error(
            "Template render runtime template createNativeScrollView direction must be a UniNativeScrollViewDirectionType id in range 0..3.",
        )
    }
    return direction
}

/**
 * Strict: 0 gives false, 1 gives true, and any other byte fails. The message names
 * refresherEnabled, the only field in this file decoded this way.
 */
private fun TemplateRenderBinaryReader.decodeBoolean(): Boolean {
    return when (readU8()) {
        0 -> false
        1 -> true
        else -> {
            error(
                "Template render runtime template createNativeScrollView.refresherEnabled must be boolean encoded as 0 or 1.",
            )
        }
    }
}
