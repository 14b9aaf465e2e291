package uts.sdk.modules.systemFontLock;

public final class R {
    private R() {
    }
}
