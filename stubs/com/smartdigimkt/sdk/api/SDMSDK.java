// Stand-in for the SmartDigiMkt SDK's entry: start answers success on the main looper (never, in AdNetworkStandIn's SILENT mode).
package com.smartdigimkt.sdk.api;

import android.content.Context;

import com.anythink.core.api.AdNetworkStandIn;

public final class SDMSDK {
    private static final SDMSDK INSTANCE = new SDMSDK();
    private final Setting setting = new Setting();

    private SDMSDK() {
    }

    public static SDMSDK getInstance() {
        return INSTANCE;
    }

    public static void setDeepRewardEnabled(boolean enabled) {
    }

    public Setting getSetting() {
        return setting;
    }

    public void init(Context context, SDMInitConfig config) {
    }

    public void start(InitCallBack callback) {
        if (AdNetworkStandIn.mode != AdNetworkStandIn.Mode.SILENT) {
            AdNetworkStandIn.post(callback::success);
        }
    }

    public String getSDKVersion() {
        return "stand-in";
    }

    public interface InitCallBack {
        void success();

        void fail(String errorMessage);
    }

    public static final class Setting {
        public void setDebug(boolean debug) {
        }

        public void setPersonalizedAdStatus(int status) {
        }

        public void setEnableGetRunningAppProcesses(boolean enabled) {
        }

        public void deniedUploadDeviceInfo(String... keys) {
        }
    }
}
