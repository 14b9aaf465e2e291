/*
 * Queues one delayed WorkManager job for each upcoming midnight, covering daysAhead days. Each job
 * gets a unique name ending in its offset.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object WidgetMidnightReloadScheduler {
	private const val WORK_PREFIX = "widget_midnight_reload_"
	private const val DEFAULT_DAYS_AHEAD = 7
	private const val TAG = "WidgetMidnightReloadSch"

	fun scheduleAll(context: Context, daysAhead: Int = DEFAULT_DAYS_AHEAD) {
		// A daysAhead of zero or less schedules nothing.
		for (i in 0 until daysAhead) {
			scheduleOne(context, i)
		}
	}

	private fun scheduleOne(context: Context, daysAhead: Int) {
		val delayMs = WidgetDateUtils.millisUntilMidnightDaysAhead(daysAhead)
		val request = OneTimeWorkRequest.Builder(WidgetMidnightReloadWorker::class.java)
			.setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
			.build()
		// REPLACE swaps out any pending job with the same name. Calling scheduleAll again
		// therefore recomputes the delays instead of stacking duplicate jobs.
		WorkManager.getInstance(context).enqueueUniqueWork(
			"$WORK_PREFIX$daysAhead",
			ExistingWorkPolicy.REPLACE,
			request
		)
		Log.d(TAG, "scheduled midnight reload offset=$daysAhead in ${delayMs / 1000}s")
	}
}
