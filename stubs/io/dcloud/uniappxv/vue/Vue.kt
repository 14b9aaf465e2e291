// Stand-in for the uni-app x host's Vue vapor helpers: a plain renderer that builds each block once.
package io.dcloud.uniappxv.vue

import io.dcloud.uniappxv.runtime.PageElement
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.runtime.UniTextElement
import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.vue.vapor.BlockVector
import io.dcloud.uniappxv.vue.vapor.DynamicSlot
import io.dcloud.uniappxv.vue.vapor.TeleportRawProps
import io.dcloud.uniappxv.vue.vapor.VaporFragment
import io.dcloud.uniappxv.vue.vapor.VueElementVaporComponentInstance
import io.dcloud.uniappxv.vue.vapor.VueNativeViewVaporComponentInstance
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA

fun createElementSharedBlockVector(vararg blocks: Any?): Any = BlockVector(_uA(*blocks))

fun createNativeViewSharedBlockVector(vararg blocks: Any?): Any = BlockVector(_uA(*blocks))

fun createElementDynamicSlot(name: String, fn: (UniSharedData?) -> Any?) = DynamicSlot<UniElement>(name, fn)

fun createNativeViewDynamicSlot(name: String, fn: (UniSharedData?) -> Any?) = DynamicSlot<UniNativeBaseView>(name, fn)

fun createElementDynamicSlotVector(vararg slots: Any?): UTSArray<Any?> = _uA(*slots)

fun createNativeViewDynamicSlotVector(vararg slots: Any?): UTSArray<Any?> = _uA(*slots)

/** Calls [render] with (item, key, index) for each entry of a list, a count (1..n) or a map. */
fun <T> forEachVaporSource(source: Any?, render: (Any?, Any?, Number) -> T): List<T> = when (source) {
    is Number -> (0 until source.toInt()).map { render(it + 1, it, it) }
    is Map<*, *> -> source.entries.mapIndexed { index, entry -> render(entry.value, entry.key, index) }
    is Iterable<*> -> source.mapIndexed { index, item -> render(item, index, index) }
    else -> emptyList()
}

fun <T> Any?.createElementForSlots(render: (Any?, Any?, Number) -> T): List<T> = forEachVaporSource(this, render)

fun <T> Any?.createNativeViewForSlots(render: (Any?, Any?, Number) -> T): List<T> = forEachVaporSource(this, render)

fun createElementIf(page: UniPage, function: () -> Boolean, function2: () -> Any?, function3: (() -> Any?)? = null): Any =
    VaporFragment(if (function()) function2() else function3?.invoke())

fun createNativeViewIf(page: UniPage, function: () -> Boolean, function2: () -> Any?, function3: (() -> Any?)? = null): Any =
    createElementIf(page, function, function2, function3)

fun createElementFor(page: UniPage, source: () -> Any?, render: (Any, Any?, Number) -> Any?, getKey: ((Any, Any?, Number) -> Any?)? = null, flags: Int = 0): Any =
    VaporFragment(BlockVector(_uA(*forEachVaporSource(source()) { item, key, index -> render(item ?: Unit, key, index) }.toTypedArray())))

fun createNativeViewFor(page: UniPage, source: () -> Any?, render: (Any, Any?, Number) -> Any?, getKey: ((Any, Any?, Number) -> Any?)? = null, flags: Int = 0): Any =
    createElementFor(page, source, render, getKey, flags)

/** The slot named [name] of the component being rendered; this renderer keeps no component stack, so it is empty. */
fun createElementSlot(page: UniPage, name: String, props: Any?): Any = VaporFragment(null)

fun createNativeViewSlot(page: UniPage, name: String, props: Any?): Any = VaporFragment(null)

/** The component's own block, or the "default" slot of [slots] (a function of no or of one argument) without one. */
fun createElementComponentWithFallback(page: UniPage, component: Any?, props: Any? = null, slots: Any? = null): Any =
    (component as? UniSharedDataComponent)?.let { createElementComponent(it) } ?: VaporFragment(renderDefaultSlot(slots))

fun createNativeViewComponentWithFallback(page: UniPage, component: Any?, props: Any? = null, slots: Any? = null): Any =
    (component as? UniSharedDataComponent)?.let { createNativeViewComponent(it) } ?: VaporFragment(renderDefaultSlot(slots))

