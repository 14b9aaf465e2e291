/*
 * Loads a full-screen splash ad from the JD ad SDK, sized to the screen in dp, and shows the
 * SDK-rendered view inside a caller-supplied container. The load listener reports success only
 * after rendering succeeds and stores the rendered view; toShowAd later adds that view to the
 * container. Both the view and the container are held through weak references. destroyAd empties
 * the container, clears both references and releases the SDK object. Click, close and exposure
 * callbacks go to the base class, and bid results are only logged.
 */
package com.kc.openset.advertisers.jd;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.splash.a_2;
import com.kc.openset.ad.base.bridge.BaseSplashBridge;
import com.kc.openset.ad.base.bridge.LossAdData;
import com.kc.openset.ad.base.bridge.WinAdData;
import com.kc.openset.ad.base.bridge.utils.LogUtilsBridge;
import com.kc.openset.ad.base.bridge.utils.ScreenUtilBridge;

import java.lang.ref.WeakReference;

import oe.b_2;

public class JDSplashAdapter extends BaseSplashBridge {

    private static final String TAG = "JDSplashAdapter";

    private static final String FRONT = "JD";

    private static final String ADVERTISERS = "jingdong";

    /**
     * 跳过按钮，模板层默认间隔时间
     */
    private static final int SKIP_TIME = 5;

    /**
     * 超时容忍时间 3s
     */
    private static final int TOLERATE_TIME = 3;

    /**
     * Non-null from toLoadAd until destroyAd; isUsable and getEcpm depend on it.
     */
    private a_2 splashAd;

    /**
     * Held weakly so the adapter does not keep the host container alive; get may return null
     * later.
     */
    private WeakReference<ViewGroup> adContainer;

    /**
     * Set by onRenderSuccess and added by toShowAd only if the view has not been collected.
     */
    private WeakReference<View> expressAdView;

    @Override
    public void toLoadAd() {
        // The slot spans the whole screen size in dp and carries the tolerance and skip-time
        // constants.
        JADSlot slot = new JADSlot.e_2()
                .y(getPosId())
                .v(ScreenUtilBridge.getScreenWidthByDp(getContext()), ScreenUtilBridge.getScreenHeightByDp(getContext()))
                .A(TOLERATE_TIME)
                .x(SKIP_TIME)
                .w(false)
                .o();
        splashAd = new a_2(getContext(), slot);
        splashAd.W(createAndSetAdLoadListener());
    }

    @Override
    public void toShowAd(Activity activity, ViewGroup viewGroup) {
        adContainer = new WeakReference<>(viewGroup);
        // If the rendered view was never delivered or has been collected, nothing is added and the
        // container stays empty.
        if (expressAdView != null && expressAdView.get() != null) {
            adContainer.get().addView(expressAdView.get());
        }
    }

    @Override
    public boolean isDealWithByAdvertisers() {
        return false;
    }

    @Override
    public boolean isUsable() {
        return splashAd != null && SystemClock.elapsedRealtime() - getStartCacheTime() < getDefaultCacheTime();
    }

    @Override
    public int getEcpm() {
        // A null bid info and an exception are both logged as 70035 and return the exception
        // default. A missing ad object returns the null-object default after a 70043 log.
        if (splashAd != null) {
            try {
                ab.a_2 jadBidInfo = splashAd.O();
                if (jadBidInfo == null) {
                    requestErrorLogUpLoad(String.valueOf(70035), "价格返回异常，广告对象数据为空");
                    return getExceptionBidDefaultPrice();
                }
                return jadBidInfo.getPrice();
            } catch (Exception e) {
                requestErrorLogUpLoad(String.valueOf(70035), "价格返回异常，异常信息=" + e.getMessage());
                return getExceptionBidDefaultPrice();
            }
        }
        requestErrorLogUpLoad(String.valueOf(70043), "价格获取异常，广告对象为空");
        return getAdObjIsNullBidDefaultPrice();
    }

    @Override
    public String getRawEcpm() {
        if (splashAd != null && splashAd.O() != null) {
            return String.valueOf(splashAd.O().getPrice());
        }
        return null;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void destroyAd() {
        // Empties and drops the container first, then drops the rendered view, then calls H on the
        // SDK object. Setting it to null makes isUsable false.
        if (adContainer != null) {
            ViewGroup container = adContainer.get();
            if (container != null) {
                container.removeAllViews();
            }
            adContainer.clear();
            adContainer = null;
        }
        if (expressAdView != null) {
            expressAdView.clear();
            expressAdView = null;
        }
        if (splashAd != null) {
            splashAd.H();
            splashAd = null;
        }
    }

    @Override
    public String getAdFront() {
        return FRONT;
    }

    @Override
    public String getParentAdId() {
        return "jd_splash";
    }

    @Override
    public String getAdvertisers() {
        return ADVERTISERS;
    }

    @Override
    public boolean isLoadByActivity() {
        return false;
    }

    @Override
    public boolean isBindActivityLifeCycle() {
        return true;
    }

    @Override
    public void bidSuccess(LossAdData lossAdData) {
        // Only logged; no win or loss notice is sent to the SDK.
        LogUtilsBridge.writeD(getLogTag(), "京东广告竞价成功，无需上报 = " + getPrice());
    }

    @Override
    public void bidFail(WinAdData winAdData, boolean isSyncDsp) {
        LogUtilsBridge.writeD(getLogTag(), "京东广告竞价失败，无需上报，竞胜方= " + winAdData.getAdvertisers() + ", " + winAdData.getPrice());
    }

    private b_2 createAndSetAdLoadListener() {
        return new b_2() {
            @Override
            public void onLoadFailure(int errCode, String msg) {
                LogUtilsBridge.writeD(getLogTag(), "onLoadFailure: " + errCode + ", " + msg);
                doAdLoadFailed(String.valueOf(errCode), msg);
            }

            @Override
            public void onLoadSuccess() {
                // Only logs. doAdLoadSuccess waits for onRenderSuccess, when a view exists for
                // toShowAd to add.
                LogUtilsBridge.writeD(getLogTag(), "onLoadSuccess");
            }

            @Override
            public void onRenderFailure(int errCode, String msg) {
                LogUtilsBridge.writeD(getLogTag(), "onRenderFailure: " + errCode + ", " + msg);
                // Render failure is reported as a load failure, since load success waits for render.
                doAdLoadFailed(String.valueOf(errCode), msg);
            }

            @Override
            public void onRenderSuccess(View view) {
                // The view is stored before doAdLoadSuccess, so it is ready if showing follows at
                // once.
                expressAdView = new WeakReference<>(view);
                doAdLoadSuccess();
            }
            @Override
            public void onClick() {
                // Click, close and exposure are forwarded unchanged to the base class handlers.
                doAdClick();
            }

            @Override
            public void onClose() {
                doAdClose();
            }

            @Override
            public void onExposure() {
                doAdImp();
            }
        };
    }

}
