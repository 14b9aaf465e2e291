/*
 * Glue between the dynamic template-render layer and the vapor runtime for kotlin-element and
 * native-view hosts, plus text-layout bindings. Untyped values returned by render blocks are
 * coerced into nodes, props, anchors, booleans and typed lists, and any mismatch goes through
 * reportDynamicRenderError, which throws. Slot data is built in two stages. putElementSlot and
 * putNativeViewSlot grow a slot container, and toElementSlotMap and toNativeViewSlotMap turn raw
 * slots into a map of named slot functions plus a "$" array of lazy collectors. Block functions
 * invoke their handles and normalize the results into shared block vectors. The host-binding
 * factories give every adapter that needs context one owner context, which carries the component
 * for component owners and null for page owners.
 */
package io.dcloud.uniappxv.vue.dynamic_adapter

import io.dcloud.uniappxv.runtime.UniCSSTransformFunction
import io.dcloud.uniappxv.runtime.UniCSSTransitionTimingFunction
import io.dcloud.uniappxv.runtime.UniCSSUnitValue
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniTextLayout
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.vue.createElementDynamicSlot
import io.dcloud.uniappxv.vue.createElementForSlots
import io.dcloud.uniappxv.vue.createElementSharedBlockVector
import io.dcloud.uniappxv.vue.createNativeViewDynamicSlot
import io.dcloud.uniappxv.vue.createNativeViewDynamicSlotVector
import io.dcloud.uniappxv.vue.createNativeViewForSlots
import io.dcloud.uniappxv.vue.createNativeViewSharedBlockVector
import io.dcloud.uniappxv.vue.toDisplayString
import io.dcloud.uniappxv.vue.dynamic.DynamicStyleDeclarationPayload
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderKotlinElementHostBindings
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderNativeViewHostBindings
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderTextLayoutHostBindings
import io.dcloud.uniappxv.vue.dynamic.IUniDynamicSharedData
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderBlockHandle
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderDynamicSlotSource
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderDynamicSlotVectorSource
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderForSlotsSource
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderKotlinElementHostBindings
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderNativeViewHostBindings
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderRawSlots
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderTeleportProps
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderTextLayoutHostBindings
import io.dcloud.uniappxv.vue.dynamic.materializeTemplateRenderStyleConstValue
import io.dcloud.uniappxv.vue.dynamic.usesScopedSharedData
import io.dcloud.uniappxv.vue.vapor.BlockVector
import io.dcloud.uniappxv.vue.vapor.DynamicSlot
import io.dcloud.uniappxv.vue.vapor.TeleportRawProps
import io.dcloud.uniappxv.vue.vapor.UniText
import io.dcloud.uniappxv.vue.vapor.VaporFragment
import io.dcloud.uniappxv.vue.vapor.VueElement
import io.dcloud.uniappxv.vue.vapor.VueElementVaporComponentInstance
import io.dcloud.uniappxv.vue.vapor.VueNativeViewDynamicFragment
import io.dcloud.uniappxv.vue.vapor.VueNativeViewVaporComponentInstance
import io.dcloud.uts.UTSArray
import io.dcloud.uts.Map as UTSMap

// Fails the current render with the given adapter message.
internal fun reportDynamicRenderError(message: String) {
    // Throws on every call, so the return statements placed after its calls in this file are never
    // reached and only satisfy the declared return types.
    throw IllegalStateException(message)
}

/**
 * Resolves a render value to one element. An element is returned as is and null stays null. A
 * fragment is resolved through its nodes, recursively. Any other value is first normalized into a
 * block and then handed to VueElement.getRootElement.
 */
private fun Any?.asElementNode(): UniElement? {
    if (this is UniElement) {
        return this
    }
    if (this == null) {
        return null
    }
    if (this is VaporFragment) {
        return nodes.asElementNode()
    }
    return VueElement.getRootElement(normalizeTemplateRenderElementBlock(this))
}

/**
 * Recursive resolution of a render value to a single native view. Component instances and
 * fragments are unwrapped, and a block vector must hold exactly one child that resolves. Every
 * other type yields null.
 */
private fun Any?.asNativeViewNode(): UniNativeBaseView? {
    if (this == null) {
        return null
    }
    if (this is UniNativeBaseView) {
        return this
    }
    if (this is VueNativeViewVaporComponentInstance) {
        // Mutates the instance by giving it an empty shared block vector, so later reads of block
        // see a non-null value.
        if (this.block == null) {
            this.block = createNativeViewSharedBlockVector()
        }
        return (this.block).asNativeViewNode()
    }
    if (this is VueNativeViewDynamicFragment) {
        return nodes.asNativeViewNode()
    }
    if (this is VaporFragment) {
        return nodes.asNativeViewNode()
    }
    if (this is BlockVector) {
        // A block only maps to a native view when exactly one child resolves to one.
        var instance: UniNativeBaseView? = null
        var index = 0
        // Children that resolve to null are skipped. For example, children [null-resolving, view
        // A] give A, [view A, view B] give null, and an empty vector gives null.
        while (index < this.children.length.toInt()) {
            val next = this.children[index].asNativeViewNode()
            if (next != null) {
                if (instance != null) {
                    return null
                }
                instance = next
            }
            index += 1
        }
        return instance
    }
    return null
}

