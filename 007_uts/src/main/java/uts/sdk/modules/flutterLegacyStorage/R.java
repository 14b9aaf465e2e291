package uts.sdk.modules.flutterLegacyStorage;

public final class R {

    private R() {
    }
}
