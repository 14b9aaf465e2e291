package io.dcloud.uniappxv.js_invoke

/**
 * A Kotlin object that stands for a JS object of the engine, through its native handle (0: none).
 */
interface JSAble {
    var nativeHandle: Long
}

/**
 * A bare JS object handle, with the map form that JSMethodInvoke.extractJSObjectNativeHandle reads.
 */
class ProxyJSAble(override var nativeHandle: Long = 0) : JSAble {
    fun toMap(): Map<String, Any?> = linkedMapOf("__dc_uni_type" to "jsObject", "__dc_uni_nativeHandle" to nativeHandle)
}
