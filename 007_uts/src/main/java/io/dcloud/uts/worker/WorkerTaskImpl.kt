/*
 * Base class for the code a Worker runs on its thread: entry runs once at init, onMessage receives
 * each posted message, and postMessage sends replies back to the main thread.
 */
package io.dcloud.uts.worker

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

abstract class WorkerTaskImpl {
    var worker: WeakReference<Worker>? = null

    abstract fun entry()

    abstract fun onMessage(message: Any)

    fun postMessage(message: Any, options: WorkerPostMessageOptions? = null) {
        Handler(Looper.getMainLooper()).post(fun() {
            worker?.get()?.onMessageListener?.invoke(message)
        })
    }
}
