package uts.sdk.modules.jingshaTextareaTight;

public final class R {

    private R() {
    }
}
