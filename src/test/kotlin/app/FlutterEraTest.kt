package app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.work.WorkManager
import com.solritor.jingshajizhang.BillRules
import com.solritor.jingshajizhang.FlushGate
import com.solritor.jingshajizhang.MainActivity
import com.solritor.jingshajizhang.MyApplication
import com.solritor.jingshajizhang.ProjectionHolder
import com.solritor.jingshajizhang.ScreenCapturePermissionActivity
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingFloatingBallService
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingNativeContext
import uts.sdk.modules.desktopWidget.R

/** The Flutter-era layer: MainActivity's channels as Flutter calls them, MyApplication and the capture permission hop. */
@RunWith(RobolectricTestRunner::class)
class FlutterEraTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val controller = Host.launchFlutter("jingshajizhang://record")
    private val activity: MainActivity = controller.get()
    private val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger

    /** Dart's side of a call: the answer, with an error as "error:CODE" and none yet as "pending". */
    private class Reply : MethodChannel.Result {
        var answer: Any? = "pending"

        override fun success(result: Any?) { answer = result }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error:$errorCode" }

        override fun notImplemented() { answer = "notImplemented" }
    }

    private fun send(channel: String, method: String, arguments: Any? = null) = Reply().also { messenger.invoke(channel, method, arguments, it) }

    private fun call(channel: String, method: String, arguments: Any? = null): Any? = send(channel, method, arguments).answer

    private fun overlay(widgetId: Int) = Host.widgets().getViewFor(widgetId)!!.findViewById<View>(R.id.vipOverlayRoot)!!.visibility

    private fun auto(method: String, arguments: Any? = null) = call("com.solritor.jingshajizhang/auto_bookkeeping", method, arguments)

    private fun privacy(agreed: Boolean) = call("privacy_compliance_channel", "syncPrivacyAgreement", agreed)

    @Test
    fun setupCachesTheEngineRegistersChannelsAndForwardsDeepLinks() {
        assertSame(activity.flutterEngine, FlutterEngineCache.instance.get(MainActivity.FLUTTER_ENGINE_ID))
        assertEquals(10, messenger.channels.size)
        assertEquals("jingshajizhang://record", call("deep_link_channel", "getInitialLink"))
        assertNull(activity.intent.data)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("jingshajizhang://budget_manage")))
        val (channel, sent) = messenger.sent.last()
        assertEquals("deep_link_channel onDeepLink jingshajizhang://budget_manage", "$channel ${sent.method} ${sent.arguments}")
        assertEquals("notImplemented", call("deep_link_channel", "other"))

        // Finishing takes the engine out of the cache and the floating ball down.
        assertEquals(true, auto("startFloatBallService"))
        activity.finish()
        controller.pause().stop().destroy()
        assertNull(FlutterEngineCache.instance.get(MainActivity.FLUTTER_ENGINE_ID))
        assertNull(FlushGate.engine)
        assertEquals(AutoBookkeepingFloatingBallService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test
    fun identifiersWaitForPrivacyConsent() {
        assertEquals(false, call("privacy_compliance_channel", "hasAgreedPrivacy"))
        assertNull(call("android_id_channel", "getAndroidId"))
        assertEquals("", call("oaid_channel", "getOAID"))
        assertEquals("error:PRIVACY_NOT_AGREED", call("oaid_channel", "getDeviceInfo"))
        privacy(true)
        assertEquals(true, call("privacy_compliance_channel", "hasAgreedPrivacy"))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2")
        assertEquals("a1b2", call("android_id_channel", "getAndroidId"))
        // The MSA library is not on this machine: an empty OAID, not an error.
        assertEquals("", call("oaid_channel", "getOAID"))
        app.getSharedPreferences("oaid_cache", 0).edit().putString("cached_oaid", "oaid-1").commit()
        assertEquals("oaid-1", call("oaid_channel", "getOAID"))
        assertEquals("oaid-1", call("system_properties_channel", "getSystemProperty", mapOf("key" to "ro.oaid")))
        assertEquals("UNKNOWN", call("system_properties_channel", "getSystemProperty", mapOf("key" to "ro.serialno")))
        assertEquals("error:INVALID_KEY", call("system_properties_channel", "getSystemProperty", mapOf("key" to "x")))
        privacy(false)
        assertEquals(false, call("privacy_compliance_channel", "hasAgreedPrivacy"))
    }

    @Test
    fun widgetChannelsStoreSnapshotsAndRenderPlacedWidgets() {
        val id = Host.placeWidget("BudgetWidgetProvider")
        val snapshot = mapOf("version" to 1, "isVip" to false, "items" to listOf(mapOf("id" to 1, "categoryName" to "餐饮", "progressPercent" to 40)))
        assertEquals(mapOf("ok" to true, "snapshotKey" to "budget_widget_snapshot"), call("budget_widget_channel", "updateBudgetWidgetSnapshot", snapshot))
        assertTrue("row0Name=餐饮" in Host.widgetViews(id))
        assertEquals(View.VISIBLE, overlay(id))
        assertEquals("error:INVALID_ARGS", call("widget_common_channel", "updateWidgetVipStatus", emptyMap<String, Any>()))
        assertEquals(true, call("widget_common_channel", "updateWidgetVipStatus", mapOf("isVip" to true)))
        assertEquals(View.GONE, overlay(id))
        assertEquals("error:INVALID_ARGS", call("countdown_widget_channel", "updateCountdownWidgetSnapshot", "x"))
    }

    @Test
    fun autoBookkeepingChannelOpensSettingsAndSyncsState() {
        auto("openManageOverlaySettings")
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        auto("openAppDetailsSettings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(true, auto("requestIgnoreBatteryOptimizations"))
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).nextStartedActivity.action)
        // A wizard step opens its own action's page; the lock step has none.
        assertEquals(true, auto("openStableRunStepAction", "default_autostart"))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(false, auto("openStableRunStepAction", "lock_background"))

        assertEquals(true, auto("setA11yScene", mapOf("scene" to "alipay", "enabled" to false)))
        assertEquals(mapOf("wechat" to true, "alipay" to false, "unionpay" to true), auto("getA11yScenes"))

        auto("syncAccessToken", mapOf("accessToken" to "tok", "apiBaseUrl" to "http://127.0.0.1:1", "clientSecret" to "s"))
        assertEquals("tok", app.getSharedPreferences("desktop_widget_credentials", 0).getString("access_token", null))
        assertEquals("tok", AutoBookkeepingNativeContext.credentialContext(app).token)
        auto("syncAccountingExtras", mapOf("assetId" to "42", "city" to "杭州"))
        assertEquals(42, AutoBookkeepingNativeContext.accountingContext(app).assetId)
        assertEquals(true, auto("clearAccessToken"))
        assertNull(app.getSharedPreferences("desktop_widget_credentials", 0).getString("access_token", null))
        assertEquals("", AutoBookkeepingNativeContext.credentialContext(app).token)
        assertFalse(app.getSharedPreferences("widget_common_prefs", 0).getBoolean("is_vip", true))
        assertEquals("notImplemented", auto("unknown"))
    }

    @Test
    fun screenCaptureIsAskedForOnceAtATime() {
        // A capture without a stored grant asks first; with the grant, the device's display gives no frame.
        val capture = send("com.solritor.jingshajizhang/auto_bookkeeping", "captureScreenToFile")
        val ask = shadowOf(activity).nextStartedActivityForResult
        assertEquals(9107, ask.requestCode)
        assertEquals("error:CAPTURE_BUSY", auto("captureScreenToFile"))
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Host.projectionGrant())
        Host.idle(220)
        assertEquals("error:CAPTURE_FAILED", capture.answer)
        assertNull(ProjectionHolder.resultCode)

        val cancelled = send("com.solritor.jingshajizhang/auto_bookkeeping", "prepareScreenCapturePermission")
        assertEquals("error:CAPTURE_PREPARE_BUSY", auto("prepareScreenCapturePermission"))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("error:CAPTURE_PREPARE_CANCELLED", cancelled.answer)
        // One grant answers a capture and a prepare that wait on the same dialog.
        val capturing = send("com.solritor.jingshajizhang/auto_bookkeeping", "captureScreenToFile")
        val granted = send("com.solritor.jingshajizhang/auto_bookkeeping", "prepareScreenCapturePermission")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Host.projectionGrant())
        Host.idle(220)
        assertEquals(true, granted.answer)
        assertEquals("error:CAPTURE_FAILED", capturing.answer)
        assertEquals(Activity.RESULT_OK, ProjectionHolder.resultCode)
        assertEquals(true, auto("prepareScreenCapturePermission"))
    }

    @Test
    fun capturePermissionHopBroadcastsTheGrantAndFinishes() {
        val hop = Robolectric.buildActivity(ScreenCapturePermissionActivity::class.java).create().get()
        val ask = shadowOf(hop).nextStartedActivityForResult
        shadowOf(hop).receiveResult(ask.intent, Activity.RESULT_OK, Intent())
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals("com.solritor.jingshajizhang.auto_bookkeeping.CAPTURE_PERMISSION_RESULT", sent.action)
        assertTrue(sent.getBooleanExtra("success", false))
        assertTrue(hop.isFinishing)
    }
}

/** MyApplication as the Application: its start with consent given earlier. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class MyApplicationTest {
    @Test
    fun startSchedulesWidgetWorkWithConsentAndTracksForeground() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(WorkManager.getInstance(app).getEnqueuedWork().isEmpty())
        app.getSharedPreferences("privacy_compliance", 0).edit().putBoolean("has_agreed_privacy", true).commit()
        app.onCreate()
        assertNotNull(WorkManager.getInstance(app).getEnqueuedWork()["widget_periodic_sync"])
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        BillRules.refresh()
        assertTrue(BillRules.isActive())
        // Going on to another of the app's activities: its start comes before the first one's stop.
        val next = Robolectric.buildActivity(Activity::class.java).setup()
        controller.pause().stop()
        BillRules.refresh()
        assertTrue(BillRules.isActive())
        next.pause().stop()
        BillRules.refresh()
        assertFalse(BillRules.isActive())
    }
}
