package uts.sdk.modules.installedAppReport;

public final class R {

    private R() {
    }
}