@Suppress("UNCHECKED_CAST")
private fun renderDefaultSlot(slots: Any?): Any? = when (val slot = (slots as? Map<*, *>)?.get("default")) {
    is Function0<*> -> slot()
    is Function1<*, *> -> (slot as (Any?) -> Any?)(null)
    else -> null
}

fun createElementComponent(component: Any?): Any = vueElementHandler.createComponent(component as UniSharedDataComponent)

fun createNativeViewComponent(component: Any?): Any = vueNativeViewHandler.createComponent(component as UniSharedDataComponent)

/** A teleport renders its children in place here; the host's moving to another target is not rebuilt. */
fun createElementTeleport(props: TeleportRawProps, children: (() -> Any?)?): Any = VaporFragment(children?.invoke())

fun createNativeViewTeleport(props: TeleportRawProps, children: (() -> Any?)?): Any = VaporFragment(children?.invoke())

fun <T> elementFactory(page: UniPage, function: (UniPage) -> T, useCache: Boolean = false): () -> T = { function(page) }

fun <T> nativeViewFactory(page: UniPage, function: (UniPage) -> Array<T>, useCache: Boolean = false): () -> Array<T> = { function(page) }

/** Effects run once, at render. */
fun renderElementEffect(function: (Boolean) -> Unit) = function(true)

fun renderNativeViewEffect(function: (Boolean) -> Unit) = function(true)

/** Elements created after this call are inserted into [parent] before [anchor] by the host; kept for the next insert. */
object ElementInsertionState {
    var parent: Any? = null
    var anchor: Any? = null
}

fun setElementInsertionState(parent: Any?, anchor: Any?) {
    ElementInsertionState.parent = parent
    ElementInsertionState.anchor = anchor
}

fun setElementText(node: Any?, value: Any?) {
    (node as UniTextElement).setText(toDisplayString(value))
}

fun childElement(node: Any?): UniElement = (node as PageElement).children[0]

fun nextElement(node: Any?): UniElement = (node as PageElement).let { it.parent!!.children[it.parent!!.children.indexOf(it) + 1] }

/** A function run in the vapor context of the component being rendered; callable with or without an argument. */
class VaporCtxFunction<T>(private val function: () -> T) : () -> T {
    override fun invoke(): T = function()

    operator fun invoke(argument: Any?): T = function()
}

fun <T> withElementVaporCtx(function: () -> T) = VaporCtxFunction(function)

fun <T> withNativeViewVaporCtx(function: () -> T) = VaporCtxFunction(function)

/** As Vue's toDisplayString: "" for null, JSON for objects and lists, the text of a number or string. */
fun toDisplayString(value: Any?): String = when (value) {
    null -> ""
    is String -> value
    is Double, is Float -> (value as Number).toDouble().let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }
    is Number, is Boolean -> value.toString()
    else -> JSON.stringify(value) ?: value.toString()
}

/** Mounts shared-data components as element trees. */
object vueElementHandler {
    fun createComponent(component: UniSharedDataComponent): Any =
        VueElementVaporComponentInstance(component, component._renderKotlinElement())

    fun insert(app: Any, parent: UniElement) {
        rootElements((app as VueElementVaporComponentInstance).block).forEach(parent::appendChild)
    }

    fun unmountComponent(app: Any) {
        rootElements((app as VueElementVaporComponentInstance).block).forEach { it.parent?.children?.remove(it) }
        app.block = null
    }

    /** This renderer queues no post-flush callbacks. */
    fun flushPostFlushCbs() {}

    private fun rootElements(block: Any?): List<PageElement> = when (block) {
        is PageElement -> listOf(block)
        is BlockVector -> block.children.flatMap(::rootElements)
        is VaporFragment -> rootElements(block.nodes)
        is VueElementVaporComponentInstance -> rootElements(block.block)
        is List<*> -> block.flatMap(::rootElements)
        else -> emptyList()
    }
}

/** Mounts shared-data components as native views. */
object vueNativeViewHandler {
    fun createComponent(component: UniSharedDataComponent): Any =
        VueNativeViewVaporComponentInstance(component, component._renderNativeView())

    fun unmountComponent(app: Any) {
        (app as VueNativeViewVaporComponentInstance).block = null
    }

    fun flushPostFlushCbs() {}
}
