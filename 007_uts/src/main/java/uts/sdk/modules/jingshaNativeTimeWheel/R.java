package uts.sdk.modules.jingshaNativeTimeWheel;

public final class R {

    private R() {
    }
}