/**
 * Only a Map is accepted. Entries are applied in the map's iteration order through
 * setAnyAttribute, and entries whose key is not a String are skipped without error. null or any
 * non-map value throws.
 */
internal fun applyNativeViewDynamicProps(view: UniNativeBaseView, props: Any?) {
    if (props is Map<*, *>) {
        for ((key, value) in props) {
            val name = key as? String ?: continue
            view.setAnyAttribute(name, value)
        }
        return
    }
    reportDynamicRenderError("Dynamic render data adapter expected a dynamic props object.")
}

internal fun createElementVaporCtxBlockHandle(handle: TemplateRenderBlockHandle): TemplateRenderBlockHandle {
    return ElementVaporCtxBlockHandle(handle)
}

internal fun createNativeViewVaporCtxBlockHandle(handle: TemplateRenderBlockHandle): TemplateRenderBlockHandle {
    return NativeViewVaporCtxBlockHandle(handle)
}

/**
 * When the item is dynamic shared data, it is passed again as the fourth argument of invoke3.
 * Otherwise only item, key and index are passed.
 */
internal fun invokeTemplateRenderForBlock(handle: TemplateRenderBlockHandle, sourceItem: Any?, sourceKey: Any?, index: Any?): Any? {
    if (sourceItem is IUniDynamicSharedData) {
        return handle.invoke3(sourceItem, sourceKey, index, sourceItem)
    }
    return handle.invoke3(sourceItem, sourceKey, index)
}

/**
 * Matches the container types that putElementSlot and putNativeViewSlot accept, plus UTSMap.
 */
internal fun isTemplateRenderSlotContainer(value: Any?): Boolean {
    return value is UTSMap<*, *> ||
        value is UTSArray<*> ||
        value is TemplateRenderDynamicSlotSource ||
        value is TemplateRenderForSlotsSource ||
        value is TemplateRenderDynamicSlotVectorSource ||
        value is List<*>
}

/**
 * Declarations apply in list order, each one materialized with the shared style host factory and
 * written by propertyId. When two declarations share an id, the later value is the one left on the
 * element.
 */
internal fun materializeElementExtStyle(element: UniElement, declarations: List<DynamicStyleDeclarationPayload>) {
    for (declaration in declarations) {
        // Custom properties are not applied as element styles here.
        if (declaration.customPropertyName == null) {
            element.updateStyle(
                declaration.propertyId,
                materializeTemplateRenderStyleConstValue(declaration.value, requireUniDynamicSharedDataStyleHostFactory())
            )
        }
    }
}

/**
 * null means no anchor and an element passes through unchanged. Any number whose toInt() is 0 is
 * returned as Int 0, so 0.0 becomes 0 and 0.5 also becomes 0. A value such as 1, or any other
 * non-null type, throws.
 */
internal fun normalizeElementInsertionAnchor(anchor: Any?): Any? {
    if (anchor == null) {
        return null
    }
    if (anchor is UniElement) {
        return anchor
    }
    if (anchor is Number) {
        // 0 marks insertion before the first child.
        if (anchor.toInt() == 0) {
            return 0
        }
        reportDynamicRenderError("Dynamic render data adapter expected an element insertion anchor node or the first-child sentinel.")
        return null
    }
    reportDynamicRenderError("Dynamic render data adapter expected an element insertion anchor node or the first-child sentinel.")
    return null
}

/**
 * null passes through as null and a shared-data component is returned as is. A String is returned
 * only when allowString is true. Every other value throws.
 */
internal fun requireElementComponent(value: Any?, allowString: Boolean): Any? {
    if (value == null) {
        return null
    }
    if (value is UniSharedDataComponent) {
        return value
    }
    if (value is String) {
        if (allowString) {
            return value
        }
        reportDynamicRenderError("Dynamic render data adapter expected a component shared-data instance.")
    } else {
        reportDynamicRenderError("Dynamic render data adapter expected a component shared-data instance.")
    }
    return null
}

/**
 * Uses the same resolution as asElementNode, so fragments and blocks resolve to their root
 * element. A value that resolves to nothing, including null, throws.
 */
internal fun requireElementNode(value: Any?): UniElement? {
    val element = value.asElementNode()
    if (element != null) {
        return element
    }
    reportDynamicRenderError("Dynamic render data adapter expected an element node.")
    return null
}

/**
 * A UniText is returned before element resolution is tried, so text nodes are never routed through
 * asElementNode.
 */
internal fun requireElementTextTarget(value: Any?): Any? {
    if (value is UniText) {
        return value
    }
    val element = value.asElementNode()
    if (element != null) {
        return element
    }
    reportDynamicRenderError("Dynamic render data adapter expected an element text target.")
    return null
}

/**
 * Rejects only null. Any non-null value, including zero or an empty string, is returned unchanged.
 */
