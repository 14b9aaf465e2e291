package app

import io.dcloud.uts.UTSBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every module StaticUTSAutoRegister names is registered at start and answers its first id. */
@RunWith(RobolectricTestRunner::class)
class CompletionTest {
    private val modules = setOf(
        "_uni-actionSheet", "_uni-arrayBufferToBase64", "_uni-canvas-dom2", "_uni-chooseMedia",
        "_uni-createInnerAudioContext", "_uni-dialogPage", "_uni-event", "_uni-exit", "_uni-fileSystemManager",
        "_uni-form", "_uni-getAppAuthorizeSetting", "_uni-getAppBaseInfo", "_uni-getDeviceInfo", "_uni-getNetworkType",
        "_uni-getProvider", "_uni-getSystemInfo", "_uni-loading", "_uni-location", "_uni-makePhoneCall",
        "_uni-map-tencent", "_uni-media", "_uni-network", "_uni-oauth", "_uni-previewImage", "_uni-prompt",
        "_uni-recorder", "_uni-rpx2px", "_uni-screenBrightness", "_uni-share", "_uni-showLoading", "_uni-storage",
        "_uni-vibrate", "_uni-video", "_uni-web-view", "_uni-weixin-common", "ad-toast-filter", "album-save", "apk-install",
        "app-move-to-background", "auto-bookkeeping", "deep-link", "desktop-widget", "device-info", "device-report",
        "flutter-legacy-storage", "installed-app-report", "jingsha-native-time-wheel",
        "jingsha-statistics-native-chart", "jingsha-textarea-tight", "kuying-ad", "privacy-compliance",
        "system-font-lock", "system-location-settings", "uts-openSchema"
    )

    @Test
    fun everyModuleIsRegisteredAndAnswersItsFirstId() {
        Host.launch()
        assertEquals(modules, UTSBridge.moduleNames)
        for (name in modules) {
            val error = try {
                Host.call(name, 0)
                null
            } catch (e: Throwable) {
                e.message
            }
            assertNotEquals(name, "module $name not found", error)
        }
    }
}
