/*
 * Contract for a calling-side worker: a factory for the task that runs on its thread, listeners
 * for replies and errors, and calls to send messages and shut down.
 */
package io.dcloud.uts.worker

interface Worker {
    var workerTaskProvider: () -> WorkerTaskImpl

    var onMessageListener: ((Any) -> Unit)?

    var onErrorListener: ((UniWorkerError) -> Unit)?

    var enable: Boolean

    fun onMessage(listener: (msg: Any) -> Unit)
    fun onError(listener: (error: UniWorkerError) -> Unit)
    fun postMessage(message: Any, options: WorkerPostMessageOptions? = null)
    fun terminate()
}