internal fun requireHostUpdateKey(value: Any?, errorMessage: String): Any? {
    if (value != null) {
        return value
    }
    reportDynamicRenderError(errorMessage)
    return null
}

/**
 * Component instances, fragments and single-view block vectors all resolve through
 * asNativeViewNode. null, unknown types and blocks with two or more views throw.
 */
internal fun requireNativeNode(value: Any?): UniNativeBaseView? {
    val view = value.asNativeViewNode()
    if (view != null) {
        return view
    }
    reportDynamicRenderError("Dynamic render data adapter expected a native-view node.")
    return null
}

/**
 * The safe cast accepts only a boxed Int. A whole-number Long or Double such as 3L or 3.0 throws.
 */
internal fun requireStaticForSource(value: Any?, errorMessage: String): Int {
    val staticSource = value as? Int
    if (staticSource != null) {
        return staticSource
    }
    reportDynamicRenderError(errorMessage)
    return 0
}

/**
 * Accepts only an actual UniTextLayout, with no unwrapping of fragments or blocks. null throws.
 */
internal fun requireTextLayoutNode(value: Any?): UniTextLayout? {
    val layout = value as? UniTextLayout
    if (layout != null) {
        return layout
    }
    reportDynamicRenderError("Dynamic render data adapter expected a text-layout node.")
    return null
}

internal fun toDisplayText(value: Any?): String {
    return toDisplayString(value)
}

internal fun unitValue(value: Float, unit: Int): UniCSSUnitValue {
    return UniCSSUnitValue(value, unit)
}

/**
 * Component owner: the page, the vue id and the component itself form the one context shared by
 * the helper and factory adapters. The property and style adapters and the field tracker take no
 * context.
 */
internal fun createTemplateRenderKotlinElementHostBindings(owner: UniDynamicSharedDataComponent): ITemplateRenderKotlinElementHostBindings {
    val ownerContext = TemplateRenderOwnerContext(owner.get_page(), owner.get_vueId(), owner)
    return TemplateRenderKotlinElementHostBindings(
        AndroidTemplateRenderKotlinElementHelperHostAdapter(ownerContext),
        AndroidTemplateRenderKotlinElementFactoryHostAdapter(ownerContext),
        AndroidTemplateRenderKotlinElementPropertyHostAdapter(),
        AndroidTemplateRenderKotlinElementStyleHostAdapter(),
        AndroidTemplateRenderElementSharedDataFieldTracker()
    )
}

internal fun createTemplateRenderNativeViewHostBindings(owner: UniDynamicSharedDataComponent): ITemplateRenderNativeViewHostBindings {
    val ownerContext = TemplateRenderOwnerContext(owner.get_page(), owner.get_vueId(), owner)
    return TemplateRenderNativeViewHostBindings(
        AndroidTemplateRenderNativeViewHelperHostAdapter(ownerContext),
        AndroidTemplateRenderNativeViewFactoryHostAdapter(ownerContext),
        AndroidTemplateRenderNativeViewPropertyHostAdapter(),
        AndroidTemplateRenderNativeViewStyleHostAdapter(),
        AndroidTemplateRenderNativeViewSharedDataFieldTracker()
    )
}

internal fun createTemplateRenderTextLayoutHostBindings(owner: UniDynamicSharedDataComponent): ITemplateRenderTextLayoutHostBindings {
    val ownerContext = TemplateRenderOwnerContext(owner.get_page(), owner.get_vueId(), owner)
    return TemplateRenderTextLayoutHostBindings(
        AndroidTemplateRenderTextLayoutFactoryHostAdapter(ownerContext),
        AndroidTemplateRenderTextLayoutPropertyHostAdapter(),
        AndroidTemplateRenderTextLayoutStyleHostAdapter()
    )
}

/**
 * Page owner: built like the component version, except that the third context value is null.
 */
internal fun createTemplateRenderKotlinElementHostBindings(owner: UniDynamicSharedDataPage): ITemplateRenderKotlinElementHostBindings {
    val ownerContext = TemplateRenderOwnerContext(owner.get_page(), owner.get_vueId(), null)
    return TemplateRenderKotlinElementHostBindings(
        AndroidTemplateRenderKotlinElementHelperHostAdapter(ownerContext),
        AndroidTemplateRenderKotlinElementFactoryHostAdapter(ownerContext),
        AndroidTemplateRenderKotlinElementPropertyHostAdapter(),
        AndroidTemplateRenderKotlinElementStyleHostAdapter(),
        AndroidTemplateRenderElementSharedDataFieldTracker()
    )
}

internal fun createTemplateRenderNativeViewHostBindings(owner: UniDynamicSharedDataPage): ITemplateRenderNativeViewHostBindings {
    val ownerContext = TemplateRenderOwnerContext(owner.get_page(), owner.get_vueId(), null)
    return TemplateRenderNativeViewHostBindings(
        AndroidTemplateRenderNativeViewHelperHostAdapter(ownerContext),
        AndroidTemplateRenderNativeViewFactoryHostAdapter(ownerContext),
        AndroidTemplateRenderNativeViewPropertyHostAdapter(),
        AndroidTemplateRenderNativeViewStyleHostAdapter(),
        AndroidTemplateRenderNativeViewSharedDataFieldTracker()
    )
}

