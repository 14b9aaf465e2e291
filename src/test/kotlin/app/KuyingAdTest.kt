package app

import android.view.ViewGroup
import com.anythink.core.api.AdNetworkStandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.kuyingAd.KuYingAdNative
import uts.sdk.modules.kuyingAd.KuYingInitResult
import uts.sdk.modules.kuyingAd.KuYingRewardEvent
import uts.sdk.modules.kuyingAd.KuYingSplashEvent

@RunWith(RobolectricTestRunner::class)
class KuyingAdTest {
    private val focused by lazy { Host.launch().windowFocusChanged(true).get() }

    /** The SDK init state has no reset call in the code, so each test starts from a fresh process's state. */
    @Before
    fun freshProcess() {
        mapOf("initializedAppId" to null, "currentInit" to null, "sdkInitCalled" to false, "atSdkStarted" to false).forEach { (name, value) ->
            KuYingAdNative::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        AdNetworkStandIn.mode = AdNetworkStandIn.Mode.NO_FILL
    }

    private fun init(appId: String, timeoutMs: Number = 3000): KuYingInitResult {
        val result = Recorder()
        Host.call(AD, 2, appId, "key1", false, timeoutMs, result)
        Host.idle()
        return result.calls.single().single() as KuYingInitResult
    }

    private fun Recorder.splash() = calls.map { (it.single() as KuYingSplashEvent).let { e -> "${e.event}/${e.code}" } }

    private fun Recorder.reward() = calls.map { (it.single() as KuYingRewardEvent).let { e -> "${e.event}/${e.code}/${e.rewarded}" } }

    @Test
    fun initializeChecksConfigTimesOutAndKeepsItsAppId() {
        assertEquals(true, Host.call(AD, 0))
        assertEquals("ready:kuying-ad:app-android", Host.call(AD, 1))
        assertEquals("invalid_config", init(" ").code)
        assertEquals("invalid_config", init("app1", 0).code)
        AdNetworkStandIn.mode = AdNetworkStandIn.Mode.SILENT
        val timedOut = Recorder()
        Host.call(AD, 2, "app1", "key1", false, 1500.9, timedOut)
        Host.idle(1501)
        assertEquals("init_timeout", (timedOut.calls.single().single() as KuYingInitResult).code)

        AdNetworkStandIn.mode = AdNetworkStandIn.Mode.NO_FILL
        val first = init("app1")
        assertEquals(listOf(true, "ok", "stand-in"), listOf(first.success, first.code, first.sdkVersion))
        assertEquals("ok", init("app1").code)
        assertEquals("app_id_mismatch", init("app2").code)
        Host.callFails("methodId 11 not found in module kuying-ad", AD, 11)
    }

    @Test
    fun splashReportsNoFillThenShowsAndSkips() {
        focused
        val events = Recorder()
        Host.call(AD, 5, "p1", "u1", 3000, events)
        init("app1")
        Host.call(AD, 5, "p1", "u1", 3000, events)
        Host.idle()
        assertEquals(listOf("error/not_initialized", "error/load_fail"), events.splash())
        assertEquals(4001, (events.calls[1].single() as KuYingSplashEvent).nativeCode)

        AdNetworkStandIn.mode = AdNetworkStandIn.Mode.FILL
        val shown = Recorder()
        Host.call(AD, 5, "p1", "u1", 3000, shown)
        Host.idle()
        val decor = focused.window.decorView as ViewGroup
        val overlays = decor.childCount
        AdNetworkStandIn.dismissSplash(2)
        Host.idle()
        assertEquals(listOf("loaded/ok", "show/ok", "skip/ok"), shown.splash())
        assertEquals(overlays - 1, decor.childCount)
        assertEquals(true, (shown.calls.last().single() as KuYingSplashEvent).adExtraJson.contains("\"adunit_id\":\"p1\""))
    }

    @Test
    fun splashPreloadShowTimeoutCancelAndDestroy() {
        init("app1")
        focused
        AdNetworkStandIn.mode = AdNetworkStandIn.Mode.FILL
        val preloaded = Recorder()
        Host.call(AD, 3, "p1", "", 3000, preloaded)
        Host.idle()
        val shown = Recorder()
        Host.call(AD, 4, 3000, shown)
        Host.idle()
        AdNetworkStandIn.dismissSplash(99)
        Host.idle()
        Host.call(AD, 4, 3000, shown)
        Host.idle()
        assertEquals(listOf("loaded/ok"), preloaded.splash())
        assertEquals(listOf("show/ok", "error/show_fail", "error/not_preloaded"), shown.splash())

        val waiting = Recorder()
        Host.call(AD, 5, "p1", "", 3000, waiting)
        Host.idle(8000)
        assertEquals(listOf("loaded/ok", "show/ok", "timeout/timeout"), waiting.splash())

        AdNetworkStandIn.mode = AdNetworkStandIn.Mode.SILENT
        val cancelled = Recorder()
        Host.call(AD, 3, "p1", "", 3000, cancelled)
        Host.call(AD, 6)
        val destroyed = Recorder()
        Host.call(AD, 3, "p1", "", 3000, destroyed)
        Host.call(AD, 7)
        Host.idle()
        assertEquals(listOf("error/cancelled"), cancelled.splash())
        assertEquals(listOf("error/destroyed"), destroyed.splash())
    }

    @Test
    fun rewardPlaysThroughOrTimesOut() {
        init("app1")
        focused
        val events = Recorder()
        Host.call(AD, 8, "r1", " ", 3000, events)
        assertEquals(listOf("error/empty_user_id/false"), events.reward())

        AdNetworkStandIn.mode = AdNetworkStandIn.Mode.FILL
        val played = Recorder()
        Host.call(AD, 8, "r1", "u1", 3000, played)
        Host.idle()
        assertEquals(listOf("loaded/ok/false", "show/ok/false", "reward/ok/true", "close/ok/true"), played.reward())

        AdNetworkStandIn.mode = AdNetworkStandIn.Mode.SILENT
        val silent = Recorder()
        Host.call(AD, 8, "r1", "u1", 3000, silent)
        Host.idle(3000)
        val cancelled = Recorder()
        Host.call(AD, 8, "r1", "u1", 3000, cancelled)
        Host.call(AD, 9)
        val destroyed = Recorder()
        Host.call(AD, 8, "r1", "u1", 3000, destroyed)
        Host.call(AD, 10)
        Host.idle()
        assertEquals(listOf("timeout/load_timeout/false"), silent.reward())
        assertEquals(false, (silent.calls.single().single() as KuYingRewardEvent).success)
        assertEquals(listOf("error/cancelled/false"), cancelled.reward())
        assertEquals(listOf("error/destroyed/false"), destroyed.reward())
    }

    companion object {
        const val AD = "kuying-ad"
    }
}
