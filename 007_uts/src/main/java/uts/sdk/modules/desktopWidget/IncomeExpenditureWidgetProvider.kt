/*
 * Android AppWidgetProvider for the income/expenditure widget that rebuilds the widget from the
 * stored snapshot when widgets update or are resized. Each rebuild reads the host options and the
 * snapshot JSON, renders them through the views builder and then attaches click intents. Errors
 * are logged, and if building fails a loading layout is sent instead.
 */
package uts.sdk.modules.desktopWidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews

class IncomeExpenditureWidgetProvider : AppWidgetProvider() {
  override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
    for (widgetId in appWidgetIds) updateWidget(context, appWidgetManager, widgetId)
    // Sync is scheduled once per onUpdate, after every id has been redrawn from the snapshot
    // already stored.
    WidgetBackgroundSyncScheduler.scheduleImmediate(context)
  }

  override fun onAppWidgetOptionsChanged(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int,
    newOptions: Bundle,
  ) {
    // A size change can change the layout metrics, so only the affected widget is rebuilt, and no
    // sync is scheduled.
    updateWidget(context, appWidgetManager, appWidgetId)
  }

  companion object {
    private const val TAG = "IncomeExpenditureWidget"

    fun saveSnapshot(context: Context, snapshotJson: String): Boolean {
      return IncomeExpenditureWidgetBridge.saveSnapshot(context, snapshotJson)
    }

    fun reloadAll(context: Context) {
      IncomeExpenditureWidgetBridge.reloadAll(context)
    }

    /**
     * Lets other code in the module redraw one widget through the same error handling that
     * onUpdate uses.
     */
    internal fun updateWidgetPublic(context: Context, manager: AppWidgetManager, widgetId: Int) {
      updateWidget(context, manager, widgetId)
    }

    private fun updateWidget(context: Context, manager: AppWidgetManager, widgetId: Int) {
      // If building throws, the host still receives views, the loading layout in this case.
      val views = try {
        buildRemoteViews(context, manager, widgetId)
      } catch (error: Exception) {
        Log.e(TAG, "build failed id=$widgetId", error)
        RemoteViews(context.packageName, R.layout.widget_loading)
      }
      try {
        // Update errors are logged and swallowed, so one failing id does not stop the loop in
        // onUpdate.
        manager.updateAppWidget(widgetId, views)
      } catch (error: Exception) {
        Log.e(TAG, "update failed id=$widgetId", error)
      }
    }

    private fun buildRemoteViews(
      context: Context,
      manager: AppWidgetManager,
      widgetId: Int,
    ): RemoteViews {
      val policy = AppWidgetOemPolicy.budgetPolicy()
      val options = manager.getAppWidgetOptions(widgetId)
      val host = AppWidgetSizeHelper.resolveBudget(
        context,
        options,
        110,
        110,
        220,
        220,
        true,
        policy.useMinHostDimensions,
      )
      val snapshotJson = IncomeExpenditureWidgetBridge.readSnapshotJson(context)
      val data = IncomeExpenditureWidgetRenderer.parseSnapshot(snapshotJson)
      val views = IncomeExpenditureWidgetViewsBuilder.build(context, host, data)

      // 根布局点击 → 首页
      val homeIntent = WidgetDeepLink.intent(context, "jingshajizhang://home")
      // Request codes 2 and 3 differ, so the two PendingIntents stay separate whatever the intents
      // contain; FLAG_UPDATE_CURRENT refreshes an existing matching one instead of creating
      // another.
      views.setOnClickPendingIntent(
        R.id.widgetRoot,
        PendingIntent.getActivity(context, 2, homeIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT),
      )
      // 空状态按钮 → 记一笔
      val recordIntent = WidgetDeepLink.intent(context, "jingshajizhang://record")
      views.setOnClickPendingIntent(
        R.id.emptyAction,
        PendingIntent.getActivity(context, 3, recordIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT),
      )
      AppWidgetVipGate.bindMemberCenterIntent(context, views, 105)
      return views
    }

  }

}