internal fun createTemplateRenderTextLayoutHostBindings(owner: UniDynamicSharedDataPage): ITemplateRenderTextLayoutHostBindings {
    val ownerContext = TemplateRenderOwnerContext(owner.get_page(), owner.get_vueId(), null)
    return TemplateRenderTextLayoutHostBindings(
        AndroidTemplateRenderTextLayoutFactoryHostAdapter(ownerContext),
        AndroidTemplateRenderTextLayoutPropertyHostAdapter(),
        AndroidTemplateRenderTextLayoutStyleHostAdapter()
    )
}

/**
 * Invokes the dynamic slot block with no arguments and flattens whatever it returns into a fresh
 * array of native-view slots.
 */
private fun collectNativeViewSlots(handle: TemplateRenderBlockHandle): UTSArray<Any?> {
    val slotResult = invokeBlock(handle)
    val slotCollection = UTSArray<Any?>()
    addNativeViewSlots(slotCollection, slotResult)
    return slotCollection
}

/**
 * With a handle, the returned provider runs the block again on every call, so slot props are read
 * lazily and not cached. Without a handle, the provider always returns null.
 */
internal fun createSlotPropsProvider(handle: TemplateRenderBlockHandle?): (() -> UniSharedData?) {
    if (handle != null) {
        return {
            resolveSlotProps(handle)
        }
    }
    return { null }
}

/**
 * null is allowed and means no props. A non-null value must be UniSharedData, otherwise the call
 * throws.
 */
private fun resolveSlotProps(handle: TemplateRenderBlockHandle): UniSharedData? {
    val result = invokeBlock(handle)
    if (result == null) {
        return null
    }
    if (result is UniSharedData) {
        return result
    }
    reportDynamicRenderError("Dynamic render data adapter expected slot props to be UniSharedData.")
    return null
}

/**
 * A null result is allowed and returned as null. Any non-String value throws.
 */
internal fun resolveTeleportTarget(handle: TemplateRenderBlockHandle): String? {
    val result = invokeBlock(handle)
    if (result == null) {
        return null
    }
    if (result is String) {
        return result
    }
    reportDynamicRenderError("Dynamic render data adapter expected a teleport target string.")
    return null
}

/**
 * Unlike the target, null is rejected here, because null is not a Boolean and so
 * requireTeleportBoolean throws.
 */
internal fun resolveTeleportDisabled(handle: TemplateRenderBlockHandle): Boolean {
    return requireTeleportBoolean(invokeBlock(handle), "disabled")
}

internal fun resolveTeleportDefer(handle: TemplateRenderBlockHandle): Boolean {
    return requireTeleportBoolean(invokeBlock(handle), "defer")
}

/**
 * args is always empty here, so every call goes through invoke0 with no arguments.
 */
private fun invokeBlock(handle: TemplateRenderBlockHandle): Any? {
    val args: List<Any?> = emptyList()
    if (args.isEmpty()) {
        return handle.invoke0()
    }
    return handle.invoke(args)
}

/**
 * null becomes an empty shared block vector. A one-item array unwraps to its item, and larger
 * arrays are normalized child by child into one vector. For example, [a, [b]] gives vector(a, b),
 * and an empty array gives an empty vector. A component instance with no block gets an empty one,
 * and all other values pass through unchanged.
 */
internal fun normalizeTemplateRenderElementBlock(value: Any?): Any? {
    if (value == null) {
        return createElementSharedBlockVector()
    }
    if (value is UTSArray<*>) {
        if (value.length.toInt() == 1) {
            return normalizeTemplateRenderElementBlock(value[0])
        }
        val children = value.map { child -> normalizeTemplateRenderElementBlock(child) }
        return createElementSharedBlockVector(*children.toTypedArray())
    }
    if (value is List<*>) {
        if (value.size == 1) {
            return normalizeTemplateRenderElementBlock(value[0])
        }
        return createElementSharedBlockVector(*value.map(::normalizeTemplateRenderElementBlock).toTypedArray())
    }
    if (value is VueElementVaporComponentInstance) {
        if (value.block == null) {
            value.block = createElementSharedBlockVector()
        }
        return value
    }
    return value
}

/**
 * Native-view counterpart of normalizeTemplateRenderElementBlock with the same rules: null gives
 * an empty vector, single-item arrays unwrap, larger arrays are recursed into one vector, and a
 * component instance is given an empty block if it has none.
 */
