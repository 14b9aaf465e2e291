package io.dcloud.uniappxv.js_invoke

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import kotlin.concurrent.thread

/**
 * Releases a JS object handle once no watched JSAble holding it is reachable any more.
 */
internal object JSAbleHandleWatcher {
    private class HandleReference(jsAble: JSAble, val handle: Long) : WeakReference<JSAble>(jsAble, queue)

    private val queue = ReferenceQueue<JSAble>()
    private val holders = HashMap<Long, MutableList<HandleReference>>()

    init {
        thread(isDaemon = true, name = "JSAbleHandleWatcher") {
            while (true) {
                val reference = queue.remove() as HandleReference
                val last = synchronized(holders) {
                    val references = holders[reference.handle] ?: return@synchronized false
                    references.remove(reference)
                    references.isEmpty().also { if (it) holders.remove(reference.handle) }
                }
                if (last) JSMethodInvoke.releaseJSObjectHandle(reference.handle)
            }
        }
    }

    fun watch(jsAble: JSAble) {
        val handle = jsAble.nativeHandle
        if (handle == 0L) return
        synchronized(holders) {
            val references = holders.getOrPut(handle) { ArrayList() }
            if (references.none { it.get() === jsAble }) references.add(HandleReference(jsAble, handle))
        }
    }
}
