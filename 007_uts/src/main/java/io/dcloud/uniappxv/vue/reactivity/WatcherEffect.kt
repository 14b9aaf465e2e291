/*
 * Implements a watcher: a reactive effect whose getter is chosen in the init block from the kind
 * of watched source, and whose run re-evaluates that getter and calls the user callback when the
 * result counts as changed. The init block sets the getter, the forceTrigger and isMultiSource
 * flags and the callback, may wrap the getter in a deep traversal, and seeds oldValue with
 * INITIAL_WATCHER_VALUE, one per source for arrays. notifyChange either hands off to _notify or
 * calls run, and run makes this effect reactivity.currentWatcher while the callback executes.
 */
package io.dcloud.uniappxv.vue.reactivity

import io.dcloud.uniappxv.vue.shared.__DEV__
import io.dcloud.uniappxv.vue.shared.callFunction
import io.dcloud.uniappxv.vue.shared.hasChanged
import io.dcloud.uniappxv.vue.shared.isArray
import io.dcloud.uniappxv.vue.shared.isFunction
import io.dcloud.uts.Infinity
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts.and
import io.dcloud.uts.compareTo
import io.dcloud.uts.inc
import kotlin.properties.Delegates

internal open class WatcherEffect(
      reactivity: VueReactivity,
      source: Any,
      optionCb: Function<*>? = null,
      options: WatchOptions = WatchOptions()) : ReactiveEffect<Any?>(reactivity) {

    open var oldValue: Any? = null

    open var cb: Function<*>? = null

    open var options = WatchOptions()


    open var forceTrigger: Boolean by Delegates.notNull()

    open var isMultiSource: Boolean by Delegates.notNull()

    open var initialRun = true

    /**
     * Stores a cleanup handed to the callback's third argument on this effect, raising
     * cleanupsLength before writing the slot; a null function is ignored.
     */
    open fun boundCleanup(cleanupFn: (() -> Unit)? = null) {
        if (cleanupFn == null) {
            return
        }

        this.cleanupsLength++;
        this.cleanups[this.cleanupsLength.toInt()] = cleanupFn;
    }

    override fun notifyChange() {
        var _notify = _notify
        if (_notify != null) {
            _notify()
        } else if (flags.and(EffectFlags.PAUSED) === 0 && dirty) {
            run()
        }
    }


    override fun run(): Any? {
        // Keep the previous value, because super.run() overwrites this.oldValue with the fresh
        // getter result.
        var oldValue = oldValue

        this.oldValue = super.run();

        val newValue = this.oldValue
        // Without a callback, running the getter is all the work; nothing is compared or reported.
        if (cb == null) return null;
        val immediate = options.immediate
        val deep = options.deep

        // The first run without immediate only records a baseline; with immediate true, the first
        // run falls through to the change test against the placeholder.
        if (initialRun && immediate != true) {
            initialRun = false
        } else {
            if (initialRun) {
                initialRun = false
            }
            // Fires when the watch is deep, when forceTrigger is set, or when a value differs; for
            // multi sources each element is compared with the old array at the same index, e.g.
            // [1, 2] against [1, 3] fires because index 1 differs.
            if (isRealDeep(deep) || forceTrigger || (if (this.isMultiSource)
                    (newValue as UTSArray<Any?>).some(
                          fun(v: Any?, i: Number): Boolean {
                              return hasChanged(v, (oldValue as UTSArray<*>)[i])
                          }
                    )
                else hasChanged(newValue, oldValue))
            ) {
                // Runs the cleanups registered through earlier callback calls before the callback
                // is invoked again.
                cleanup(this)
                val currentEffect = reactivity.currentWatcher
                // While the callback runs, this effect is the current watcher; the finally block
                // restores the outer one even if the callback throws.
                reactivity.currentWatcher = this
                try {

                    val callback = cb!!
                    val value = newValue
                    // the initial placeholder is reported to the callback as "no previous value"
                    val previousValue = if (oldValue === INITIAL_WATCHER_VALUE) null else {
                        if (this.isMultiSource)
                            // For a multi source whose first slot still holds the placeholder, the
                            // callback gets an empty array instead of the placeholder-filled one.
                            if ((oldValue as UTSArray<*>).get(0) === INITIAL_WATCHER_VALUE) UTSArray<Any>() else oldValue
                        else
                            oldValue
                    }

                    // Passed to the callback as its third argument, so the callback can register
                    // cleanups on this effect.
                    val fn = { cleanupFn: () -> Unit ->
                        boundCleanup(cleanupFn)
                    }
                    callFunction(callback, _uA(value, previousValue, fn))
                } finally {
                    reactivity.currentWatcher = currentEffect
                }
            }
        }
        return null;
    }

    init {
        this.options = options

        var deep = options.deep
        var once = options.once

        // reactive sources always trigger the callback
        var forceTrigger = true
        var isMultiSource = false

        var getter: () -> Any?

        if (isRef(source)) {
            if (source is ComputedRef<*>) {
                getter = { source.value }
                // A ref forces the callback only when it is shallow; otherwise the hasChanged test
                // in run decides.
                forceTrigger = isShallow(source)
            } else {
                getter = { (source as AnyRef).__any_value }
                forceTrigger = isShallow(source as AnyRef)
            }
        } else if (isReactive(source)) {
            getter = { reactiveGetter(source, deep) }
        } else if (isArray(source)) {
            isMultiSource = true
            // An array source forces the callback if any of its items is reactive or shallow.
            forceTrigger = (source as UTSArray<Any?>).some(fun(it: Any?): Boolean {
                return isReactive(it) || isShallow(it)
            })
            getter = {
                (source as UTSArray<Any?>).map(fun(item: Any?): Any? {
                    if (isRef(item)) {
                        return (item as AnyRef).__any_value
                    }
                    if (isReactive(item)) {
                        return reactiveGetter(item, deep)
                    }
                    if (isFunction(item)) {
                        return (item as () -> Any?)()
                    }
                    // Items that are not a ref, a reactive object or a function give null at their
                    // index.
                    return null
                })
            }
        } else if (isFunction(source)) {
            // With a callback, the function is the getter as is; without one, it first runs
            // pending cleanups if any exist, then calls the source with no arguments while this
            // effect is the current watcher.
            getter =
                  if (optionCb != null) (source as Function0<Any?>)
                  else {
                      {
                          if (this.cleanupsLength > 0) {
                              this.reactivity.cleanupEffect {
                                  cleanup(this)
                              }
                          }
                          var currentEffect = reactivity.currentWatcher
                          reactivity.currentWatcher = this
                          try {
                              callFunction(source, UTSArray<Any?>())
                          } finally {
                              reactivity.currentWatcher = currentEffect
                          }
                      }
                  }
            forceTrigger = false
        } else {
            getter = { null }
            forceTrigger = false
        }

        // Deep only applies when there is a callback; deep true becomes Infinity, and a number is
        // passed to traverse as the depth.
        if (optionCb != null && isRealDeep(deep)) {
            val baseGetter = getter
            val depth = if (deep === true) Infinity else deep as Number
            getter = { traverse(baseGetter(), depth)!! }
        }

        this.fn = getter

        this.forceTrigger = forceTrigger
        this.isMultiSource = isMultiSource
        // With once, the callback is wrapped so that the effect stops itself right after its first
        // call.
        this.cb = if (once === true && optionCb != null)
            fun(value: Any?, oldValue: Any?, onCleanup: (() -> Unit) -> Unit) {
                callFunction(optionCb, _uA(value, oldValue, onCleanup))
                this.stop()
            } else optionCb

        // For array sources, one placeholder per entry, e.g. a three-item source gives three
        // placeholders, which run reports as an empty previous value on the first callback.
        this.oldValue = INITIAL_WATCHER_VALUE
        if (isMultiSource) {
            this.oldValue = UTSArray<Any>()
            for (i in 0 until (source as UTSArray<*>).length.toInt()) {
                (this.oldValue as UTSArray<UTSJSONObject>).push(
                      INITIAL_WATCHER_VALUE
                )
            }
        }

        // The debug hooks are copied only when __DEV__ is set.
        if (__DEV__) {
            this.onTrack = options.onTrack
            this.onTrigger = options.onTrigger
        }
    }

}
