// Stand-in for the uni-app x host's global event bus (uni.$on/$once/$off/$emit) as native modules reach it: it hands on to the project's Emitter, one bus with the script's.
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.js_invoke.Emitter
import io.dcloud.uts.UTSCallback

@Suppress("ClassName")
object emitter {
    fun on(eventName: String, callback: Function<*>): Number = Emitter.on(eventName, callback)

    /** A script function takes any number of arguments, which Emitter.once can't tell from its arity: it listens as itself and goes off first. */
    fun once(eventName: String, callback: Function<*>): Number {
        if (callback !is UTSCallback) return Emitter.once(eventName, callback)
        var id: Number = 0
        id = Emitter.on(eventName, object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? = Emitter.off(eventName, id).let { callback.invoke(*args) }
        })
        return id
    }

    fun off(eventName: String, callback: Any?) = Emitter.off(eventName, callback)

    fun emit(eventName: String, vararg args: Any?) = Emitter.emit(eventName, *args)
}
