// Control of the ad SDK stand-ins (AnyThink/Taku, SmartDigiMkt): how the plain ad network answers. No fill unless a test says otherwise.
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

public final class AdNetworkStandIn {
    public enum Mode { NO_FILL, FILL, SILENT }

    /** NO_FILL: loads fail; FILL: loads fill and shows run; SILENT: nothing ever answers. */
    public static Mode mode = Mode.NO_FILL;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static IntConsumer showingSplash;

    private AdNetworkStandIn() {
    }

    /** Ends the splash on screen as a dismiss of the given type (2: the user skipped). */
    public static void dismissSplash(int dismissType) {
        IntConsumer splash = showingSplash;
        showingSplash = null;
        if (splash != null) {
            post(() -> splash.accept(dismissType));
        }
    }

    public static void onSplashShown(IntConsumer dismiss) {
        showingSplash = dismiss;
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static AdError noFill() {
        return new AdError("4001", "No fill");
    }
}
