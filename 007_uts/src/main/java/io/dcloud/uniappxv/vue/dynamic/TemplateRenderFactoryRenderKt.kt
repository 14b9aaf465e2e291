/*
 * Turns a TemplateRenderFactory's op list into an array of TemplateRenderFactoryCompiledOp records
 * and wraps it in an executor picked by the factory's renderer value, then forwards render calls
 * to that executor with either a kotlin-element or a native-view context. Renderer 1 goes through
 * compileKotlinElementOps into TemplateRenderKotlinElementFactoryExecutor, renderer 2 through
 * compileNativeViewOps into TemplateRenderNativeViewFactoryExecutor, and any other value fails.
 * Ops are compiled while createTemplateRenderFactoryExecutor runs, so missing required fields or
 * unsupported op kinds raise errors then rather than during render. The remaining helpers collect
 * root nodes from a node array or from three separate slots, check flatten ids against create
 * kinds, and resolve style values, preferring a runtime-bound payload over the op's constant.
 */
package io.dcloud.uniappxv.vue.dynamic

import io.dcloud.uniappxv.TemplateRenderOpNodes

/**
 * Returns one of three shapes: null when there are no roots, the bare node when there is exactly
 * one, and otherwise an ArrayList in rootNodeIds order, so callers must handle all three. For
 * example, ids [2, 0] give the list [nodes[2], nodes[0]]. An id outside the nodes array throws
 * ArrayIndexOutOfBoundsException.
 */
internal fun collectTemplateRenderFactoryRoots(rootNodeIds: IntArray, nodes: Array<Any?>): Any? {
    if (rootNodeIds.isEmpty()) {
        return null
    }
    if (rootNodeIds.size == 1) {
        return nodes[rootNodeIds[0]]
    }
    // Sized up front to the root count because exactly one entry is added per id.
    val roots = ArrayList<Any?>(rootNodeIds.size)
    for (index in rootNodeIds.indices) {
        roots.add(nodes[rootNodeIds[index]])
    }
    return roots
}

/**
 * Follows the same null, single-node and list rules as collectTemplateRenderFactoryRoots, but
 * reads each root through readTemplateRenderFactorySmallNode instead of indexing an array.
 */
internal fun collectTemplateRenderFactorySmallRoots(rootNodeIds: IntArray, node0: Any?, node1: Any?, node2: Any?): Any? {
    if (rootNodeIds.isEmpty()) {
        return null
    }
    if (rootNodeIds.size == 1) {
        return readTemplateRenderFactorySmallNode(rootNodeIds[0], node0, node1, node2)
    }
    val roots = ArrayList<Any?>(rootNodeIds.size)
    for (index in rootNodeIds.indices) {
        roots.add(readTemplateRenderFactorySmallNode(rootNodeIds[index], node0, node1, node2))
    }
    return roots
}

/**
 * Plain indexed read, so an id outside the array throws rather than returning null.
 */
internal fun readTemplateRenderFactoryNode(nodeId: Int, nodes: Array<Any?>): Any? {
    return nodes[nodeId]
}

