// Stand-in for the uni-app x host's Vue reactivity core: refs, watch options, effect flags and cleanups, and which render effect read which shared-data field; it makes no reactive proxies.
package io.dcloud.uniappxv.vue.reactivity

import io.dcloud.uts.UTSJSONObject
import java.util.IdentityHashMap

enum class TrackOpTypes { GET, HAS, ITERATE }

/** One lane (element or native view): shared-data fields read while a render effect runs are its dependencies. */
open class VueReactivity(val lane: String = "") {
    /** The watcher whose callback or getter is running. */
    var currentWatcher: Any? = null

    /** Runs [fn] outside any effect. */
    fun cleanupEffect(fn: () -> Unit) = fn()

    /** The render effect being run; reads are recorded against it. */
    var activeEffect: Scheduled? = null
    private val deps = IdentityHashMap<Any, HashMap<String, LinkedHashSet<Scheduled>>>()

    /** An effect the lane can schedule again; it forgets its dependencies before each run. */
    interface Scheduled {
        val deps: MutableList<MutableSet<Scheduled>>
        fun schedule()
    }

    fun track(target: Any, opType: TrackOpTypes, key: String) {
        val effect = activeEffect ?: return
        val set = deps.getOrPut(target) { HashMap() }.getOrPut(key) { LinkedHashSet() }
        if (set.add(effect)) effect.deps.add(set)
    }

    /** Schedules every effect that read [key] of [target]. */
    fun trigger(target: Any, key: String) {
        deps[target]?.get(key)?.toList()?.forEach { it.schedule() }
    }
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
