package com.solritor.jingshajizhang;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * A count of started activities is kept. When switching between two of this app's activities, the
 * outgoing stop arrives after the incoming start.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private int startedCount;

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        BillRules.INSTANCE.onForeground();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedCount > 0) {
            return;
        }
        startedCount = 0;
        BillRules.INSTANCE.onBackground();
    }
}
