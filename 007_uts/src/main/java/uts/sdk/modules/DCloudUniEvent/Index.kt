/*
 * Exposes the shared emitter as $on, $once and $off, which forward to the same-named emitter
 * calls, and $emit, which copies its varargs into a UTSArray and spreads them back into
 * emitter.emit.
 */
package uts.sdk.modules.DCloudUniEvent

import io.dcloud.uniapp.extapi.emitter
import io.dcloud.uts.UTSArray

val `$on`: (eventName: String, callback: Function<*>) -> Number = { eventName: String, callback: Function<*> ->
    emitter.on(eventName, callback)
}
val `$off`: (eventName: String, callback: Any?) -> Unit = { eventName: String, callback: Any? ->
    emitter.off(eventName, callback)
}
val `$once`: (eventName: String, callback: Function<*>) -> Number = { eventName: String, callback: Function<*> ->
    emitter.once(eventName, callback)
}
fun `$emit`(eventName: String, vararg spreadArgs: Any?) {
    val args = UTSArray(*spreadArgs)
    emitter.emit(eventName, *args.toTypedArray())
}
