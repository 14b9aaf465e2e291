package app

import android.appwidget.AppWidgetManager
import android.os.Bundle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import uts.sdk.modules.desktopWidget.AppWidgetOemPolicy
import uts.sdk.modules.desktopWidget.AppWidgetOemPolicy.LauncherOem
import uts.sdk.modules.desktopWidget.AppWidgetSizeHelper
import uts.sdk.modules.desktopWidget.BudgetWidgetRenderer
import uts.sdk.modules.desktopWidget.CalendarStatWidgetRenderer
import uts.sdk.modules.desktopWidget.CountdownWidgetLayout
import uts.sdk.modules.desktopWidget.CountdownWidgetRenderer
import uts.sdk.modules.desktopWidget.IncomeExpenditureRecordClassifier
import uts.sdk.modules.desktopWidget.IncomeExpenditureWidgetItemData
import uts.sdk.modules.desktopWidget.IncomeExpenditureWidgetRenderer
import uts.sdk.modules.desktopWidget.WidgetDateUtils
import java.time.Instant
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** The rules the widget jobs rest on: dates, record types, snapshot parsing, amounts, sizes, OEM policy. */
@RunWith(RobolectricTestRunner::class)
class DesktopWidgetRulesTest {
    private val noon = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 10, 12, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
    private val hour = TimeUnit.HOURS.toMillis(1)

    private fun items(count: Int, item: (Int) -> String) = (0 until count).joinToString(",", "[", "]") { item(it) }

