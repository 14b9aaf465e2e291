// Stand-in for the uni-app x host's Vue vapor slot runtime: the Vue base with its current instance, slot owner and effect scope, slots and slot sets; effects run once.
package io.dcloud.uniappxv.vue.vapor

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray

/** A slot's render function. */
class VaporSlotClass<T>(val fn: (UniSharedData?) -> Any?) : (UniSharedData?) -> Any? {
    override fun invoke(data: UniSharedData?): Any? = fn(data)
}

/** A function that gives dynamic slots, and the slots it gave last. */
class DynamicSlotSourceClass<T>(val fn: () -> UTSArray<DynamicSlot<T>>) {
    var cache: UTSArray<DynamicSlot<T>>? = null
}

class SlotWrapperCacheItem<T>(val slot: VaporSlotClass<T>, val wrapped: VaporSlotClass<T>)

/** A component's slots by name ("$": its dynamic slot sources), with the owner they render under. */
class RawSlots<T> : Map<String, Any?>() {
    var owner: Any? = null
    var hasOwner: Boolean? = null
    val wrappersCache = Map<String, SlotWrapperCacheItem<T>>()
}

/** A component instance of a template, in its parent. */
class VueTemplateVaporComponentInstance(val parent: VueTemplateVaporComponentInstance? = null) {
    val disposers = ArrayList<() -> Unit>()
}

object UniSharedDataRunThread {
    const val main = 0
}

object RenderEffectSchedulerJobType {
    const val RENDER_EFFECT = 0
}

/** A slot function of any arity as a function of the slot's data. */
fun toFn1(fn: Any?): (UniSharedData?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    return when (fn) {
        is VaporSlotClass<*> -> fn
        is Function0<*> -> { _ -> fn() }
        else -> fn as (UniSharedData?) -> Any?
    }
}

open class Vue(val dev: Boolean = false) {
    var currentInstance: VueTemplateVaporComponentInstance? = null
    private var currentSlotOwner: Any? = null

    /** The owner slots render under: the current slot owner, else the current instance. */
    val scopeOwner: Any? get() = currentSlotOwner ?: currentInstance

    /** Makes [instance] current; gives the previous instance and slot owner. */
    fun setCurrentInstance(instance: VueTemplateVaporComponentInstance?, slotOwner: Any? = currentSlotOwner): Pair<VueTemplateVaporComponentInstance?, Any?> {
        val previous = currentInstance to currentSlotOwner
        currentInstance = instance
        currentSlotOwner = slotOwner
        return previous
    }

    /** Makes [owner] the slot owner; gives the previous one. */
    fun setCurrentSlotOwner(owner: Any?): Any? = currentSlotOwner.also { currentSlotOwner = owner }

    /** Runs the effect (once: this host tracks no dependencies). */
    fun renderEffect(fn: (Boolean) -> Unit, type: Number, runThread: Number) = fn(true)

    /** Runs [fn] when the current instance goes. */
    fun onScopeDispose(fn: () -> Unit) {
        currentInstance?.disposers?.add(fn)
    }
}