internal fun normalizeTemplateRenderNativeViewBlock(value: Any?): Any? {
    if (value == null) {
        return createNativeViewSharedBlockVector()
    }
    if (value is UTSArray<*>) {
        if (value.length.toInt() == 1) {
            return normalizeTemplateRenderNativeViewBlock(value[0])
        }
        val children = value.map { child -> normalizeTemplateRenderNativeViewBlock(child) }
        return createNativeViewSharedBlockVector(*children.toTypedArray())
    }
    if (value is List<*>) {
        if (value.size == 1) {
            return normalizeTemplateRenderNativeViewBlock(value[0])
        }
        return createNativeViewSharedBlockVector(*value.map(::normalizeTemplateRenderNativeViewBlock).toTypedArray())
    }
    if (value is VueNativeViewVaporComponentInstance) {
        if (value.block == null) {
            value.block = createNativeViewSharedBlockVector()
        }
        return value
    }
    return value
}

private fun requireTeleportBoolean(value: Any?, name: String): Boolean {
    if (value is Boolean) {
        return value
    }
    reportDynamicRenderError("Dynamic render data adapter expected a teleport ${name} boolean.")
    return false
}

/**
 * A property missing from the teleport props maps to null. A present one becomes a lambda that
 * runs its block again each time the runtime reads it.
 */
internal fun TemplateRenderTeleportProps.toTeleportRawProps(): TeleportRawProps {
    return TeleportRawProps(
        this.to?.let { handle -> { resolveTeleportTarget(handle) } },
        this.disabled?.let { handle -> { resolveTeleportDisabled(handle) } },
        this.defer?.let { handle -> { resolveTeleportDefer(handle) } }
    )
}

/**
 * The returned function keeps the handle and runs resolveElementBlock on every call, with whatever
 * data the runtime passes at that moment.
 */
private fun TemplateRenderBlockHandle.toElementBlockFunction(): ((UniSharedData?) -> Any?) {
    return { data ->
        resolveElementBlock(this, data)
    }
}

private fun TemplateRenderBlockHandle.toNativeViewBlockFunction(): ((UniSharedData?) -> Any?) {
    return { data ->
        resolveNativeViewBlock(this, data)
    }
}

/**
 * Dynamic shared data is passed both as the only argument and as the shared-data instance. When
 * none arrives and handle.usesScopedSharedData() is true, the block is not run and an empty vector
 * is returned. Otherwise the block runs with no arguments. Every path normalizes its result, so a
 * null result also becomes an empty vector.
 */
private fun resolveNativeViewBlock(handle: TemplateRenderBlockHandle, data: UniSharedData?): Any? {
    if (data is IUniDynamicSharedData) {
        return normalizeTemplateRenderNativeViewBlock(
            handle.invoke(
                args = listOf(data),
                sharedDataInstance = data,
            )
        )
    }
    if (handle.usesScopedSharedData()) {
        return createNativeViewSharedBlockVector()
    }
    return normalizeTemplateRenderNativeViewBlock(invokeBlock(handle))
}

/**
 * Element counterpart of resolveNativeViewBlock, with the same three cases and the same
 * normalization of the result.
 */
private fun resolveElementBlock(handle: TemplateRenderBlockHandle, data: UniSharedData?): Any? {
    if (data is IUniDynamicSharedData) {
        return normalizeTemplateRenderElementBlock(
            handle.invoke(
                args = listOf(data),
                sharedDataInstance = data,
            )
        )
    }
    if (handle.usesScopedSharedData()) {
        return createElementSharedBlockVector()
    }
    return normalizeTemplateRenderElementBlock(invokeBlock(handle))
}

// Render block used for slots declared without their own content.
private fun createEmptyNativeViewSlotBlock(): TemplateRenderBlockHandle {
    // Both invoke overloads return null, which resolveNativeViewBlock normalizes into an empty
    // shared block vector.
    return object : TemplateRenderBlockHandle {
        override val sharedDataParamIndex: Int?
            get() {
                return null
            }

        override fun invoke(args: List<Any?>): Any? {
            return null
        }

        override fun invoke(args: List<Any?>, sharedDataInstance: IUniDynamicSharedData): Any? {
            return null
        }
    }
}

// Render block used for slots declared without their own content.
private fun createEmptyElementSlotBlock(): TemplateRenderBlockHandle {
    // Its null results become an empty element block vector once they pass through
    // resolveElementBlock.
    return object : TemplateRenderBlockHandle {
        override val sharedDataParamIndex: Int?
            get() {
                return null
            }

        override fun invoke(args: List<Any?>): Any? {
            return null
        }

        override fun invoke(args: List<Any?>, sharedDataInstance: IUniDynamicSharedData): Any? {
            return null
        }
    }
}

/**
 * Wraps one named dynamic slot in a slot vector. putNativeViewSlot calls it lazily from the array
 * container case.
 */
private fun nativeViewSlotVector(slotName: String, handle: TemplateRenderBlockHandle?): UTSArray<Any?> {
    val renderBlock = handle
        ?: createEmptyNativeViewSlotBlock()
    return createNativeViewDynamicSlotVector(
        createNativeViewDynamicSlot(slotName, renderBlock.toNativeViewBlockFunction())
    )
}

/**
 * Returns a container with source appended. A UTSArray or MutableList is changed in place and
 * returned, a read-only List is copied, and null starts a new one-item array. A vector source is
 * rebuilt around its appended inner value. Any other single value becomes a two-item array, so a
 * lone slot source s1 plus s2 gives [s1, s2].
 */