// Templates with at most three nodes keep them in separate slots instead of an array.
internal fun readTemplateRenderFactorySmallNode(nodeId: Int, node0: Any?, node1: Any?, node2: Any?): Any? {
    // Every id other than 0 or 1 falls to node2, including negative or larger ids, so callers must
    // keep ids within 0..2 to get the intended slot.
    return when (nodeId) {
        0 -> node0
        1 -> node1
        else -> node2
    }
}

    /**
     * Builds exactly one compiled op per source op, at the same index, so positions in factory.ops
     * and in the result stay aligned. Only the view, text, image and custom-native create ops
     * carry flattenId, and a missing one becomes -1, which isFlattenIdValid treats as not
     * flattened.
     */
    private fun compileKotlinElementOps(factory: TemplateRenderFactory): Array<TemplateRenderFactoryCompiledOp> {
        return Array(factory.ops.size) { index ->
            val op = factory.ops[index]
            when (op.kind) {
                TemplateRenderFactoryOpKind.CREATE_VIEW_ELEMENT ->
                    TemplateRenderFactoryCompiledOp(kind = 1, element = TemplateRenderOpNodes.element(op), flattenId = op.flattenId ?: -1)
                TemplateRenderFactoryOpKind.CREATE_TEXT_ELEMENT ->
                    TemplateRenderFactoryCompiledOp(kind = 2, element = TemplateRenderOpNodes.element(op), flattenId = op.flattenId ?: -1)
                TemplateRenderFactoryOpKind.CREATE_IMAGE_ELEMENT ->
                    TemplateRenderFactoryCompiledOp(kind = 3, element = TemplateRenderOpNodes.element(op), flattenId = op.flattenId ?: -1)
                TemplateRenderFactoryOpKind.CREATE_NESTED_SCROLL_BODY_ELEMENT ->
                    TemplateRenderFactoryCompiledOp(kind = 7, element = TemplateRenderOpNodes.element(op))
                TemplateRenderFactoryOpKind.CREATE_COMMENT ->
                    TemplateRenderFactoryCompiledOp(kind = 10, element = TemplateRenderOpNodes.element(op))
                TemplateRenderFactoryOpKind.CREATE_SCROLL_VIEW_ELEMENT ->
                    TemplateRenderFactoryCompiledOp(kind = 4, element = TemplateRenderOpNodes.element(op))
                TemplateRenderFactoryOpKind.CREATE_NESTED_SCROLL_HEADER_ELEMENT ->
                    TemplateRenderFactoryCompiledOp(kind = 6, element = TemplateRenderOpNodes.element(op))
                // Carries only the parent and child node ids; the !! throws NullPointerException
                // when either id is absent from the source op.
                TemplateRenderFactoryOpKind.APPEND_CHILD ->
                    TemplateRenderFactoryCompiledOp(
                        kind = 11,
                        parentNodeId = op.parentNodeId!!,
                        childNodeId = op.childNodeId!!
                    )
                TemplateRenderFactoryOpKind.CREATE_TEXT_NODE ->
                    TemplateRenderFactoryCompiledOp(kind = 9, element = TemplateRenderOpNodes.element(op))
                TemplateRenderFactoryOpKind.CREATE_NATIVE_VIEW_ELEMENT ->
                    TemplateRenderFactoryCompiledOp(kind = 5, element = TemplateRenderOpNodes.element(op))
                TemplateRenderFactoryOpKind.CREATE_RICH_TEXT_NATIVE_ELEMENT ->
                    TemplateRenderFactoryCompiledOp(kind = 8, element = TemplateRenderOpNodes.element(op))
                // Requires op.value to be a non-empty String. A null or non-String value fails
                // through error, and an empty string fails the check; both throw
                // IllegalStateException with the same message.
                TemplateRenderFactoryOpKind.CREATE_CUSTOM_NATIVE_ELEMENT -> {
                    val tagName = op.value as? String
                        ?: error("Template render runtime kotlin-element template ${factory.templateId} createCustomNativeElement requires tagName.")
                    check(tagName.length > 0) {
                        "Template render runtime kotlin-element template ${factory.templateId} createCustomNativeElement requires tagName."
                    }
                    TemplateRenderFactoryCompiledOp(
                        kind = 0,
                        element = TemplateRenderOpNodes.element(op),
                        flattenId = op.flattenId ?: -1,
                        value = tagName,
                    )
                }
                // setterId is mandatory and value is passed on unchanged; a missing setterId
                // throws NullPointerException here.
                TemplateRenderFactoryOpKind.PROPERTY_SETTER ->
                    TemplateRenderFactoryCompiledOp(
                        kind = 12,
                        element = TemplateRenderOpNodes.element(op),
                        setterId = op.setterId!!,
                        value = op.value,
                    )
                // opIndex records this op's position in factory.ops, which resolveStyleValue later
                // uses with templateId to look up a runtime-bound payload for exactly this op.
                TemplateRenderFactoryOpKind.SET_STYLE_PROPERTY ->
                    TemplateRenderFactoryCompiledOp(
                        kind = 13,
                        element = TemplateRenderOpNodes.element(op),
                        propertyId = op.propertyId!!,
                        valueTypeId = op.valueTypeId!!,
                        opIndex = index,
                        value = op.value,
                    )
                else ->
                    error("Template render runtime kotlin-element template ${factory.templateId} uses unsupported op ${op.kind}")
            }
        }
    }

/**
 * The renderer value alone decides which compiler and executor are used. Root ids are converted to
 * an IntArray, and the ops are compiled eagerly here, so compile errors surface when the executor
 * is built.
 */
internal fun TemplateRenderFactory.createTemplateRenderFactoryExecutor(): TemplateRenderFactoryExecutor {
    return when (renderer) {
        1 ->
            TemplateRenderKotlinElementFactoryExecutor(
                templateId,
                rootNodeIds.toIntArray(),
                nodeSlotCount,
                compileKotlinElementOps(this),
            )
        2 ->
            TemplateRenderNativeViewFactoryExecutor(
                templateId,
                rootNodeIds.toIntArray(),
                nodeSlotCount,
                compileNativeViewOps(this),
            )
        else ->
            error("Template render runtime Kotlin template decoder does not support ${resolveTemplateRendererName(renderer)} templates.")
    }
}

