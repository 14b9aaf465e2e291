package app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.ApplicationExitInfo
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import android.view.WindowManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingAccessibilityService
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingAndroidPermissionState
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingBillDeduper
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingCaptureFiles
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingCapturePermissionActivity
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingFloatingBallService
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingMediaProjectionService
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingNativeContext
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingNativeCoordinator
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingNativeHttpLogger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AutoBookkeepingTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val module = "auto-bookkeeping"
    private val serviceComponent = "${app.packageName}/${AutoBookkeepingAccessibilityService::class.java.name}"
    private var service: AutoBookkeepingAccessibilityService? = null

    private fun call(id: Int, vararg args: Any?) = Host.call(module, id, *args)

    private fun connectService() {
        service = Robolectric.setupService(AutoBookkeepingAccessibilityService::class.java).also { it.onServiceConnected() }
    }

    private fun nextActivity(): Intent = shadowOf(app).nextStartedActivity

    @After
    fun disconnect() {
        service?.onDestroy()
    }

    @Test
    fun dispatchRejectsUnknownIdsAndWrongArgumentCounts() {
        Host.callFails("methodId 58 not found in module auto-bookkeeping", module, 58)
        Host.callFails("openStableRunStepAction parameters length error, got 0 parameters", module, 14)
    }

    @Test
    fun reportsSupportAndStatus() {
        assertEquals(true, call(0))
        assertEquals("ready:auto-bookkeeping:app-android", call(1))
    }

    @Test
    fun permissionStateReportsOverlaySettingConnectionRecoveryAndMaker() {
        ShadowSettings.setCanDrawOverlays(true)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, serviceComponent)
        ShadowBuild.setManufacturer("Xiaomi")
        val before = call(2) as AutoBookkeepingAndroidPermissionState
        assertTrue(before.overlayGranted && before.accessibilitySettingEnabled)
        assertFalse(before.accessibilityServiceConnected || before.accessibilityRecoveryRequired)
        assertEquals("Xiaomi", before.manufacturer)
        connectService()
        val exit = ApplicationExitInfoBuilder.newBuilder()
            .setReason(ApplicationExitInfo.REASON_LOW_MEMORY).setTimestamp(System.currentTimeMillis() + 60_000).build()
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager).addApplicationExitInfo(exit)
        val after = call(2) as AutoBookkeepingAndroidPermissionState
        assertTrue(after.accessibilityServiceConnected && after.accessibilityRecoveryRequired)
    }

    @Test
    fun accessibilityTheUserTurnedOffIsNotRestoredWithoutAnUpdate() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, serviceComponent)
        call(2)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "")
        assertFalse((call(2) as AutoBookkeepingAndroidPermissionState).accessibilitySettingEnabled)
    }

    @Test
    fun settingsOpenersStartTheirPages() {
        assertEquals(true, call(3))
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity().action)
        assertEquals(true, call(4))
        val details = nextActivity()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:${app.packageName}", details.dataString)
        assertEquals(true, call(5))
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().action)
    }

    @Test
    fun vendorPagesOpenWhenPresentElseAppDetails() {
        ShadowBuild.setManufacturer("Xiaomi")
        assertEquals(true, call(11))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextActivity().action)
        val autostart = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(autostart)
        assertEquals(true, call(14, "OPEN_AUTOSTART"))
        assertEquals(autostart, nextActivity().component)
        assertEquals(true, call(10))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextActivity().action)
        assertEquals(false, call(14, "NONE"))
    }

    @Test
    fun notificationPermissionIsReportedAndRequested() {
        assertEquals(false, call(6))
        val activity = Host.launch().get()
        assertEquals(true, call(7))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(72102, request.requestCode)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(true, call(6))
    }

    @Test
    fun batteryOptimisationIsAskedForUntilIgnored() {
        assertEquals(false, call(8))
        assertEquals(true, call(9))
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextActivity().action)
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(app.packageName, true)
        assertEquals(true, call(8))
        assertEquals(true, call(9))
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun huaweiDevicesGetTheirFourSteps() {
        ShadowBuild.setManufacturer("HUAWEI")
        assertEquals(true, call(12))
        val steps = JSONArray(call(13) as String)
        assertEquals(listOf("huawei_background", "huawei_autostart", "lock_background", "notification"),
            (0 until steps.length()).map { steps.getJSONObject(it).getString("id") })
        assertEquals("华为", steps.getJSONObject(0).getString("vendor"))
    }

    @Test
    fun scenesAreSwitchedOneByOne() {
        assertEquals(true, call(20, "alipay", false))
        assertEquals(false, call(20, "bank", true))
        val scenes = JSONObject(call(15) as String)
        assertFalse(scenes.getBoolean("alipay"))
        assertTrue(scenes.getBoolean("wechat") && scenes.getBoolean("unionpay"))
    }

    @Test
    fun watchSwitchTellsTheAppAndHidesTheNotification() {
        val listener = Recorder()
        call(55, listener)
        assertEquals(true, call(21))
        assertEquals(true, call(22, false))
        Host.idle()
        assertEquals(false, call(21))
        assertEquals(1, listener.calls.size)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(null, notifications.getNotification(72103))
    }

    @Test
    fun watchNotificationShowsRunningOrBroken() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, serviceComponent)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        call(24)
        Host.idle()
        assertEquals("自动记账服务异常", shadowOf(notifications.getNotification(72103)).contentTitle)
        connectService()
        call(23, true)
        Host.idle()
        assertEquals("自动记账运行中", shadowOf(notifications.getNotification(72103)).contentText)
    }

    @Test
    fun debugLogIsReadExportedAndCleared() {
        assertEquals(true, call(33, "token", "dev", "http://127.0.0.1:1", "secret"))
        AutoBookkeepingNativeHttpLogger.logFlow(app, "log line for the test")
        Host.idleUntil { (call(17) as String).contains("[AutoBookkeeping] log line for the test") }
        assertTrue((call(16) as String).startsWith("connected=false"))
        assertTrue(File(call(19) as String).readText().contains("log line for the test"))
        assertEquals(true, call(18))
        assertEquals("(空)", call(17))
    }

    @Test
    fun contextSyncStoresCredentialsAccountingAndRecentBills() {
        assertEquals(true, call(33, "token", "prod", "https://api.example/", "secret"))
        assertTrue(AutoBookkeepingNativeContext.credentialContext(app).isUsable())
        val txMs = 1_790_000_000_000L
        val records = JSONArray().put(JSONObject().put("amount", -12.5).put("transactionDate", txMs)).toString()
        assertEquals(true, call(36, 7, 42, "广东", "深圳", "114.0", "22.5", true, records, "u1"))
        assertEquals(true, call(35, 8, "广东", "深圳", "114.1", "22.6"))
        val accounting = AutoBookkeepingNativeContext.accountingContext(app)
        assertEquals(listOf(8, 42, "114.1"), listOf(accounting.assetId, accounting.accSummaryId, accounting.longitude))
        assertTrue(AutoBookkeepingNativeContext.isVip(app))
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(txMs))
        assertEquals(AutoBookkeepingBillDeduper.Status.CONFIRMED,
            AutoBookkeepingBillDeduper.status(app, "com.tencent.mm|amt:12.5|t:$time"))
        assertEquals(true, call(34, true))
        assertEquals(true, call(43))
        assertFalse(AutoBookkeepingNativeContext.credentialContext(app).isUsable())
        assertEquals(AutoBookkeepingBillDeduper.Status.NONE, AutoBookkeepingBillDeduper.status(app, "com.tencent.mm|amt:12.5|t:$time"))
    }

    @Test
    fun aConfirmedOrderIdCoversThatOrderOnly() {
        AutoBookkeepingBillDeduper.markConfirmed(app, "com.tencent.mm|id:123456789012")
        val booked = { id: String -> AutoBookkeepingBillDeduper.isLocallyConfirmedBillDetail(app, "com.tencent.mm", listOf("交易单号", id), sceneId = "wechat_bill_detail") }
        assertTrue(booked("123456789012"))
        assertFalse(booked("1234567890"))
    }

    @Test
    fun coordinatorHandsRecordsToTheApp() {
        val updated = Recorder()
        val edit = Recorder()
        call(53, updated)
        call(54, edit)
        AutoBookkeepingNativeCoordinator.markRecordUpdated(app)
        AutoBookkeepingNativeCoordinator.setPendingRecordEdit(app, "abc", 3, -5)
        AutoBookkeepingNativeCoordinator.setPendingDeepLink(app, "jingshajizhang://auto_bookkeeping")
        AutoBookkeepingNativeCoordinator.saveLastSuccessfulEditSnapshot(app, "{\"amount\":\"18.8\"}")
        Host.idle()
        assertEquals(1, updated.calls.size)
        assertEquals(1, edit.calls.size)
        assertEquals("abc|0|0", call(38))
        assertEquals("abc|0|0", call(38))
        assertEquals("{\"amount\":\"18.8\"}", call(39))
        assertEquals(true, call(51))
        assertEquals(true, call(52))
        assertEquals(false, call(51))
        assertEquals("jingshajizhang://auto_bookkeeping", call(37))
        assertEquals("", call(37))
        assertEquals("abc", call(40))
        assertEquals("", call(38))
        AutoBookkeepingBillDeduper.markConfirmed(app, "com.tencent.mm|id:42", null, "d42")
        assertEquals(true, call(41, " d42 "))
        assertEquals(AutoBookkeepingBillDeduper.Status.NONE, AutoBookkeepingBillDeduper.status(app, "com.tencent.mm|id:42"))
    }

    @Test
    fun remoteRulesReplaceOnlyOlderOnes() {
        val bundled = JSONObject(app.assets.open("auto_bookkeeping_rules.json").bufferedReader().readText())
        assertEquals(10, call(45))
        assertEquals(true, call(44, bundled.put("version", 99).toString()))
        assertEquals(99, call(45))
        assertEquals(false, call(44, bundled.put("version", 50).toString()))
        assertEquals(false, call(44, "{\"version\":120}"))
        assertEquals(99, call(45))
    }

    @Test
    fun nativeSelfCheckPasses() {
        assertEquals(true, call(46))
    }

    @Test
    fun screenCapturePermissionIsAskedAndHandedToTheProjectionService() {
        assertEquals(true, call(47))
        val hop = nextActivity()
        assertEquals(AutoBookkeepingCapturePermissionActivity::class.java.name, hop.component?.className)
        val activity = Robolectric.buildActivity(AutoBookkeepingCapturePermissionActivity::class.java, hop).create().get()
        assertEquals("requesting", call(49))
        val ask = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent())
        val started = shadowOf(app).nextStartedService
        assertEquals(AutoBookkeepingMediaProjectionService::class.java.name, started.component?.className)
        assertEquals(Activity.RESULT_OK, started.getIntExtra(AutoBookkeepingMediaProjectionService.EXTRA_RESULT_CODE, 0))
        assertTrue(activity.isFinishing)

        val refused = Robolectric.buildActivity(AutoBookkeepingCapturePermissionActivity::class.java, hop).create().get()
        shadowOf(refused).receiveResult(shadowOf(refused).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("denied", call(49))
        assertEquals(false, call(48))
    }

    @Test
    fun pendingCaptureIsTakenOnce() {
        val shot = File(app.cacheDir, "pending.jpeg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        AutoBookkeepingCaptureFiles.savePending(app, shot.absolutePath)
        assertEquals(shot.absolutePath, call(50))
        assertEquals("", call(50))
    }

    @Test
    fun floatingBallRunsCountsClicksAndAsksForCapture() {
        assertEquals(true, call(25))
        assertEquals(AutoBookkeepingFloatingBallService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertEquals(true, call(28))
        val controller = Robolectric.buildService(AutoBookkeepingFloatingBallService::class.java).create()
        assertEquals(true, call(27))
        val windows = Shadow.extract<ShadowWindowManagerImpl>(controller.get().getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        windows.views.single().performClick()
        assertEquals(1, call(29))
        assertEquals(AutoBookkeepingCapturePermissionActivity::class.java.name, nextActivity().component?.className)
        assertEquals(true, call(26))
        controller.destroy()
        assertEquals(false, call(27))
        assertEquals(false, call(28))
    }
}
