// Stand-in for the SmartDigiMkt SDK's init options.
package com.smartdigimkt.sdk.api;

public class SDMInitConfig {
    public static class Builder {
        public Builder(String appId, String appKey) {
        }

        public SDMInitConfig build() {
            return new SDMInitConfig();
        }
    }
}
