package io.dcloud.uniappxv.vue.dynamic

/** Shared data that a bundle renders: its fields, per-group change flags and flatten mode. */
interface IUniDynamicSharedData {
    val flatten: Int get() = 0

    fun getField(fieldId: Int): Any?

    fun getFlag(flagGroupId: Int): Int

    fun resolveKotlinElementHostBindings(): ITemplateRenderKotlinElementHostBindings =
        throw UnsupportedOperationException("${javaClass.simpleName} has no kotlin-element host bindings.")

    fun resolveNativeViewHostBindings(): ITemplateRenderNativeViewHostBindings =
        throw UnsupportedOperationException("${javaClass.simpleName} has no native-view host bindings.")

    fun resolveTextLayoutHostBindings(): ITemplateRenderTextLayoutHostBindings =
        throw UnsupportedOperationException("${javaClass.simpleName} has no text-layout host bindings.")
}

/** A compiled block that the renderer or a host helper calls back. */
interface TemplateRenderBlockHandle {
    val sharedDataParamIndex: Int?

    fun invoke(args: List<Any?>): Any?

    fun invoke(args: List<Any?>, sharedDataInstance: IUniDynamicSharedData): Any?

    fun invoke0(): Any? = invoke(emptyList())

    fun invoke3(a: Any?, b: Any?, c: Any?): Any? = invoke(listOf(a, b, c))

    fun invoke3(a: Any?, b: Any?, c: Any?, sharedDataInstance: IUniDynamicSharedData): Any? =
        invoke(listOf(a, b, c), sharedDataInstance)
}

class TemplateRenderDynamicSlotSource(val slotName: String, val renderBlock: TemplateRenderBlockHandle)

class TemplateRenderDynamicSlotVectorSource(val value: Any?)

class TemplateRenderForSlotsSource(val source: Any?, val renderBlock: TemplateRenderBlockHandle)

class TemplateRenderNamedSlotSource(val slotName: String, val renderBlock: TemplateRenderBlockHandle)

class TemplateRenderRawSlots(
    val namedSlots: MutableList<TemplateRenderNamedSlotSource> = ArrayList(),
    val dynamicSources: MutableList<TemplateRenderBlockHandle> = ArrayList(),
)

interface TemplateRenderRawSlotsSource {
    val rawSlots: TemplateRenderRawSlots
}

class TemplateRenderComponentSource(val component: Any?, val isSingleRoot: Boolean) : TemplateRenderRawSlotsSource {
    override val rawSlots = TemplateRenderRawSlots()
}

class TemplateRenderDynamicComponentSource(val componentBlock: TemplateRenderBlockHandle, val isSingleRoot: Boolean) :
    TemplateRenderRawSlotsSource {
    override val rawSlots = TemplateRenderRawSlots()
}

class TemplateRenderTeleportProps(
    val to: TemplateRenderBlockHandle? = null,
    val disabled: TemplateRenderBlockHandle? = null,
    val defer: TemplateRenderBlockHandle? = null,
)

data class TemplateRenderBaseRenderOptions(val templateFactoryLookup: TemplateRenderFactoryLookup? = null)

data class TemplateRenderOptions(
    val styleHostFactory: ITemplateRenderStyleHostFactory,
    val templateFactoryLookup: TemplateRenderFactoryLookup? = null,
    val runtimeBoundTemplateStylePayloadLookup: TemplateRenderRuntimeBoundTemplateStylePayloadLookup? = null,
)

class TemplateRenderRuntimeBaseOptions

class TemplateRenderResult(val returnValue: Any?)

/** Records which shared-data fields a render read; the interpreter keeps it. */
interface IDynamicSharedDataFieldTracker

/** A payload's callbacks, indexed by callback id. */
class RendererPayloadExecutionData(val callbackSlots: Array<TemplateRenderCallback>)

/** The interpreter's view of one payload execution: scratch state, callbacks and the calls it makes out. */
interface TemplateRenderExecutionContext {
    val executionData: RendererPayloadExecutionData
    val sharedDataFieldTracker: IDynamicSharedDataFieldTracker
    var callbackParamScratch: Array<Any?>
    var callbackParamScratchInUse: Boolean
    var effectGuardFlagStamps: IntArray
    var effectGuardFlagValues: IntArray
    var effectGuardFlagEpoch: Int
    val sharedDataInstance: IUniDynamicSharedData

    fun getCallbacks(): Array<TemplateRenderCallback>

    fun requireTemplateFactoryExecutor(templateId: Int): TemplateRenderFactoryExecutor

    fun renderTemplateFactory(templateFactoryExecutor: TemplateRenderFactoryExecutor, sharedDataInstance: IUniDynamicSharedData): Any?

    fun renderEffect(callback: (Boolean) -> Any?, noLifecycle: Boolean)

    fun toDisplayString(value: Any?): Any?

    fun applyPropertySetter(node: Any?, setterId: Int, value: Any?)
}

/** The element helpers that a kotlin-element payload calls through its execution context. */
interface TemplateRenderKotlinElementPayloadHelperHostAdapter {
    fun supportsElementFactoryResultFinalize(): Boolean
    fun finalizeElementFactoryResult(block: Any?, root: Boolean): Any?
    fun createElementKeyedFragment(keyBlock: TemplateRenderBlockHandle, renderBlock: TemplateRenderBlockHandle): Any?
    fun createElementStaticFor(source: Any?, renderBlock: TemplateRenderBlockHandle): Any?
    fun createElementRecycleContext(): Any?
    fun createElementRecycleFor(
        recycleContext: Any?,
        source: Any?,
        renderBlock: TemplateRenderBlockHandle,
        keyBlock: TemplateRenderBlockHandle?,
        typeBlock: TemplateRenderBlockHandle?,
        flags: Int,
    ): Any?
    fun createElementFor(source: Any?, renderBlock: TemplateRenderBlockHandle, keyBlock: TemplateRenderBlockHandle?): Any?
    fun createElementForSlots(source: Any?, renderBlock: TemplateRenderBlockHandle): TemplateRenderForSlotsSource
    fun createElementSlot(node: Any?, slotName: String, getSlotPropsBlock: TemplateRenderBlockHandle?, fallbackBlock: TemplateRenderBlockHandle?): Any?
    fun createElementDynamicSlotVector(value: Any?): TemplateRenderDynamicSlotVectorSource
    fun createElementDynamicSlot(slotName: String, renderBlock: TemplateRenderBlockHandle): TemplateRenderDynamicSlotSource
    fun childElement(node: Any?): Any?
    fun nthChildElement(node: Any?, index: Int): Any?
    fun setElementText(node: Any?, value: Any?)
    fun nextElement(node: Any?): Any?
    fun setElementInsertionState(node: Any?, anchor: Any?)
    fun elementFactory(factory: TemplateRenderBlockHandle, root: Boolean): Any?
    fun createElementComponentWithFallback(source: TemplateRenderComponentSource): Any?
    fun createElementComponent(source: TemplateRenderComponentSource): Any?
    fun createElementDynamicComponent(source: TemplateRenderDynamicComponentSource): Any?
    fun createElementTeleport(props: TemplateRenderTeleportProps, childrenBlock: TemplateRenderBlockHandle?): Any?
    fun createElementIf(conditionBlock: TemplateRenderBlockHandle, positiveBlock: TemplateRenderBlockHandle, negativeBlock: TemplateRenderBlockHandle?): Any?
    fun withElementVaporCtx(renderBlock: TemplateRenderBlockHandle): TemplateRenderBlockHandle
}