private fun Any?.appendDynamicSlotSource(source: TemplateRenderDynamicSlotSource): Any {
    when (this) {
        null -> {
            val slotSources = UTSArray<Any?>()
            slotSources.add(source)
            return slotSources
        }

        is TemplateRenderDynamicSlotVectorSource -> {
            return TemplateRenderDynamicSlotVectorSource(this.value.appendDynamicSlotSource(source))
        }

        is UTSArray<*> -> {
            @Suppress("UNCHECKED_CAST")
            val slotSources = this as UTSArray<Any?>
            slotSources.add(source)
            return slotSources
        }

        is MutableList<*> -> {
            @Suppress("UNCHECKED_CAST")
            val slotSources = this as MutableList<Any?>
            slotSources.add(source)
            return slotSources
        }

        is List<*> -> {
            val slotSources = this.toMutableList()
            slotSources.add(source)
            return slotSources
        }

        else -> {
            val slotSources = UTSArray<Any?>()
            slotSources.add(this)
            slotSources.add(source)
            return slotSources
        }
    }
}

/**
 * A map gets this slot's block function stored under slotName, replacing any entry already stored
 * under that name. An array gets a lambda that builds the slot vector only when it is invoked.
 * Both are mutated and returned. Every other accepted container becomes a new
 * TemplateRenderDynamicSlotVectorSource, so callers must use the returned value.
 */
internal fun Any?.putNativeViewSlot(slotName: String, handle: TemplateRenderBlockHandle?): Any? {
    if (this is UTSMap<*, *>) {
        @Suppress("UNCHECKED_CAST")
        val slotSources = this as UTSMap<String, Any>
        slotSources.put(slotName, (handle ?: createEmptyNativeViewSlotBlock()).toNativeViewBlockFunction())
        return this
    }
    if (this is UTSArray<*>) {
        @Suppress("UNCHECKED_CAST")
        val slotSources = this as UTSArray<Any?>
        slotSources.add { nativeViewSlotVector(slotName, handle) }
        return this
    }
    // A null receiver fails every check here and throws, even though appendDynamicSlotSource
    // itself could handle null.
    if (
        this !is TemplateRenderDynamicSlotSource &&
        this !is TemplateRenderForSlotsSource &&
        this !is TemplateRenderDynamicSlotVectorSource &&
        this !is List<*>
    ) {
        reportDynamicRenderError("Dynamic render data adapter expected a slot container when creating a native-view slot.")
        return null
    }
    // An existing vector is unwrapped first so wrappers do not nest. For example, V([s1]) becomes
    // V'([s1, s2]), where the same inner UTSArray is appended in place and wrapped again.
    val existingSlotVector = when (this) {
        is TemplateRenderDynamicSlotVectorSource -> this.value
        else -> this
    }
    return TemplateRenderDynamicSlotVectorSource(
        value = existingSlotVector
            .appendDynamicSlotSource(
                TemplateRenderDynamicSlotSource(
                    slotName = slotName,
                    renderBlock = handle ?: createEmptyNativeViewSlotBlock(),
                )
            )
    )
}

/**
 * Element counterpart of putNativeViewSlot. A map entry is replaced by name, an array gets a lazy
 * slot-vector lambda, and other containers are rewrapped with a new dynamic slot source appended.
 * A null receiver throws.
 */
internal fun Any?.putElementSlot(slotName: String, handle: TemplateRenderBlockHandle?): Any? {
    if (this is UTSMap<*, *>) {
        @Suppress("UNCHECKED_CAST")
        val slotSources = this as UTSMap<String, Any>
        slotSources.put(slotName, (handle ?: createEmptyElementSlotBlock()).toElementBlockFunction())
        return this
    }
    if (this is UTSArray<*>) {
        @Suppress("UNCHECKED_CAST")
        val slotSources = this as UTSArray<Any?>
        slotSources.add { elementSlotVector(slotName, handle) }
        return this
    }
    if (
        this !is TemplateRenderDynamicSlotSource &&
        this !is TemplateRenderForSlotsSource &&
        this !is TemplateRenderDynamicSlotVectorSource &&
        this !is List<*>
    ) {
        reportDynamicRenderError("Dynamic render data adapter expected a slot container when creating a kotlin-element slot.")
        return null
    }
    val existingSlotVector = when (this) {
        is TemplateRenderDynamicSlotVectorSource -> this.value
        else -> this
    }
    return TemplateRenderDynamicSlotVectorSource(
        value = existingSlotVector
            .appendDynamicSlotSource(
                TemplateRenderDynamicSlotSource(
                    slotName = slotName,
                    renderBlock = handle ?: createEmptyElementSlotBlock(),
                )
            )
    )
}

/**
 * Recursively flattens a slot result into slotCollection in encounter order. null is skipped, and
 * a vector, UTSArray or List is recursed into. For example, V([s1, [s2, null]]) gives [slot1,
 * slot2]. Any other type throws.
 */
