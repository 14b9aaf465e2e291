/*
 * Mirrors the element host adapter for native views, with the same families of conditional, list,
 * recycled and static list, slot, component, teleport, keyed fragment, effect and factory
 * operations. It also takes block handles as input and returns untyped Any? results. It has no
 * text, style, insertion-state or navigation methods and instead offers setNativeViewDynamicProps
 * to push a single untyped value onto a node.
 */
package io.dcloud.uniappxv.vue.dynamic

interface ITemplateRenderNativeViewHelperHostAdapter {
    /**
     * negativeBlock defaults to null, so the two-block form passes no else branch.
     */
    fun createNativeViewIf(
        conditionBlock: TemplateRenderBlockHandle,
        positiveBlock: TemplateRenderBlockHandle,
        negativeBlock: TemplateRenderBlockHandle? = null
    ): Any?

    fun createNativeViewFor(
        source: Any?,
        renderBlock: TemplateRenderBlockHandle,
        keyBlock: TemplateRenderBlockHandle? = null
    ): Any?

    fun createNativeViewKeyedFragment(
        keyBlock: TemplateRenderBlockHandle,
        renderBlock: TemplateRenderBlockHandle
    ): Any?

    fun createNativeViewRecycleContext(): Any?

    fun createNativeViewRecycleFor(
        recycleContext: Any?,
        source: Any?,
        renderBlock: TemplateRenderBlockHandle,
        keyBlock: TemplateRenderBlockHandle? = null,
        typeBlock: TemplateRenderBlockHandle? = null,
        flags: Int = 0
    ): Any?

    fun createNativeViewForSlots(
        source: Any?,
        renderBlock: TemplateRenderBlockHandle
    ): TemplateRenderForSlotsSource

    /**
     * As with the list helpers, the slot helpers return typed source objects rather than Any?,
     * unlike the component and list creators.
     */
    fun createNativeViewDynamicSlot(
        slotName: String,
        renderBlock: TemplateRenderBlockHandle
    ): TemplateRenderDynamicSlotSource

    fun createNativeViewDynamicSlotVector(value: Any?): TemplateRenderDynamicSlotVectorSource

    fun createNativeViewComponentWithFallback(source: TemplateRenderComponentSource): Any?

    fun createNativeViewComponent(source: TemplateRenderComponentSource): Any?

    fun createNativeViewDynamicComponent(source: TemplateRenderDynamicComponentSource): Any?

    fun createNativeViewSlot(
        node: Any?,
        slotName: String,
        getSlotPropsBlock: TemplateRenderBlockHandle?,
        fallbackBlock: TemplateRenderBlockHandle?
    ): Any?

    fun toDisplayString(value: Any?): Any?

    fun setNativeViewDynamicProps(node: Any?, value: Any?)

    /**
     * The callback receives a Boolean and may return any value. noLifecycle defaults to false, so
     * callers must opt out explicitly.
     */
    fun renderNativeViewEffect(
        callback: (Boolean) -> Any?,
        noLifecycle: Boolean = false
    )

    /**
     * root is required with no default, so every caller must state it.
     */
    fun nativeViewFactory(factory: TemplateRenderBlockHandle, root: Boolean): Any?

    fun createNativeViewStaticFor(
        source: Any?,
        renderBlock: TemplateRenderBlockHandle,
    ): Any?

    fun createNativeViewTeleport(
        props: TemplateRenderTeleportProps,
        childrenBlock: TemplateRenderBlockHandle? = null
    ): Any?

    fun withNativeViewVaporCtx(renderBlock: TemplateRenderBlockHandle): TemplateRenderBlockHandle
}
