/*
 * A worker that syncs widget data, refreshes the widgets and then calls WidgetSyncRunner.schedule.
 * A sync that returns false gives a retry result. A thrown exception still refreshes the widgets
 * but skips schedule and also returns retry.
 */
package com.solritor.jingshajizhang;

import android.content.Context;
import android.util.Log;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;


import kotlin.coroutines.Continuation;

public final class WidgetBackgroundSyncWorker extends CoroutineWorker {
    public static final String TAG = "WidgetBgSyncWorker";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Companion() {
        }
    }

    public WidgetBackgroundSyncWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Object doWork(Continuation<? super Result> $completion) {
        try {
            WidgetDataLoader widgetDataLoader = WidgetDataLoader.INSTANCE;
            Context applicationContext = getApplicationContext();
            boolean synced = widgetDataLoader.sync(applicationContext);
            WidgetRefresher widgetRefresher = WidgetRefresher.INSTANCE;
            Context applicationContext2 = getApplicationContext();
            widgetRefresher.refresh(applicationContext2);
            Log.d(TAG, "background sync finished ok=" + synced);
            WidgetSyncRunner widgetSyncRunner = WidgetSyncRunner.INSTANCE;
            Context applicationContext3 = getApplicationContext();
            widgetSyncRunner.schedule(applicationContext3);
            Result result = synced ? Result.success() : Result.retry();
            return result;
        } catch (Exception e) {
            Log.w(TAG, "background sync failed", e);
            WidgetRefresher widgetRefresher2 = WidgetRefresher.INSTANCE;
            Context applicationContext4 = getApplicationContext();
            widgetRefresher2.refresh(applicationContext4);
            Result result2 = Result.retry();
            return result2;
        }
    }
}
