/*
 * Receives app widget broadcasts for the medium countdown widget and forwards each refresh to
 * CountdownWidgetProvider.Companion.updateWidget with the MEDIUM layout. Scheduled updates and
 * options changes take the same path, one call per widget id. The class keeps no state between
 * calls.
 */
package com.solritor.jingshajizhang;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import org.jetbrains.annotations.NotNull;

@SourceDebugExtension("SMAP\nCountdownWidgetMediumProvider.kt\nKotlin\n*S Kotlin\n*F\n+ 1 CountdownWidgetMediumProvider.kt\ncom/solritor/jingshajizhang/CountdownWidgetMediumProvider\n+ 2 _Arrays.kt\nkotlin/collections/ArraysKt___ArraysKt\n*L\n1#1,40:1\n13493#2,2:41\n*S KotlinDebug\n*F\n+ 1 CountdownWidgetMediumProvider.kt\ncom/solritor/jingshajizhang/CountdownWidgetMediumProvider\n*L\n15#1:41,2\n*E\n")
public final class CountdownWidgetMediumProvider extends AppWidgetProvider {
    /**
     * newOptions is only null-checked and not forwarded; just this one widget id is rendered again
     * with the MEDIUM layout.
     */
    @Override
    public void onAppWidgetOptionsChanged(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, int appWidgetId, @NotNull Bundle newOptions) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(newOptions, "newOptions");
        CountdownWidgetProvider.Companion.updateWidget(context, appWidgetManager, appWidgetId, CountdownWidgetLayout.MEDIUM);
    }

    /**
     * Each id in the batch is rendered independently and in order; an empty array makes no calls.
     */
    @Override
    public void onUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, @NotNull int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        for (int appWidgetId : appWidgetIds) {
            CountdownWidgetProvider.Companion.updateWidget(context, appWidgetManager, appWidgetId, CountdownWidgetLayout.MEDIUM);
        }
    }
}
