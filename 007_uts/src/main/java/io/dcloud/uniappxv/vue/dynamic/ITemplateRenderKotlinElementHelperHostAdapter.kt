/*
 * Declares what a host supplies to build and update element trees from a template: conditional,
 * list, recycled and static list branches, slots, components, teleports, keyed fragments, effects,
 * factories, text and style updates, and node navigation. Render logic arrives as
 * TemplateRenderBlockHandle values, not as evaluated results. Nodes and most results are untyped
 * Any?, so the interface enforces no type link between what one method returns and what another
 * accepts.
 */
package io.dcloud.uniappxv.vue.dynamic

interface ITemplateRenderKotlinElementHelperHostAdapter {
    /**
     * negativeBlock defaults to null, so a call that passes only two blocks supplies no else
     * branch.
     */
    fun createElementIf(
        conditionBlock: TemplateRenderBlockHandle,
        positiveBlock: TemplateRenderBlockHandle,
        negativeBlock: TemplateRenderBlockHandle? = null
    ): Any?

    fun createElementFor(
        source: Any?,
        renderBlock: TemplateRenderBlockHandle,
        keyBlock: TemplateRenderBlockHandle? = null
    ): Any?

    fun createElementRecycleContext(): Any?

    fun createElementRecycleFor(
        recycleContext: Any?,
        source: Any?,
        renderBlock: TemplateRenderBlockHandle,
        keyBlock: TemplateRenderBlockHandle? = null,
        typeBlock: TemplateRenderBlockHandle? = null,
        flags: Int = 0
    ): Any?

    fun createElementStaticFor(
        source: Any?,
        renderBlock: TemplateRenderBlockHandle
    ): Any?

    fun createElementForSlots(
        source: Any?,
        renderBlock: TemplateRenderBlockHandle
    ): TemplateRenderForSlotsSource

    /**
     * Unlike the node-producing methods, the slot helpers return dedicated source types instead of
     * Any?.
     */
    fun createElementDynamicSlot(
        slotName: String,
        renderBlock: TemplateRenderBlockHandle
    ): TemplateRenderDynamicSlotSource

    fun createElementDynamicSlotVector(value: Any?): TemplateRenderDynamicSlotVectorSource

    /**
     * Both component helpers take the same TemplateRenderComponentSource, so a caller can switch
     * between them without building a new source.
     */
    fun createElementComponentWithFallback(source: TemplateRenderComponentSource): Any?

    fun createElementComponent(source: TemplateRenderComponentSource): Any?

    fun createElementDynamicComponent(source: TemplateRenderDynamicComponentSource): Any?

    fun createElementSlot(
        node: Any?,
        slotName: String,
        getSlotPropsBlock: TemplateRenderBlockHandle?,
        fallbackBlock: TemplateRenderBlockHandle?
    ): Any?

    fun createElementTeleport(
        props: TemplateRenderTeleportProps,
        childrenBlock: TemplateRenderBlockHandle? = null
    ): Any?

    fun withElementVaporCtx(renderBlock: TemplateRenderBlockHandle): TemplateRenderBlockHandle

    fun elementFactory(factory: TemplateRenderBlockHandle, root: Boolean): Any?

    fun renderElementEffect(
        callback: (Boolean) -> Any?,
        noLifecycle: Boolean = false
    )

    fun setElementInsertionState(node: Any?, anchor: Any?)

    /**
     * The key block comes first and is required here, whereas the list methods take the render
     * block first and an optional key block after it.
     */
    fun createElementKeyedFragment(
        keyBlock: TemplateRenderBlockHandle,
        renderBlock: TemplateRenderBlockHandle
    ): Any?

    fun toDisplayString(value: Any?): Any?

    fun setElementText(node: Any?, value: Any?)

    /**
     * The index is a plain Int with no range rule in the interface, so negative or too-large
     * values are left to the implementation.
     */
    fun nthChildElement(node: Any?, index: Int): Any?

    fun childElement(node: Any?): Any?

    fun setElementExtStyle(node: Any?, value: List<DynamicStyleDeclarationPayload>)

    /**
     * Takes and returns untyped nodes like childElement and nthChildElement, so one call's result
     * can be passed straight into the next.
     */
    fun nextElement(node: Any?): Any?
}
