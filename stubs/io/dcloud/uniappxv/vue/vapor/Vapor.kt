// Stand-in for the uni-app x host's Vue vapor runtime types: blocks, fragments, slots, component instances.
package io.dcloud.uniappxv.vue.vapor

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uts.UTSArray

class BlockVector(val children: UTSArray<Any?>)

open class VaporFragment(var nodes: Any?)

class VueNativeViewDynamicFragment(nodes: Any?) : VaporFragment(nodes)

class DynamicSlot<T>(val name: String, val fn: (UniSharedData?) -> Any?)

class TeleportRawProps(val to: (() -> String?)?, val disabled: (() -> Boolean)?, val defer: (() -> Boolean)?)

class VueElementVaporComponentInstance(val component: Any?, var block: Any?)

class VueNativeViewVaporComponentInstance(val component: Any?, var block: Any?)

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
