// Stand-in for the AnyThink/Taku SDK's entry: a plain ad network with nothing to start.
package com.anythink.core.api;

import android.content.Context;

public final class ATSDK {
    private ATSDK() {
    }

    public static void init(Context context, String appId, String appKey) {
    }

    public static void setGDPRUploadDataLevel(Context context, int level) {
    }

    public static void deniedUploadDeviceInfo(String... keys) {
    }

    public static void start() {
    }
}
