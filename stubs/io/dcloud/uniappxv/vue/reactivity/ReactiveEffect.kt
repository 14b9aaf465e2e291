// Stand-in for the uni-app x host's Vue reactive effect: a render job that a flush runs.
package io.dcloud.uniappxv.vue.reactivity

open class ReactiveEffect<T>(open var fn: () -> T) {
    /** The reactivity system the effect belongs to. */
    var reactivity = VueReactivity()

    @Suppress("UNCHECKED_CAST")
    constructor(reactivity: VueReactivity) : this({ null as T }) {
        this.reactivity = reactivity
    }

    /** EffectFlags bits. */
    var flags: Number = EffectFlags.ACTIVE

    /** This host tracks no dependencies, so an effect always counts as changed. */
    val dirty: Boolean get() = true

    /** A scheduler that replaces the rerun on a change. */
    var _notify: (() -> Unit)? = null
    var onTrack: Any? = null
    var onTrigger: Any? = null

    /** Cleanup functions by their number, from 1, run by [cleanup]. */
    val cleanups = LinkedHashMap<Int, () -> Unit>()
    var cleanupsLength: Number = 0

    open fun run(): T = fn()

    /** A source changed. */
    open fun notifyChange() {
        _notify?.invoke() ?: run()
    }

    /** The effect runs its cleanups and reacts no more. */
    open fun stop() {
        cleanup(this)
        flags = 0
        _notify = {}
    }
}
