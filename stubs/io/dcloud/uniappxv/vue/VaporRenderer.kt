// Stand-in for the uni-app x host's Vue vapor renderer core: effects and their scopes, dynamic blocks and their insertion into the element tree.
package io.dcloud.uniappxv.vue

import android.view.View
import android.view.ViewGroup
import io.dcloud.uniappxv.runtime.PageElement
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.runtime.setParent
import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.ReactiveEffect
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.vapor.BlockVector
import io.dcloud.uniappxv.vue.vapor.VaporComponentInstance
import io.dcloud.uniappxv.vue.vapor.VaporFragment
import io.dcloud.uniappxv.vue.vapor.VaporScope
import io.dcloud.uts._uA

/** The component being rendered and the scope that effects started now belong to. */
internal object Vapor {
    var instance: VaporComponentInstance? = null
    var scope: VaporScope? = null
    val element = VaporLane(__elementVueReactivity, true) { it._kotlinElementJobs }
    val native = VaporLane(__nativeViewVueReactivity, false) { it._nativeViewJobs }

    fun <T> run(scope: VaporScope?, instance: VaporComponentInstance?, block: () -> T): T {
        val outer = this.scope to this.instance
        this.scope = scope ?: outer.first
        this.instance = instance
        try {
            return block()
        } finally {
            this.scope = outer.first
            this.instance = outer.second
        }
    }

    /** The elements of a block in order: elements, vectors, fragments (with their anchor last), components. */
    fun nodesOf(block: Any?): List<UniElement> = when (block) {
        is UniElement -> listOf(block)
        is BlockVector -> block.children.flatMap(::nodesOf)
        is DynamicFragment -> nodesOf(block.nodes) + listOfNotNull(block.anchor)
        is VaporFragment -> nodesOf(block.nodes)
        is VaporComponentInstance -> nodesOf(block.block)
        is List<*> -> block.flatMap(::nodesOf)
        is Array<*> -> block.flatMap(::nodesOf)
        else -> emptyList()
    }

    /** Inserts the elements of [block] into [parent] before [anchor], or at its end. */
    fun insert(block: Any?, parent: Any?, anchor: Any?) {
        val into = parent as? PageElement
        for (node in nodesOf(block)) {
            if (into == null) {
                (parent as? UniElement)?.appendChild(node)
                continue
            }
            detach(node)
            val index = into.children.indexOf(anchor).takeIf { it >= 0 } ?: into.children.size
            into.children.add(index, node)
            setParent(node, into)
            val view = node.getAndroidView<View>() ?: continue
            (into.getAndroidView<View>() as? ViewGroup)?.addView(view, into.children.subList(0, index).count { it.getAndroidView<View>() != null })
        }
    }

    fun remove(block: Any?) = nodesOf(block).forEach(::detach)

    private fun detach(node: UniElement) {
        (node.parentElement as? PageElement)?.children?.remove(node)
        setParent(node, null)
        node.getAndroidView<View>()?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }
}

/** One lane of rendering: its reactivity and the page's job list its effects wait in until a flush. */
internal class VaporLane(val reactivity: VueReactivity, val elements: Boolean, val jobs: (UniSharedDataPage) -> MutableList<ReactiveEffect<Any>>) {
    fun <T> untracked(block: () -> T): T {
        val outer = reactivity.activeEffect
        reactivity.activeEffect = null
        try {
            return block()
        } finally {
            reactivity.activeEffect = outer
        }
    }

    /** Renders a component in its own scope, inside the current one. */
    fun <T> render(instance: VaporComponentInstance, block: () -> T): T {
        Vapor.scope?.stops?.add(instance.scope::stop)
        return untracked { Vapor.run(instance.scope, instance, block) }
    }

    fun effect(function: (Boolean) -> Unit) {
        val page = (Vapor.instance?.component as? UniSharedData)?._scope
        RenderEffect(this, page, function).also { Vapor.scope?.stops?.add(it::stop) }.run()
    }

