/*
 * Draws the medium income/expenditure widget from the bridge's stored snapshot alone, with no
 * countdown. The system update, a resize and reloadAll all lead to updateWidget. updateWidget
 * resolves the size from the host options and parses the snapshot with the medium item cap. It
 * builds the views, binds the home, record and member-center clicks, and pushes the views to the
 * host. A build failure falls back to the loading layout, and a push failure is only logged.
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

class IncomeExpenditureWidgetMediumProvider : AppWidgetProvider() {

    companion object {
        private const val TAG = "IncomeExpenditureMedium"

        /**
         * Refreshes every placed medium instance. When none is placed, nothing happens.
         */
        fun reloadAll(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context, IncomeExpenditureWidgetMediumProvider::class.java))
            for (id in ids) {
                updateWidget(context, manager, id)
            }
        }

        private fun updateWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            // Any exception while sizing, parsing, building or binding the views yields the
            // loading layout instead, so the host always receives views.
            val views = try {
                buildRemoteViews(context, appWidgetManager, appWidgetId)
            } catch (error: Exception) {
                Log.e(TAG, "build failed id=$appWidgetId", error)
                RemoteViews(context.packageName, R.layout.widget_loading)
            }
            try {
                appWidgetManager.updateAppWidget(appWidgetId, views)
            } catch (error: Exception) {
                Log.e(TAG, "update failed id=$appWidgetId", error)
            }
        }

        private fun buildRemoteViews(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ): RemoteViews {
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            // The defaults here are 250×110 dp and the limits 360×200 dp, a wide, short shape
            // compared with the large widget. The OEM policy decides whether the host's minimum
            // dimensions are used.
            val size = AppWidgetSizeHelper.resolve(
                context,
                options,
                defaultMinWidthDp = 250,
                defaultMinHeightDp = 110,
                limitWidthDp = 360,
                limitHeightDp = 200,
                useMinDimensions = AppWidgetOemPolicy.budgetPolicy().useMinHostDimensions
            )
            val snapshotJson = IncomeExpenditureWidgetBridge.readSnapshotJson(context)
            val snapshot = IncomeExpenditureWidgetRenderer.parseSnapshot(
                snapshotJson,
                AppWidgetOemPolicy.incomeExpenditureMediumMaxItems()
            )
            val views = IncomeExpenditureWidgetMediumViewsBuilder.build(context, size, snapshot)

            val openHome = WidgetDeepLink.intent(context, "jingshajizhang://home")
            // Request codes 4 and 5 differ from each other and from the large provider's 20–24, so
            // these PendingIntents stay separate from the large widget's.
            views.setOnClickPendingIntent(
                R.id.widgetRoot,
                PendingIntent.getActivity(
                    context,
                    4,
                    openHome,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            val openRecord = WidgetDeepLink.intent(context, "jingshajizhang://record")
            // emptyAction gets its own target, opening the record URI rather than home.
            views.setOnClickPendingIntent(
                R.id.emptyAction,
                PendingIntent.getActivity(
                    context,
                    5,
                    openRecord,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )

            AppWidgetVipGate.bindMemberCenterIntent(context, views, requestCode = 102)

            return views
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
        // The cached snapshot is drawn before the sync is scheduled, so the widget shows old data
        // at once and is redrawn when fresh data arrives.
        WidgetBackgroundSyncScheduler.scheduleImmediate(context)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        // The size depends on the host options, so a resize needs a full rebuild.
        updateWidget(context, appWidgetManager, appWidgetId)
    }
}
