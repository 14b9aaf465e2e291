/*
 * Enqueues WidgetBackgroundSyncWorker with WorkManager under three unique work names, all
 * requiring a connected network. These are a one-time immediate add sync, a one-time run at the
 * next midnight, and a 24-hour periodic backup. scheduleAll first delegates to
 * WidgetMidnightReloadScheduler, then sets up the midnight and periodic work. On its normal path
 * the worker calls scheduleNextMidnight again, which keeps a midnight run queued after each run.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Schedules one-time midnight reload and opportunistic add-sync work.
 */
internal object WidgetBackgroundSyncScheduler {
	private const val TAG = "WidgetBgSyncScheduler"
	/**
	 * These unique names are how WorkManager finds existing work. Renaming one leaves any work
	 * already enqueued under the old name in place.
	 */
	private const val MIDNIGHT_WORK = "widget_midnight_sync"
	private const val PERIODIC_WORK = "widget_periodic_sync"

	fun scheduleAll(context: Context) {
		WidgetMidnightReloadScheduler.scheduleAll(context)
		scheduleNextMidnight(context)
		schedulePeriodicBackup(context)
	}

	fun scheduleImmediate(context: Context) {
		val request = OneTimeWorkRequest.Builder(WidgetBackgroundSyncWorker::class.java)
			.setConstraints(networkConnected())
			.build()
		WorkManager.getInstance(context).enqueueUniqueWork(
			"widget_add_sync",
			ExistingWorkPolicy.KEEP,
			request,
		)
		Log.d(TAG, "scheduled immediate add sync")
	}

	fun scheduleNextMidnight(context: Context) {
		val delayMs = WidgetDateUtils.millisUntilNextMidnight()
		val request = OneTimeWorkRequest.Builder(WidgetBackgroundSyncWorker::class.java)
			.setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
			.setConstraints(networkConnected())
			.build()
		WorkManager.getInstance(context).enqueueUniqueWork(
			MIDNIGHT_WORK,
			ExistingWorkPolicy.REPLACE,
			request,
		)
		// Integer division truncates the delay to whole seconds. For example, 90,500,700 ms logs
		// as 90500s.
		Log.d(TAG, "scheduled midnight sync in ${delayMs / 1000}s")
	}

	private fun schedulePeriodicBackup(context: Context) {
		// KEEP leaves an existing periodic schedule untouched, so repeated scheduleAll calls do
		// not restart the 24-hour period.
		val request = PeriodicWorkRequest.Builder(
			WidgetBackgroundSyncWorker::class.java,
			24L,
			TimeUnit.HOURS,
		).setConstraints(networkConnected()).build()
		WorkManager.getInstance(context).enqueueUniquePeriodicWork(
			PERIODIC_WORK,
			ExistingPeriodicWorkPolicy.KEEP,
			request,
		)
	}

	private fun networkConnected(): Constraints = Constraints.Builder()
		.setRequiredNetworkType(NetworkType.CONNECTED)
		.build()
}