/**
 * Delegates to the factory's executor property without any extra handling of the context.
 */
internal fun TemplateRenderFactory.renderTemplateFactory(context: TemplateRenderKotlinElementTemplateRenderContext): Any? {
    return executor.render(context)
}

/**
 * Native-view counterpart of compileKotlinElementOps with its own kind numbering: PROPERTY_SETTER
 * becomes 8 here but 12 there. Compiled ops are therefore only meaningful to the matching
 * executor. Both append op kinds are rejected.
 */
private fun compileNativeViewOps(factory: TemplateRenderFactory): Array<TemplateRenderFactoryCompiledOp> {
        return Array(factory.ops.size) { index ->
            val op = factory.ops[index]
            when (op.kind) {
                TemplateRenderFactoryOpKind.CREATE_NATIVE_VIEW ->
                    TemplateRenderFactoryCompiledOp(kind = 0, element = TemplateRenderOpNodes.element(op), flattenId = op.flattenId ?: -1)
                TemplateRenderFactoryOpKind.CREATE_NATIVE_IMAGE_VIEW ->
                    TemplateRenderFactoryCompiledOp(kind = 2, element = TemplateRenderOpNodes.element(op), flattenId = op.flattenId ?: -1)
                TemplateRenderFactoryOpKind.CREATE_NATIVE_TEXT_VIEW ->
                    TemplateRenderFactoryCompiledOp(kind = 1, element = TemplateRenderOpNodes.element(op), flattenId = op.flattenId ?: -1)
                TemplateRenderFactoryOpKind.CREATE_NATIVE_RICH_TEXT_NATIVE_VIEW ->
                    TemplateRenderFactoryCompiledOp(kind = 7, element = TemplateRenderOpNodes.element(op))
                TemplateRenderFactoryOpKind.CREATE_NATIVE_NESTED_SCROLL_BODY_VIEW ->
                    TemplateRenderFactoryCompiledOp(kind = 6, element = TemplateRenderOpNodes.element(op))
                TemplateRenderFactoryOpKind.APPEND_NATIVE_VIEW_CHILD ->
                    error("Template render runtime Android native-view template ${factory.templateId} does not support appendNativeViewChild.")
                TemplateRenderFactoryOpKind.CREATE_NATIVE_NESTED_SCROLL_HEADER_VIEW ->
                    TemplateRenderFactoryCompiledOp(kind = 5, element = TemplateRenderOpNodes.element(op))
                // Both direction and refresherEnabled must be present, and each one that is absent
                // raises its own error naming the template.
                TemplateRenderFactoryOpKind.CREATE_NATIVE_SCROLL_VIEW ->
                    TemplateRenderFactoryCompiledOp(
                        kind = 3,
                        element = TemplateRenderOpNodes.element(op),
                        direction = op.direction
                            ?: error(
                                "Template render runtime native-view template ${factory.templateId} createNativeScrollView requires direction."
                            ),
                        refresherEnabled = op.refresherEnabled
                            ?: error(
                                "Template render runtime native-view template ${factory.templateId} createNativeScrollView requires refresherEnabled."
                            ),
                    )
                TemplateRenderFactoryOpKind.CREATE_NATIVE_CUSTOM_VIEW ->
                    TemplateRenderFactoryCompiledOp(kind = 4, element = TemplateRenderOpNodes.element(op))
                TemplateRenderFactoryOpKind.PROPERTY_SETTER ->
                    TemplateRenderFactoryCompiledOp(
                        kind = 8,
                        element = TemplateRenderOpNodes.element(op),
                        setterId = op.setterId!!,
                        value = op.value,
                    )
                TemplateRenderFactoryOpKind.SET_STYLE_PROPERTY ->
                    TemplateRenderFactoryCompiledOp(
                        kind = 9,
                        element = TemplateRenderOpNodes.element(op),
                        propertyId = op.propertyId!!,
                        valueTypeId = op.valueTypeId!!,
                        opIndex = index,
                        value = op.value,
                    )
                // Carries only a count, and a missing count is stored as 0 rather than rejected.
                TemplateRenderFactoryOpKind.INCREASE_NATIVE_VIEW_COUNTER ->
                    TemplateRenderFactoryCompiledOp(kind = 10, count = op.count ?: 0)
                // Plain appendChild is rejected as well, so a native-view template can contain no
                // append op of either kind.
                TemplateRenderFactoryOpKind.APPEND_CHILD ->
                    error("Template render runtime native-view template ${factory.templateId} does not support appendChild.")
                else ->
                    error("Template render runtime native-view template ${factory.templateId} uses unsupported op ${op.kind}")
            }
        }
    }

