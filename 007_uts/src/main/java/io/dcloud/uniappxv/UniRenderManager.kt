/*
 * Runs queued rendering work on the UI thread, holding tasks in eight thread-safe queues that
 * other threads may fill at any time. executeRenderTasks drains the queues one after another in a
 * fixed order, so every task in an earlier queue runs before any task in a later one. Each queue
 * is handed to drainQueue, which runs tasks until that queue is empty and counts them. When
 * APKConfig.DEBUG is set, each non-empty queue also yields a timing entry, and formatTimings joins
 * these into the summary line logged after each pass.
 */
package io.dcloud.uniappxv

import io.dcloud.uniappxv.utils.ThreadManager
import io.dcloud.uniappxv.utils.UniLog
import java.util.concurrent.ConcurrentLinkedQueue

class UniRenderManager {

    /**
     * Each queue is created on first access; hasPendingTasks touches most of them, so they are
     * usually created by the first check.
     */
    private val propsRenderTasks: ConcurrentLinkedQueue<RenderTask> by lazy { createPropsRenderQueue() }
    private val animationRenderTasks: ConcurrentLinkedQueue<RenderTask> by lazy { createAnimationRenderQueue() }
    private val propsRenderEndTasks: ConcurrentLinkedQueue<RenderTask> by lazy { createPropsRenderEndQueue() }
    private val renderNativeLayoutTasks: ConcurrentLinkedQueue<RenderTask> by lazy { createRenderNativeLayoutQueue() }
    private val renderTextLayoutTasks: ConcurrentLinkedQueue<RenderTask> by lazy { createRenderTextLayoutQueue() }
    private val bindDataTasks: ConcurrentLinkedQueue<RenderTask> by lazy { createBindDataQueue() }
    private val renderModifyViewTasks: ConcurrentLinkedQueue<RenderTask> by lazy { createRenderModifyViewQueue() }
    private val appendViewTasks: ConcurrentLinkedQueue<RenderTask> by lazy { createAppendViewQueue() }

    /**
     * Checks seven of the eight queues and leaves out animationRenderTasks, which
     * executeRenderTasks checks on its own before draining.
     */
    fun hasPendingTasks(): Boolean {
        return propsRenderTasks.isNotEmpty() ||
                propsRenderEndTasks.isNotEmpty() ||
                renderNativeLayoutTasks.isNotEmpty() ||
                renderTextLayoutTasks.isNotEmpty() ||
                bindDataTasks.isNotEmpty() ||
                appendViewTasks.isNotEmpty() ||
                renderModifyViewTasks.isNotEmpty()
    }

    /**
     * Fails fast with IllegalStateException off the UI thread. Nothing is drained and nothing is
     * logged when every queue is empty.
     */
    fun executeRenderTasks() {
        if (!ThreadManager.isUIThread()) {
            error("executeRenderTasks must be called on the UI thread.")
        }
        if (animationRenderTasks.isNotEmpty() || hasPendingTasks()) {
            var taskSize = 0
            val debug = APKConfig.DEBUG
            val startTime = System.currentTimeMillis()
            val timings = if (debug) {
                ArrayList<RenderTaskTiming>(9)
            } else {
                null
            }
            // Queues are drained in a fixed order.
            taskSize += drainQueue(animationRenderTasks, "animationRenderTasks", timings)
            // A task that enqueues into a queue already drained in this pass waits for the next
            // call. If it enqueues into its own queue or a later one, the new task runs in this
            // same pass.
            taskSize += drainQueue(bindDataTasks, "bindDataTasks", timings)
            taskSize += drainQueue(renderNativeLayoutTasks, "renderNativeLayoutTasks", timings)
            taskSize += drainQueue(propsRenderTasks, "propsRenderTasks", timings)
            taskSize += drainQueue(propsRenderEndTasks, "propsRenderEndTasks", timings)
            taskSize += drainQueue(renderTextLayoutTasks, "renderTextLayoutTasks", timings)
            taskSize += drainQueue(appendViewTasks, "appendViewTasks", timings)
            taskSize += drainQueue(renderModifyViewTasks, "renderModifyViewTasks", timings)
            // Wall-clock milliseconds for the whole pass across all eight queues.
            val endTime = System.currentTimeMillis() - startTime
            val timingMessage = if (debug) {
                formatTimings(timings.orEmpty())
            } else {
                ""
            }
            UniLog.i("test", "executeRenderTasks taskSize:" + taskSize + "  time:" + endTime + " " + timingMessage + " " + Thread.currentThread().name );
        }
    }

    companion object {

        /**
         * Keeps polling until poll returns null, so tasks added while draining are run too. A task
         * that throws an Exception is logged and skipped, and draining goes on. Errors that are
         * not Exceptions still propagate.
         */
        fun drainQueue(
            queue: ConcurrentLinkedQueue<RenderTask>,
            queueName: String,
            timings: ArrayList<RenderTaskTiming>?
        ): Int {
            val startNanos = if (timings != null) System.nanoTime() else 0L
            var count = 0
            while (true) {
                val task = queue.poll() ?: break
                try {
                    task.run()
                } catch (e: Exception) {
                    UniLog.e("UniRenderManager", "Error executing render task", e)
                }
                // Failed tasks are still counted.
                count++
            }
            // Empty queues add no entry, so the list holds only queues that ran work.
            if (count > 0 && timings != null) {
                timings.add(RenderTaskTiming(queueName, count, System.nanoTime() - startNanos))
            }
            return count
        }

        private fun createPropsRenderQueue(): ConcurrentLinkedQueue<RenderTask> =
            ConcurrentLinkedQueue()

        private fun createPropsRenderEndQueue(): ConcurrentLinkedQueue<RenderTask> =
            ConcurrentLinkedQueue()

        private fun createRenderNativeLayoutQueue(): ConcurrentLinkedQueue<RenderTask> =
            ConcurrentLinkedQueue()

        private fun createRenderTextLayoutQueue(): ConcurrentLinkedQueue<RenderTask> =
            ConcurrentLinkedQueue()

        private fun createBindDataQueue(): ConcurrentLinkedQueue<RenderTask> =
            ConcurrentLinkedQueue()

        private fun createRenderModifyViewQueue(): ConcurrentLinkedQueue<RenderTask> =
            ConcurrentLinkedQueue()

        private fun createAppendViewQueue(): ConcurrentLinkedQueue<RenderTask> =
            ConcurrentLinkedQueue()

        private fun createAnimationRenderQueue(): ConcurrentLinkedQueue<RenderTask> =
            ConcurrentLinkedQueue()

        /**
         * For example, name bindDataTasks, size 3 and nanos 1_500_000 give "
         * queues=[bindDataTasks:3/1.50ms]". The decimal separator follows the default locale.
         */
        fun formatTimings(timings: List<RenderTaskTiming>): String {
            if (timings.isEmpty()) return ""
            return timings.joinToString(prefix = " queues=[", postfix = "]") {
                "${it.name}:${it.size}/${String.format("%.2f", it.nanos / 1_000_000.0)}ms"
            }
        }
    }
}
