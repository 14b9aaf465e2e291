// Stand-in for the uni-app x host's handle on a script function passed to native code.
package io.dcloud.uts

import io.dcloud.uniappxv.js_invoke.JSMethodInvoke

/** A script function is a closure of the project's JS bridge too, so the script event bus calls it with all its arguments. */
abstract class UTSCallback : (Any?) -> Any?, JSMethodInvoke.Closure {
    /** Native wrapper the module caches for this function. */
    var fnJS: Any? = null

    /** The id the script side knows this function by. */
    val callbackId: Number = nextCallbackId.incrementAndGet()

    companion object {
        private val nextCallbackId = java.util.concurrent.atomic.AtomicInteger()

        /** The script function id of [value], when it is one. */
        fun findCallbackId(value: Any?): Number? = (value as? UTSCallback)?.callbackId
    }

    abstract override operator fun invoke(vararg args: Any?): Any?

    /** Called as a one-argument function value (as listeners and casts to `Function<*>` see it). */
    override fun invoke(p1: Any?): Any? = invoke(*arrayOf(p1))
}
