// Stand-in for androidx.work's work requests and constraints (served only as an AAR): what to run, after which delay, under which constraints.
package androidx.work

import java.util.UUID
import java.util.concurrent.TimeUnit

abstract class WorkRequest(
    val workerClass: Class<out ListenableWorker>,
    val initialDelayMillis: Long,
    val constraints: Constraints
) {
    val id: UUID = UUID.randomUUID()

    abstract class Builder<B : Builder<B, W>, W : WorkRequest>(internal val workerClass: Class<out ListenableWorker>) {
        internal var initialDelayMillis = 0L
        internal var constraints = Constraints(NetworkType.NOT_REQUIRED)

        @Suppress("UNCHECKED_CAST")
        fun setInitialDelay(duration: Long, timeUnit: TimeUnit): B = apply { initialDelayMillis = timeUnit.toMillis(duration) } as B

        @Suppress("UNCHECKED_CAST")
        fun setConstraints(constraints: Constraints): B = apply { this.constraints = constraints } as B

        abstract fun build(): W
    }
}

class OneTimeWorkRequest private constructor(builder: Builder) :
    WorkRequest(builder.workerClass, builder.initialDelayMillis, builder.constraints) {

    class Builder(workerClass: Class<out ListenableWorker>) : WorkRequest.Builder<Builder, OneTimeWorkRequest>(workerClass) {
        override fun build() = OneTimeWorkRequest(this)
    }
}

class PeriodicWorkRequest private constructor(builder: Builder) :
    WorkRequest(builder.workerClass, builder.initialDelayMillis, builder.constraints) {
    val repeatIntervalMillis = builder.repeatIntervalMillis

    class Builder(workerClass: Class<out ListenableWorker>, repeatInterval: Long, repeatIntervalTimeUnit: TimeUnit) :
        WorkRequest.Builder<Builder, PeriodicWorkRequest>(workerClass) {
        internal val repeatIntervalMillis = repeatIntervalTimeUnit.toMillis(repeatInterval)

        override fun build() = PeriodicWorkRequest(this)
    }
}

class Constraints(val requiredNetworkType: NetworkType) {
    class Builder {
        private var requiredNetworkType = NetworkType.NOT_REQUIRED

        fun setRequiredNetworkType(networkType: NetworkType) = apply { requiredNetworkType = networkType }

        fun build() = Constraints(requiredNetworkType)
    }
}

enum class NetworkType { NOT_REQUIRED, CONNECTED }
