/*
 * Builds the native views for one compiled template by running its ops in array order against the
 * adapters held by the render context. Creation ops (kinds 0–7) store a new view in the node slot
 * named by nodeId. Property ops (kind 8) and style ops (kind 9) read that slot back, so a node's
 * creation op has to come before any op that targets it. Kind 10 only updates the adapter's view
 * counter. Templates with one to three slots take a copy of the loop that keeps nodes in locals,
 * and both copies must change together. The roots are then collected by rootNodeIds.
 */
package io.dcloud.uniappxv.vue.dynamic

/**
 * nodeSlotCount sizes the node store and picks the render path, rootNodeIds picks which slots are
 * returned, and templateId is passed to the flatten-id and style-value lookups and named in error
 * messages.
 */
internal class TemplateRenderNativeViewFactoryExecutor(
    private val templateId: Int,
    private val rootNodeIds: IntArray,
    private val nodeSlotCount: Int,
    private val compiledOps: Array<TemplateRenderFactoryCompiledOp>
) : TemplateRenderFactoryExecutor {
    /**
     * This executor serves only the native-view context, so any call with a kotlin-element context
     * throws, whatever the template holds.
     */
    override fun render(context: TemplateRenderKotlinElementTemplateRenderContext): Any {
        throw IllegalStateException(
            "Template render runtime kotlin-element context cannot render native-view template $templateId."
        )
    }

    override fun render(context: TemplateRenderNativeViewTemplateRenderContext): Any? {
        // Templates with up to three node slots keep their nodes in locals instead of an array.
        if (nodeSlotCount == 1 || nodeSlotCount == 2 || nodeSlotCount == 3) {
            return renderSmallNativeViewTemplate(context)
        }
        // The adapters and lookups are read from the context once, before the loop, so every op in
        // this render uses the same instances.
        val factoryAdapter = context.factoryAdapter
        val propertyAdapter = context.propertyAdapter
        val styleAdapter = context.styleAdapter
        val flatten = context.flatten
        val styleHostFactory = context.styleHostFactory
        val runtimeBoundStylePayloadLookup = context.runtimeBoundStylePayloadLookup
        // Slots start as null, and each nodeId used by an op must lie in 0 until nodeSlotCount.
        val nodes = arrayOfNulls<Any>(nodeSlotCount)
        // Ops run strictly in array order, and an unknown kind or setter id stops the render with
        // an error partway through.
        compiledOps.forEach {
            when (it.compiledKind) {
                // Kinds 0–2 resolve the op's flattenId through the context's flatten data before
                // creating the view.
                0 -> nodes[it.nodeId] = factoryAdapter.createNativeView(requireTemplateRenderRuntimeFlattenId(templateId, it.flattenId, flatten))
                1 -> nodes[it.nodeId] = factoryAdapter.createNativeTextView(requireTemplateRenderRuntimeFlattenId(templateId, it.flattenId, flatten))
                2 -> nodes[it.nodeId] = factoryAdapter.createNativeImageView(requireTemplateRenderRuntimeFlattenId(templateId, it.flattenId, flatten))
                // A scroll view takes its direction and refresher flag straight from the op, with
                // no flatten lookup.
                3 -> nodes[it.nodeId] = factoryAdapter.createNativeScrollView(it.direction, it.refresherEnabled)
                // Kinds 4–7 create views with no per-op arguments.
                4 -> nodes[it.nodeId] = factoryAdapter.createNativeCustomView()
                5 -> nodes[it.nodeId] = factoryAdapter.createNativeNestedScrollHeaderView()
                6 -> nodes[it.nodeId] = factoryAdapter.createNativeNestedScrollBodyView()
                7 -> nodes[it.nodeId] = factoryAdapter.createNativeRichTextNativeView()
                // setterId selects one adapter method. Boolean and String values use a plain cast,
                // which throws on null or on a value of another type. Numeric values go through
                // the Int, Float or UInt converters. Ids missing from the table, such as 4, 6–8,
                // 23–30 and 40–43, reach the error branch.
                8 -> {
                    val node = readTemplateRenderFactoryNode(it.nodeId, nodes)
                    val value = it.value
                    when (it.setterId) {
                        0 -> propertyAdapter.androidOverScroll(node, value as Boolean)
                        1 -> propertyAdapter.associativeContainer(node, requireTemplateRenderRuntimeInt(value))
                        2 -> propertyAdapter.bounces(node, value as Boolean)
                        3 -> propertyAdapter.direction(node, requireTemplateRenderRuntimeInt(value))
                        5 -> propertyAdapter.fadeShow(node, value as Boolean)
                        9 -> propertyAdapter.html(node, value as String)
                        10 -> propertyAdapter.lazyLoad(node, value as Boolean)
                        11 -> propertyAdapter.lowerThreshold(node, requireTemplateRenderRuntimeFloat(value))
                        12 -> propertyAdapter.mode(node, requireTemplateRenderRuntimeInt(value))
                        13 -> propertyAdapter.refresherBackground(node, requireTemplateRenderRuntimeUInt(value))
                        14 -> propertyAdapter.refresherDefaultStyle(node, requireTemplateRenderRuntimeInt(value))
                        15 -> propertyAdapter.refresherEnabled(node, value as Boolean)
                        16 -> propertyAdapter.refresherMaxDragDistance(node, requireTemplateRenderRuntimeFloat(value))
                        17 -> propertyAdapter.refresherThreshold(node, requireTemplateRenderRuntimeFloat(value))
                        18 -> propertyAdapter.refresherTriggered(node, value as Boolean)
                        19 -> propertyAdapter.scrollIntoView(node, value as String)
                        20 -> propertyAdapter.scrollLeft(node, requireTemplateRenderRuntimeFloat(value))
                        21 -> propertyAdapter.scrollTop(node, requireTemplateRenderRuntimeFloat(value))
                        22 -> propertyAdapter.scrollWithAnimation(node, value as Boolean)
                        31 -> propertyAdapter.showScrollbar(node, value as Boolean)
                        32 -> propertyAdapter.slot(node, requireTemplateRenderRuntimeInt(value))
                        33 -> propertyAdapter.src(node, value as String)
                        34 -> propertyAdapter.type(node, requireTemplateRenderRuntimeInt(value))
                        35 -> propertyAdapter.upperThreshold(node, requireTemplateRenderRuntimeFloat(value))
                        36 -> propertyAdapter.userSelect(node, value as Boolean)
                        37 -> propertyAdapter.selectionBackgroundColor(node, requireTemplateRenderRuntimeUInt(value))
                        38 -> propertyAdapter.selectionHandleColor(node, requireTemplateRenderRuntimeUInt(value))
                        39 -> propertyAdapter.androidScrollbarDraggable(node, value as Boolean)
                        // This is the only setter that accepts null: a null value is passed on as
                        // null, and any other value is converted with the UInt converter.
                        44 -> propertyAdapter.androidRefresherColor(node, value?.let { requireTemplateRenderRuntimeUInt(value) })
                        45 -> propertyAdapter.disableSplitScreenRender(node, value as Boolean)
                        else -> error("Template render runtime template property setterId ${it.setterId} is unsupported for renderer native-view.")
                    }
                }
                // The style value is resolved first from the op's value and opIndex, using the
                // runtime-bound payload lookup and the style host factory. The result is then
                // applied to the node with the op's propertyId and valueTypeId.
                9 -> applyTemplateRenderNativeViewStyleSetter(
                    styleAdapter,
                    readTemplateRenderFactoryNode(it.nodeId, nodes),
                    it.propertyId,
                    it.valueTypeId,
                    resolveTemplateRenderRuntimeStyleValue(
                        templateId = templateId,
                        opIndex = it.opIndex,
                        value = it.value,
                        runtimeBoundStylePayloadLookup = runtimeBoundStylePayloadLookup,
                        styleHostFactory = styleHostFactory
                    )
                )
                // The counter op touches no node slot and only passes its count to the factory
                // adapter.
                10 -> factoryAdapter.increaseNativeViewCounter(it.count)
                else -> error("Template render runtime native-view template $templateId uses unknown compiled op ${it.compiledKind}.")
            }
        }
        // The roots are returned in rootNodeIds order from the filled slots.
        return collectTemplateRenderFactoryRoots(rootNodeIds, nodes)
    }

    /**
     * Runs the same op semantics as the array path, but nodeId 0 maps to node0, 1 to node1, and
     * any other id to node2. The creation, setter and style tables here repeat the array path one
     * for one, so an added kind or setter id must go into both.
     */
    private fun renderSmallNativeViewTemplate(
        context: TemplateRenderNativeViewTemplateRenderContext
    ): Any? {
        val factoryAdapter = context.factoryAdapter
        val propertyAdapter = context.propertyAdapter
        val styleAdapter = context.styleAdapter
        val flatten = context.flatten
        val styleHostFactory = context.styleHostFactory
        val runtimeBoundStylePayloadLookup = context.runtimeBoundStylePayloadLookup
        // All three locals stay null until a creation op assigns them, which is the same starting
        // state as the array slots.
        var node0: Any? = null
        var node1: Any? = null
        var node2: Any? = null
        compiledOps.forEach {
            when (it.compiledKind) {
                // Each creation kind stores its view through the same three-way choice on nodeId.
                0 -> {
                    val node = factoryAdapter.createNativeView(requireTemplateRenderRuntimeFlattenId(templateId, it.flattenId, flatten))
                    when (it.nodeId) {
                        0 -> node0 = node
                        1 -> node1 = node
                        else -> node2 = node
                    }
                }
                1 -> {
                    val node = factoryAdapter.createNativeTextView(requireTemplateRenderRuntimeFlattenId(templateId, it.flattenId, flatten))
                    when (it.nodeId) {
                        0 -> node0 = node
                        1 -> node1 = node
                        else -> node2 = node
                    }
                }
                2 -> {
                    val node = factoryAdapter.createNativeImageView(requireTemplateRenderRuntimeFlattenId(templateId, it.flattenId, flatten))
                    when (it.nodeId) {
                        0 -> node0 = node
                        1 -> node1 = node
                        else -> node2 = node
                    }
                }
                // As in the array path, the scroll view takes direction and refresher flag from
                // the op itself.
                3 -> {
                    val node = factoryAdapter.createNativeScrollView(it.direction, it.refresherEnabled)
                    when (it.nodeId) {
                        0 -> node0 = node
                        1 -> node1 = node
                        else -> node2 = node
                    }
                }
                // These creation kinds take no arguments from the op.
                4 -> {
                    val node = factoryAdapter.createNativeCustomView()
                    when (it.nodeId) {
                        0 -> node0 = node
                        1 -> node1 = node
                        else -> node2 = node
                    }
                }
                5 -> {
                    val node = factoryAdapter.createNativeNestedScrollHeaderView()
                    when (it.nodeId) {
                        0 -> node0 = node
                        1 -> node1 = node
                        else -> node2 = node
                    }
                }
                6 -> {
                    val node = factoryAdapter.createNativeNestedScrollBodyView()
                    when (it.nodeId) {
                        0 -> node0 = node
                        1 -> node1 = node
                        else -> node2 = node
                    }
                }
                7 -> {
                    val node = factoryAdapter.createNativeRichTextNativeView()
                    when (it.nodeId) {
                        0 -> node0 = node
                        1 -> node1 = node
                        else -> node2 = node
                    }
                }
                // readTemplateRenderFactorySmallNode chooses among the three locals by nodeId, in
                // place of reading an array slot.
                8 -> {
                    val node = readTemplateRenderFactorySmallNode(it.nodeId, node0, node1, node2)
                    val value = it.value
                    // Same setter table and value conversions as the array path, and unlisted ids
                    // fail the same way.
                    when (it.setterId) {
                        0 -> propertyAdapter.androidOverScroll(node, value as Boolean)
                        1 -> propertyAdapter.associativeContainer(node, requireTemplateRenderRuntimeInt(value))
                        2 -> propertyAdapter.bounces(node, value as Boolean)
                        3 -> propertyAdapter.direction(node, requireTemplateRenderRuntimeInt(value))
                        5 -> propertyAdapter.fadeShow(node, value as Boolean)
                        9 -> propertyAdapter.html(node, value as String)
                        10 -> propertyAdapter.lazyLoad(node, value as Boolean)
                        11 -> propertyAdapter.lowerThreshold(node, requireTemplateRenderRuntimeFloat(value))
                        12 -> propertyAdapter.mode(node, requireTemplateRenderRuntimeInt(value))
                        13 -> propertyAdapter.refresherBackground(node, requireTemplateRenderRuntimeUInt(value))
                        14 -> propertyAdapter.refresherDefaultStyle(node, requireTemplateRenderRuntimeInt(value))
                        15 -> propertyAdapter.refresherEnabled(node, value as Boolean)
                        16 -> propertyAdapter.refresherMaxDragDistance(node, requireTemplateRenderRuntimeFloat(value))
                        17 -> propertyAdapter.refresherThreshold(node, requireTemplateRenderRuntimeFloat(value))
                        18 -> propertyAdapter.refresherTriggered(node, value as Boolean)
                        19 -> propertyAdapter.scrollIntoView(node, value as String)
                        20 -> propertyAdapter.scrollLeft(node, requireTemplateRenderRuntimeFloat(value))
                        21 -> propertyAdapter.scrollTop(node, requireTemplateRenderRuntimeFloat(value))
                        22 -> propertyAdapter.scrollWithAnimation(node, value as Boolean)
                        31 -> propertyAdapter.showScrollbar(node, value as Boolean)
                        32 -> propertyAdapter.slot(node, requireTemplateRenderRuntimeInt(value))
                        33 -> propertyAdapter.src(node, value as String)
                        34 -> propertyAdapter.type(node, requireTemplateRenderRuntimeInt(value))
                        35 -> propertyAdapter.upperThreshold(node, requireTemplateRenderRuntimeFloat(value))
                        36 -> propertyAdapter.userSelect(node, value as Boolean)
                        37 -> propertyAdapter.selectionBackgroundColor(node, requireTemplateRenderRuntimeUInt(value))
                        38 -> propertyAdapter.selectionHandleColor(node, requireTemplateRenderRuntimeUInt(value))
                        39 -> propertyAdapter.androidScrollbarDraggable(node, value as Boolean)
                        // A null value passes through as null here too, and any other value is
                        // converted to UInt.
                        44 -> propertyAdapter.androidRefresherColor(node, value?.let { requireTemplateRenderRuntimeUInt(value) })
                        45 -> propertyAdapter.disableSplitScreenRender(node, value as Boolean)
                        else -> error("Template render runtime template property setterId ${it.setterId} is unsupported for renderer native-view.")
                    }
                }
                // The style value is resolved from the same lookup and host factory as in the
                // array path, then applied to the chosen local.
                9 -> applyTemplateRenderNativeViewStyleSetter(
                    styleAdapter,
                    readTemplateRenderFactorySmallNode(it.nodeId, node0, node1, node2),
                    it.propertyId,
                    it.valueTypeId,
                    resolveTemplateRenderRuntimeStyleValue(
                        templateId = templateId,
                        opIndex = it.opIndex,
                        value = it.value,
                        runtimeBoundStylePayloadLookup = runtimeBoundStylePayloadLookup,
                        styleHostFactory = styleHostFactory
                    )
                )
                // Passes only the count to the adapter and leaves the locals unchanged.
                10 -> factoryAdapter.increaseNativeViewCounter(it.count)
                else -> error("Template render runtime native-view template $templateId uses unknown compiled op ${it.compiledKind}.")
            }
        }
        // The roots are taken from the three locals in rootNodeIds order.
        return collectTemplateRenderFactorySmallRoots(rootNodeIds, node0, node1, node2)
    }
}
