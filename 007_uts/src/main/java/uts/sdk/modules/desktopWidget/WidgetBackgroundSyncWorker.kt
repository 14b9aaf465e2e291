/*
 * A CoroutineWorker run by WidgetBackgroundSyncScheduler. It pulls server data through
 * WidgetServerSync, reloads every widget, and queues the next midnight run. It then reports
 * success, or retry when the sync reported failure or threw.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

/**
 * Background worker: midnight reload + server sync.
 */
class WidgetBackgroundSyncWorker(
	context: Context,
	params: WorkerParameters,
) : CoroutineWorker(context, params) {
	override suspend fun doWork(): ListenableWorker.Result {
		return try {
			val ok = WidgetServerSync.syncAll(applicationContext)
			// The reload runs whether the sync succeeded or not.
			WidgetReloadCoordinator.reloadAll(applicationContext)
			Log.d(TAG, "background sync finished ok=$ok")
			// The next midnight is queued only on this path. When an exception is thrown,
			// WorkManager's retry reruns this same work instead.
			WidgetBackgroundSyncScheduler.scheduleNextMidnight(applicationContext)
			if (ok) ListenableWorker.Result.success() else ListenableWorker.Result.retry()
		} catch (e: Exception) {
			Log.w(TAG, "background sync failed", e)
			// Widgets are reloaded even after an exception, so they still refresh.
			WidgetReloadCoordinator.reloadAll(applicationContext)
			ListenableWorker.Result.retry()
		}
	}

	companion object {
		private const val TAG = "WidgetBgSyncWorker"
	}
}
