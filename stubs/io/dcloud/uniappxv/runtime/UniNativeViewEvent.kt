// Stand-in for the uni-app x host's event a native view sends to its page.
package io.dcloud.uniappxv.runtime

open class UniNativeViewEvent<out T>(val type: String, val detail: T?)

/** An event with no detail. */
fun UniNativeViewEvent(type: String): UniNativeViewEvent<Any?> = UniNativeViewEvent(type, null)
