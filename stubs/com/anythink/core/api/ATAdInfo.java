// Stand-in for the AnyThink/Taku SDK's information on a filled ad.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getAdsourceId() {
        return 1;
    }

    public int getNetworkFirmId() {
        return 0;
    }

    public String getNetworkPlacementId() {
        return "";
    }

    public int getAdsourceIndex() {
        return 0;
    }

    public double getEcpm() {
        return 0.0;
    }

    public String getShowId() {
        return placementId + "-show";
    }

    public String getNetworkName() {
        return "stand-in";
    }

    @Override
    public String toString() {
        return "{\"adunit_id\":\"" + placementId + "\",\"scenario_id\":\"\"}";
    }
}
