package uts.sdk.modules.privacyCompliance;

public final class R {
    private R() {
    }
}
