// Stand-in for the uni-app x host's Vue vapor helpers: a renderer whose effects, if, for and slot blocks re-run after a change and a flush.
package io.dcloud.uniappxv.vue

import android.view.View
import android.widget.TextView
import io.dcloud.uniappxv.runtime.PageElement
import io.dcloud.uniappxv.runtime.childrenOf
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
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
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

/** An if block: re-renders its branch when the condition changes, in place of the old one. */
fun createElementIf(page: UniPage, function: () -> Boolean, function2: () -> Any?, function3: (() -> Any?)? = null): Any =
    Vapor.element.dynamic(page) { frag -> var last: Boolean? = null
        { val c = function(); if (c != last) { last = c; frag.update { if (c) function2() else function3?.invoke() } } } }

fun createNativeViewIf(page: UniPage, function: () -> Boolean, function2: () -> Any?, function3: (() -> Any?)? = null): Any =
    Vapor.native.dynamic(page) { frag -> var last: Boolean? = null
        { val c = function(); if (c != last) { last = c; frag.update { if (c) function2() else function3?.invoke() } } } }

/** A for block: re-renders on a change of its source or keys, keeping the rows of the same item. */
fun createElementFor(page: UniPage, source: () -> Any?, render: (Any, Any?, Number) -> Any?, getKey: ((Any, Any?, Number) -> Any?)? = null, flags: Int = 0): Any =
    Vapor.element.dynamic(page) { frag -> { frag.updateRows(source(), render, getKey) } }

fun createNativeViewFor(page: UniPage, source: () -> Any?, render: (Any, Any?, Number) -> Any?, getKey: ((Any, Any?, Number) -> Any?)? = null, flags: Int = 0): Any =
    Vapor.native.dynamic(page) { frag -> { frag.updateRows(source(), render, getKey) } }

/** The slot named [name] that the parent gave the component being rendered, else its [fallback], rendered once. */
fun createElementSlot(page: UniPage, name: String, props: Any?, fallback: (() -> Any?)? = null): Any =
    Vapor.element.dynamic(page) { frag -> val slots = Vapor.instance?.slots; { frag.update { renderSlot(slots, name, props) ?: fallback?.invoke() } } }

fun createNativeViewSlot(page: UniPage, name: String, props: Any?, fallback: (() -> Any?)? = null): Any =
    Vapor.native.dynamic(page) { frag -> val slots = Vapor.instance?.slots; { frag.update { renderSlot(slots, name, props) ?: fallback?.invoke() } } }

/** The component's own block with [slots], or the "default" slot of [slots] (a function of no or of one argument) without one. */
fun createElementComponentWithFallback(page: UniPage, component: Any?, props: Any? = null, slots: Any? = null): Any =
    (component as? UniSharedDataComponent)?.let { Vapor.element.place { vueElementHandler.createComponent(it, slots) } }
        ?: Vapor.element.dynamic(page) { frag -> { frag.update { renderSlot(slots, "default", null) } } }

fun createNativeViewComponentWithFallback(page: UniPage, component: Any?, props: Any? = null, slots: Any? = null): Any =
    (component as? UniSharedDataComponent)?.let { vueNativeViewHandler.createComponent(it, slots) }
        ?: Vapor.native.dynamic(page) { frag -> { frag.update { renderSlot(slots, "default", null) } } }

@Suppress("UNCHECKED_CAST")
private fun renderSlot(slots: Any?, name: String, props: Any?): Any? = when (val slot = (slots as? Map<*, *>)?.get(name)) {
    is Function0<*> -> slot()
    is Function1<*, *> -> (slot as (Any?) -> Any?)(props)
    else -> null
}

fun createElementComponent(component: Any?): Any = Vapor.element.place { vueElementHandler.createComponent(component as UniSharedDataComponent) }

fun createNativeViewComponent(component: Any?): Any = vueNativeViewHandler.createComponent(component as UniSharedDataComponent)

/** A teleport renders its children in place here; the host's moving to another target is not rebuilt. */
fun createElementTeleport(props: TeleportRawProps, children: (() -> Any?)?): Any = VaporFragment(children?.invoke())

fun createNativeViewTeleport(props: TeleportRawProps, children: (() -> Any?)?): Any = VaporFragment(children?.invoke())

fun <T> elementFactory(page: UniPage, function: (UniPage) -> T, useCache: Boolean = false): () -> T = { function(page) }

fun <T> nativeViewFactory(page: UniPage, function: (UniPage) -> Array<T>, useCache: Boolean = false): () -> Array<T> = { function(page) }

/** Runs at once with true, then again with false each time a flush finds one of the fields it read changed. */
fun renderElementEffect(function: (Boolean) -> Unit) {
    Vapor.element.effect(function)
}

fun renderNativeViewEffect(function: (Boolean) -> Unit) {
    Vapor.native.effect(function)
}

fun get__elementVueReactivity(): VueReactivity = __elementVueReactivity

fun get__nativeViewVueReactivity(): VueReactivity = __nativeViewVueReactivity

/** The next if, for, slot or component block is inserted into [parent] before [anchor] (at its end when null). */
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

/** The first child; a text element's first child is its text node, made when first reached. */
fun childElement(node: Any?): UniElement = (node as? PageElement)?.run {
    if (children.isEmpty() && getAndroidView<View>() is TextView) appendChild(page.createTextNode(""))
    children[0]
} ?: (node as UniElement).firstChild!!

fun nextElement(node: Any?): UniElement = (node as PageElement).let {
    val siblings = childrenOf(it.parent)
    siblings[siblings.indexOf(it) + 1]
}

fun toVueForItemKey(value: Any?): Any? = value

@Suppress("UNCHECKED_CAST")
fun <T> useSharedDataVFor(item: Any?): T = item as T

/** A function run in the vapor context of the component being rendered; callable with or without an argument. */
class VaporCtxFunction<T>(private val function: () -> T) : () -> T {
    private val instance = Vapor.instance

    override fun invoke(): T = Vapor.run(null, instance, function)

    operator fun invoke(argument: Any?): T = invoke()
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

/** Mounts shared-data components as element trees: each renders in its own scope, with the slots its parent gave. */
object vueElementHandler {
    fun createComponent(component: UniSharedDataComponent, slots: Any? = null): Any =
        VueElementVaporComponentInstance(component, null).also { it.slots = slots; it.block = Vapor.element.render(it) { component._renderKotlinElement() } }

    fun insert(app: Any, parent: UniElement) {
        Vapor.insert(app, parent, null)
    }

    fun unmountComponent(app: Any) {
        (app as VueElementVaporComponentInstance).scope.stop()
        Vapor.remove(app)
        app.block = null
    }

    /** This renderer queues no post-flush callbacks. */
    fun flushPostFlushCbs() {}
}

/** Mounts shared-data components as native views. */
object vueNativeViewHandler {
    fun createComponent(component: UniSharedDataComponent, slots: Any? = null): Any =
        VueNativeViewVaporComponentInstance(component, null).also { it.slots = slots; it.block = Vapor.native.render(it) { component._renderNativeView() } }

    fun unmountComponent(app: Any) {
        (app as VueNativeViewVaporComponentInstance).scope.stop()
        app.block = null
    }

    fun flushPostFlushCbs() {}
}
