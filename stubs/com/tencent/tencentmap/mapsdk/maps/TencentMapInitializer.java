// Stand-in for the Tencent map SDK's initializer (not served): privacy consent and start are no-ops, as the map is the module's own plain view.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;

public class TencentMapInitializer {
    public static void setAgreePrivacy(Context context, boolean agree) {
    }

    public static void start(Context context) {
    }
}
