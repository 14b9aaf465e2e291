/*
 * Keeps each instance of a large combined widget up to date, with an income/expenditure section
 * and a countdown section. onUpdate and onAppWidgetOptionsChanged both send each widget id to
 * Companion.updateWidget. updateWidget builds the views, falling back to a loading layout on any
 * exception, and pushes them through AppWidgetManager. buildViews turns the widget's host options
 * into a size spec, resolves settings from the located storage, and parses the countdown snapshot
 * saved in shared preferences. It hands composition to WidgetViewsFactory, then adds deep-link
 * click targets and an overlay. updateAll refreshes every placed instance of this provider.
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
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import org.jetbrains.annotations.NotNull;

@SourceDebugExtension("SMAP\nIncomeExpenditureCountdownWidgetLargeProvider.kt\nKotlin\n*S Kotlin\n*F\n+ 1 IncomeExpenditureCountdownWidgetLargeProvider.kt\ncom/solritor/jingshajizhang/IncomeExpenditureCountdownWidgetLargeProvider\n+ 2 _Arrays.kt\nkotlin/collections/ArraysKt___ArraysKt\n*L\n1#1,142:1\n13493#2,2:143\n*S KotlinDebug\n*F\n+ 1 IncomeExpenditureCountdownWidgetLargeProvider.kt\ncom/solritor/jingshajizhang/IncomeExpenditureCountdownWidgetLargeProvider\n*L\n21#1:143,2\n*E\n")
public final class IncomeExpenditureCountdownWidgetLargeProvider extends AppWidgetProvider {

    /**
     * Matches the literal tag used in the Log.e calls below.
     */
    @NotNull
    public static final String LOG_TAG = "IesCountdownLarge";

    @NotNull
    public static final Companion companion = new Companion(null);

    @SourceDebugExtension("SMAP\nIncomeExpenditureCountdownWidgetLargeProvider.kt\nKotlin\n*S Kotlin\n*F\n+ 1 IncomeExpenditureCountdownWidgetLargeProvider.kt\ncom/solritor/jingshajizhang/IncomeExpenditureCountdownWidgetLargeProvider$Companion\n+ 2 _Arrays.kt\nkotlin/collections/ArraysKt___ArraysKt\n*L\n1#1,142:1\n13493#2,2:143\n*S KotlinDebug\n*F\n+ 1 IncomeExpenditureCountdownWidgetLargeProvider.kt\ncom/solritor/jingshajizhang/IncomeExpenditureCountdownWidgetLargeProvider$Companion\n*L\n41#1:143,2\n*E\n")
    public static final class Companion {
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Bridge that the outer provider's callbacks use to reach updateWidget.
         */
        public static final void access$updateWidget(Companion companion, Context context, AppWidgetManager appWidgetManager, int i) {
            companion.updateWidget(context, appWidgetManager, i);
        }

        /**
         * Opens MainActivity with a VIEW intent carrying the given URI. Two targets share the home
         * URI, so their intents would be equal. The distinct request code i keeps them as separate
         * PendingIntents instead of one replacing the other.
         */
        public final PendingIntent createPendingIntent(Context context, String str, int i) {
            // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT
            PendingIntent activity = PendingIntent.getActivity(context, i, new Intent("android.intent.action.VIEW", Uri.parse(str), context, MainActivity.class), 67108864 | 134217728);
            Intrinsics.checkNotNullExpressionValue(activity, "getActivity(...)");
            return activity;
        }

        public final void bindClickIntents(Context context, RemoteViews remoteViews) {
            // Request codes 20–24 are each unique, so all five click targets stay independent.
            remoteViews.setOnClickPendingIntent(R.id.widgetRoot, createPendingIntent(context, "jingshajizhang://home", 20));
            remoteViews.setOnClickPendingIntent(R.id.iesEmptyAction, createPendingIntent(context, "jingshajizhang://record", 21));
            remoteViews.setOnClickPendingIntent(R.id.cdEmptyAction, createPendingIntent(context, "jingshajizhang://time_manage", 22));
            remoteViews.setOnClickPendingIntent(R.id.iesSection, createPendingIntent(context, "jingshajizhang://home", 23));
            remoteViews.setOnClickPendingIntent(R.id.cdSection, createPendingIntent(context, "jingshajizhang://time_manage", 24));
        }

        /**
         * Any exception while building is logged, and a plain loading layout is returned instead,
         * so the host always gets views to show.
         */
        public final RemoteViews buildViewsOrFallback(Context context, AppWidgetManager appWidgetManager, int i) {
            try {
                return buildViews(context, appWidgetManager, i);
            } catch (Exception e) {
                Log.e("IesCountdownLarge", "inflate/build failed id=" + i, e);
                return new RemoteViews(context.getPackageName(), R.layout.widget_loading);
            }
        }

        public final RemoteViews buildViews(Context context, AppWidgetManager appWidgetManager, int i) {
            // The options bundle is required: checkNotNull below throws if the manager returns
            // null. The numeric arguments and the OEM budget's item limit are passed to
            // createSizeSpec as they are.
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(i);
            SnapshotResult snapshotResult = SnapshotResult.INSTANCE;
            Intrinsics.checkNotNull(appWidgetOptions);
            AppWidgetOemPolicy appWidgetOemPolicy = AppWidgetOemPolicy.INSTANCE;
            SnapshotResult.WidgetSizeSpec widgetSizeSpecCreateSizeSpec = SnapshotResult.createSizeSpec$default(snapshotResult, context, appWidgetOptions, 300, 300, 360, 440, false, appWidgetOemPolicy.getBudgetPolicy().getMaxItems(), 64, null);
            String strLocate = StorageLocator.INSTANCE.locate(context);
            int panelMaxItems = appWidgetOemPolicy.getPanelMaxItems();
            SettingsResolver settingsResolver = SettingsResolver.INSTANCE;
            ResolvedSettings resolved = settingsResolver.resolve(strLocate, panelMaxItems);
            // The stored snapshot string is null if nothing has been saved under this key. It is
            // parsed for the LARGE countdown layout either way.
            String string = context.getSharedPreferences("countdown_widget_prefs", 0).getString("countdown_widget_snapshot", null);
            CountdownWidgetRenderer countdownWidgetRenderer = CountdownWidgetRenderer.INSTANCE;
            CountdownSnapshot countdownSnapshotParseSnapshot = countdownWidgetRenderer.parseSnapshot(string, CountdownWidgetLayout.LARGE);
            RemoteViews remoteViewsBuild = WidgetViewsFactory.INSTANCE.build(context, widgetSizeSpecCreateSizeSpec, resolved, countdownSnapshotParseSnapshot);
            // Click intents are bound to the views the factory returned. Their view ids must
            // therefore exist in the layout that WidgetViewsFactory chose.
            bindClickIntents(context, remoteViewsBuild);
            OverlayHost.INSTANCE.attachOverlay(context, remoteViewsBuild, 103);
            return remoteViewsBuild;
        }

        /**
         * A failed updateAppWidget is logged and not rethrown. One bad widget id therefore does
         * not stop the loops in onUpdate or updateAll.
         */
        public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int i) {
            RemoteViews remoteViewsBuildViewsOrFallback = buildViewsOrFallback(context, appWidgetManager, i);
            try {
                appWidgetManager.updateAppWidget(i, remoteViewsBuildViewsOrFallback);
            } catch (Exception e) {
                Log.e("IesCountdownLarge", "update failed id=" + i, e);
            }
        }

        public Companion() {
        }

        /**
         * Looks up every id placed for this provider class and updates each one in turn. If none
         * are placed, the array is empty and nothing happens.
         */
        public final void updateAll(@NotNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, (Class<?>) IncomeExpenditureCountdownWidgetLargeProvider.class));
            Intrinsics.checkNotNullExpressionValue(appWidgetIds, "getAppWidgetIds(...)");
            for (int appWidgetId : appWidgetIds) {
                Intrinsics.checkNotNull(appWidgetManager);
                IncomeExpenditureCountdownWidgetLargeProvider.companion.updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    /**
     * Runs when the widget is resized or its options change. buildViews reads the options back
     * from the manager, so the size spec follows the new size.
     */
    @Override
    public void onAppWidgetOptionsChanged(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, int i, @NotNull Bundle newOptions) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(newOptions, "newOptions");
        Companion.access$updateWidget(companion, context, appWidgetManager, i);
    }

    /**
     * Each id is rebuilt and pushed on its own, through the same path as updateAll.
     */
    @Override
    public void onUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, @NotNull int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        for (int i : appWidgetIds) {
            Companion.access$updateWidget(companion, context, appWidgetManager, i);
        }
    }
}
