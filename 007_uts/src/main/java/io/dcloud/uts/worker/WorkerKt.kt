/*
 * Creates a Worker and, only when called on the main thread, starts its background thread and sets
 * enable.
 */
@file:JvmName("WorkerKt")

package io.dcloud.uts.worker

fun __createWorker(workerTaskProvider: () -> WorkerTaskImpl): Worker {
    val worker = RealWorker(workerTaskProvider)
    if (!WorkerManager.checkThread(worker)){
        return worker
    }
    WorkerManager.instance.createThread(worker)
    worker.enable = true
    return worker
}
