package uts.sdk.modules.jingshaStatisticsNativeChart;

public final class R {

    private R() {
    }
}
