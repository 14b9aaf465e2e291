/*
 * Shared helpers for a register-based template render runtime: event option bit flags, decoders
 * for packed instruction operands and flag words, typed casts of register values that throw on
 * mismatch, and builders for slot and component sources. Block handles are called through
 * extension functions that pick the no-argument or argument-list path. Factory executors are found
 * per template id through a resolver closure that keeps the lookup's executor slot array, creating
 * it on first use, and throws when no executor exists for a template.
 */
package io.dcloud.uniappxv.vue.dynamic

import java.util.concurrent.atomic.AtomicReferenceArray

val TEMPLATE_RENDER_EMPTY_BASE_RENDER_OPTIONS = TemplateRenderBaseRenderOptions()

val TEMPLATE_RENDER_EMPTY_RUNTIME_BASE_OPTIONS = TemplateRenderRuntimeBaseOptions()

private val EMPTY_INT_ARRAY: IntArray = IntArray(0)

private val EMPTY_OBJECT_ARRAY: Array<Any?> = emptyArray<Any?>()

/**
 * Event option values are distinct powers of two, so they combine with bitwise or; capture plus
 * once gives 3.
 */
const val TEMPLATE_RENDER_ELEMENT_EVENT_OPTION_CAPTURE: Int = 1

const val TEMPLATE_RENDER_ELEMENT_EVENT_OPTION_ONCE: Int = 2

const val TEMPLATE_RENDER_ELEMENT_EVENT_OPTION_PASSIVE: Int = 4

const val TEMPLATE_RENDER_ELEMENT_EVENT_OPTION_STOP: Int = 8

const val TEMPLATE_RENDER_ELEMENT_EVENT_OPTION_EFFECT: Int = 16

// The register index is stored above the low five bits, offset by one.
private fun decodeRecycleContextRegister(
    instructionC: Int,
    registerCount: Int,
    operationName: String,
): Int {
  // For instructionC 67, 67 ushr 5 is 2, so the register is 1 and the low bits 3 are ignored; any
  // value below 32 decodes to -1 and fails the check.
  val recycleContextRegister = (instructionC ushr 5) - 1
  // Checking here raises a descriptive error instead of letting a later register array access
  // fail.
  if (recycleContextRegister < 0 || recycleContextRegister >= registerCount) {
    error(
        "Template render runtime $operationName has invalid recycle context register " +
            "$recycleContextRegister decoded from instruction.c=$instructionC; " +
            "register count is $registerCount."
    )
  }
  return recycleContextRegister
}

private fun appendDynamicSlotSource(
    source: TemplateRenderRawSlotsSource,
    block: TemplateRenderBlockHandle,
) {
  source.rawSlots.dynamicSources.add(block)
}

private fun appendNamedSlotSource(
    source: TemplateRenderRawSlotsSource,
    slotName: String,
    block: TemplateRenderBlockHandle,
) {
  source.rawSlots.namedSlots.add(TemplateRenderNamedSlotSource(slotName, block))
}

private fun createComponentSource(
    component: Any?,
    isSingleRoot: Boolean,
): TemplateRenderComponentSource {
  return TemplateRenderComponentSource(component, isSingleRoot = isSingleRoot)
}

private fun createDynamicComponentSource(
    componentBlock: TemplateRenderBlockHandle,
    isSingleRoot: Boolean,
): TemplateRenderDynamicComponentSource {
  return TemplateRenderDynamicComponentSource(componentBlock, isSingleRoot = isSingleRoot)
}

// Block handle that always yields the given value.
internal fun createStaticBlockHandle(value: Any?): TemplateRenderBlockHandle {
  // Every overload ignores its arguments and shared data, and the null sharedDataParamIndex makes
  // usesScopedSharedData return false.
  return object : TemplateRenderBlockHandle {
    override val sharedDataParamIndex: Int? = null

    override fun invoke0(): Any? = value

    override fun invoke(args: List<Any?>): Any? = value

    override fun invoke(args: List<Any?>, sharedDataInstance: IUniDynamicSharedData): Any? = value
  }
}

private fun readTemplateRenderIndexedValue(value: Any?, index: Int): Any? {
  // A negative index or one past the end yields null, while a register holding neither a List nor
  // an Array throws.
  if (index < 0) {
    return null
  }
  return when (value) {
    is List<*> -> if (index < value.size) value[index] else null
    is Array<*> -> if (index < value.size) value[index] else null
    else -> error("Template render runtime expected indexed register for array access.")
  }
}

// -1 means no anchor, -2 yields 0, any other non-negative operand is a register index.
private fun resolveInsertionAnchorValue(registers: Array<Any?>, operand: Int): Any? {
  // Operands below -2 throw, and a register operand beyond the array length fails on the array
  // access.
  return when {
    operand == -1 -> null
    operand == -2 -> 0
    operand >= 0 -> registers[operand]
    else -> error("Template render runtime insertion anchor operand is unsupported.")
  }
}

