/*
 * Draws the large countdown widget and holds the shared rendering path that the medium provider
 * also uses. Each redraw reads a JSON snapshot from private SharedPreferences, parses it with
 * CountdownWidgetRenderer into a capped item list, sizes it from the host's options and builds
 * RemoteViews with CountdownWidgetViewsBuilder. New data shows only after saveSnapshot has run,
 * and reloadAll pushes it to every placed instance.
 */
package uts.sdk.modules.desktopWidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RemoteViews

class CountdownWidgetProvider : AppWidgetProvider() {
  override fun onUpdate(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetIds: IntArray,
  ) {
    for (id in appWidgetIds) {
      updateWidget(context, appWidgetManager, id, CountdownWidgetLayout.LARGE)
    }
    WidgetBackgroundSyncScheduler.scheduleImmediate(context)
  }

  override fun onAppWidgetOptionsChanged(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int,
    newOptions: Bundle,
  ) {
    // A resize redraws only this id, because hostSize is worked out again from its new options. No
    // sync is scheduled here.
    updateWidget(context, appWidgetManager, appWidgetId, CountdownWidgetLayout.LARGE)
  }

  companion object {
    private const val TAG = "CountdownWidgetProvider"
    /**
     * saveSnapshot and buildRemoteViews both use this file name and key, so the writer and the
     * reader must use the same values.
     */
    private const val PREFS_NAME = "countdown_widget_prefs"
    private const val SNAPSHOT_KEY = "countdown_widget_snapshot"

    /**
     * commit() writes synchronously and returns whether the write succeeded, so a caller can
     * redraw straight after a true result.
     */
    fun saveSnapshot(context: Context, snapshotJson: String): Boolean {
      return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        .edit()
        .putString(SNAPSHOT_KEY, snapshotJson)
        .commit()
    }

    fun hasSnapshot(context: Context): Boolean {
      val json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        .getString(SNAPSHOT_KEY, null)
      // A missing key and a stored blank string both count as no snapshot, the same way
      // parseSnapshot treats them.
      return !json.isNullOrBlank()
    }

    /**
     * Redraws every placed instance of both countdown providers, each with its own layout, then
     * calls the income-expenditure provider's reloadAll.
     */
    fun reloadAll(context: Context) {
      val manager = AppWidgetManager.getInstance(context)
      reloadComponent(context, manager, CountdownWidgetProvider::class.java, CountdownWidgetLayout.LARGE)
      reloadComponent(context, manager, CountdownWidgetMediumProvider::class.java, CountdownWidgetLayout.MEDIUM)
      IncomeExpenditureCountdownWidgetLargeProvider.reloadAll(context)
    }

    private fun reloadComponent(
      context: Context,
      manager: AppWidgetManager,
      providerClass: Class<out AppWidgetProvider>,
      layout: CountdownWidgetLayout,
    ) {
      val component = ComponentName(context, providerClass)
      for (id in manager.getAppWidgetIds(component)) {
        updateWidget(context, manager, id, layout)
      }
    }

    fun updateWidget(
      context: Context,
      appWidgetManager: AppWidgetManager,
      appWidgetId: Int,
      layout: CountdownWidgetLayout,
    ) {
      appWidgetManager.updateAppWidget(
        appWidgetId,
        buildRemoteViews(context, appWidgetManager, appWidgetId, layout),
      )
    }

    private fun buildRemoteViews(
      context: Context,
      appWidgetManager: AppWidgetManager,
      appWidgetId: Int,
      layout: CountdownWidgetLayout,
    ): RemoteViews {
      // Built outside the try so the fallback views get the same tap target. Request code 0 with
      // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras.
      val pendingIntent = PendingIntent.getActivity(
        context,
        0,
        WidgetDeepLink.intent(context, "jingshajizhang://time_manage"),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
      )
      // An exception from sizing, parsing, building or binding drops to the catch, so a failure
      // still hands the host a view.
      try {
        val hostSize = resolveHostSize(context, appWidgetManager, appWidgetId, layout)
        val snapshotJson = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
          .getString(SNAPSHOT_KEY, null)
        val snapshot = CountdownWidgetRenderer.parseSnapshot(snapshotJson, layout)
        val views = CountdownWidgetViewsBuilder.build(context, hostSize, snapshot, layout)
        views.setOnClickPendingIntent(R.id.widgetRoot, pendingIntent)
        AppWidgetVipGate.bindMemberCenterIntent(context, views, 104)
        return views
      } catch (error: Exception) {
        Log.e(TAG, "countdown widget render failed layout=$layout", error)
        // Fall back to the plain layout showing its empty state
        val fallbackLayout = if (layout == CountdownWidgetLayout.MEDIUM) {
          R.layout.countdown_widget_medium
        } else {
          R.layout.countdown_widget_large
        }
        val views = RemoteViews(context.packageName, fallbackLayout)
        views.setViewVisibility(R.id.dataCardContainer, View.GONE)
        // The two layouts give their empty panel different ids, so the view to reveal depends on
        // the layout.
        if (layout == CountdownWidgetLayout.MEDIUM) {
          views.setViewVisibility(R.id.emptyState, View.VISIBLE)
        } else {
          views.setViewVisibility(R.id.emptyContentPanel, View.VISIBLE)
        }
        views.setOnClickPendingIntent(R.id.widgetRoot, pendingIntent)
        return views
      }
    }

    /**
     * Passes this id's options with dp figures chosen by layout: 250x110 with limits 360x200 for
     * MEDIUM, and 300x300 with limits 360x440 for any other layout.
     */
    private fun resolveHostSize(
      context: Context,
      appWidgetManager: AppWidgetManager,
      appWidgetId: Int,
      layout: CountdownWidgetLayout,
    ): AppWidgetSizeHelper.HostSize {
      val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
      return if (layout == CountdownWidgetLayout.MEDIUM) {
        AppWidgetSizeHelper.resolve(
          context,
          options,
          defaultMinWidthDp = 250,
          defaultMinHeightDp = 110,
          limitWidthDp = 360,
          limitHeightDp = 200,
        )
      } else {
        AppWidgetSizeHelper.resolve(
          context,
          options,
          defaultMinWidthDp = 300,
          defaultMinHeightDp = 300,
          limitWidthDp = 360,
          limitHeightDp = 440,
        )
      }
    }
  }
}
