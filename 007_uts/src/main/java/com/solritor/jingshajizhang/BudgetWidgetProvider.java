/*
 * Drives the budget home-screen widget: host callbacks and explicit refreshes all funnel into
 * BudgetWidgetUpdater.updateWidget, which builds RemoteViews for one widget id and pushes them to
 * AppWidgetManager. buildViews combines the OEM budget policy, the widget's current size options
 * and a JSON snapshot kept in shared preferences. saveSnapshot writes that snapshot, and
 * buildViews and hasSnapshot read it. Saving a snapshot does not redraw anything by itself, so
 * refreshAllWidgets must be called afterwards to show it.
 */
package com.solritor.jingshajizhang;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import widget.BudgetWidgetSnapshot;
import widget.WidgetAppearance;

public final class BudgetWidgetProvider extends AppWidgetProvider {
    /**
     * The methods below repeat these values as string literals, so changing a constant here alone
     * does not change the preference file, key or log tag they use.
     */
    private static final String PREFS_NAME = "budget_widget_prefs";
    private static final String SNAPSHOT_KEY = "budget_widget_snapshot";
    private static final String TAG = "BudgetWidgetProvider";
    /**
     * Single shared updater; the host callbacks and refreshAllWidgets route every update through
     * it.
     */
    public static final BudgetWidgetUpdater Companion = new BudgetWidgetUpdater(null);

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {
        // Resizing rebuilds only this widget. newOptions is not passed on because buildViews reads
        // the options back from the manager.
        BudgetWidgetUpdater.requestUpdate(Companion, context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            BudgetWidgetUpdater.requestUpdate(Companion, context, appWidgetManager, appWidgetId);
        }
    }

    public static final class BudgetWidgetUpdater {
        public BudgetWidgetUpdater(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Static forwarder to updateWidget on the given updater.
         */
        public static final void requestUpdate(BudgetWidgetUpdater updater, Context context, AppWidgetManager manager,
                int appWidgetId) {
            updater.updateWidget(context, manager, appWidgetId);
        }

        public final RemoteViews buildViews(Context context, AppWidgetManager manager, int appWidgetId) {
            AppWidgetOemPolicy.BudgetPolicy policy = AppWidgetOemPolicy.INSTANCE.getBudgetPolicy();
            Bundle appWidgetOptions = manager.getAppWidgetOptions(appWidgetId);
            WidgetSizeResolver sizeResolver = WidgetSizeResolver.INSTANCE;
            // The last argument comes from the OEM policy, so only the two launchers whose flag is
            // true use the minimum host dimensions.
            WidgetSizeResolver.WidgetSize size = sizeResolver.resolve(context, appWidgetOptions, 110, 110, 220, 220,
                    true, policy.getUseMinHostDimensions());
            String snapshotJson = context.getSharedPreferences("budget_widget_prefs", 0)
                    .getString("budget_widget_snapshot", null);
            // A missing preference yields null, which parseSnapshot turns into an empty item list
            // with the current month progress.
            BudgetWidgetSnapshot snapshot = BudgetWidgetRenderer.INSTANCE.parseSnapshot(snapshotJson);
            RemoteViews views = BudgetWidgetViewsBuilder.INSTANCE.build(context, size, snapshot);
            // Tapping the root opens MainActivity with a VIEW intent on the budget-manage URI.
            // Request code 1 keeps this PendingIntent distinct from ones with other request codes.
            views.setOnClickPendingIntent(R.id.widgetRoot,
                    PendingIntent.getActivity(context, 1,
                    new Intent("android.intent.action.VIEW", Uri.parse("jingshajizhang://budget_manage"), context,
                    MainActivity.class), 201326592));
            // Appearance is applied after the content and click handler are already set on the
            // same views.
            WidgetAppearance.INSTANCE.apply(context, views, 101);
            return views;
        }

        public final boolean hasSnapshot(Context context) {
            String snapshotJson = context.getSharedPreferences("budget_widget_prefs", 0)
                    .getString("budget_widget_snapshot", null);
            // True only for a non-null, non-blank string; the content is not checked to be valid
            // JSON.
            return !(snapshotJson == null || StringsKt.isBlank(snapshotJson));
        }

        public final void refreshAllWidgets(Context context) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Covers every placed instance of this provider; with none, the loop does nothing.
            int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, BudgetWidgetProvider.class));
            for (int appWidgetId : appWidgetIds) {
                BudgetWidgetUpdater updater = BudgetWidgetProvider.Companion;
                updater.updateWidget(context, manager, appWidgetId);
            }
        }

        public final void saveSnapshot(Context context, String snapshotJson) {
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // so a refresh called right after in the same process sees the new value.
            context.getSharedPreferences("budget_widget_prefs", 0).edit()
                    .putString("budget_widget_snapshot", snapshotJson).apply();
        }

        public final void updateWidget(Context context, AppWidgetManager manager, int appWidgetId) {
            RemoteViews views;
            try {
                // Any exception while building falls back to the loading layout, so the host still
                // receives views for this id.
                views = buildViews(context, manager, appWidgetId);
            } catch (Exception e) {
                Log.e("BudgetWidgetProvider", "budget widget build failed id=" + appWidgetId, e);
                views = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
            }
            try {
                // Failures while pushing the views are logged and swallowed, which lets
                // refreshAllWidgets continue with the remaining ids.
                manager.updateAppWidget(appWidgetId, views);
            } catch (Exception e) {
                Log.e("BudgetWidgetProvider", "budget widget update failed id=" + appWidgetId, e);
            }
        }

        public BudgetWidgetUpdater() {}
    }
}
