package app

import android.app.Application
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

/** Widget background sync and midnight work, run through the WorkManager stand-in against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class WidgetSyncTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val work = WorkManager.getInstance(app)
    private val requests = ArrayList<String>()
    private val replies = HashMap<String, Pair<Int, String>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    private fun day(offset: Int) = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }.time)

    private val remindersBody = (listOf("""{"reminderId":1,"item":"过期","date":"${day(-1)}"}""", """{"reminderId":2,"item":"无日期","date":""}""") +
        listOf(9, 3, 1, 7, 0, 5, 2, 4).map { """{"reminderId":"r$it","item":"事$it","date":"${day(it)}","remark":"","remainingDates":null}""" })
        .joinToString(",", """{"code":200,"data":[""", "]}")

    private val recordsBody = """{"code":200,"data":{"incomeSum":120,"expenseSum":-40,"records":[
        {"labelName":"书","amount":10,"transactionDate":1000,"accDetailId":7},
        {"labelName":"工资","amount":100,"transactionDate":7000,"accDetailId":1},
        {"labelName":"午饭","amount":12,"transactionDate":"6000","labelType":null},
        {"labelName":"红包","amount":20,"transactionDate":5000,"labelType":1},
        {"labelName":"咖啡","amount":8,"transactionDate":4000},
        {"labelName":"地铁","amount":4,"transactionDate":3000,"labelType":0},
        {"labelName":"早饭","amount":6,"transactionDate":2000,"labelType":"0"},
        {"labelName":" ","amount":5,"transactionDate":9000},
        {"labelName":"退款","amount":0,"transactionDate":9000}]}}"""

    @Before
    fun startServer() {
        server.createContext("/") { exchange ->
            synchronized(requests) { requests.add("${exchange.requestURI} ${exchange.requestHeaders.getFirst("Authorization")}") }
            val (code, body) = replies[exchange.requestURI.path] ?: (404 to "")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        replies[REMINDERS] = 200 to remindersBody
        replies[RECORDS] = 200 to recordsBody
    }

    @After
    fun stopServer() = server.stop(0)

    private fun signIn() = assertEquals(true, Host.call("desktop-widget", 3, "tok", "prod", "http://127.0.0.1:${server.address.port}/", "secret"))

    private fun snapshot(family: String) = app.getSharedPreferences("${family}_widget_prefs", 0).getString("${family}_widget_snapshot", null)

    /** Milliseconds from now to the next day's [hour]:[minute]. */
    private fun untilTomorrowAt(hour: Int, minute: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, 1); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis - System.currentTimeMillis()

    private fun assertDelay(expected: Long, name: String) =
        assertTrue(name, abs(work.getEnqueuedWork().getValue(name).initialDelayMillis - expected) < 5_000)

    @Test
    fun syncWorkerStoresBothSnapshotsAndRerendersThePlacedWidgets() {
        val countdown = Host.placeWidget("CountdownWidgetProvider")
        val income = Host.placeWidget("IncomeExpenditureWidgetProvider")
        signIn()
        assertTrue(work.getEnqueuedWork().keys.containsAll(listOf("widget_add_sync", "widget_midnight_sync", "widget_periodic_sync")))

        assertEquals(Result.success(), work.runEnqueuedWork("widget_add_sync"))
        assertEquals(listOf("$REMINDERS Bearer tok", "$RECORDS Bearer tok"), requests)
        val items = JSONObject(snapshot("countdown")!!).getJSONArray("items").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 7).map { "r$it/事$it/$it" }, items.map { "${it["id"]}/${it["title"]}/${it["remainingDays"]}" })
        val stored = JSONObject(snapshot("income_expenditure")!!)
        assertEquals(40.0, stored.getDouble("todayExpense"), 0.0)
        val records = stored.getJSONArray("items").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        assertEquals(listOf("工资", "午饭", "红包", "咖啡", "地铁", "早饭"), records.map { it.getString("name") })
        assertEquals(listOf("income", "expense", "income", "expense", "expense", "expense"), records.map { it.getString("recordType") })

        listOf("row0Title=事0", "row0Days=今天", "row6Title=事7", "row6Days=7").forEach { assertTrue(it, it in Host.widgetViews(countdown)) }
        listOf("incomeAmount=+¥120.00", "expenseAmount=-¥40.00", "row0Name=工资", "row1Amount=-¥12.00").forEach { assertTrue(it, it in Host.widgetViews(income)) }
        assertTrue("widget_add_sync" !in work.getEnqueuedWork())
        assertDelay(untilTomorrowAt(0, 5), "widget_midnight_sync")
    }

    @Test
    fun failedRepliesOrNoCredentialsRetryAndOneStoredFamilySucceeds() {
        Host.placeWidget("IncomeExpenditureCountdownWidgetLargeProvider")
        assertEquals(Result.retry(), work.runEnqueuedWork("widget_add_sync"))
        assertEquals(emptyList<String>(), requests)

        signIn()
        for (reply in listOf(500 to remindersBody, 200 to """{"code":401,"msg":"expired"}""", 200 to "<html></html>")) {
            replies[REMINDERS] = reply
            replies[RECORDS] = reply
            assertEquals(Result.retry(), work.runEnqueuedWork("widget_add_sync"))
            assertNull(snapshot("countdown"))
            assertNull(snapshot("income_expenditure"))
        }
        assertEquals(6, requests.size)

        replies[RECORDS] = 200 to recordsBody
        assertEquals(Result.success(), work.runEnqueuedWork("widget_add_sync"))
        assertNull(snapshot("countdown"))
        assertTrue(snapshot("income_expenditure")!!.contains("工资"))
    }

    @Test
    fun fetchedFamiliesFollowThePlacedWidgets() {
        // With neither a countdown nor an income widget placed, both are fetched for a first add.
        Host.placeWidget("BudgetWidgetProvider")
        signIn()
        assertEquals(Result.success(), work.runEnqueuedWork("widget_add_sync"))
        assertEquals(listOf(REMINDERS, RECORDS), requests.map { it.substringBefore(' ') })

        requests.clear()
        Host.placeWidget("CountdownWidgetMediumProvider")
        assertEquals(Result.success(), work.runEnqueuedWork("widget_add_sync"))
        assertEquals(listOf(REMINDERS), requests.map { it.substringBefore(' ') })
    }

    @Test
    fun midnightReloadRerendersAndReenqueuesTheWeek() {
        val id = Host.placeWidget("CountdownWidgetProvider")
        signIn()
        val reloads = (0..6).map { "widget_midnight_reload_$it" }
        val before = work.getEnqueuedWork()
        app.getSharedPreferences("countdown_widget_prefs", 0).edit()
            .putString("countdown_widget_snapshot", """{"version":1,"items":[{"id":1,"title":"发薪","targetDate":"${day(1)}"}]}""").commit()

        assertEquals(Result.success(), work.runEnqueuedWork("widget_midnight_reload_0"))
        assertTrue(listOf("row0Title=发薪", "row0Days=明天").all { it in Host.widgetViews(id) })
        val after = work.getEnqueuedWork()
        reloads.forEach { assertNotEquals(it, before.getValue(it).id, after.getValue(it).id) }
        assertDelay(untilTomorrowAt(0, 0), "widget_midnight_reload_0")
        assertDelay(untilTomorrowAt(0, 0) + 6 * 24 * 3_600_000L, "widget_midnight_reload_6")
        assertEquals(emptyList<String>(), requests)
    }

    companion object {
        const val REMINDERS = "/app-api/reminder/queryReminderList"
        const val RECORDS = "/app-api/main/queryRecentTransactionRecords"
    }
}
