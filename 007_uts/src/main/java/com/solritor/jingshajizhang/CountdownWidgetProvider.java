/*
 * Keeps countdown home-screen widgets in step with a JSON snapshot held in shared preferences.
 * Both provider callbacks funnel into Companion.updateWidget, which calls createViews and pushes
 * the result to AppWidgetManager. createViews resolves a size spec from the widget's options,
 * reads and parses the stored snapshot, builds the views, attaches a tap intent that opens the app
 * at a deep link, and applies a style. If rendering throws, it falls back to the bare layout with
 * the data card hidden and an empty-state panel shown. Rendering reads only stored data, so
 * saveSnapshot has to run before updateAllWidgets for new data to appear.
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

import kotlin.text.StringsKt;

import widget.OverlayHost;

public final class CountdownWidgetProvider extends AppWidgetProvider {
    private static final String PREFS_NAME = "countdown_widget_prefs";
    private static final String SNAPSHOT_KEY = "countdown_widget_snapshot";
    private static final String TAG = "CountdownWidgetProvider";
    public static final Companion Companion = new Companion();

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle newOptions) {
        // Only the resized widget is redrawn, using the same large layout that updateAllWidgets
        // assigns to this provider class.
        int[] iArr = {i};
        int length = iArr.length;
        for (int i2 = 0; i2 < length; i2++) {
            Companion.updateWidget(context, appWidgetManager, iArr[i2], CountdownWidgetLayout.LARGE);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int length = appWidgetIds.length;
        for (int i = 0; i < length; i++) {
            Companion.updateWidget(context, appWidgetManager, appWidgetIds[i], CountdownWidgetLayout.LARGE);
        }
    }

    public static final class Companion {

        public Companion() {
        }

        public final void updateProviderWidgets(Context context, AppWidgetManager manager, Class<? extends AppWidgetProvider> providerClass, CountdownWidgetLayout layout) {
            // Only ids bound to the given provider class are returned, so each widget family gets
            // its own layout; an empty array updates nothing.
            int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, providerClass));
            int length = appWidgetIds.length;
            for (int i = 0; i < length; i++) {
                Companion.updateWidget(context, manager, appWidgetIds[i], layout);
            }
        }

        public final RemoteViews createViews(Context context, AppWidgetManager manager, int widgetId, CountdownWidgetLayout layout) {
            RemoteViews remoteViews;
            // 201326592 is FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT. The request code is 0 for every
            // widget, so all of them share one PendingIntent and open the same deep link.
            PendingIntent activity = PendingIntent.getActivity(context, 0, new Intent("android.intent.action.VIEW", Uri.parse("jingshajizhang://time_manage"), context, MainActivity.class), 201326592);
            try {
                SnapshotResult.WidgetSizeSpec obtainSizeSpec = obtainSizeSpec(context, manager, widgetId, layout);
                // Yields null when no snapshot has been saved yet, and that null is passed
                // straight to parseSnapshot.
                String string = context.getSharedPreferences("countdown_widget_prefs", 0).getString("countdown_widget_snapshot", null);
                CountdownWidgetRenderer countdownWidgetRenderer = CountdownWidgetRenderer.INSTANCE;
                RemoteViews build = CountdownWidgetViewsBuilder.INSTANCE.build(context, obtainSizeSpec, countdownWidgetRenderer.parseSnapshot(string, layout), layout);
                build.setOnClickPendingIntent(R.id.widgetRoot, activity);
                OverlayHost.INSTANCE.applyStyle(context, build, 104);
                return build;
            } catch (Exception e2) {
                Log.e(CountdownWidgetProvider.TAG, "countdown widget render failed layout=" + layout, e2);
                // Only MEDIUM gets the medium layout; every other layout value falls back to the
                // large one.
                if (layout == CountdownWidgetLayout.MEDIUM) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.countdown_widget_medium);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.countdown_widget_large);
                }
                // 8 is View.GONE and 0 is View.VISIBLE. The two layouts name their empty-state
                // views differently, so the id to reveal depends on the layout.
                remoteViews.setViewVisibility(R.id.dataCardContainer, 8);
                if (layout == CountdownWidgetLayout.MEDIUM) {
                    remoteViews.setViewVisibility(R.id.emptyState, 0);
                } else {
                    remoteViews.setViewVisibility(R.id.emptyContentPanel, 0);
                }
                remoteViews.setOnClickPendingIntent(R.id.widgetRoot, activity);
                return remoteViews;
            }
        }

        public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, CountdownWidgetLayout layout) {
            appWidgetManager.updateAppWidget(widgetId, createViews(context, appWidgetManager, widgetId, layout));
        }

        public final SnapshotResult.WidgetSizeSpec obtainSizeSpec(Context context, AppWidgetManager manager, int widgetId, CountdownWidgetLayout layout) {
            // The options bundle carries the host's current size for this widget, so a resize
            // yields a new spec.
            Bundle appWidgetOptions = manager.getAppWidgetOptions(widgetId);
            // mask 192 leaves the two trailing flags at their defaults
            if (layout == CountdownWidgetLayout.MEDIUM) {
                SnapshotResult instance = SnapshotResult.instance;
                return SnapshotResult.resolveSizeSpec(instance, context, appWidgetOptions, 250, 110, 360, 200, false, false, 192, null);
            }
            SnapshotResult instance2 = SnapshotResult.instance;
            return SnapshotResult.resolveSizeSpec(instance2, context, appWidgetOptions, 300, 300, 360, 440, false, false, 192, null);
        }

        public final void saveSnapshot(Context context, String snapshotJson) {
            // apply() writes to disk in the background, but later reads in the same process
            // already see the new value, so an update right after this call renders it.
            context.getSharedPreferences("countdown_widget_prefs", 0).edit().putString("countdown_widget_snapshot", snapshotJson).apply();
        }

        public final void updateAllWidgets(Context context) {
            AppWidgetManager instance = AppWidgetManager.getInstance(context);
            updateProviderWidgets(context, instance, CountdownWidgetProvider.class, CountdownWidgetLayout.LARGE);
            updateProviderWidgets(context, instance, CountdownWidgetMediumProvider.class, CountdownWidgetLayout.MEDIUM);
            // The income/expenditure countdown widgets are refreshed through their own companion,
            // not through updateProviderWidgets here.
            IncomeExpenditureCountdownWidgetLargeProvider.companion.updateAllWidgets(context);
        }

        public final boolean hasSnapshot(Context context) {
            String string = context.getSharedPreferences("countdown_widget_prefs", 0).getString("countdown_widget_snapshot", null);
            // The XOR with true negates the test: null gives false, a whitespace-only string such
            // as "  " gives false, and any string with visible text gives true.
            return (string == null || StringsKt.isBlank(string)) ^ true;
        }
    }
}