    /** Takes the element insertion state, so that blocks built inside this one don't take it. */
    fun place(build: () -> Any): Any {
        val parent = if (elements) ElementInsertionState.parent else null
        val anchor = ElementInsertionState.anchor
        if (elements) setElementInsertionState(null, null)
        return build().also { if (parent != null) Vapor.insert(it, parent, anchor) }
    }

    /** A fragment whose effect (made by [setup]) renders and re-renders its nodes. */
    fun dynamic(page: UniPage, setup: (DynamicFragment) -> () -> Unit): Any = place {
        val fragment = DynamicFragment(this, Vapor.instance, if (elements) page.createComment("") else null)
        Vapor.scope?.stops?.add(fragment::stop)
        val body = setup(fragment)
        effect { body() }
        fragment
    }
}

/** A render effect: runs with true at once, then with false from the page's job list after a change. */
private class RenderEffect(val lane: VaporLane, val page: UniSharedDataPage?, val function: (Boolean) -> Unit) :
    ReactiveEffect<Any>({ Unit }), VueReactivity.Scheduled {
    override val deps = ArrayList<MutableSet<VueReactivity.Scheduled>>()
    private var first = true
    private var active = true

    override fun schedule() {
        val jobs = page?.let(lane.jobs) ?: return run().let {}
        if (active && this !in jobs) jobs.add(this)
    }

    override fun run(): Any {
        if (!active) return Unit
        forget()
        val outer = lane.reactivity.activeEffect
        lane.reactivity.activeEffect = this
        try {
            function(first)
        } finally {
            lane.reactivity.activeEffect = outer
            first = false
        }
        return Unit
    }

    override fun stop() {
        active = false
        forget()
    }

    private fun forget() {
        deps.forEach { it.remove(this) }
        deps.clear()
    }
}

/** An if, for, slot or fallback block: its nodes, placed before its anchor (a comment) in the element lane. */
internal class DynamicFragment(val lane: VaporLane, val instance: VaporComponentInstance?, val anchor: UniElement?) : VaporFragment(null) {
    private class Row(val item: Any?, val key: Any?, val block: Any?, val scope: VaporScope)

    private var scope = VaporScope()
    private var rows = ArrayList<Row>()

    private fun build(scope: VaporScope, render: () -> Any?): Any? = lane.untracked { Vapor.run(scope, instance, render) }

    /** Replaces the nodes: the old ones go and their effects stop, the new ones go before the anchor. */
    fun update(render: () -> Any?) {
        scope.stop()
        Vapor.remove(nodes)
        scope = VaporScope()
        nodes = build(scope, render)
        (anchor as? PageElement)?.parent?.let { Vapor.insert(nodes, it, anchor) }
    }

    /** Rows of the same item and key stay; others are rendered, and the rows are put in source order. */
    fun updateRows(source: Any?, render: (Any, Any?, Number) -> Any?, getKey: ((Any, Any?, Number) -> Any?)?) {
        val old = rows
        val next = ArrayList<Row>()
        forEachVaporSource(source) { item, key, index ->
            val rowKey = getKey?.invoke(item ?: Unit, key, index) ?: index
            val kept = old.firstOrNull { it.item === item && it.key == rowKey }
            if (kept != null) old.remove(kept)
            next.add(kept ?: VaporScope().let { Row(item, rowKey, build(it) { render(item ?: Unit, key, index) }, it) })
        }
        old.forEach { it.scope.stop(); Vapor.remove(it.block) }
        rows = next
        nodes = BlockVector(_uA(*next.map { it.block }.toTypedArray()))
        (anchor as? PageElement)?.parent?.let { parent -> next.forEach { Vapor.insert(it.block, parent, anchor) } }
    }

    fun stop() {
        scope.stop()
        rows.forEach { it.scope.stop() }
    }
}
