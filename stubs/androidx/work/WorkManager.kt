// Stand-in for androidx.work's WorkManager (served only as an AAR): keeps unique work by name (REPLACE/KEEP) and runs a work when the system's time for it comes.
package androidx.work

import android.content.Context

class WorkManager private constructor(private val context: Context) {
    private val uniqueWork = LinkedHashMap<String, WorkRequest>()

    fun enqueueUniqueWork(uniqueWorkName: String, existingWorkPolicy: ExistingWorkPolicy, work: OneTimeWorkRequest) {
        if (existingWorkPolicy == ExistingWorkPolicy.KEEP && uniqueWorkName in uniqueWork) return
        uniqueWork[uniqueWorkName] = work
    }

    fun enqueueUniquePeriodicWork(
        uniqueWorkName: String,
        existingPeriodicWorkPolicy: ExistingPeriodicWorkPolicy,
        work: PeriodicWorkRequest
    ) {
        if (existingPeriodicWorkPolicy == ExistingPeriodicWorkPolicy.KEEP && uniqueWorkName in uniqueWork) return
        uniqueWork[uniqueWorkName] = work
    }

    /** The enqueued, unfinished work by unique name, in enqueue order. */
    fun getEnqueuedWork(): Map<String, WorkRequest> = LinkedHashMap(uniqueWork)

    /**
     * Runs the work enqueued as [uniqueWorkName] now, as the system does once its delay and
     * constraints are met. One-time work that does not ask for a retry is finished and leaves the
     * queue, unless the worker enqueued a new work under the same name while it ran.
     */
    fun runEnqueuedWork(uniqueWorkName: String): ListenableWorker.Result {
        val request = uniqueWork[uniqueWorkName] ?: throw IllegalStateException("no enqueued work $uniqueWorkName")
        val worker = request.workerClass
            .getConstructor(Context::class.java, WorkerParameters::class.java)
            .newInstance(context, WorkerParameters(request.id))
        val result = worker.startWork()
        if (request is OneTimeWorkRequest && result != ListenableWorker.Result.retry() && uniqueWork[uniqueWorkName] === request) {
            uniqueWork.remove(uniqueWorkName)
        }
        return result
    }

    companion object {
        private var instance: WorkManager? = null

        /** One instance per application. */
        @JvmStatic
        fun getInstance(context: Context): WorkManager {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: WorkManager(app).also { instance = it }
        }
    }
}

enum class ExistingWorkPolicy { REPLACE, KEEP }

enum class ExistingPeriodicWorkPolicy { KEEP }
