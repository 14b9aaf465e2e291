package io.dcloud.uniappxv.js_invoke

import io.dcloud.uniappxv.HostEngine
import io.dcloud.uniappxv.runtime.UniPage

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

/** The JS object handle of a page: its own when it is JSAble, else 0 (no JS object). */
fun ensureUniPageJSHandle(page: UniPage): Long = (page as? JSAble)?.nativeHandle ?: 0

/** The open page of the app whose JS object [jsAble] stands for, if any. */
fun findPageByJSAble(appId: Int, jsAble: JSAble): UniPage? =
    HostEngine.findAppById(appId)?.pageManager?.pages?.values?.firstOrNull { jsAble.nativeHandle != 0L && ensureUniPageJSHandle(it) == jsAble.nativeHandle }
