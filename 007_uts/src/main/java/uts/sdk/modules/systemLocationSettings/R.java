package uts.sdk.modules.systemLocationSettings;

public final class R {
    private R() {
    }
}
