package app

import android.accessibilityservice.AccessibilityService
import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingAccessibilityService
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingAccountingClient
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingBillDeduper
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingMediaProjectionService
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingNativeCoordinator
import java.io.File
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Duration

/** The accessibility pipeline: window events → page decision → screenshot → recognition → result overlay. */
@RunWith(RobolectricTestRunner::class)
class AutoBookkeepingPipelineTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val alipay = "com.eg.android.AlipayGphone"
    private val xriver = "com.alipay.mobile.nebulax.xriver.activity.XRiverActivity"
    private val billTexts = listOf("本月支出", "淘宝闪购", "支出21.32元", "交易成功", "支付时间", "2026-09-04 11:09:15", "付款方式", "账单详情")
    private val fingerprint = "$alipay|amt:21.32|t:20260904110915"
    private lateinit var service: AutoBookkeepingAccessibilityService
    private var frames = 0

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private val base = "http://127.0.0.1:${server.address.port}"
    private val requests = ArrayList<Request>()

    private class Request(val call: String, val headers: String, val body: String)

    @Before
    fun connect() {
        service = Robolectric.setupService(AutoBookkeepingAccessibilityService::class.java)
        service.onServiceConnected()
        // The device's display: a plain frame for each screenshot the service asks for.
        service.screenFrame = { frames++; Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.LTGRAY) } }
    }

    /** Whether no capture holds the pipeline's single capture slot. */
    private fun slotFree() =
        AutoBookkeepingNativeCoordinator.tryReserveCapturePreparation().also(AutoBookkeepingNativeCoordinator::releaseCapturePreparation) != 0L

    @After
    fun disconnect() {
        // A capture still running would hold the slot into the next test.
        runUntil { slotFree() }
        service.onDestroy()
        server.stop(0)
    }

    /** The system's part: a window whose node tree holds [texts], then its window-state event. */
    private fun show(pkg: String, cls: String, texts: List<String>) {
        val root = AccessibilityNodeInfo.obtain()
        texts.forEach { text -> shadowOf(root).addChild(AccessibilityNodeInfo.obtain().also { it.text = text }) }
        shadowOf(service).setRootInActiveWindow(root)
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).also {
            it.packageName = pkg
            it.className = cls
        })
    }

    /** The last page decision, from the module's own debug dump (id 16). */
    private fun decision() = (Host.call("auto-bookkeeping", 16) as String).substringAfter("last=")

    /** The overlay card on top of the service's windows. */
    private fun overlay(): ViewGroup? =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views.lastOrNull() as ViewGroup?

    private fun overlayTexts(): List<String> = overlay()?.let(Host::viewTexts).orEmpty()

    /** A button of the card's last row. */
    private fun overlayButton(label: String) = (overlay()!!.let { it.getChildAt(it.childCount - 1) } as ViewGroup)
        .let { row -> (0 until row.childCount).map(row::getChildAt).first { (it as TextView).text == label } }

    /** Serves the accounting API; [check] answers checkAutoAccounting, [presignCode] the presign call. */
    private fun serveAccounting(check: String, presignCode: Int = 200) {
        fun record(path: String, answer: () -> Pair<Int, String>) = server.createContext(path) { exchange ->
            val headers = exchange.requestHeaders.let { "${it.getFirst("Authorization")} ${it.getFirst("Content-Type")}" }
            synchronized(requests) { requests.add(Request("${exchange.requestMethod} $path", headers, String(exchange.requestBody.readBytes()))) }
            val (status, reply) = answer()
            val bytes = reply.toByteArray()
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        record("/app-api/supportModule/getFilePresignedUrl") {
            presignCode to """{"code":$presignCode,"data":{"uploadUrl":"$base/upload/x","fileId":"f-1"}}"""
        }
        record("/upload/x") { 200 to "" }
        record("/app-api/agent/checkAutoAccounting") { 200 to check }
        record("/app-api/agent/continueAccounting") { 200 to """{"code":200,"data":{"amount":21.32,"dataId":"d-2"}}""" }
        Host.call("auto-bookkeeping", 33, "tok", "dev", base, "secret")
        Host.call("auto-bookkeeping", 36, 7, 42, "广东", "深圳", "114.0", "22.5", true, "[]", "u1")
    }

    private fun signValid(body: String): Boolean {
        val json = JSONObject(body)
        val source = json.keys().asSequence().filter { it != "sign" }.sorted().joinToString("&") { "$it=${json.get(it)}" } + "secret"
        val md5 = "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(source.toByteArray())))
        return json.getString("sign") == md5
    }

    /** Runs the main looper ([stepMs] a step) until [done]; capture and recognition run on their own threads. */
    private fun runUntil(stepMs: Long = 100, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Host.idle(stepMs)
            Thread.sleep(10)
        }
    }

    /** Shows the Alipay bill page and runs until the overlay holds [text]. */
    private fun captureBill(text: String) {
        show(alipay, xriver, billTexts)
        runUntil { overlayTexts().contains(text) }
    }

    @Test
    fun alipayBillDetailIsReadyAndCapturedAfterTwoObservations() {
        show(alipay, xriver, billTexts)
        Host.idle(120)
        assertTrue(decision(), decision().startsWith("$alipay/$xriver READY evidence_complete"))
        assertEquals(AutoBookkeepingBillDeduper.Status.NONE, AutoBookkeepingBillDeduper.status(app, fingerprint))
        Host.idle(250)
        assertEquals(AutoBookkeepingBillDeduper.Status.IN_FLIGHT, AutoBookkeepingBillDeduper.status(app, fingerprint))
        runUntil { frames == 1 }
    }

    @Test
    fun summaryPageIsRejected() {
        show(alipay, "BillListActivity", listOf("全部账单", "本月支出", "收支分析"))
        Host.idle(3000)
        assertTrue(decision(), decision().contains(" REJECT scene_not_settled"))
        assertEquals(0, frames)
    }

    @Test
    fun payInProgressPageWaitsAndRetries() {
        show("com.tencent.mm", "com.tencent.mm.ui.widget.dialog.k2", listOf("微信支付", "支付中"))
        Host.idle(120)
        assertTrue(decision(), decision().endsWith(" WAIT unfinished nodes=3"))
        // Without a new event the retry harvests the window again (its session still says 支付中).
        shadowOf(service).setRootInActiveWindow(AccessibilityNodeInfo.obtain())
        Host.idle(250)
        assertTrue(decision(), decision().endsWith(" WAIT unfinished nodes=1"))
    }

    @Test
    fun recognitionRecordsTheBillAndShowsTheResult() {
        serveAccounting("""{"code":200,"msg":"已记入购物","data":{"amount":"21.32","remark":"淘宝闪购","labelName":"购物","dataId":"d-1"}}""")
        captureBill("已记入购物")
        assertEquals(listOf("POST /app-api/supportModule/getFilePresignedUrl", "PUT /upload/x", "POST /app-api/agent/checkAutoAccounting"), requests.map { it.call })
        assertEquals(listOf("Bearer tok application/json", "null image/jpeg", "Bearer tok application/json"), requests.map { it.headers })
        assertTrue(signValid(requests[0].body) && signValid(requests[2].body))
        assertTrue(JSONObject(requests[0].body).getString("fileName").endsWith(".jpeg"))
        val check = JSONObject(requests[2].body)
        assertEquals(listOf("f-1", 42, 7, "深圳"), listOf(check.get("context"), check.get("accSummaryId"), check.get("assetId"), check.get("city")))
        assertTrue(overlayTexts().contains("购物 21.32 淘宝闪购"))
        assertEquals(true, Host.call("auto-bookkeeping", 51))
        assertEquals(AutoBookkeepingBillDeduper.Status.CONFIRMED, AutoBookkeepingBillDeduper.status(app, fingerprint))
        runUntil { File(app.cacheDir, "auto_bookkeeping").list().isNullOrEmpty() }
        assertTrue(slotFree())
    }

    @Test
    fun duplicateOffersRebookThroughContinueAccounting() {
        serveAccounting("""{"code":1002014004,"msg":"已记录","data":{"dataId":"d-9"}}""")
        captureBill(AutoBookkeepingAccountingClient.DUPLICATE_TIP)
        overlayButton("再记一笔").performClick()
        runUntil { overlayTexts().contains("记账成功") }
        assertEquals("POST /app-api/agent/continueAccounting", requests.last().call)
        val again = JSONObject(requests.last().body)
        assertEquals(listOf("d-9", 42, "114.0"), listOf(again.get("dataId"), again.get("accSummaryId"), again.get("longitude")))
        assertTrue(signValid(requests.last().body))
    }

    @Test
    fun expiredLoginKeepsTheCapturePendingForTheApp() {
        serveAccounting("{}", presignCode = 401)
        captureBill("账号登录已失效，请重新登录")
        val pending = Host.call("auto-bookkeeping", 50) as String
        assertTrue(pending, File(pending).isFile)
        assertNotEquals(AutoBookkeepingBillDeduper.Status.CONFIRMED, AutoBookkeepingBillDeduper.status(app, fingerprint))
        runUntil { Host.call("auto-bookkeeping", 37) == "jingshajizhang://auto_bookkeeping" }
    }

    @Test
    fun screenshotIntervalErrorRetriesAfter800msThenGivesUp() {
        shadowOf(service).setTakeScreenshotErrorCode(AccessibilityService.ERROR_TAKE_SCREENSHOT_INTERVAL_TIME_SHORT)
        service.screenFrame = null
        Host.idle(5000)
        val results = ArrayList<String?>()
        service.takeRebookScreenshot(0) { synchronized(results) { results.add(it) } }
        repeat(2) {
            // The failure comes from the capture thread and asks for the next try 800 ms later.
            runUntil(0) { shadowOf(Looper.getMainLooper()).nextScheduledTaskTime == Duration.ofMillis(SystemClock.uptimeMillis() + 800) }
            Host.idle(799)
            assertTrue(results.isEmpty())
            Host.idle(1)
        }
        runUntil(0) { synchronized(results) { results.isNotEmpty() } }
        assertEquals(listOf<String?>(null), results)
    }

    @Test
    fun projectionCaptureTimesOutWithItsMessage() {
        // A granted screen-capture session whose display never gives a frame.
        val grant = Intent().putExtra(AutoBookkeepingMediaProjectionService.EXTRA_RESULT_CODE, Activity.RESULT_OK)
            .putExtra(AutoBookkeepingMediaProjectionService.EXTRA_RESULT_DATA, Host.projectionGrant())
        val projection = Robolectric.buildService(AutoBookkeepingMediaProjectionService::class.java, grant).create().startCommand(0, 1)
        try {
            assertEquals("prepared", Host.call("auto-bookkeeping", 49))
            // The device refuses the accessibility screenshot, so the session captures instead.
            service.screenFrame = null
            shadowOf(service).setTakeScreenshotErrorCode(AccessibilityService.ERROR_TAKE_SCREENSHOT_NO_ACCESSIBILITY_ACCESS)
            captureBill("屏幕捕获超时，请重试")
        } finally {
            projection.destroy()
        }
    }

    @Test
    fun packageReplacedRestoresTheAccessibilityService() {
        val component = "${app.packageName}/${AutoBookkeepingAccessibilityService::class.java.name}"
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, component)
        Host.call("auto-bookkeeping", 2)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notifications.cancelAll()
        // The update turned the service off; the system then tells the app it was replaced.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).lastUpdateTime = System.currentTimeMillis()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "")
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        Host.idle()
        assertEquals(component, Settings.Secure.getString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES))
        assertEquals("自动记账运行中", shadowOf(shadowOf(notifications).getNotification(72103)).contentText)
    }
}
