/*
 * A worker that refreshes the widgets, then asks WidgetReloader to reload them, logging the
 * outcome. If anything throws, reload is attempted once more and the work is marked for retry;
 * otherwise it succeeds.
 */
package com.solritor.jingshajizhang;

import android.content.Context;
import android.util.Log;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;


import kotlin.coroutines.Continuation;

public final class WidgetMidnightReloadWorker extends CoroutineWorker {
    public static final String TAG = "WidgetMidnightReload";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Companion() {
        }
    }

    public WidgetMidnightReloadWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Object doWork(Continuation<? super Result> $completion) {
        try {
            WidgetRefresher widgetRefresher = WidgetRefresher.INSTANCE;
            Context applicationContext = getApplicationContext();
            widgetRefresher.refresh(applicationContext);
            Log.d(TAG, "midnight offline reload finished");
            WidgetReloader widgetReloader = WidgetReloader.INSTANCE;
            Context applicationContext2 = getApplicationContext();
            widgetReloader.reload(applicationContext2);
            Result success = Result.success();
            return success;
        } catch (Exception e) {
            Log.w(TAG, "midnight offline reload failed", e);
            WidgetReloader widgetReloader2 = WidgetReloader.INSTANCE;
            Context applicationContext3 = getApplicationContext();
            widgetReloader2.reload(applicationContext3);
            Result result = Result.retry();
            return result;
        }
    }
}
