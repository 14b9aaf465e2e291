// Stand-in for the uni-app x host's native JS bridge (its library is not here): the script's global functions, with the event bus globals $on/$once/$off/$emit built in.
package io.dcloud.uniappxv

import android.os.Handler
import android.os.Looper
import io.dcloud.uniappxv.js_invoke.JSMethodInvoke
import io.dcloud.uniappxv.js_invoke.ProxyJSAble
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicLong

object HostJSNatives : JSMethodInvoke.Natives {
    /** The script's global functions by name; the script side (not here) defines more. */
    val globals = ConcurrentHashMap<String, (Array<Any?>) -> Any?>()

    /** JS object handles the Kotlin side has let go of. */
    val releasedHandles = CopyOnWriteArrayList<Long>()

    /** The script's objects made from native maps, by their handle, until the native side lets them go. */
    private val objects = ConcurrentHashMap<Long, Map<*, *>>()
    private val nextObjectHandle = AtomicLong(1L shl 32) // apart from the pages' handles (their ids)

    /** The fields of the script object that [map] refers to by handle, as the JS bridge hands objects on; else [map]. */
    fun fieldsOf(map: Map<*, *>): Map<*, *> =
        if (map["__dc_uni_type"] == "jsObject") objects[(map["__dc_uni_nativeHandle"] as? Number)?.toLong()] ?: map else map

    private class Listener(val closure: JSMethodInvoke.ClosureReference, val once: Boolean)

    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<Listener>>()

    init {
        globals["\$on"] = { args -> listen(args, false) }
        globals["\$once"] = { args -> listen(args, true) }
        globals["\$off"] = { args ->
            val closure = args.getOrNull(1) as JSMethodInvoke.ClosureReference?
            if (closure == null) listeners.remove(args[0]) else listeners[args[0]]?.removeAll { it.closure.closureId == closure.closureId }
            null
        }
        // The script's open pages, bottom first, as their JS objects.
        globals["getCurrentPages"] = { ActivityPage.stack.map { ProxyJSAble(it.nativeHandle) }.toTypedArray() }
        globals["\$emit"] = { args ->
            // A JS object passed through, or one made from a native map, reaches the listeners as a handle.
            val payload = args.drop(1).map {
                when (it) {
                    is JSMethodInvoke.JSObjectArgReference -> ProxyJSAble(it.nativeHandle)
                    is Map<*, *> -> ProxyJSAble(nextObjectHandle.getAndIncrement()).also { handle -> objects[handle.nativeHandle] = it }
                    else -> it
                }
            }
            listeners[args[0]]?.forEach {
                if (it.once) listeners[args[0]]?.remove(it)
                JSMethodInvoke.dispatchClosure(it.closure.appId, it.closure.closureId, *payload.toTypedArray())
            }
            null
        }
    }

    private fun listen(args: Array<Any?>, once: Boolean): Any? {
        listeners.getOrPut(args[0] as String) { CopyOnWriteArrayList() }.add(Listener(args[1] as JSMethodInvoke.ClosureReference, once))
        return null
    }

    override fun invokeUniJSMethod(appId: Int, methodName: String, args: Array<Any?>): Any? {
        val function = globals[methodName] ?: throw UnsupportedOperationException("The script has no function $methodName")
        return function(args)
    }

    override fun releaseClosureHandle(handle: Long) {}

    override fun releaseJSObjectHandle(handle: Long) {
        releasedHandles.add(handle)
        objects.remove(handle)
    }

    /** The app's script context goes, and its listeners with it. */
    override fun clearAppJSObjectHandles(appId: Int) {
        listeners.values.forEach { list -> list.removeAll { it.closure.appId == appId } }
    }

    override fun runOnMainThreadSync(task: Runnable) {
        val done = CountDownLatch(1)
        Handler(Looper.getMainLooper()).post { task.run(); done.countDown() }
        done.await()
    }
}
