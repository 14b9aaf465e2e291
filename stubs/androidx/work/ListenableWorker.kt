// Stand-in for androidx.work's workers (served only as an AAR): a worker made from (Context, WorkerParameters) that the WorkManager stand-in runs.
package androidx.work

import android.content.Context
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class WorkerParameters(val id: UUID)

abstract class ListenableWorker(context: Context, workerParameters: WorkerParameters) {
    val applicationContext: Context = context.applicationContext

    /** Does the work and gives its result. */
    abstract fun startWork(): Result

    class Result private constructor(private val name: String) {
        override fun toString() = name

        companion object {
            private val SUCCESS = Result("success")
            private val RETRY = Result("retry")

            @JvmStatic
            fun success() = SUCCESS

            @JvmStatic
            fun retry() = RETRY
        }
    }
}

abstract class CoroutineWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {
    abstract suspend fun doWork(): Result

    /** Runs [doWork] on the calling thread; a worker that suspends without resuming there is refused. */
    final override fun startWork(): Result {
        var outcome: kotlin.Result<Result>? = null
        suspend { doWork() }.startCoroutine(Continuation(EmptyCoroutineContext) { outcome = it })
        return (outcome ?: throw IllegalStateException("worker suspended")).getOrThrow()
    }
}
