package uts.sdk.modules.kuyingAd;

public final class R {

    private R() {
    }

    public static final class raw {

        public static int keep = 0x7f100000;

        private raw() {
        }
    }
}
