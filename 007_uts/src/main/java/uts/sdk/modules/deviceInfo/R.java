package uts.sdk.modules.deviceInfo;

public final class R {

    private R() {
    }
}
