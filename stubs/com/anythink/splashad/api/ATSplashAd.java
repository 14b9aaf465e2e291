// Stand-in for the AnyThink/Taku SDK's splash ad, answered by AdNetworkStandIn's plain ad network.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSourceStatusListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdNetworkStandIn;

import java.util.Map;

public class ATSplashAd {
    private final ATAdInfo adInfo;
    private ATSplashAdListener listener;
    private ATAdSourceStatusListener sourceListener;
    private boolean ready;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int timeoutMs) {
        this.adInfo = new ATAdInfo(placementId);
        this.listener = listener;
    }

    public void setAdListener(ATSplashAdListener listener) {
        this.listener = listener;
    }

    public void setAdSourceStatusListener(ATAdSourceStatusListener listener) {
        this.sourceListener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void loadAd() {
        switch (AdNetworkStandIn.mode) {
            case FILL:
                AdNetworkStandIn.post(() -> {
                    ready = true;
                    if (sourceListener != null) sourceListener.onAdSourceLoadFilled(adInfo);
                    if (listener != null) listener.onAdLoaded(false);
                });
                break;
            case NO_FILL:
                AdNetworkStandIn.post(() -> {
                    if (listener != null) listener.onNoAdError(AdNetworkStandIn.noFill());
                });
                break;
            default:
                break;
        }
    }

    public boolean isAdReady() {
        return ready;
    }

    /** Shows a plain view in [container], reports the show, and waits for AdNetworkStandIn.dismissSplash. */
    public void show(Activity activity, ViewGroup container, Object skipInfo, ATShowConfig showConfig) {
        if (!ready) return;
        ready = false;
        View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(255, 153, 65));
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AdNetworkStandIn.post(() -> {
            if (listener != null) listener.onAdShow(adInfo);
        });
        AdNetworkStandIn.onSplashShown(type -> {
            container.removeView(ad);
            if (listener != null) listener.onAdDismiss(adInfo, new ATSplashAdExtraInfo(type));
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