private fun Any?.asComponentSource(registerName: String): TemplateRenderComponentSource? {
  // A null register also fails the cast and raises the error, so callers only ever receive a
  // non-null source.
  val value = this as? TemplateRenderComponentSource
  if (value == null) {
    error("Template render runtime expected component source register for $registerName.")
  }
  return value
}

private fun Any?.asDynamicComponentSource(registerName: String): TemplateRenderDynamicComponentSource? {
  val value = this as? TemplateRenderDynamicComponentSource
  if (value == null) {
    error("Template render runtime expected dynamic component source register for $registerName.")
  }
  return value
}

private fun Any?.asRawSlotsSource(registerName: String): TemplateRenderRawSlotsSource? {
  val value = this as? TemplateRenderRawSlotsSource
  if (value == null) {
    error("Template render runtime expected component source register for $registerName.")
  }
  return value
}

fun TemplateRenderBlockHandle.invoke(
    args: List<Any?> = emptyList(),
): Any? {
  // An empty list routes to invoke0, so the default call needs no argument list.
  return when {
    args.isEmpty() -> invoke0()
    else -> invoke(args)
  }
}

fun TemplateRenderBlockHandle.usesScopedSharedData(): Boolean {
  // A null index counts as -1, so only a non-negative index marks a handle as using scoped shared
  // data.
  return (sharedDataParamIndex ?: -1) >= 0
}

fun TemplateRenderBlockHandle.invoke(
    sharedDataInstance: IUniDynamicSharedData,
): Any? {
  return invoke(emptyList(), sharedDataInstance)
}

private fun createExecutorResolver(
    factoryLookup: TemplateRenderFactoryLookup?,
    rendererId: Int,
): (Int) -> TemplateRenderFactoryExecutor {
  // With no lookup there is nothing to cache, so each call goes straight to
  // requireTemplateRenderFactoryExecutor with a null lookup.
  if (factoryLookup == null) {
    return { templateId ->
      requireFactoryExecutor(
          factoryLookup = null,
          rendererId = rendererId,
          templateId = templateId
      )
    }
  }
  // This captured variable starts from the lookup's current slots; the first resolve that finds it
  // null stores the ensured array here, so later calls through the same resolver reuse it.
  var executorSlots: AtomicReferenceArray<TemplateRenderFactoryExecutor>? = factoryLookup.executorSlots
  return { templateId ->
    resolveFactoryExecutor(
        executorSlotsHolder = executorSlots,
        factoryLookup = factoryLookup,
        rendererId = rendererId,
        templateId = templateId,
        updateExecutorSlots = { executorSlots = it },
    )
  }
}

private fun requireFactoryExecutor(
    factoryLookup: TemplateRenderFactoryLookup?,
    rendererId: Int,
    templateId: Int,
): TemplateRenderFactoryExecutor =
    requireTemplateRenderFactoryExecutor(factoryLookup, templateId, rendererId)

private fun resolveFactoryExecutor(
    executorSlotsHolder: AtomicReferenceArray<TemplateRenderFactoryExecutor>?,
    factoryLookup: TemplateRenderFactoryLookup,
    rendererId: Int,
    templateId: Int,
    updateExecutorSlots: (AtomicReferenceArray<TemplateRenderFactoryExecutor>) -> Unit,
): TemplateRenderFactoryExecutor {
  // The also block runs only when the holder is null, writing the newly ensured array back into
  // the resolver's closure.
  val executorSlots =
      executorSlotsHolder ?: factoryLookup.ensureTemplateRenderFactoryExecutorSlots().also {
        updateExecutorSlots(it)
      }
  return factoryLookup.resolveTemplateRenderFactoryExecutor(
      executorSlots = executorSlots,
      templateId = templateId,
  ) ?: run {
    val rendererName = resolveTemplateRendererName(rendererId)
    error("Template render runtime could not find template factory $templateId for renderer $rendererName.")
  }
}

private fun decodeRecycleForCallbackFlags(flags: Int): Int {
  // The callback mode sits in the low two bits, range 0 to 3; flags 22 gives 2.
  return flags and 3
}

private fun decodeRecycleForVForFlags(flags: Int): Int {
  // The v-for mode uses the three bits above those; flags 22 gives (22 ushr 2) and 7, which is 5.
  return (flags ushr 2) and 7
}

/**
 * Slot outlet flags use bit 1 for get-slot-props, bit 2 for a fallback block and bit 4 for vapor
 * context; flags 6 means a fallback that needs vapor context and no props block.
 */
private fun hasSlotOutletFallbackBlock(flags: Int): Boolean {
  return (flags and 2) != 0
}

private fun hasSlotOutletGetSlotPropsBlock(flags: Int): Boolean {
  return (flags and 1) != 0
}

private fun slotOutletFallbackNeedsVaporCtx(flags: Int): Boolean {
  return (flags and 4) != 0
}
