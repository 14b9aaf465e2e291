/*
 * Builds one template's node tree by running a fixed list of compiled ops in array order, then
 * returns the nodes named by rootNodeIds. Each op does one of four things: it creates a node into
 * the slot given by its nodeId, appends one slot's node to another, sets a property, or applies a
 * style. A slot must therefore be filled by an earlier op before any later op reads it. Templates
 * with one to three slots keep their nodes in three locals, and all other sizes use an array of
 * nodeSlotCount entries. The context's adapters create and change the nodes, and this executor
 * only dispatches to them.
 */
package io.dcloud.uniappxv.vue.dynamic

/**
 * Holds only read-only construction data, so one instance can render many times. Each render call
 * starts with empty slots. templateId appears in error messages and is passed to the flatten and
 * style lookups.
 */
internal class TemplateRenderKotlinElementFactoryExecutor(
    private val templateId: Int,
    private val rootNodeIds: IntArray,
    private val nodeSlotCount: Int,
    private val compiledOps: Array<TemplateRenderFactoryCompiledOp>,
) : TemplateRenderFactoryExecutor {

    /**
     * Any count outside 1..3 goes to the array path. A count of 0 gives an empty array, so any op
     * that touches a node there would index out of bounds.
     */
    override fun render(context: TemplateRenderKotlinElementTemplateRenderContext): Any? {
        // Templates with up to three node slots keep their nodes in locals instead of an array.
        return when (nodeSlotCount) {
            1, 2, 3 -> renderSmallSlots(context)
            else -> renderNodeArray(context)
        }
    }

    override fun render(context: TemplateRenderNativeViewTemplateRenderContext): Any? {
        // error() always throws IllegalStateException here, so this executor only renders through
        // the kotlin-element context.
        error(
            "Template render runtime native-view context cannot render kotlin-element template $templateId."
        )
    }

    /**
     * Reads every adapter and lookup from the context once, before the loop, so each op uses the
     * same instances.
     */
    private fun renderSmallSlots(context: TemplateRenderKotlinElementTemplateRenderContext): Any? {
        val factoryAdapter = context.factoryAdapter
        val propertyAdapter = context.propertyAdapter
        val styleAdapter = context.styleAdapter
        val flatten = context.flatten
        val styleHostFactory = context.styleHostFactory
        val runtimeBoundStylePayloadLookup = context.runtimeBoundStylePayloadLookup
        // Every nodeId other than 0 and 1 is written to and read from slot2. For example, nodeId 2
        // in a three-slot template lands in slot2.
        var slot0: Any? = null
        var slot1: Any? = null
        var slot2: Any? = null
        // The index is ignored, and only array order matters. For example, an append op that comes
        // before the create op for its child reads a slot that is still unset.
        compiledOps.forEachIndexed { _, op ->
            when (op.compiledKind) {
                // Kind 0 takes its tag name from op.value. A value that is not a String makes the
                // cast throw before any node is created.
                0 -> {
                    val created = factoryAdapter.createCustomNativeElement(
                        op.value as String,
                        isFlattenIdValid(templateId, op.flattenId, flatten),
                    )
                    when (op.nodeId) {
                        0 -> slot0 = created
                        1 -> slot1 = created
                        else -> slot2 = created
                    }
                }
                // Kinds 1 to 3 also pass the flag that isFlattenIdValid computes from templateId,
                // op.flattenId and the context's flatten value.
                1 -> {
                    val created = factoryAdapter.createViewElement(
                        isFlattenIdValid(templateId, op.flattenId, flatten),
                    )
                    when (op.nodeId) {
                        0 -> slot0 = created
                        1 -> slot1 = created
                        else -> slot2 = created
                    }
                }
                2 -> {
                    val created = factoryAdapter.createTextElement(
                        isFlattenIdValid(templateId, op.flattenId, flatten),
                    )
                    when (op.nodeId) {
                        0 -> slot0 = created
                        1 -> slot1 = created
                        else -> slot2 = created
                    }
                }
                3 -> {
                    val created = factoryAdapter.createImageElement(
                        isFlattenIdValid(templateId, op.flattenId, flatten),
                    )
                    when (op.nodeId) {
                        0 -> slot0 = created
                        1 -> slot1 = created
                        else -> slot2 = created
                    }
                }
                4 -> {
                    // Kinds 4 to 10 call factory methods that take no arguments, so op.value and
                    // op.flattenId are not read for them.
                    val created = factoryAdapter.createScrollViewElement()
                    when (op.nodeId) {
                        0 -> slot0 = created
                        1 -> slot1 = created
                        else -> slot2 = created
                    }
                }
                5 -> {
                    val created = factoryAdapter.createNativeViewElement()
                    when (op.nodeId) {
                        0 -> slot0 = created
                        1 -> slot1 = created
                        else -> slot2 = created
                    }
                }
                6 -> {
                    val created = factoryAdapter.createNestedScrollHeaderElement()
                    when (op.nodeId) {
                        0 -> slot0 = created
                        1 -> slot1 = created
                        else -> slot2 = created
                    }
                }
                7 -> {
                    val created = factoryAdapter.createNestedScrollBodyElement()
                    when (op.nodeId) {
                        0 -> slot0 = created
                        1 -> slot1 = created
                        else -> slot2 = created
                    }
                }
                8 -> {
                    val created = factoryAdapter.createRichTextNativeElement()
                    when (op.nodeId) {
                        0 -> slot0 = created
                        1 -> slot1 = created
                        else -> slot2 = created
                    }
                }
                9 -> {
                    val created = factoryAdapter.createTextNode()
                    when (op.nodeId) {
                        0 -> slot0 = created
                        1 -> slot1 = created
                        else -> slot2 = created
                    }
                }
                10 -> {
                    val created = factoryAdapter.createComment()
                    when (op.nodeId) {
                        0 -> slot0 = created
                        1 -> slot1 = created
                        else -> slot2 = created
                    }
                }
                // The node read from parentNodeId goes first and the one read from childNodeId
                // goes second. Both slots must already be filled by earlier create ops.
                11 -> {
                    factoryAdapter.appendChild(
                        readTemplateRenderFactorySmallNode(op.parentNodeId, slot0, slot1, slot2),
                        readTemplateRenderFactorySmallNode(op.childNodeId, slot0, slot1, slot2),
                    )
                }
                // Only setter ids 6, 7, 8, 23, 24, 25 and 30 are handled, and any other id throws.
                // Ids that expect a String or Boolean use a plain cast, so a null or a mismatched
                // value throws.
                12 -> {
                    val node = readTemplateRenderFactorySmallNode(op.nodeId, slot0, slot1, slot2)
                    val setterId = op.setterId
                    val value = op.value
                    when (setterId) {
                        // Turns the value into a Float. A Float is used as is, while a Double, Int
                        // or Long goes through toFloat(). For example, Int 300 becomes 300.0f, and
                        // Long 16777217 rounds to 16777216.0f. Any other type, such as the String
                        // "300", gives null and hits the error below.
                        6 -> {
                            val floatValue = value as? Float
                                ?: (value as? Double)?.toFloat()
                                ?: (value as? Int)?.toFloat()
                                ?: (value as? Long)?.toFloat()
                            // error() returns Nothing, so after this check floatValue is
                            // smart-cast to a non-null Float for the adapter call.
                            if (floatValue == null) {
                                error("Template render runtime property setter expected float-like value.")
                            }
                            propertyAdapter.hoverStartTime(node, floatValue)
                        }
                        7 -> {
                            val floatValue = value as? Float
                                ?: (value as? Double)?.toFloat()
                                ?: (value as? Int)?.toFloat()
                                ?: (value as? Long)?.toFloat()
                            if (floatValue == null) {
                                error("Template render runtime property setter expected float-like value.")
                            }
                            propertyAdapter.hoverStayTime(node, floatValue)
                        }
                        // This cast has no numeric fallback, unlike the float setters: only a real
                        // Boolean works.
                        8 -> propertyAdapter.hoverStopPropagation(node, value as Boolean)
                        30 -> propertyAdapter.setText(node, value as String)
                        23 -> propertyAdapter.setCustomTagName(node, value as String)
                        24 -> propertyAdapter.setId(node, value as String)
                        // Max lines goes through the same float coercion. For example, Int 2
                        // reaches setMaxLines as 2.0f.
                        25 -> {
                            val floatValue = value as? Float
                                ?: (value as? Double)?.toFloat()
                                ?: (value as? Int)?.toFloat()
                                ?: (value as? Long)?.toFloat()
                            if (floatValue == null) {
                                error("Template render runtime property setter expected float-like value.")
                            }
                            propertyAdapter.setMaxLines(node, floatValue)
                        }
                        else -> error(
                            "Template render runtime template property setterId $setterId is unsupported for renderer kotlin-element."
                        )
                    }
                }
                // Kind 13 resolves the style value first, from the op's value, its opIndex, the
                // runtime-bound payload lookup and the style host factory. The value is resolved
                // anew on every render. The result is then handed to the style setter together
                // with the op's propertyId and valueTypeId.
                13 -> {
                    applyTemplateRenderKotlinElementStyleSetter(
                        styleAdapter = styleAdapter,
                        node = readTemplateRenderFactorySmallNode(op.nodeId, slot0, slot1, slot2),
                        propertyId = op.propertyId,
                        valueTypeId = op.valueTypeId,
                        value = resolveStyleValue(
                            templateId = templateId,
                            opIndex = op.opIndex,
                            styleOp = op.value,
                            runtimeBoundStylePayloadLookup = runtimeBoundStylePayloadLookup,
                            styleHostFactory = styleHostFactory,
                        ),
                    )
                }
                else -> error(
                    "Template render runtime kotlin-element template $templateId uses unknown compiled op ${op.compiledKind}."
                )
            }
        }
        // Passes the three slots as they stand after the last op, so a root whose slot no op
        // filled is read in its initial null state.
        return collectTemplateRenderFactorySmallRoots(rootNodeIds, slot0, slot1, slot2)
    }

    /**
     * Runs the same op semantics as renderSmallSlots but keeps nodes in an array indexed by
     * nodeId. A nodeId outside 0 until nodeSlotCount throws ArrayIndexOutOfBoundsException on the
     * first write or read.
     */
    private fun renderNodeArray(context: TemplateRenderKotlinElementTemplateRenderContext): Any? {
        val factoryAdapter = context.factoryAdapter
        val propertyAdapter = context.propertyAdapter
        val styleAdapter = context.styleAdapter
        val flatten = context.flatten
        val styleHostFactory = context.styleHostFactory
        val runtimeBoundStylePayloadLookup = context.runtimeBoundStylePayloadLookup
        // A fresh array on each call keeps nodes from one render out of the next. Its entries
        // start as null.
        val createdNodes = arrayOfNulls<Any>(nodeSlotCount)
        compiledOps.forEachIndexed { _, op ->
            when (op.compiledKind) {
                // A second create op with the same nodeId replaces the earlier node in that entry.
                0 -> createdNodes[op.nodeId] = factoryAdapter.createCustomNativeElement(
                    op.value as String,
                    isFlattenIdValid(templateId, op.flattenId, flatten),
                )
                1 -> createdNodes[op.nodeId] = factoryAdapter.createViewElement(
                    isFlattenIdValid(templateId, op.flattenId, flatten),
                )
                2 -> createdNodes[op.nodeId] = factoryAdapter.createTextElement(
                    isFlattenIdValid(templateId, op.flattenId, flatten),
                )
                3 -> createdNodes[op.nodeId] = factoryAdapter.createImageElement(
                    isFlattenIdValid(templateId, op.flattenId, flatten),
                )
                4 -> createdNodes[op.nodeId] = factoryAdapter.createScrollViewElement()
                5 -> createdNodes[op.nodeId] = factoryAdapter.createNativeViewElement()
                6 -> createdNodes[op.nodeId] = factoryAdapter.createNestedScrollHeaderElement()
                7 -> createdNodes[op.nodeId] = factoryAdapter.createNestedScrollBodyElement()
                8 -> createdNodes[op.nodeId] = factoryAdapter.createRichTextNativeElement()
                9 -> createdNodes[op.nodeId] = factoryAdapter.createTextNode()
                10 -> createdNodes[op.nodeId] = factoryAdapter.createComment()
                // Both ends come from the array by id, parent first, so their create ops must come
                // earlier in compiledOps.
                11 -> {
                    factoryAdapter.appendChild(
                        readTemplateRenderFactoryNode(op.parentNodeId, createdNodes),
                        readTemplateRenderFactoryNode(op.childNodeId, createdNodes),
                    )
                }
                // The setter dispatch and the float coercion match the small-slot path. Changes to
                // supported setter ids need to be made in both places.
                12 -> {
                    val node = readTemplateRenderFactoryNode(op.nodeId, createdNodes)
                    val setterId = op.setterId
                    val value = op.value
                    when (setterId) {
                        // Float values are used as is, and Double, Int or Long values go through
                        // toFloat(). Any other type reaches the error call below.
                        6 -> {
                            val floatValue = value as? Float
                                ?: (value as? Double)?.toFloat()
                                ?: (value as? Int)?.toFloat()
                                ?: (value as? Long)?.toFloat()
                            if (floatValue == null) {
                                error("Template render runtime property setter expected float-like value.")
                            }
                            propertyAdapter.hoverStartTime(node, floatValue)
                        }
                        7 -> {
                            val floatValue = value as? Float
                                ?: (value as? Double)?.toFloat()
                                ?: (value as? Int)?.toFloat()
                                ?: (value as? Long)?.toFloat()
                            if (floatValue == null) {
                                error("Template render runtime property setter expected float-like value.")
                            }
                            propertyAdapter.hoverStayTime(node, floatValue)
                        }
                        // The cast fails for null or for any value that is not a Boolean.
                        8 -> propertyAdapter.hoverStopPropagation(node, value as Boolean)
                        30 -> propertyAdapter.setText(node, value as String)
                        23 -> propertyAdapter.setCustomTagName(node, value as String)
                        24 -> propertyAdapter.setId(node, value as String)
                        25 -> {
                            val floatValue = value as? Float
                                ?: (value as? Double)?.toFloat()
                                ?: (value as? Int)?.toFloat()
                                ?: (value as? Long)?.toFloat()
                            if (floatValue == null) {
                                error("Template render runtime property setter expected float-like value.")
                            }
                            propertyAdapter.setMaxLines(node, floatValue)
                        }
                        else -> error(
                            "Template render runtime template property setterId $setterId is unsupported for renderer kotlin-element."
                        )
                    }
                }
                // The value is resolved before the setter is applied, in the same way as the
                // small-slot path, but the node comes from the array entry.
                13 -> {
                    applyTemplateRenderKotlinElementStyleSetter(
                        styleAdapter = styleAdapter,
                        node = readTemplateRenderFactoryNode(op.nodeId, createdNodes),
                        propertyId = op.propertyId,
                        valueTypeId = op.valueTypeId,
                        value = resolveStyleValue(
                            templateId = templateId,
                            opIndex = op.opIndex,
                            styleOp = op.value,
                            runtimeBoundStylePayloadLookup = runtimeBoundStylePayloadLookup,
                            styleHostFactory = styleHostFactory,
                        ),
                    )
                }
                else -> error(
                    "Template render runtime kotlin-element template $templateId uses unknown compiled op ${op.compiledKind}."
                )
            }
        }
        // The roots are collected from the array after every op has run, so nodes created after an
        // append are still reachable as roots.
        return collectTemplateRenderFactoryRoots(rootNodeIds, createdNodes)
    }
}