    @Test
    fun dateUtilsCountDaysParseIsoAndDelayToMidnight() {
        assertEquals(3, WidgetDateUtils.remainingDaysFromTargetDate("2026-03-13", 0, noon))
        assertEquals(-1, WidgetDateUtils.remainingDaysFromTargetDate("2026-03-09T23:59:59", 0, noon))
        assertEquals(5, WidgetDateUtils.remainingDaysFromTargetDate("13.03.2026", 5, noon))
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        try {
            // Clocks go forward on 29 March, so those two days are 47 hours.
            val beforeSpringForward = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 28, 12, 0, 0) }.timeInMillis
            assertEquals(2, WidgetDateUtils.remainingDaysFromTargetDate("2026-03-30", 0, beforeSpringForward))
        } finally {
            TimeZone.setDefault(zone)
        }
        assertEquals(12 * hour, WidgetDateUtils.millisUntilMidnightDaysAhead(0, noon))
        assertEquals(36 * hour, WidgetDateUtils.millisUntilMidnightDaysAhead(1, noon))
        assertEquals(60_000L, WidgetDateUtils.millisUntilMidnightDaysAhead(0, noon + 12 * hour - 1_000))
        assertEquals(12 * hour + TimeUnit.MINUTES.toMillis(5), WidgetDateUtils.millisUntilNextMidnight(noon))

        val expected = Instant.parse("2026-08-12T19:23:00.123Z").toEpochMilli()
        assertEquals(expected, WidgetDateUtils.parseIsoDate("2026-08-13T03:23:00.123456+08:00")!!.time)
        assertEquals(expected - 123, WidgetDateUtils.parseIsoDate("2026-08-12T19:23:00Z")!!.time)
        assertNull(WidgetDateUtils.parseIsoDate("2026-08-13 03:23"))
        assertTrue(WidgetDateUtils.isSnapshotFromToday("2026-03-10T23:00:00", noon))
        assertFalse(WidgetDateUtils.isSnapshotFromToday("2025-03-10", noon))
    }

    @Test
    fun classifierFitsRecordTypesToTheDaysSums() {
        val unknown = listOf<String?>(null, null, null)
        val amounts = listOf(10.0, 5.0, 3.0)
        assertEquals(listOf("expense", "income", "expense"), IncomeExpenditureRecordClassifier.classify(amounts, unknown, 13.0, 5.0))
        assertEquals(listOf("income", "expense", "expense"), IncomeExpenditureRecordClassifier.classify(amounts, listOf("income", null, null), 8.0, 10.0))
        // No split meets the sums: largest first, each to the side it fits.
        assertEquals(listOf("income", "income", "expense"), IncomeExpenditureRecordClassifier.classify(amounts, unknown, 4.0, 20.0))
        assertEquals(listOf("income", "expense", "income", null),
            listOf("\" 1 \"", "0", "1.9", "\"x\"").map { IncomeExpenditureRecordClassifier.explicitRecordType(JSONObject("{\"labelType\":$it}")) })
    }

    @Test
    fun snapshotParsersCapItemsPerLayoutAndOem() {
        val countdown = """{"items":${items(8) { if (it == 1) "7" else """{"id":$it,"title":" ","targetDate":"bad","remainingDays":$it}""" }}}"""
        val large = CountdownWidgetRenderer.parseSnapshot(countdown).items
        assertEquals(6, large.size)
        assertEquals("未命名倒数日", large[0].title)
        assertEquals(2, large[1].remainingDays)
        // The caps count entries, so the skipped one leaves fewer items.
        assertEquals(2, CountdownWidgetRenderer.parseSnapshot(countdown, CountdownWidgetLayout.MEDIUM).items.size)

        val budget = """{"items":${items(5) { """{"id":$it,"categoryName":"${if (it == 0) "" else "类$it"}"}""" }}}"""
        assertEquals(listOf("类1", "类2"), BudgetWidgetRenderer.parseSnapshot(budget).items.map { it.categoryName })
        ShadowBuild.setManufacturer("Xiaomi")
        assertEquals(3, BudgetWidgetRenderer.parseSnapshot(budget).items.size)
        ShadowBuild.setManufacturer("OPPO")
        assertEquals(3, CountdownWidgetRenderer.parseSnapshot(countdown, CountdownWidgetLayout.MEDIUM).items.size)

        val today = "\"updatedAt\":\"${Instant.now()}\""
        val income = """{$today,"todayIncome":3,"items":${items(8) { """{"id":$it,"name":"项$it","amount":1}""" }}}"""
        assertEquals(6, IncomeExpenditureWidgetRenderer.parseSnapshot(income).items.size)
        assertEquals(1, IncomeExpenditureWidgetRenderer.parseSnapshot(income, 0).items.size)
        assertEquals("expense", IncomeExpenditureWidgetRenderer.parseSnapshot(income).items[0].recordType)
        assertEquals(3.0, IncomeExpenditureWidgetRenderer.parseSnapshot(income).todayIncome, 0.0)
        assertEquals(0.0, IncomeExpenditureWidgetRenderer.parseSnapshot(income.replace(today, "\"updatedAt\":\"2020-01-01\"")).todayIncome, 0.0)

        val calendar = CalendarStatWidgetRenderer.parseSnapshot("""{"version":1,"year":2025,"month":6,"items":[{"day":0},{"day":31,"income":2},{"day":32}],"days":[{"day":5}]}""")
        assertEquals(listOf(31), calendar.days.map { it.day })
        val now = Calendar.getInstance()
        val refused = CalendarStatWidgetRenderer.parseSnapshot("""{"version":2,"year":2025,"month":6,"days":[{"day":5}]}""")
        assertEquals(listOf(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 0), listOf(refused.year, refused.month, refused.days.size))
    }

    @Test
    fun amountsShowSignCentsAndTenThousands() {
        assertEquals("+¥12.34", IncomeExpenditureWidgetRenderer.formatSummaryAmount(12.34, true))
        assertEquals("¥0.00", IncomeExpenditureWidgetRenderer.formatSummaryAmount(-3.0, true))
        assertEquals("-¥1.23万", IncomeExpenditureWidgetRenderer.formatSummaryAmount(12345.0, false))
        assertEquals("+¥2万", IncomeExpenditureWidgetRenderer.formatSummaryAmount(19999.99, true))
        val refund = IncomeExpenditureWidgetItemData("1", "退款", -8.0, "income", null, null, null)
        assertEquals("+¥8.00", IncomeExpenditureWidgetRenderer.formatRowAmount(refund))
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun sizeHelperFallsBackOnDistortionSquaresAndCapsTheBitmap() {
        val app = RuntimeEnvironment.getApplication()
        fun options(vararg dp: Int) = Bundle().apply {
            listOf(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
                AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT).zip(dp.toList()).forEach { (k, v) -> putInt(k, v) }
        }
        fun AppWidgetSizeHelper.HostSize.dp() = listOf(widthDp, heightDp)
        assertEquals(listOf(360, 180), AppWidgetSizeHelper.resolve(app, options(250, 110, 400, 180), 250, 110, 360, 200).dp())
        assertEquals(listOf(250, 110), AppWidgetSizeHelper.resolve(app, options(250, 110, 400, 180), 250, 110, 360, 200, useMinDimensions = true).dp())
        assertEquals(listOf(110, 110), AppWidgetSizeHelper.resolveBudget(app, options(110, 110, 250, 110), 110, 110, 220, 220).dp())
        assertEquals(listOf(150, 150), AppWidgetSizeHelper.resolveBudget(app, options(110, 120, 150, 160), 110, 110, 220, 220).dp())

        val capped = AppWidgetSizeHelper.resolve(app, Bundle(), 300, 300, 360, 440)
        assertEquals(listOf(300, 300), capped.dp())
        assertEquals(3f, capped.density)
        assertTrue(capped.widthPx.toLong() * capped.heightPx * 4 <= 750_000 && capped.widthPx == capped.heightPx && capped.widthPx > 400)
    }

    @Test
    fun oemPolicyFollowsTheManufacturer() {
        assertEquals(LauncherOem.DEFAULT, AppWidgetOemPolicy.launcherOem())
        assertFalse(AppWidgetOemPolicy.budgetPolicy().useMinHostDimensions)
        assertEquals(5f, AppWidgetOemPolicy.budgetPolicy().dataPanelSpacing.topPaddingDp)
        ShadowBuild.setManufacturer("Redmi")
        assertEquals(LauncherOem.XIAOMI, AppWidgetOemPolicy.launcherOem())
        assertTrue(AppWidgetOemPolicy.budgetPolicy().useMinHostDimensions)
        assertEquals(listOf(4, 4), listOf(AppWidgetOemPolicy.budgetMaxItems(), AppWidgetOemPolicy.incomeExpenditureSmallMaxItems()))
        assertEquals(1f, AppWidgetOemPolicy.budgetRowGapTopDp())
        ShadowBuild.setManufacturer("OnePlus")
        assertEquals(2f, AppWidgetOemPolicy.budgetPolicy().dataPanelSpacing.topPaddingDp)
        assertEquals(8, AppWidgetOemPolicy.incomeExpenditureMediumMaxItems())
        ShadowBuild.setManufacturer("HONOR")
        assertFalse(AppWidgetOemPolicy.budgetPolicy().useMinHostDimensions)
        assertEquals(listOf(8, 1), listOf(AppWidgetOemPolicy.incomeExpenditureCountdownComboIesMaxItems(), AppWidgetOemPolicy.incomeExpenditureMediumRowGapReducePx()))
        ShadowBuild.setManufacturer("vivo")
        assertEquals(listOf(2f, 2f), listOf(AppWidgetOemPolicy.incomeExpenditureTextSizeExtraSp(), AppWidgetOemPolicy.budgetTextSizeExtraSp()))
        assertEquals(4, AppWidgetOemPolicy.incomeExpenditureCountdownComboMaxItems())
    }
}
