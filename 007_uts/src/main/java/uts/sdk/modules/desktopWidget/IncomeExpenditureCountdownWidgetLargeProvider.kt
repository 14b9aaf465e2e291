/*
 * Draws the large home-screen widget that combines the income/expenditure list with the countdown
 * list. Each refresh, whether from the system, a resize or reloadAll, goes through updateWidget.
 * updateWidget reads two snapshots from SharedPreferences: income/expenditure through the bridge,
 * and countdown from its own preferences file. It parses each with an item cap, hands both and the
 * resolved size to the views builder, and then binds the click targets. If building fails, the
 * widget gets the loading layout, so it is never left without views.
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

class IncomeExpenditureCountdownWidgetLargeProvider : AppWidgetProvider() {

    companion object {
        private const val TAG = "IesCountdownLarge"

        /**
         * Refreshes every placed instance of this provider with the current stored snapshots. When
         * none is placed, the ID array is empty and nothing happens.
         */
        fun reloadAll(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(
                ComponentName(context, IncomeExpenditureCountdownWidgetLargeProvider::class.java)
            )
            for (id in ids) {
                updateWidget(context, manager, id)
            }
        }

        /**
         * buildRemoteViews never throws, so only the push to the host can fail. That failure is
         * logged per ID, so a loop over IDs keeps going.
         */
        private fun updateWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            val views = buildRemoteViews(context, appWidgetManager, appWidgetId)
            try {
                appWidgetManager.updateAppWidget(appWidgetId, views)
            } catch (error: Exception) {
                Log.e(TAG, "update failed id=$appWidgetId", error)
            }
        }

        /**
         * Any exception while reading, parsing or building is swallowed here. The widget then
         * shows the loading layout instead of the host's error state.
         */
        private fun buildRemoteViews(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ): RemoteViews {
            return try {
                buildRemoteViewsInternal(context, appWidgetManager, appWidgetId)
            } catch (error: Exception) {
                Log.e(TAG, "inflate/build failed id=$appWidgetId", error)
                RemoteViews(context.packageName, R.layout.widget_loading)
            }
        }

        private fun buildRemoteViewsInternal(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ): RemoteViews {
            // The options come from the host and carry its current size bounds, so a resize (see
            // onAppWidgetOptionsChanged) changes the result of this build.
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            // The defaults here are 300×300 dp and the limits 360×440 dp, larger than the medium
            // widget's. The OEM policy decides whether the host's minimum dimensions are used.
            val size = AppWidgetSizeHelper.resolve(
                context,
                options,
                defaultMinWidthDp = 300,
                defaultMinHeightDp = 300,
                limitWidthDp = 360,
                limitHeightDp = 440,
                useMinDimensions = AppWidgetOemPolicy.budgetPolicy().useMinHostDimensions
            )
            val snapshotJson = IncomeExpenditureWidgetBridge.readSnapshotJson(context)
            val snapshot = IncomeExpenditureWidgetRenderer.parseSnapshot(
                snapshotJson,
                AppWidgetOemPolicy.incomeExpenditureCountdownComboIesMaxItems()
            )
            // This preferences file and key must match wherever the countdown snapshot is written.
            // A missing value arrives as null and is passed straight to the parser.
            val countdownSnapshotJson = context
                .getSharedPreferences("countdown_widget_prefs", Context.MODE_PRIVATE)
                .getString("countdown_widget_snapshot", null)
            val countdown = CountdownWidgetRenderer.parseSnapshot(
                countdownSnapshotJson,
                CountdownWidgetLayout.LARGE
            )
            val views = IncomeExpenditureCountdownWidgetLargeViewsBuilder.build(
                context,
                size,
                snapshot,
                countdown
            )
            bindPendingIntents(context, views)
            // Request code 103 is distinct from this provider's 20–24 and the medium provider's
            // 102, 4 and 5, so none of these PendingIntents collide.
            AppWidgetVipGate.bindMemberCenterIntent(context, views, 103)
            return views
        }

        /**
         * Each target has its own request code. The home and time_manage URIs are each bound
         * twice, to the root and to a section, and the different codes keep those PendingIntents
         * separate.
         */
        private fun bindPendingIntents(context: Context, views: RemoteViews) {
            views.setOnClickPendingIntent(
                R.id.widgetRoot,
                activityPendingIntent(context, "jingshajizhang://home", 20)
            )
            views.setOnClickPendingIntent(
                R.id.iesEmptyAction,
                activityPendingIntent(context, "jingshajizhang://record", 21)
            )
            views.setOnClickPendingIntent(
                R.id.cdEmptyAction,
                activityPendingIntent(context, "jingshajizhang://time_manage", 22)
            )
            views.setOnClickPendingIntent(
                R.id.iesSection,
                activityPendingIntent(context, "jingshajizhang://home", 23)
            )
            views.setOnClickPendingIntent(
                R.id.cdSection,
                activityPendingIntent(context, "jingshajizhang://time_manage", 24)
            )
        }

        /**
         * FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent rather than keeping
         * stale extras. FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
         */
        private fun activityPendingIntent(
            context: Context,
            uri: String,
            requestCode: Int
        ): PendingIntent {
            val intent = WidgetDeepLink.intent(context, uri)
            return PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (id in appWidgetIds) {
            updateWidget(context, appWidgetManager, id)
        }
        // The sync is scheduled after the cached snapshot has been drawn, so the widget shows its
        // last data at once and is redrawn when fresh data arrives.
        WidgetBackgroundSyncScheduler.scheduleImmediate(context)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        // The size depends on these options, so a resize needs a full rebuild, not just a re-push
        // of the old views.
        updateWidget(context, appWidgetManager, appWidgetId)
    }
}
