// Stand-in for the uni-app x host's Vue vapor runtime types: blocks, fragments, slots, component instances.
package io.dcloud.uniappxv.vue.vapor

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uts.UTSArray

class BlockVector(val children: UTSArray<Any?>)

open class VaporFragment(var nodes: Any?)

class VueNativeViewDynamicFragment(nodes: Any?) : VaporFragment(nodes)

class DynamicSlot<T>(val name: String, val fn: VaporSlotClass<T>) {
    constructor(name: String, fn: (UniSharedData?) -> Any?) : this(name, VaporSlotClass(fn))
}

class TeleportRawProps(val to: (() -> String?)?, val disabled: (() -> Boolean)?, val defer: (() -> Boolean)?)

/** A rendered component: its block, the slots its parent gave, and the scope of the effects its render started. */
open class VaporComponentInstance(val component: Any?, var block: Any?) {
    var slots: Any? = null
    val scope = VaporScope()
}

class VueElementVaporComponentInstance(component: Any?, block: Any?) : VaporComponentInstance(component, block)

class VueNativeViewVaporComponentInstance(component: Any?, block: Any?) : VaporComponentInstance(component, block)

/** What a block started (effects, inner blocks); stopping it stops them all. */
class VaporScope {
    val stops = ArrayList<() -> Unit>()

    fun stop() {
        stops.toList().forEach { it() }
        stops.clear()
    }
}

object VueElement {
    /** The first element of a block, in tree order. */
    fun getRootElement(block: Any?): UniElement? = when (block) {
        is UniElement -> block
        is BlockVector -> block.children.firstNotNullOfOrNull(::getRootElement)
        is VaporFragment -> getRootElement(block.nodes)
        is VueElementVaporComponentInstance -> getRootElement(block.block)
        is List<*> -> block.firstNotNullOfOrNull(::getRootElement)
        else -> null
    }
}
