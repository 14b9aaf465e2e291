/*
 * Creates a text-layout node for one decoded entry and applies the entry's ops directly from their
 * decoded form. executeTemplateRenderTextLayout asks the factory adapter for the node, then walks
 * the ops in stream order. Property setters go to the property path. Style ops go to the style
 * path after their payload has been converted to a host value.
 */
package io.dcloud.uniappxv.vue.dynamic

/**
 * 物化 textLayout setStyleProperty payload。
 */
private fun materializeTextLayoutStyleValue(
    entry: TemplateRenderTextLayoutEntry,
    value: Any?,
    styleHostFactory: ITemplateRenderStyleHostFactory,
): Any? {
    // Only the listed payload types are converted. Anything else, including Double or Long, throws
    // with the entry's fid:eid, so decoded style constants must already be one of these types.
    return when (value) {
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
        is DynamicStyleBoxShadowValue,
        -> materializeTemplateRenderStyleConstValue(value, styleHostFactory)
        else -> error(
            "Template render runtime textLayout ${entry.fid}:${entry.eid} setStyleProperty requires style const payload.",
        )
    }
}

/**
 * 执行已解码的 textLayout entry，并通过 adapter 应用文本 setter/style。
 */
internal fun executeTemplateRenderTextLayout(
    entry: TemplateRenderTextLayoutEntry,
    nodeId: Int,
    factoryAdapter: ITemplateRenderTextLayoutFactoryHostAdapter,
    propertyAdapter: ITemplateRenderTextLayoutPropertyHostAdapter,
    styleAdapter: ITemplateRenderTextLayoutStyleHostAdapter,
    styleHostFactory: ITemplateRenderStyleHostFactory,
): Any {
    // The node is created before any op runs and is returned even when ops is empty. Ops apply in
    // list order, so a later op on the same property runs after an earlier one.
    val node = factoryAdapter.createTextLayout(nodeId)
    entry.ops.forEach { op ->
        when (op.kind) {
            // The !! assertions rely on the decoder setting setterId for property-setter ops, and
            // propertyId and valueTypeId for style ops, which decodeTemplateRenderTextLayoutOp
            // does for both kinds.
            TemplateRenderTextLayoutOpKind.PROPERTY_SETTER -> applyTemplateRenderTextLayoutPropertySetter(
                propertyAdapter = propertyAdapter,
                node = node,
                setterId = op.setterId!!,
                value = op.value,
            )
            TemplateRenderTextLayoutOpKind.SET_STYLE_PROPERTY -> applyTemplateRenderTextLayoutStyleSetter(
                styleAdapter = styleAdapter,
                node = node,
                propertyId = op.propertyId!!,
                valueTypeId = op.valueTypeId!!,
                value = materializeTextLayoutStyleValue(entry, op.value, styleHostFactory),
            )
        }
    }
    return node
}
