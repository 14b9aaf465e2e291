package app

import android.app.Application
import android.app.PendingIntent
import android.view.View
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.desktopWidget.R
import uts.sdk.modules.desktopWidget.WidgetDeepLink
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The desktop-widget module through UTSBridge, with widgets placed as the home screen does. */
@RunWith(RobolectricTestRunner::class)
class DesktopWidgetTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun call(id: Int, vararg args: Any?) = Host.call("desktop-widget", id, *args)

    private fun view(widgetId: Int, viewId: Int): View = Host.widgets().getViewFor(widgetId)!!.findViewById<View>(viewId)!!

    private fun stored(prefs: String, key: String) = app.getSharedPreferences(prefs, 0).getString(key, null)

    /** A tap on [viewId] opens [link], through a PendingIntent of [requestCode]. */
    private fun assertTap(widgetId: Int, viewId: Int, link: String, requestCode: Int) {
        view(widgetId, viewId).performClick()
        assertEquals(link, shadowOf(app).nextStartedActivity.dataString)
        val flags = PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        assertNotNull(PendingIntent.getActivity(app, requestCode, WidgetDeepLink.intent(app, link), flags))
    }

    private fun day(offset: Int): String {
        val calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date())

    @Test
    fun statusAndHarmonyOnlyEntries() {
        assertEquals(true, call(0))
        assertEquals("ready:desktop-widget:app-android", call(1))
        assertEquals(false, call(12))
        val callback = Recorder()
        assertEquals(Unit, call(13, callback))
        assertNotNull(callback.fnJS)
        assertEquals(false, call(14))
        Host.callFails("methodId 15 not found in module desktop-widget", "desktop-widget", 15)
    }

    @Test
    fun installedFamiliesReachTheCallback() {
        Host.placeWidget("IncomeExpenditureCountdownWidgetLargeProvider")
        var families: Any? = null
        assertEquals(null, call(2, { result: Any?, _: Any? -> families = result }))
        assertEquals("""{"countdown":true,"budget":false,"income":true,"calendar":false}""", families)
    }

    @Test
    fun credentialsAreStoredAndClearedAndScheduleTheSync() {
        val prefs = app.getSharedPreferences("desktop_widget_credentials", 0)
        assertEquals(false, call(3, "token", "prod", " ", "secret"))
        assertTrue(prefs.all.isEmpty())

        Host.placeWidget("BudgetWidgetProvider")
        assertEquals(true, call(3, " token ", "prod", "http://127.0.0.1:1/", "secret"))
        assertEquals(mapOf("access_token" to "token", "env" to "prod", "api_base_url" to "http://127.0.0.1:1/", "client_secret" to "secret"), prefs.all)
        val work = WorkManager.getInstance(app).getEnqueuedWork()
        val reloads = (0..6).map { "widget_midnight_reload_$it" }
        assertEquals(setOf("widget_add_sync", "widget_midnight_sync", "widget_periodic_sync") + reloads, work.keys)
        assertEquals(NetworkType.CONNECTED, work.getValue("widget_midnight_sync").constraints.requiredNetworkType)
        assertEquals(TimeUnit.HOURS.toMillis(24), (work.getValue("widget_periodic_sync") as PeriodicWorkRequest).repeatIntervalMillis)
        val delays = reloads.map { work.getValue(it).initialDelayMillis }
        assertTrue(delays.zipWithNext().all { (a, b) -> b - a in TimeUnit.HOURS.toMillis(23)..TimeUnit.HOURS.toMillis(25) })

        assertEquals(true, call(3, "", "", "", ""))
        assertTrue(prefs.all.isEmpty())
    }

    @Test
    fun countdownSnapshotRendersDayWordsInEveryCountdownWidget() {
        val large = Host.placeWidget("CountdownWidgetProvider")
        val medium = Host.placeWidget("CountdownWidgetMediumProvider")
        val combo = Host.placeWidget("IncomeExpenditureCountdownWidgetLargeProvider")
        assertTrue("emptyMessage=还没有倒数日" in Host.widgetViews(large) && "emptyMessage=还没有倒数日" in Host.widgetViews(medium))
        assertTrue("cdEmptyHint=还没有倒数日" in Host.widgetViews(combo))

        val items = listOf(0 to "生日", 1 to "", 2 to "", 10 to "", 30 to "")
            .joinToString(",") { (days, remark) -> """{"id":$days,"title":"事$days","remark":"$remark","targetDate":"${day(days)}","remainingDays":99}""" }
        assertEquals(true, call(4, """{"version":1,"isVip":false,"items":[$items]}"""))
        assertTrue(stored("countdown_widget_prefs", "countdown_widget_snapshot")!!.contains("事10"))

        val largeViews = Host.widgetViews(large)
        listOf("row0Days=今天", "row0Remark=生日", "row0Date=${day(0)}", "row1Days=明天", "row2Days=后天", "row3Days=10", "row3Suffix=天后", "row4Days=30")
            .forEach { assertTrue(it, it in largeViews) }
        assertFalse(largeViews.any { it.startsWith("row1Suffix") || it.startsWith("row5") || it.startsWith("emptyMessage") })
        val mediumViews = Host.widgetViews(medium)
        assertTrue("row0Remark=（生日）" in mediumViews)
        assertFalse(mediumViews.any { it.startsWith("row3") })
        assertTrue(listOf("cd_row0Days=今天", "cd_row0Remark=（生日）", "cd_row2Days=后天").all { it in Host.widgetViews(combo) })
        assertEquals(View.VISIBLE, view(large, R.id.vipOverlayRoot).visibility)
        assertTap(large, R.id.widgetRoot, "jingshajizhang://time_manage", 0)
        assertTap(large, R.id.vipOverlayRoot, "jingshajizhang://member_center", 104)
    }

    @Test
    fun budgetSnapshotRendersRowsAndTheMonthHeader() {
        val id = Host.placeWidget("BudgetWidgetProvider")
        assertTrue(listOf("emptyHint=还没有设置预算", "emptyWhale=<bitmap>").all { it in Host.widgetViews(id) })

        val items = (1..5).joinToString(",") { """{"id":$it,"categoryName":"类$it","progressPercent":${it * 30}.4}""" }
        assertEquals(true, call(5, """{"version":1,"items":[$items]}"""))
        val views = Host.widgetViews(id)
        val month = Calendar.getInstance()
        val start = month.apply { set(get(Calendar.YEAR), get(Calendar.MONTH), 1, 0, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        val end = month.apply { add(Calendar.MONTH, 1) }.timeInMillis
        val percent = Math.round((System.currentTimeMillis() - start) * 100.0 / (end - start))
        listOf("headerPercent=$percent%", "row0Name=类1", "row0Percent=30%", "row2Percent=90%", "row0Ring=<bitmap>", "headerProgressBar=<bitmap>")
            .forEach { assertTrue(it, it in views) }
        assertFalse(views.any { it.startsWith("row3") || it.startsWith("emptyHint") })
        assertEquals(View.GONE, view(id, R.id.vipOverlayRoot).visibility)
        assertTap(id, R.id.widgetRoot, "jingshajizhang://budget_manage", 1)

        assertEquals(true, call(8, false))
        assertEquals(View.VISIBLE, view(id, R.id.vipOverlayRoot).visibility)
        assertTap(id, R.id.vipOverlayRoot, "jingshajizhang://member_center", 101)
    }

    @Test
    fun incomeSnapshotRendersAmountsAndFallbackIcons() {
        val small = Host.placeWidget("IncomeExpenditureWidgetProvider")
        val medium = Host.placeWidget("IncomeExpenditureWidgetMediumProvider")
        val combo = Host.placeWidget("IncomeExpenditureCountdownWidgetLargeProvider")
        assertTrue("emptyHint=今天还没有记账" in Host.widgetViews(medium) && "iesEmptyHint=今天还没有记账" in Host.widgetViews(combo))
        val items = """[{"id":1,"name":"工资","amount":12.34,"recordType":"income"},{"id":2,"name":"午饭","amount":-8,"recordType":"expense"}]"""
        assertEquals(true, call(6, """{"version":1,"todayIncome":12.34,"todayExpense":12345,"updatedAt":"${now()}","items":$items}"""))

        listOf("incomeAmount=+¥12.34", "expenseAmount=-¥1.23万", "row0Name=工资", "row0Amount=+¥12.34", "row1Amount=-¥8.00")
            .forEach { assertTrue(it, it in Host.widgetViews(small)) }
        fun icon(widgetId: Int, viewId: Int) = shadowOf(view(widgetId, viewId).let { it as android.widget.ImageView }.drawable).createdFromResId
        assertEquals(R.drawable.ies_shou, icon(small, R.id.row0Icon))
        assertEquals(R.drawable.ies_zhi, icon(small, R.id.row1Icon))
        assertTrue(listOf("incomeAmount=+¥12.34", "row1Name=午饭").all { it in Host.widgetViews(medium) })
        val comboViews = Host.widgetViews(combo)
        assertTrue(listOf("iesIncomeAmount=+¥12.34", "ies_row1Name=午饭", "cdEmptyHint=还没有倒数日").all { it in comboViews })
        assertEquals(R.drawable.ies_zhi, icon(combo, R.id.ies_row1Icon))
        assertTap(small, R.id.widgetRoot, "jingshajizhang://home", 2)
        assertTap(medium, R.id.widgetRoot, "jingshajizhang://home", 4)
        assertTap(combo, R.id.cdSection, "jingshajizhang://time_manage", 24)

        assertEquals(true, call(6, """{"version":1,"todayIncome":5,"updatedAt":"2020-01-01T08:00:00Z","items":$items}"""))
        assertTrue(listOf("incomeAmount=¥0.00", "emptyHint=今天还没有记账").all { it in Host.widgetViews(small) })
        assertTap(small, R.id.emptyAction, "jingshajizhang://record", 3)
        assertTap(combo, R.id.iesEmptyAction, "jingshajizhang://record", 21)
    }

    @Test
    fun calendarSnapshotIsDrawnAsOneBitmap() {
        val id = Host.placeWidget("CalendarStatWidgetLargeProvider")
        assertEquals(listOf("calendarBitmap=<bitmap>"), Host.widgetViews(id))
        assertEquals(true, call(7, """{"version":1,"year":2025,"month":6,"days":[{"day":1,"income":0,"expense":45.5}]}"""))
        assertTrue(stored("calendar_stat_widget_prefs", "calendar_stat_widget_snapshot")!!.contains("45.5"))
        assertEquals(listOf("calendarBitmap=<bitmap>"), Host.widgetViews(id))
        assertTap(id, R.id.widgetRoot, "jingshajizhang://expense_calendar", id)
    }

    @Test
    fun snapshotsWithoutVersionOneOrABooleanVipAreRefused() {
        assertEquals(false, call(5, """{"items":[{"id":1,"categoryName":"餐饮"}]}"""))
        assertEquals(false, call(4, """{"version":2,"items":[]}"""))
        assertEquals(false, call(6, "not json"))
        assertEquals(null, stored("budget_widget_prefs", "budget_widget_snapshot"))
        // The snapshot is written before the VIP value is found to be no Boolean.
        assertEquals(false, call(7, """{"version":1,"isVip":"true"}"""))
        assertTrue(app.getSharedPreferences("widget_common_prefs", 0).all.isEmpty())
    }

    @Test
    fun clearAllEmptiesEveryWidgetAndReloadAllRedraws() {
        val budget = Host.placeWidget("BudgetWidgetProvider")
        val small = Host.placeWidget("IncomeExpenditureWidgetProvider")
        call(5, """{"version":1,"items":[{"id":1,"categoryName":"餐饮","progressPercent":40}]}""")
        call(6, """{"version":1,"updatedAt":"${now()}","items":[{"id":1,"name":"工资","amount":1,"recordType":"income"}]}""")
        assertTrue("row0Name=工资" in Host.widgetViews(small))

        assertEquals(true, call(9))
        listOf("countdown_widget", "budget_widget", "income_expenditure_widget", "calendar_stat_widget")
            .forEach { assertEquals(null, stored("${it}_prefs", "${it}_snapshot")) }
        assertTrue("emptyHint=还没有设置预算" in Host.widgetViews(budget))
        assertTrue("emptyHint=今天还没有记账" in Host.widgetViews(small))

        app.getSharedPreferences("budget_widget_prefs", 0).edit()
            .putString("budget_widget_snapshot", """{"version":1,"items":[{"id":1,"categoryName":"交通","progressPercent":10}]}""").commit()
        assertEquals(true, call(10))
        assertTrue("row0Name=交通" in Host.widgetViews(budget))
    }

    @Test
    fun selfCheckFindsRenderersResourcesReceiversAndWorkManager() {
        val result = JSONObject(call(11) as String)
        assertEquals(true, result.getBoolean("ok"))
        assertEquals(7, result.getInt("receiverCount"))
    }
}
