// Stand-in for the uni-app x host's global event bus (uni.$on/$once/$off/$emit) as native modules reach it.
package io.dcloud.uniapp.extapi

import io.dcloud.uts.UTSCallback

@Suppress("ClassName")
object emitter {
    private class Listener(val id: Int, val name: String, val callback: Function<*>, val once: Boolean)

    private val listeners = ArrayList<Listener>()
    private var nextId = 1

    fun on(eventName: String, callback: Function<*>): Number = add(eventName, callback, false)

    fun once(eventName: String, callback: Function<*>): Number = add(eventName, callback, true)

    /** Removes listeners of [eventName]: all when [callback] is null, else the one with that id or that function. */
    fun off(eventName: String, callback: Any?) {
        listeners.removeAll { it.name == eventName && (callback == null || callback === it.callback || (callback is Number && callback.toInt() == it.id)) }
    }

    fun emit(eventName: String, vararg args: Any?) {
        listeners.filter { it.name == eventName }.forEach {
            if (it.once) listeners.remove(it)
            call(it.callback, args)
        }
    }

    private fun add(eventName: String, callback: Function<*>, once: Boolean): Number {
        listeners.add(Listener(nextId, eventName, callback, once))
        return nextId++
    }

    /** A script callback takes the arguments as they are; a Kotlin function gets them cut or padded with null to its arity. */
    private fun call(callback: Function<*>, args: Array<out Any?>) {
        if (callback is UTSCallback) {
            callback.invoke(*args)
            return
        }
        // The erased invoke(Object, ...) that every Kotlin function type has.
        val invoke = callback.javaClass.methods.filter { it.name == "invoke" && it.parameterTypes.all { type -> type == Any::class.java } }
            .maxBy { it.parameterCount }
        invoke.isAccessible = true
        invoke.invoke(callback, *Array(invoke.parameterCount) { args.getOrNull(it) })
    }
}