/**
 * Native-view overload; which overload runs is decided at compile time by the static type of the
 * context argument.
 */
internal fun TemplateRenderFactory.renderTemplateFactory(context: TemplateRenderNativeViewTemplateRenderContext): Any? {
    return executor.render(context)
}

// Flatten ids 1..3 are the only known ones; 2 and 3 are limited to specific create kinds.
internal fun isFlattenIdValid(
    templateId: Int,
    flattenId: Int,
    createKind: Int,
): Boolean {
    // -1, the default for a missing flattenId, and 0 both mean not flattened, and neither raises
    // an error.
    if (flattenId == -1 || flattenId == 0) {
        return false
    }
    // Traced: flattenId 2 with createKind 1 gives true and with createKind 0 gives false;
    // flattenId 3 accepts createKind 0 or 1; flattenId 5 throws regardless of createKind.
    return when (flattenId) {
        1 -> true
        2 -> createKind == 1
        3 -> createKind == 0 || createKind == 1
        else ->
            error("Template render runtime template $templateId create op references unknown flattenId.")
    }
}

// A bound payload wins; otherwise the op's constant value is materialized.
internal fun resolveStyleValue(
    templateId: Int,
    opIndex: Int,
    styleOp: Any?,
    runtimeBoundStylePayloadLookup: TemplateRenderRuntimeBoundTemplateStylePayloadLookup?,
    styleHostFactory: ITemplateRenderStyleHostFactory,
): Any? {
    // A bound payload found by find wins even when its value is null, because the check is on the
    // payload object, not on its value.
    if (runtimeBoundStylePayloadLookup != null) {
        val boundPayload = runtimeBoundStylePayloadLookup.find(templateId, opIndex)
        if (boundPayload != null) {
            return boundPayload.value
        }
    }
    // Only the listed types, null included, are passed to
    // materializeTemplateRenderStyleConstValue; any other payload type throws instead of being
    // passed through.
    return when (styleOp) {
        null,
        is Boolean,
        is String,
        is Float,
        is Int,
        is DynamicStyleUnitValue,
        is DynamicStyleBorderColorsValue,
        is DynamicStyleBorderStylesValue,
        is DynamicStyleBackgroundImageValue,
        is DynamicStyleTransitionPropertyValue,
        is DynamicStyleTransitionTimingFunction,
        is DynamicStyleTransitionTimingFunctionsValue,
        is DynamicStyleTransformItem,
        is DynamicStyleTransformValue,
        is DynamicStyleTransformOriginValue,
        is DynamicStyleTextShadowValue,
        is DynamicStyleBoxShadowValue -> materializeTemplateRenderStyleConstValue(styleOp, styleHostFactory)
        else ->
            error("Template render runtime template $templateId setStyleProperty requires style const payload.")
    }
}

/**
 * Free-function forms taking an executor directly, for callers that hold an executor instead of a
 * factory.
 */
internal fun renderTemplateFactory(
    executor: TemplateRenderFactoryExecutor,
    context: TemplateRenderKotlinElementTemplateRenderContext,
): Any? {
    return executor.render(context)
}

/**
 * Native-view overload, chosen by the context's static type.
 */
internal fun renderTemplateFactory(
    executor: TemplateRenderFactoryExecutor,
    context: TemplateRenderNativeViewTemplateRenderContext,
): Any? {
    return executor.render(context)
}

// The native-view factory executor's names for isFlattenIdValid and resolveStyleValue.
internal fun requireTemplateRenderRuntimeFlattenId(templateId: Int, flattenId: Int, flatten: Int): Boolean =
    isFlattenIdValid(templateId, flattenId, flatten)

/**
 * Passes every argument unchanged to resolveStyleValue, with value taking the styleOp position.
 */
internal fun resolveTemplateRenderRuntimeStyleValue(
    templateId: Int,
    opIndex: Int,
    value: Any?,
    runtimeBoundStylePayloadLookup: TemplateRenderRuntimeBoundTemplateStylePayloadLookup?,
    styleHostFactory: ITemplateRenderStyleHostFactory,
): Any? = resolveStyleValue(templateId, opIndex, value, runtimeBoundStylePayloadLookup, styleHostFactory)
