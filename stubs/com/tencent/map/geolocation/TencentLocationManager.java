// Stand-in for the Tencent location SDK (not served): only the privacy consent the map records before it starts.
package com.tencent.map.geolocation;

public class TencentLocationManager {
    public static void setUserAgreePrivacy(boolean agree) {
    }
}
