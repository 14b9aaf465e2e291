/*
 * Keeps medium home-screen widget instances current. Framework callbacks pass widget ids to the
 * shared static updater. For each id, the updater sizes the widget from the host's option bundle
 * and loads the stored snapshot JSON. It maps that JSON to widget data capped at the host's item
 * limit, builds the views, wires two taps that open MainActivity through deep links, applies an
 * overlay and publishes the result. A failed build publishes the loading layout instead, and a
 * failed publish is only logged.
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

import widget.DataMapper;
import widget.OverlayHost;
import widget.WidgetData;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

// Medium widget provider. Mirrors IncomeExpenditureWidgetProvider structure
// with the medium size bounds and view builder.
@SourceDebugExtension({"SMAP\nIncomeExpenditureWidgetMediumProvider.kt\nKotlin\n*S Kotlin\n*F\n+ 1 IncomeExpenditureWidgetMediumProvider.kt\ncom/solritor/jingshajizhang/IncomeExpenditureWidgetMediumProvider\n+ 2 _Arrays.kt\nkotlin/collections/ArraysKt___ArraysKt\n*L\n1#1,122:1\n13493#2,2:123\n*S KotlinDebug\n*F\n+ 1 IncomeExpenditureWidgetMediumProvider.kt\ncom/solritor/jingshajizhang/IncomeExpenditureWidgetMediumProvider\n*L\n21#1:123,2\n*E\n"})
public final class IncomeExpenditureWidgetMediumProvider extends AppWidgetProvider {
    @NotNull
    public static final String TAG = "IncomeExpenditureMedium";
    // The updater declares no fields, so sharing one instance between the callbacks and updateAll
    // carries no state between calls.
    @NotNull
    public static final MediumWidgetUpdater updater = new MediumWidgetUpdater(null);

    @Override
    public void onUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, @NotNull int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        // Ids are handled one at a time, and updateWidget catches its own exceptions, so a failing
        // instance does not stop later ids. An empty array does nothing.
        for (int i : appWidgetIds) {
            updater.updateWidget(context, appWidgetManager, i);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, int appWidgetId, @NotNull Bundle newOptions) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(newOptions, "newOptions");
        // newOptions itself is unused, because buildViews re-reads the options from the manager
        // for this id. A resize therefore re-renders the widget at its new size.
        updater.updateWidget(context, appWidgetManager, appWidgetId);
    }

    // Core update engine. Follows the same skeleton as
    // IncomeExpenditureWidgetProvider.WidgetUpdater but with medium-specific
    // layout function call.
    @SourceDebugExtension({"SMAP\nIncomeExpenditureWidgetMediumProvider.kt\nKotlin\n*S Kotlin\n*F\n+ 1 IncomeExpenditureWidgetMediumProvider.kt\ncom/solritor/jingshajizhang/IncomeExpenditureWidgetMediumProvider$Companion\n+ 2 _Arrays.kt\nkotlin/collections/ArraysKt___ArraysKt\n*L\n1#1,122:1\n13493#2,2:123\n*S KotlinDebug\n*F\n+ 1 IncomeExpenditureWidgetMediumProvider.kt\ncom/solritor/jingshajizhang/IncomeExpenditureWidgetMediumProvider$Companion\n*L\n41#1:123,2\n*E\n"})
    public static final class MediumWidgetUpdater {
        public MediumWidgetUpdater() {
        }

        // Update every medium widget instance.
        public final void updateAll(@NotNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Only instances bound to this provider class are returned, so small widgets are not
            // refreshed here.
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, IncomeExpenditureWidgetMediumProvider.class));
            Intrinsics.checkNotNullExpressionValue(ids, "getAppWidgetIds(...)");
            int length = ids.length;
            for (int i = 0; i < length; i++) {
                // This throws if getInstance gave null, but it is only reached when at least one
                // id exists.
                Intrinsics.checkNotNull(appWidgetManager);
                updater.updateWidget(context, appWidgetManager, ids[i]);
            }
        }

        public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            RemoteViews views;
            try {
                // Any exception from sizing, loading, mapping or building lands in the catch,
                // including a null options bundle.
                views = buildViews(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                Log.e("IncomeExpenditureMedium", "build failed id=" + appWidgetId, e);
                // The fallback layout is built without snapshot data or click intents, so it
                // always has something to publish.
                views = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
            }
            try {
                // Publishing is guarded separately, so a failure here is logged even when the
                // build succeeded.
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } catch (Exception e) {
                Log.e("IncomeExpenditureMedium", "update failed id=" + appWidgetId, e);
            }
        }

        // Assemble the RemoteViews for a medium widget.
        public final RemoteViews buildViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            // When no bundle comes back, checkNotNull throws NullPointerException, and
            // updateWidget then shows the loading layout.
            Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            Intrinsics.checkNotNull(widgetOptions);
            // The size spec combines the host's reported options with fixed bounds and the OEM
            // policy's min-host-dimensions flag.
            SnapshotResult.WidgetSizeSpec size = SnapshotResult.INSTANCE.buildMediumSizeSpec(
                    context,
                    widgetOptions,
                    250,
                    110,
                    360,
                    200,
                    false,
                    AppWidgetOemPolicy.INSTANCE.getBudgetPolicy().getUseMinHostDimensions()
            );
            String snapshotJson = SnapshotStore.INSTANCE.loadSnapshotJson(context);
            // The item cap comes from the OEM policy, so the number of rows mapped can differ per
            // device.
            int maxItems = AppWidgetOemPolicy.INSTANCE.getMaxHostItems();
            WidgetData data = DataMapper.INSTANCE.mapMedium(snapshotJson, maxItems);
            RemoteViews remoteViews = MediumViewBuilder.INSTANCE.build(context, size, data);
            // The flags 201326592 are FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT. Request codes 4 and 5
            // keep these intents apart from the small widget's 2 and 3.
            remoteViews.setOnClickPendingIntent(R.id.widgetRoot, PendingIntent.getActivity(context, 4, new Intent("android.intent.action.VIEW", Uri.parse("jingshajizhang://home"), context, MainActivity.class), 201326592));
            remoteViews.setOnClickPendingIntent(R.id.emptyAction, PendingIntent.getActivity(context, 5, new Intent("android.intent.action.VIEW", Uri.parse("jingshajizhang://record"), context, MainActivity.class), 201326592));
            // The overlay is applied last, after the click intents are set on the finished views.
            OverlayHost.INSTANCE.applyOverlay(context, remoteViews, 102);
            return remoteViews;
        }

        // The static updater field calls this constructor with null.
        public /* synthetic */ MediumWidgetUpdater(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
