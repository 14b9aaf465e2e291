/*
 * Runs each Worker on its own HandlerThread and routes messages between the main thread and that
 * thread. createThread starts the thread, maps the worker to a WorkerHandler and queues an init
 * message; the handler then builds the task from the worker's provider and calls entry.
 * postMessageToWorkerThread queues user messages, which the handler passes to the task's
 * onMessage. closeThread removes the mapping and quits the looper. RealWorker and __createWorker
 * reach this class only after checkThread passes on the main thread.
 */
package io.dcloud.uts.worker

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

internal class WorkerManager {
    /**
     * Map from each worker to its handler, kept in insertion order; messages for a worker that is
     * not in this map are dropped.
     */
    private val threadMap = LinkedHashMap<Worker, WorkerHandler>()
    fun createThread(worker: Worker) {
        val thread = HandlerThread("${worker.hashCode()}-Thread")
        thread.start()
        val workerHandler = WorkerHandler(worker, thread.looper)
        threadMap[worker] = workerHandler
        // This is sent before any user message can be posted for this worker, so entry runs before
        // the first onMessage.
        workerHandler.sendEmptyMessage(WorkerHandler.MSG_INIT)
    }

    fun closeThread(worker: Worker) {
        // Removing the mapping first means later posts for this worker find no handler and are
        // dropped, even while the thread is still finishing.
        val workerHandler = threadMap.remove(worker)
        if (workerHandler != null && workerHandler.looper.thread.isAlive) {
            // quitSafely lets messages that are already due finish, then stops the looper and its
            // thread.
            workerHandler.looper.quitSafely()
        }
    }

    fun postMessageToWorkerThread(worker: Worker, message: Any, options: WorkerPostMessageOptions? = null) {
        val workerHandler = threadMap[worker]
        if (workerHandler != null && workerHandler.looper.thread.isAlive) {
            val obtain = Message.obtain()
            obtain.what = WorkerHandler.MSG_USER
            obtain.obj = message
            workerHandler.sendMessage(obtain)
        }
    }

    class WorkerHandler(val worker: Worker, looper: Looper) :
        Handler(looper) {
        companion object {
            const val MSG_INIT = 0
            const val MSG_USER = 1
        }

        /**
         * Created and used only on this handler's thread.
         */
        private var taskImpl: WorkerTaskImpl? = null
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_USER -> {
                    this.taskImpl?.onMessage(msg.obj)
                }

                MSG_INIT -> {
                    // Failures are logged and reported to the error listener; if the provider
                    // throws, taskImpl stays null and later user messages are ignored.
                    try {
                        this.taskImpl = worker.workerTaskProvider()
                        // The Worker is held weakly, so the task does not keep it reachable;
                        // replies stop once the Worker is collected.
                        this.taskImpl?.worker = WeakReference(worker)
                        this.taskImpl?.entry()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // The error listener is called on the main thread, not on the worker
                        // thread.
                        Handler(Looper.getMainLooper()).post {
                            worker.onErrorListener?.invoke(UniWorkerError(e.message ?: e.toString()))
                        }
                    }
                }
            }
        }
    }

    companion object {
        @Volatile
        private var sInstance: WorkerManager? = null
        val instance: WorkerManager
            get() {
                // Double-checked locking: the volatile read skips the lock once the singleton
                // exists, and the second check inside the lock stops two threads from each
                // creating one.
                var instance = sInstance
                if (instance == null) {
                    synchronized(this) {
                        instance = sInstance
                        if (instance == null) {
                            sInstance = WorkerManager();
                            instance = sInstance;
                        }
                        return instance!!
                    }
                }
                return instance!!
            }

        fun isMainThread(): Boolean {
            // True only when the caller is the thread that owns the main looper.
            return Thread.currentThread() === Looper.getMainLooper().thread
        }

        fun checkThread(worker: Worker): Boolean {
            if (isMainThread()){
                return true
            }
            // Off the main thread, the error is posted 100 ms later to the caller's looper, or to
            // the main looper if the caller has none. The listener is read when the post runs, and
            // if no listener is set, nothing happens.
            Handler(Looper.myLooper()?:Looper.getMainLooper()).postDelayed((fun() {
                worker.onErrorListener?.invoke(UniWorkerError("当前并非主线程，无法创建Worker"))
            }),100L)
            return false
        }
    }
}