private fun addNativeViewSlots(slotCollection: UTSArray<Any?>, slotResult: Any?) {
    if (slotResult == null) {
        return
    }
    when (slotResult) {
        is TemplateRenderDynamicSlotSource -> {
            val slot = createNativeViewDynamicSlot(
                slotResult.slotName,
                slotResult.renderBlock.toNativeViewBlockFunction(),
            )
            if (slot != null) {
                slotCollection.add(slot)
            }
            return
        }
        is TemplateRenderForSlotsSource -> {
            // Builds one slot per iteration of the for source. Items whose block returns null
            // yield null, and those are dropped.
            slotResult.source.createNativeViewForSlots { sourceItem, sourceKey, index ->
                slotResult.createNativeViewForSlotItem(
                    sourceItem = sourceItem,
                    sourceKey = sourceKey,
                    index = index,
                )
            }.forEach { slot ->
                if (slot != null) {
                    slotCollection.add(slot)
                }
            }
            return
        }
        is TemplateRenderDynamicSlotVectorSource -> {
            addNativeViewSlots(slotCollection, slotResult.value)
            return
        }
        is UTSArray<*> -> {
            for (slotValue in slotResult) {
                addNativeViewSlots(slotCollection, slotValue)
            }
            return
        }
        is List<*> -> {
            slotResult.forEach { slotValue ->
                addNativeViewSlots(slotCollection, slotValue)
            }
            return
        }
        else -> {
            reportDynamicRenderError("Dynamic render data adapter expected a native-view dynamic slot vector.")
            return
        }
    }
}

/**
 * Unlike the native-view variant, this builds the one-slot array directly instead of calling a
 * vector factory.
 */
private fun elementSlotVector(slotName: String, handle: TemplateRenderBlockHandle?): UTSArray<Any?> {
    val slotCollection = UTSArray<Any?>()
    val renderBlock = handle
        ?: createEmptyElementSlotBlock()
    val slot = createElementDynamicSlot(
        slotName,
        renderBlock.toElementBlockFunction(),
    )
    slotCollection.add(slot)
    return slotCollection
}

/**
 * Element counterpart of addNativeViewSlots with the same flattening rules: nulls skipped,
 * containers recursed, for-slot nulls dropped, and unknown types throwing.
 */
private fun addElementSlots(slotCollection: UTSArray<Any?>, slotResult: Any?) {
    if (slotResult == null) {
        return
    }
    when (slotResult) {
        is TemplateRenderDynamicSlotSource -> {
            val slot = createElementDynamicSlot(
                slotResult.slotName,
                slotResult.renderBlock.toElementBlockFunction(),
            )
            if (slot != null) {
                slotCollection.add(slot)
            }
            return
        }
        is TemplateRenderForSlotsSource -> {
            slotResult.source.createElementForSlots { sourceItem, sourceKey, index ->
                slotResult.createElementForSlotItem(
                    sourceItem = sourceItem,
                    sourceKey = sourceKey,
                    index = index,
                )
            }.forEach { slot ->
                if (slot != null) {
                    slotCollection.add(slot)
                }
            }
            return
        }
        is TemplateRenderDynamicSlotVectorSource -> {
            addElementSlots(slotCollection, slotResult.value)
            return
        }
        is UTSArray<*> -> {
            for (slotValue in slotResult) {
                addElementSlots(slotCollection, slotValue)
            }
            return
        }
        is List<*> -> {
            slotResult.forEach { slotValue ->
                addElementSlots(slotCollection, slotValue)
            }
            return
        }
        else -> {
            reportDynamicRenderError("Dynamic render data adapter expected an element dynamic slot vector.")
            return
        }
    }
}

/**
 * Runs the item block with the item, its key and its index, and also passes the item as the
 * shared-data instance when it is dynamic shared data. A null result means this item contributes
 * no slot. Any result other than a single dynamic slot source throws.
 */
private fun TemplateRenderForSlotsSource.createNativeViewForSlotItem(
    sourceItem: Any?,
    sourceKey: Any?,
    index: Number?,
): DynamicSlot<UniNativeBaseView>? {
    val slotSourceResult = when (sourceItem) {
        is IUniDynamicSharedData -> {
            renderBlock.invoke3(sourceItem, sourceKey, index, sourceItem)
        }

        else -> {
            renderBlock.invoke3(sourceItem, sourceKey, index)
        }
    }
    if (slotSourceResult == null) {
        return null
    }
    if (slotSourceResult is TemplateRenderDynamicSlotSource) {
        return createNativeViewDynamicSlot(
            slotSourceResult.slotName,
            slotSourceResult.renderBlock.toNativeViewBlockFunction(),
        )
    }
    reportDynamicRenderError("Dynamic render data adapter expected a native-view dynamic slot source.")
    return null
}

private fun collectElementSlots(handle: TemplateRenderBlockHandle): UTSArray<Any?> {
    val slotResult = invokeBlock(handle)
    val slotCollection = UTSArray<Any?>()
    addElementSlots(slotCollection, slotResult)
    return slotCollection
}

