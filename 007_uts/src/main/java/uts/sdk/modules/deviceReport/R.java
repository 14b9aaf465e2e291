package uts.sdk.modules.deviceReport;

public final class R {
    private R() {
    }
}
