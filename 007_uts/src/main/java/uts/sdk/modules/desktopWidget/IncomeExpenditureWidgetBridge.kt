/*
 * Holds the single income/expenditure snapshot JSON in private SharedPreferences for all
 * income/expenditure widget sizes, and asks those widgets to redraw. Callers should save before
 * calling reloadAll, because every provider reads the stored string while it rebuilds.
 */
package uts.sdk.modules.desktopWidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.util.Log

object IncomeExpenditureWidgetBridge {
    private const val TAG = "IncomeExpenditureBridge"
    const val PREFS_NAME = "income_expenditure_widget_prefs"
    const val SNAPSHOT_KEY = "income_expenditure_widget_snapshot"

    /**
     * The JSON is enriched with icon data before it is stored. commit writes synchronously and
     * returns false on failure; the log records only the length, not the content.
     */
    fun saveSnapshot(context: Context, snapshotJson: String): Boolean {
        val enriched = WidgetStaticIconLoader.enrichSnapshotJson(context, snapshotJson)
        val saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(SNAPSHOT_KEY, enriched)
            .commit()
        if (!saved) {
            Log.e(TAG, "saveSnapshot commit failed len=${enriched.length}")
        }
        return saved
    }

    fun readSnapshotJson(context: Context): String? {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(SNAPSHOT_KEY, null)
    }

    /**
     * An empty or whitespace-only stored value counts as no snapshot.
     */
    fun hasSnapshot(context: Context): Boolean = !readSnapshotJson(context).isNullOrBlank()

    /**
     * Redraws the small, medium and large combined widgets in that order, each from the same
     * stored snapshot.
     */
    fun reloadAll(context: Context) {
        reloadSmallWidgets(context)
        IncomeExpenditureWidgetMediumProvider.reloadAll(context)
        IncomeExpenditureCountdownWidgetLargeProvider.reloadAll(context)
    }

    private fun reloadSmallWidgets(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        val ids = manager.getAppWidgetIds(ComponentName(context, IncomeExpenditureWidgetProvider::class.java))
        for (id in ids) {
            IncomeExpenditureWidgetProvider.updateWidgetPublic(context, manager, id)
        }
    }
}