/**
 * Returns null when there are neither named slots nor dynamic sources. Named slots are stored by
 * name, so a later duplicate name replaces an earlier one. Each dynamic source becomes a lambda in
 * the "$" array, and that lambda invokes and flattens its block only when called.
 */
internal fun TemplateRenderRawSlots.toNativeViewSlotMap(): UTSMap<String, Any?>? {
    if (namedSlots.isEmpty() && dynamicSources.isEmpty()) {
        return null
    }
    val result = UTSMap<String, Any?>()
    namedSlots.forEach { slotSource ->
        result.put(slotSource.slotName, slotSource.renderBlock.toNativeViewBlockFunction())
    }
    if (dynamicSources.isNotEmpty()) {
        val slotSources = UTSArray<Any?>()
        dynamicSources.forEach { handle ->
            slotSources.add {
                collectNativeViewSlots(handle)
            }
        }
        result.put("\$", slotSources)
    }
    return result
}

/**
 * Element counterpart of createNativeViewForSlotItem: a null result means no slot, and any result
 * other than a dynamic slot source throws.
 */
private fun TemplateRenderForSlotsSource.createElementForSlotItem(
    sourceItem: Any?,
    sourceKey: Any?,
    index: Number?,
): DynamicSlot<UniElement>? {
    val slotSourceResult = when (sourceItem) {
        is IUniDynamicSharedData -> {
            renderBlock.invoke3(sourceItem, sourceKey, index, sourceItem)
        }

        else -> {
            renderBlock.invoke3(sourceItem, sourceKey, index)
        }
    }
    if (slotSourceResult == null) {
        return null
    }
    if (slotSourceResult is TemplateRenderDynamicSlotSource) {
        return createElementDynamicSlot(
            slotSourceResult.slotName,
            slotSourceResult.renderBlock.toElementBlockFunction(),
        )
    }
    reportDynamicRenderError("Dynamic render data adapter expected an element dynamic slot source.")
    return null
}

/**
 * Same layout as toNativeViewSlotMap, but every block is wrapped as an element block function and
 * the "$" collectors produce element slots.
 */
internal fun TemplateRenderRawSlots.toElementSlotMap(): UTSMap<String, Any?>? {
    if (namedSlots.isEmpty() && dynamicSources.isEmpty()) {
        return null
    }
    val result = UTSMap<String, Any?>()
    namedSlots.forEach { slotSource ->
        result.put(slotSource.slotName, slotSource.renderBlock.toElementBlockFunction())
    }
    if (dynamicSources.isNotEmpty()) {
        val slotSources = UTSArray<Any?>()
        dynamicSources.forEach { handle ->
            slotSources.add {
                collectElementSlots(handle)
            }
        }
        result.put("\$", slotSources)
    }
    return result
}

/**
 * Values 0 to 3 are returned unchanged, and any other value throws.
 */
internal fun normalizeScrollViewDirection(value: Int): Int {
    return when (value) {
        0 -> 0
        1 -> 1
        2 -> 2
        3 -> 3
        else -> {
            reportDynamicRenderError(
                "Dynamic render data adapter received unsupported native-view scroll-view direction: ${value}"
            )
            0
        }
    }
}

// Copies a UTS array or list into a typed UTS array, rejecting items of another type.
private inline fun <reified T> requireTypedUtsArray(value: Any?, errorMessage: String): UTSArray<T>? {
    // The reified T makes the as? check run at runtime. A null item also fails it, because as?
    // then yields null, so lists containing null throw. For example, [1, 2] with T as Int gives a
    // new UTSArray [1, 2], while [1, "a"] throws at "a". A value that is neither a UTSArray nor a
    // List throws.
    val result = UTSArray<T>()
    val appendItem: (Any?) -> Unit = { item ->
        val typedItem = item as? T
        if (typedItem != null) {
            result.add(typedItem)
        } else {
            reportDynamicRenderError(errorMessage)
        }
    }
    if (value is UTSArray<*>) {
        for (item in value) {
            appendItem(item)
        }
    } else {
        if (value !is List<*>) {
            reportDynamicRenderError(errorMessage)
            return null
        }
        for (item in value) {
            appendItem(item)
        }
    }
    return result
}

/**
 * null means no transform and is returned before the typed copy runs.
 */
internal fun normalizeNativeTransform(value: Any?): UTSArray<UniCSSTransformFunction>? {
    if (value == null) {
        return null
    }
    return requireTypedUtsArray(value, "Dynamic render data adapter expected a transform function list.")
}

/**
 * As with transforms, null is returned as null without building an array.
 */
internal fun normalizeNativeTransitionProperties(value: Any?): UTSArray<Int>? {
    if (value == null) {
        return null
    }
    return requireTypedUtsArray(value, "Dynamic render data adapter expected a transition-property list.")
}

/**
 * There is no null shortcut here, so a null value fails the List check and throws.
 */
internal fun requireNativeTransitionTimingFunctions(value: Any?): UTSArray<UniCSSTransitionTimingFunction>? {
    return requireTypedUtsArray(value, "Dynamic render data adapter expected a transition-timing-function list.")
}
