// Stand-in for the uni-app x host's Vue reactivity lanes: which effect read which shared-data field, and re-running them on a change.
package io.dcloud.uniappxv.vue.reactivity

import java.util.IdentityHashMap

enum class TrackOpTypes { GET, HAS, ITERATE }

/** One lane (element or native view): reads made while an effect runs are its dependencies. */
class VueReactivity(val lane: String) {
    /** The effect being run; reads are recorded against it. */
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
