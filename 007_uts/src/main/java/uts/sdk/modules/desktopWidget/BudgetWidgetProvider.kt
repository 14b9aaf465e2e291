/*
 * Drives the budget home-screen widget. Each update reads the stored snapshot JSON, parses it,
 * builds RemoteViews sized for the host, attaches a tap deep link and the member gate, then pushes
 * the views. saveSnapshot stores new data and reloadAll redraws every placed instance; both use
 * the same preferences file and key that the build reads. onUpdate also asks the background sync
 * scheduler for an immediate run.
 */
package uts.sdk.modules.desktopWidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews

/**
 * 预算看板
 */
class BudgetWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach { updateWidget(context, appWidgetManager, it) }
        WidgetBackgroundSyncScheduler.scheduleImmediate(context)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        // Resizing changes the host size options, so the widget is rebuilt to match.
        updateWidget(context, appWidgetManager, appWidgetId)
    }

    companion object {
        private const val TAG = "BudgetWidgetProvider"
        private const val PREFS_NAME = "budget_widget_prefs"
        private const val SNAPSHOT_KEY = "budget_widget_snapshot"

        fun saveSnapshot(context: Context, snapshotJson: String): Boolean {
            // The JSON is passed through WidgetStaticIconLoader.enrichSnapshotJson, and the
            // result, not the raw input, is what gets stored. commit reports whether the write
            // succeeded.
            val enrichedJson = WidgetStaticIconLoader.enrichSnapshotJson(context, snapshotJson)
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(SNAPSHOT_KEY, enrichedJson)
                .commit()
        }

        fun hasSnapshot(context: Context): Boolean {
            val json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(SNAPSHOT_KEY, null)
            // Blank counts as missing, just as parseSnapshot treats blank JSON as empty.
            return !json.isNullOrBlank()
        }

        /**
         * Call this after saveSnapshot so placed widgets show the new data. When no instance is
         * placed, the id array is empty and nothing happens.
         */
        fun reloadAll(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val widgetIds = appWidgetManager.getAppWidgetIds(
                android.content.ComponentName(context, BudgetWidgetProvider::class.java)
            )
            widgetIds.forEach { updateWidget(context, appWidgetManager, it) }
        }

        private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            // If the build fails, the loading layout is used instead, so the host still receives
            // views.
            val views = try {
                buildRemoteViews(context, appWidgetManager, appWidgetId)
            } catch (error: Exception) {
                Log.e(TAG, "budget widget build failed id=$appWidgetId", error)
                RemoteViews(context.packageName, R.layout.widget_loading)
            }
            try {
                // Update errors are logged and dropped, so one failing id does not stop the loop
                // over the remaining ids.
                appWidgetManager.updateAppWidget(appWidgetId, views)
            } catch (error: Exception) {
                Log.e(TAG, "budget widget update failed id=$appWidgetId", error)
            }
        }

        private fun buildRemoteViews(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ): RemoteViews {
            val oemPolicy = AppWidgetOemPolicy.budgetPolicy()
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            // Passes a 110 dp default, a 220 dp limit and forceSquare. The OEM budget policy
            // decides whether the host's minimum dimensions are used.
            val size = AppWidgetSizeHelper.resolveBudget(
                context = context,
                options = options,
                defaultMinWidthDp = 110,
                defaultMinHeightDp = 110,
                limitWidthDp = 220,
                limitHeightDp = 220,
                forceSquare = true,
                useMinDimensions = oemPolicy.useMinHostDimensions
            )
            val snapshotJson = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(SNAPSHOT_KEY, null)
            val snapshot = BudgetWidgetRenderer.parseSnapshot(snapshotJson)
            val views = BudgetWidgetViewsBuilder.build(context, size, snapshot)

            val clickIntent = WidgetDeepLink.intent(
                context,
                "jingshajizhang://budget_manage"
            )

            // Request code 1 differs from the 101 used for the member overlay, so the two
            // PendingIntents stay distinct. FLAG_IMMUTABLE is required by recent Android versions.
            val pendingIntent = PendingIntent.getActivity(
                context,
                1,
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widgetRoot, pendingIntent)
            AppWidgetVipGate.bindMemberCenterIntent(context, views, 101)
            return views
        }
    }
}
