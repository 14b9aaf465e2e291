// Stand-in for the AnyThink/Taku SDK's reward video, answered by AdNetworkStandIn's plain ad network.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdNetworkStandIn;

import java.util.Map;

public class ATRewardVideoAd {
    private final ATAdInfo adInfo;
    private ATRewardVideoListener listener;
    private ATAdSourceStatusListener sourceListener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.adInfo = new ATAdInfo(placementId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) {
        this.sourceListener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void load(Context context) {
        switch (AdNetworkStandIn.mode) {
            case FILL:
                AdNetworkStandIn.post(() -> {
                    ready = true;
                    if (sourceListener != null) sourceListener.onAdSourceLoadFilled(adInfo);
                    if (listener != null) listener.onRewardedVideoAdLoaded();
                });
                break;
            case NO_FILL:
                AdNetworkStandIn.post(() -> {
                    if (listener != null) listener.onRewardedVideoAdFailed(AdNetworkStandIn.noFill());
                });
                break;
            default:
                break;
        }
    }

    public boolean isAdReady() {
        return ready;
    }

    /** Plays the video through: start, reward, end, close. */
    public void show(Activity activity, ATShowConfig showConfig) {
        if (!ready) return;
        ready = false;
        AdNetworkStandIn.post(() -> {
            if (listener != null) listener.onRewardedVideoAdPlayStart(adInfo);
            if (listener != null) listener.onReward(adInfo);
            if (listener != null) listener.onRewardedVideoAdPlayEnd(adInfo);
            if (listener != null) listener.onRewardedVideoAdClosed(adInfo);
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(adInfo);
    }

    public void destroyAd() {
        ready = false;
        listener = null;
    }
}
