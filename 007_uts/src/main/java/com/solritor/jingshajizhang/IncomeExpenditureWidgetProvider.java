package com.solritor.jingshajizhang;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import widget.DataMapper;
import widget.OverlayHost;
import widget.WidgetData;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

// Small widget provider. Entry point for the app widget framework: receives
// system callbacks (onUpdate, onAppWidgetOptionsChanged), assembles a
// RemoteViews from snapshot data, and hands it to AppWidgetManager. The
// actual rendering is done in SmallViewBuilder.
@SourceDebugExtension({"SMAP\nIncomeExpenditureWidgetProvider.kt\nKotlin\n*S Kotlin\n*F\n+ 1 IncomeExpenditureWidgetProvider.kt\ncom/solritor/jingshajizhang/IncomeExpenditureWidgetProvider\n+ 2 _Arrays.kt\nkotlin/collections/ArraysKt___ArraysKt\n*L\n1#1,130:1\n13493#2,2:131\n*S KotlinDebug\n*F\n+ 1 IncomeExpenditureWidgetProvider.kt\ncom/solritor/jingshajizhang/IncomeExpenditureWidgetProvider\n*L\n21#1:131,2\n*E\n"})
public final class IncomeExpenditureWidgetProvider extends AppWidgetProvider {
    @NotNull
    public static final String TAG = "IncomeExpenditureWidget";
    // Single shared instance used by both system callbacks; the medium provider keeps its own
    // separate updater.
    @NotNull
    public static final WidgetUpdater updater = new WidgetUpdater(null);

    // System callback: widget instances need an update. We delegate to
    // WidgetUpdater which owns the render-and-publish logic.
    @Override
    public void onUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, @NotNull int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        // Each id is handled on its own, and updateWidget catches its own failures, so one bad
        // instance does not block the others.
        for (int i : appWidgetIds) {
            updater.updateWidget(context, appWidgetManager, i);
        }
    }

    // System callback: widget size or option bundle changed. We treat this as
    // a forced refresh to re-render at the new size.
    @Override
    public void onAppWidgetOptionsChanged(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, int appWidgetId, @NotNull Bundle newOptions) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(newOptions, "newOptions");
        updater.updateWidget(context, appWidgetManager, appWidgetId);
    }

    // Encapsulates the render-and-publish pipeline for small widget instances.
    public static final class WidgetUpdater {
        public WidgetUpdater() {
        }

        // Hands the snapshot JSON to SnapshotStore.
        public final boolean restoreSnapshot(@NotNull Context context, @NotNull String snapshotJson) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(snapshotJson, "snapshotJson");
            // Returns whatever SnapshotStore reports. No widget is redrawn here, so callers must
            // refresh afterwards to show restored data.
            return SnapshotStore.INSTANCE.restoreSnapshot(context, snapshotJson);
        }

        // Delegates to SnapshotStore.loadData.
        public final void loadData(@NotNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Does not trigger a widget update by itself.
            SnapshotStore.INSTANCE.loadData(context);
        }

        // External entry point: refresh a single widget instance on demand.
        public final void refreshWidget(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, int appWidgetId) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
            // Same path as the system callbacks, so a failed build still shows the loading layout
            // rather than throwing to the caller.
            updateWidget(context, appWidgetManager, appWidgetId);
        }

        // Core update function. Builds the RemoteViews tree, then publishes
        // it to the framework. Failures in build or publish are caught and
        // logged; a failed build falls back to the loading layout.
        public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            RemoteViews views;
            try {
                views = buildViews(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                Log.e("IncomeExpenditureWidget", "build failed id=" + appWidgetId, e);
                views = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
            }
            try {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } catch (Exception e) {
                Log.e("IncomeExpenditureWidget", "update failed id=" + appWidgetId, e);
            }
        }

        // Assemble the RemoteViews for a single small widget instance.
        public final RemoteViews buildViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            // Read once here and used only for the size spec below.
            AppWidgetOemPolicy.BudgetPolicy policy = AppWidgetOemPolicy.INSTANCE.getBudgetPolicy();
            Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // A null option bundle throws here, and updateWidget turns that into the loading
            // layout.
            Intrinsics.checkNotNull(widgetOptions);
            // Unlike the medium widget, this passes true for the boolean flag.
            SnapshotResult.WidgetSizeSpec size = SnapshotResult.INSTANCE.buildSizeSpec(
                    context,
                    widgetOptions,
                    110,
                    110,
                    220,
                    220,
                    true,
                    policy.getUseMinHostDimensions()
            );
            // No item limit is passed here, unlike the medium widget's mapMedium call.
            WidgetData data = DataMapper.INSTANCE.mapSmall(SnapshotStore.INSTANCE.loadSnapshotJson(context));
            RemoteViews remoteViews = SmallViewBuilder.INSTANCE.build(context, size, data);
            // 201326592 is FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE. Request codes 2 and 3 must differ
            // from the medium widget's 4 and 5. Its home and record intents are identical to
            // these, so equal codes would make the two providers share one PendingIntent.
            remoteViews.setOnClickPendingIntent(R.id.widgetRoot, PendingIntent.getActivity(context, 2, new Intent("android.intent.action.VIEW", Uri.parse("jingshajizhang://home"), context, MainActivity.class), 201326592));
            remoteViews.setOnClickPendingIntent(R.id.emptyAction, PendingIntent.getActivity(context, 3, new Intent("android.intent.action.VIEW", Uri.parse("jingshajizhang://record"), context, MainActivity.class), 201326592));
            OverlayHost.INSTANCE.applyOverlay(context, remoteViews, 105);
            return remoteViews;
        }

        /**
         * Overload taking the marker, used by the static field initializer; it only delegates to
         * the no-arg constructor.
         */
        public /* synthetic */ WidgetUpdater(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
