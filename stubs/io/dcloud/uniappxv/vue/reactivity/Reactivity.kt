// Stand-in for the uni-app x host's Vue reactivity core: refs, watch options, effect flags and cleanups; it makes no reactive proxies and tracks no dependencies.
package io.dcloud.uniappxv.vue.reactivity

import io.dcloud.uts.UTSJSONObject

open class VueReactivity {
    /** The watcher whose callback or getter is running. */
    var currentWatcher: Any? = null

    /** Runs [fn] outside any effect. */
    fun cleanupEffect(fn: () -> Unit) = fn()
}

object EffectFlags {
    const val ACTIVE = 1
    const val PAUSED = 64
}

class WatchOptions(
    var immediate: Boolean? = null,
    var deep: Any? = null,
    var once: Boolean? = null,
    var onTrack: Any? = null,
    var onTrigger: Any? = null,
)

/** A ref: a box of one value; a shallow one does not reach into it. */
open class AnyRef(open var __any_value: Any?, val shallow: Boolean = false)

class ComputedRef<T>(private val getter: () -> T) : AnyRef(null) {
    val value: T get() = getter()
    override var __any_value: Any?
        get() = value
        set(_) {}
}

fun isRef(value: Any?): Boolean = value is AnyRef

fun isShallow(value: Any?): Boolean = (value as? AnyRef)?.shallow == true

/** No reactive proxies exist on this host. */
fun isReactive(value: Any?): Boolean = false

fun reactiveGetter(source: Any?, deep: Any?): Any? = source

/** Reads what a deep watch would track; without tracking, the value itself. */
fun traverse(value: Any?, depth: Number): Any? = value

fun isRealDeep(deep: Any?): Boolean = deep == true || (deep is Number && deep.toDouble() > 0)

/** The old value of a watcher that has not run yet. */
val INITIAL_WATCHER_VALUE = UTSJSONObject()

/** Runs and forgets the effect's cleanups, in the order they were registered. */
fun cleanup(effect: ReactiveEffect<*>) {
    val cleanups = effect.cleanups.values.toList()
    effect.cleanups.clear()
    effect.cleanupsLength = 0
    cleanups.forEach { it() }
}
