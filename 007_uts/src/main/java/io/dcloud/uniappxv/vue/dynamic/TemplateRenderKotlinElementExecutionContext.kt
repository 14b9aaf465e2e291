/*
 * Builds the execution context that one renderer payload runs against when its target is a Kotlin
 * element host. Almost every element-building call is handed unchanged to the helper adapter, and
 * numbered property setters go to the property adapter. Shared data is always read through the
 * template render context. A nested render may replace that context's shared data and flatten
 * setting for the length of one call, then put them back. Callback slots come from the execution
 * data, and template executors are looked up by id through the supplied function.
 */
package io.dcloud.uniappxv.vue.dynamic

/**
 * requireTemplateFactoryExecutorById is called again on every requireTemplateFactoryExecutor call,
 * so what happens for an unknown id is decided by that function, not here.
 */
internal class TemplateRenderKotlinElementExecutionContext(
    override val executionData: RendererPayloadExecutionData,
    val helperAdapter: ITemplateRenderKotlinElementHelperHostAdapter,
    val propertyAdapter: ITemplateRenderKotlinElementPropertyHostAdapter,
    override val sharedDataFieldTracker: IDynamicSharedDataFieldTracker,
    val templateRenderContext: TemplateRenderKotlinElementTemplateRenderContext,
    val requireTemplateFactoryExecutorById: (Int) -> TemplateRenderFactoryExecutor
) : TemplateRenderExecutionContext,
    TemplateRenderKotlinElementPayloadHelperHostAdapter {
    /**
     * These scratch fields start empty, false and zero, and nothing in this class writes them
     * after that; any change comes from code that uses them through the implemented interfaces.
     */
    override var callbackParamScratch: Array<Any?> = emptyArray()
    override var callbackParamScratchInUse: Boolean = false
    /**
     * Both arrays start at length zero and the epoch starts at 0.
     */
    override var effectGuardFlagStamps: IntArray = IntArray(0)
    override var effectGuardFlagValues: IntArray = IntArray(0)
    override var effectGuardFlagEpoch: Int = 0

    /**
     * The context is read on every access, so during a nested render this returns the swapped-in
     * instance rather than the original.
     */
    override val sharedDataInstance: IUniDynamicSharedData
        get() = templateRenderContext.sharedDataInstance

    /**
     * Returns whatever executionData.callbackSlots yields; no copy is made here.
     */
    override fun getCallbacks(): Array<TemplateRenderCallback> {
        return executionData.callbackSlots
    }

    override fun requireTemplateFactoryExecutor(templateId: Int): TemplateRenderFactoryExecutor {
        return requireTemplateFactoryExecutorById(templateId)
    }

    /**
     * Uses the same type check that finalizeElementFactoryResult relies on to pick its path, so
     * the two always agree.
     */
    override fun supportsElementFactoryResultFinalize(): Boolean {
        return helperAdapter is ITemplateRenderKotlinElementFactoryResultHostAdapter
    }

    override fun finalizeElementFactoryResult(block: Any?, root: Boolean): Any? {
        // The as? cast gives null when the helper lacks the result interface, which selects the
        // fallback below.
        val resultAdapter = helperAdapter as? ITemplateRenderKotlinElementFactoryResultHostAdapter
        if (resultAdapter != null) {
            return resultAdapter.finalizeElementFactoryResult(block, root)
        }
        // Fallback: the raw block is wrapped by createStaticBlockHandle and passed to
        // elementFactory with the same root flag.
        return helperAdapter.elementFactory(createStaticBlockHandle(block), root)
    }

    // Renders with the given shared data temporarily swapped into the render context.
    override fun renderTemplateFactory(
        templateFactoryExecutor: TemplateRenderFactoryExecutor,
        sharedDataInstance: IUniDynamicSharedData
    ): Any? {
        // This is an identity check, not equals. Passing the instance that is already installed
        // renders directly and skips the save and restore.
        if (sharedDataInstance === templateRenderContext.sharedDataInstance) {
            return io.dcloud.uniappxv.vue.dynamic.renderTemplateFactory(templateFactoryExecutor, templateRenderContext)
        }
        val previousSharedData = templateRenderContext.sharedDataInstance
        val previousFlatten = templateRenderContext.flatten
        templateRenderContext.sharedDataInstance = sharedDataInstance
        // Flatten is taken from the new shared data so the pair stays consistent during the
        // render.
        templateRenderContext.flatten = sharedDataInstance.flatten
        try {
            return io.dcloud.uniappxv.vue.dynamic.renderTemplateFactory(templateFactoryExecutor, templateRenderContext)
        } finally {
            templateRenderContext.sharedDataInstance = previousSharedData
            templateRenderContext.flatten = previousFlatten
        }
    }

    /**
     * This method and each one below it through withElementVaporCtx passes its arguments unchanged
     * to helperAdapter and returns its result. The one exception is renderEffect, which calls
     * renderElementEffect.
     */
    override fun createElementKeyedFragment(keyBlock: TemplateRenderBlockHandle, renderBlock: TemplateRenderBlockHandle): Any? {
        return helperAdapter.createElementKeyedFragment(keyBlock, renderBlock)
    }

    override fun createElementStaticFor(source: Any?, renderBlock: TemplateRenderBlockHandle): Any? {
        return helperAdapter.createElementStaticFor(source, renderBlock)
    }

    override fun createElementRecycleContext(): Any? {
        return helperAdapter.createElementRecycleContext()
    }

    override fun createElementRecycleFor(
        recycleContext: Any?,
        source: Any?,
        renderBlock: TemplateRenderBlockHandle,
        keyBlock: TemplateRenderBlockHandle?,
        typeBlock: TemplateRenderBlockHandle?,
        flags: Int
    ): Any? {
        return helperAdapter.createElementRecycleFor(
            recycleContext,
            source,
            renderBlock,
            keyBlock,
            typeBlock,
            flags
        )
    }

    override fun createElementFor(source: Any?, renderBlock: TemplateRenderBlockHandle, keyBlock: TemplateRenderBlockHandle?): Any? {
        return helperAdapter.createElementFor(source, renderBlock, keyBlock)
    }

    override fun createElementForSlots(source: Any?, renderBlock: TemplateRenderBlockHandle): TemplateRenderForSlotsSource {
        return helperAdapter.createElementForSlots(source, renderBlock)
    }

    override fun createElementSlot(
        node: Any?,
        slotName: String,
        getSlotPropsBlock: TemplateRenderBlockHandle?,
        fallbackBlock: TemplateRenderBlockHandle?
    ): Any? {
        return helperAdapter.createElementSlot(node, slotName, getSlotPropsBlock, fallbackBlock)
    }

    override fun createElementDynamicSlotVector(value: Any?): TemplateRenderDynamicSlotVectorSource {
        return helperAdapter.createElementDynamicSlotVector(value)
    }

    override fun createElementDynamicSlot(
        slotName: String,
        renderBlock: TemplateRenderBlockHandle
    ): TemplateRenderDynamicSlotSource {
        return helperAdapter.createElementDynamicSlot(slotName, renderBlock)
    }

    override fun childElement(node: Any?): Any? {
        return helperAdapter.childElement(node)
    }

    override fun nthChildElement(node: Any?, index: Int): Any? {
        return helperAdapter.nthChildElement(node, index)
    }

    override fun renderEffect(callback: (Boolean) -> Any?, noLifecycle: Boolean) {
        helperAdapter.renderElementEffect(callback, noLifecycle)
    }

    override fun setElementText(node: Any?, value: Any?) {
        helperAdapter.setElementText(node, value)
    }

    override fun nextElement(node: Any?): Any? {
        return helperAdapter.nextElement(node)
    }

    override fun setElementInsertionState(node: Any?, anchor: Any?) {
        helperAdapter.setElementInsertionState(node, anchor)
    }

    override fun elementFactory(factory: TemplateRenderBlockHandle, root: Boolean): Any? {
        return helperAdapter.elementFactory(factory, root)
    }

    override fun createElementComponentWithFallback(source: TemplateRenderComponentSource): Any? {
        return helperAdapter.createElementComponentWithFallback(source)
    }

    override fun createElementComponent(source: TemplateRenderComponentSource): Any? {
        return helperAdapter.createElementComponent(source)
    }

    override fun createElementDynamicComponent(source: TemplateRenderDynamicComponentSource): Any? {
        return helperAdapter.createElementDynamicComponent(source)
    }

    override fun createElementTeleport(props: TemplateRenderTeleportProps, childrenBlock: TemplateRenderBlockHandle?): Any? {
        return helperAdapter.createElementTeleport(props, childrenBlock)
    }

    override fun toDisplayString(value: Any?): Any? {
        return helperAdapter.toDisplayString(value)
    }

    override fun createElementIf(conditionBlock: TemplateRenderBlockHandle, positiveBlock: TemplateRenderBlockHandle, negativeBlock: TemplateRenderBlockHandle?): Any? {
        return helperAdapter.createElementIf(conditionBlock, positiveBlock, negativeBlock)
    }

    override fun withElementVaporCtx(renderBlock: TemplateRenderBlockHandle): TemplateRenderBlockHandle {
        return helperAdapter.withElementVaporCtx(renderBlock)
    }

    /**
     * setterId picks a property by number. String and Boolean setters cast directly, so a null or
     * a wrongly typed value fails here. Any other id, such as 26, throws IllegalStateException
     * with the id in the message.
     */
    override fun applyPropertySetter(node: Any?, setterId: Int, value: Any?) {
        when (setterId) {
            23 -> propertyAdapter.setCustomTagName(node, value as String)
            24 -> propertyAdapter.setId(node, value as String)
            // maxLines is converted to a float, for example Int 3 becomes 3.0f.
            25 -> propertyAdapter.setMaxLines(node, toFloatValue(value))
            30 -> propertyAdapter.setText(node, value as String)
            6 -> propertyAdapter.hoverStartTime(node, toFloatValue(value))
            7 -> propertyAdapter.hoverStayTime(node, toFloatValue(value))
            8 -> propertyAdapter.hoverStopPropagation(node, value as Boolean)
            else -> throw IllegalStateException(
                "Template render runtime template property setterId $setterId is unsupported for renderer kotlin-element."
            )
        }
    }

    /**
     * Only Float, Double, Int and Long are accepted. Double 1.5 becomes 1.5f, and a Long larger
     * than 2^24 may lose precision. Short, Byte, String and null all reach the else branch and
     * throw.
     */
    private fun toFloatValue(value: Any?): Float {
        return when (value) {
            is Float -> value
            is Double -> value.toFloat()
            is Int -> value.toFloat()
            is Long -> value.toFloat()
            else -> throw IllegalStateException("Template render runtime property setter expected float-like value.")
        }
    }
}
