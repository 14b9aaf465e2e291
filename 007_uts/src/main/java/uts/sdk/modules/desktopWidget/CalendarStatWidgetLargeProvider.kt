/*
 * Drives the large calendar widget. On each update or resize it reads the stored snapshot JSON,
 * parses it, draws a bitmap sized to the widget and pushes it in a RemoteViews with a tap action.
 * saveSnapshot writes the JSON that buildRemoteViews later reads from the same preferences key.
 * reloadAll and updateWidgetPublic redraw widgets on demand. updateWidget wraps building and
 * pushing, so a failure shows the loading layout or is logged rather than thrown.
 */
package uts.sdk.modules.desktopWidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews

import java.util.Calendar

/**
 * 月历统计桌面小组件
 */
class CalendarStatWidgetLargeProvider : AppWidgetProvider() {

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
        // Requests background sync once per update batch, after every listed widget has been drawn
        // from the snapshot stored at that moment.
        WidgetBackgroundSyncScheduler.scheduleImmediate(context)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        // The bitmap is drawn at the widget's minimum size, so a resize needs a full redraw.
        updateWidget(context, appWidgetManager, appWidgetId)
    }

    companion object {
        private const val TAG = "CalendarStatWidget"
        private const val PREFS_NAME = "calendar_stat_widget_prefs"
        private const val SNAPSHOT_KEY = "calendar_stat_widget_snapshot"

        fun saveSnapshot(context: Context, snapshotJson: String): Boolean {
            // commit writes synchronously and returns whether the write succeeded, so a reload
            // that follows reads the new JSON.
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(SNAPSHOT_KEY, snapshotJson)
                .commit()
        }

        fun hasSnapshot(context: Context): Boolean {
            val json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(SNAPSHOT_KEY, null)
            // A blank stored string counts as no snapshot.
            return !json.isNullOrBlank()
        }

        fun reloadAll(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, CalendarStatWidgetLargeProvider::class.java)
            // Covers every placed instance of this provider; an empty array leaves nothing to do.
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            for (appWidgetId in appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId)
            }
        }

        fun updateWidgetPublic(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }

        private fun updateWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            // Any build error, such as a drawing failure, falls back to the loading layout so the
            // widget still gets a view.
            val views = try {
                buildRemoteViews(context, appWidgetManager, appWidgetId)
            } catch (e: Exception) {
                Log.e(TAG, "calendar widget build failed id=$appWidgetId", e)
                RemoteViews(context.packageName, R.layout.widget_loading)
            }

            // Update errors are logged and swallowed, so one failing widget does not stop the
            // loops in onUpdate or reloadAll.
            try {
                appWidgetManager.updateAppWidget(appWidgetId, views)
            } catch (e: Exception) {
                Log.e(TAG, "calendar widget update failed id=$appWidgetId", e)
            }
        }

        private fun buildRemoteViews(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ): RemoteViews {
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            // Missing options default to 300 dp. For example, 250 dp at density 2.75 gives 687 px,
            // and any result below 200 px is raised to 200.
            val widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300)
            val heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 300)
            val density = context.resources.displayMetrics.density
            val widthPx = (widthDp * density).toInt().coerceAtLeast(200)
            val heightPx = (heightDp * density).toInt().coerceAtLeast(200)

            val json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(SNAPSHOT_KEY, null)
            // Missing or invalid JSON yields the current month with no amounts, so the widget
            // still draws an empty calendar.
            val snapshot = CalendarStatWidgetRenderer.parseSnapshot(json)
            // Calendar months are zero-based, so 1 is added to compare with the snapshot's 1-based
            // month.
            val cal = Calendar.getInstance()
            val bitmap = CalendarStatWidgetGraphics.drawCalendar(
                widthPx,
                heightPx,
                snapshot,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH)
            )

            val views = RemoteViews(context.packageName, R.layout.calendar_stat_widget_large)
            views.setImageViewBitmap(R.id.calendarBitmap, bitmap)
            AppWidgetVipGate.bindOverlay(views, context)

            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("jingshajizhang://expense_calendar")
                // Restricting the intent to this app's package keeps the view action from
                // resolving to other apps.
                `package` = context.packageName
            }
            // Using the widget id as the request code keeps a separate PendingIntent for each
            // widget. FLAG_UPDATE_CURRENT refreshes an existing one, and FLAG_IMMUTABLE is
            // required when targeting Android 12 or later.
            val pendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widgetRoot, pendingIntent)
            return views
        }
    }
}
