/*
 * Implements Worker on the calling side. Every call first passes WorkerManager.checkThread, which
 * returns false when called off the main thread. After that check, each call either stores a
 * listener or hands the work to the WorkerManager singleton: messages are queued to the worker's
 * background thread, and terminate stops that thread. The stored listeners are read later by
 * WorkerManager and WorkerTaskImpl to deliver errors and replies.
 */
package io.dcloud.uts.worker

internal class RealWorker(override var workerTaskProvider: () -> WorkerTaskImpl) : Worker {
    override var onErrorListener: ((UniWorkerError) -> Unit)? = null
    override var onMessageListener: ((Any) -> Unit)? = null
    override var enable: Boolean = false
    override fun onMessage(listener: (Any) -> Unit) {
        if (!WorkerManager.checkThread(this)) return
        this.onMessageListener = listener
    }

    override fun onError(listener: (UniWorkerError) -> Unit) {
        if (!WorkerManager.checkThread(this)) return
        this.onErrorListener = listener
    }

    override fun postMessage(message: Any, options: WorkerPostMessageOptions?) {
        if (!WorkerManager.checkThread(this)) return
        WorkerManager.instance.postMessageToWorkerThread(this, message, options)
    }

    override fun terminate() {
        if (!WorkerManager.checkThread(this)) return
        WorkerManager.instance.closeThread(this)
    }

}
