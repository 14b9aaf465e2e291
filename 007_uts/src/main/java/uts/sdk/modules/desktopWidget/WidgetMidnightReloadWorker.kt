/*
 * Runs at a scheduled midnight and reloads every widget. It then reschedules the next week of
 * midnight jobs, whether or not the reload succeeded.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class WidgetMidnightReloadWorker(
	context: Context,
	params: WorkerParameters
) : CoroutineWorker(context, params) {
	override suspend fun doWork(): Result {
		return try {
			WidgetReloadCoordinator.reloadAll(applicationContext)
			Log.d(TAG, "midnight offline reload finished")
			WidgetMidnightReloadScheduler.scheduleAll(applicationContext)
			Result.success()
		} catch (e: Exception) {
			Log.w(TAG, "midnight offline reload failed", e)
			WidgetMidnightReloadScheduler.scheduleAll(applicationContext)
			// On failure it also asks WorkManager to run this job again after its backoff delay.
			Result.retry()
		}
	}

	companion object {
		private const val TAG = "WidgetMidnightReload"
	}
}
