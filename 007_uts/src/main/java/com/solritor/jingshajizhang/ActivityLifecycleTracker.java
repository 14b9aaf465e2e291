package com.solritor.jingshajizhang;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * No count of started activities is kept. When switching between two of this app's activities, the
 * outgoing stop arrives after the incoming start.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityStarted(Activity activity) {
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
        BillRules.INSTANCE.onBackground();
    }
}
