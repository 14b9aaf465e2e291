/*
 * Builds the RemoteViews for a large widget that shows a summary of today's income and expense
 * with an entry list beside a countdown list. build derives one scale factor for the
 * income-expense side and one for the countdown side from the host size. metricsForScale turns
 * them into text sizes, which applyTypography applies. build then fills each half, either hiding
 * the data panel and showing an empty panel or binding items into fixed arrays of row-slot view
 * ids. Row binding walks the slot array and hides any slot without an item, so a slot array caps
 * how many items appear. The object keeps no state beyond constant tables, and each call returns a
 * new RemoteViews.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt

object IncomeExpenditureCountdownWidgetLargeViewsBuilder {
  /**
   * Widths and heights at which a scale factor is exactly 1.0; for example, a host 297dp wide
   * gives 297/330 = 0.9 for the income-expense side.
   */
  private const val BASE_WIDTH_IES_DP = 330f
  private const val IES_ICON_SIZE_DP = 18f
  /**
   * These three feed iesListBodyHeightDp: rows of 20dp, 6dp gaps between rows and 28dp of vertical
   * padding.
   */
  private const val IES_LIST_ROW_HEIGHT_DP = 20f
  private const val IES_LIST_ROW_GAP_DP = 6f
  private const val IES_LIST_BODY_PADDING_V_DP = 28f
  private const val BASE_WIDTH_CD_DP = 364f
  private const val BASE_HEIGHT_CD_DP = 170f
  private const val CD_LIST_ROW_HEIGHT_DP = 20f
  private const val CD_LIST_ROW_GAP_DP = 8f
  private const val CD_LIST_BODY_PADDING_V_DP = 28f
  /**
   * Added under the countdown list body in applyCdContentCardHeight, rounded to pixels separately
   * from the body.
   */
  private const val CD_CARD_BOTTOM_BORDER_DP = 4f

  /**
   * View ids for one income-expense row: its container, icon, name and amount.
   */
  data class IesRowSlot(
    val containerId: Int,
    val iconId: Int,
    val nameId: Int,
    val amountId: Int
  )

  data class CdRowSlot(
    val containerId: Int,
    val titleId: Int,
    val remarkId: Int,
    val daysId: Int,
    val suffixId: Int
  )

  /**
   * Six slots, ids row0 to row5, used when the item cap is below 8; items fill the slots in array
   * order.
   */
  private val IES_ROWS_DEFAULT = arrayOf(
    IesRowSlot(R.id.ies_row0, R.id.ies_row0Icon, R.id.ies_row0Name, R.id.ies_row0Amount),
    IesRowSlot(R.id.ies_row1, R.id.ies_row1Icon, R.id.ies_row1Name, R.id.ies_row1Amount),
    IesRowSlot(R.id.ies_row2, R.id.ies_row2Icon, R.id.ies_row2Name, R.id.ies_row2Amount),
    IesRowSlot(R.id.ies_row3, R.id.ies_row3Icon, R.id.ies_row3Name, R.id.ies_row3Amount),
    IesRowSlot(R.id.ies_row4, R.id.ies_row4Icon, R.id.ies_row4Name, R.id.ies_row4Amount),
    IesRowSlot(R.id.ies_row5, R.id.ies_row5Icon, R.id.ies_row5Name, R.id.ies_row5Amount)
  )

  /** 2×4：左列 (0,1,2,6)，右列 (3,4,5,7) */
  private val IES_ROWS_EIGHT = arrayOf(
    IesRowSlot(R.id.ies_row0, R.id.ies_row0Icon, R.id.ies_row0Name, R.id.ies_row0Amount),
    IesRowSlot(R.id.ies_row1, R.id.ies_row1Icon, R.id.ies_row1Name, R.id.ies_row1Amount),
    IesRowSlot(R.id.ies_row2, R.id.ies_row2Icon, R.id.ies_row2Name, R.id.ies_row2Amount),
    IesRowSlot(R.id.ies_row6, R.id.ies_row6Icon, R.id.ies_row6Name, R.id.ies_row6Amount),
    IesRowSlot(R.id.ies_row3, R.id.ies_row3Icon, R.id.ies_row3Name, R.id.ies_row3Amount),
    IesRowSlot(R.id.ies_row4, R.id.ies_row4Icon, R.id.ies_row4Name, R.id.ies_row4Amount),
    IesRowSlot(R.id.ies_row5, R.id.ies_row5Icon, R.id.ies_row5Name, R.id.ies_row5Amount),
    IesRowSlot(R.id.ies_row7, R.id.ies_row7Icon, R.id.ies_row7Name, R.id.ies_row7Amount)
  )

  /**
   * Only five countdown slots exist, so bindCountdownRows shows at most five items whatever cdMax
   * allows.
   */
  private val CD_ROWS = arrayOf(
    CdRowSlot(R.id.cd_row0, R.id.cd_row0Title, R.id.cd_row0Remark, R.id.cd_row0Days, R.id.cd_row0Suffix),
    CdRowSlot(R.id.cd_row1, R.id.cd_row1Title, R.id.cd_row1Remark, R.id.cd_row1Days, R.id.cd_row1Suffix),
    CdRowSlot(R.id.cd_row2, R.id.cd_row2Title, R.id.cd_row2Remark, R.id.cd_row2Days, R.id.cd_row2Suffix),
    CdRowSlot(R.id.cd_row3, R.id.cd_row3Title, R.id.cd_row3Remark, R.id.cd_row3Days, R.id.cd_row3Suffix),
    CdRowSlot(R.id.cd_row4, R.id.cd_row4Title, R.id.cd_row4Remark, R.id.cd_row4Days, R.id.cd_row4Suffix)
  )

  /**
   * Every field is in sp except iconSizeDp, which build converts to pixels with the display
   * density.
   */
  data class Metrics(
    val sectionTitleSp: Float,
    val cdHeaderTitleSp: Float,
    val dateSp: Float,
    val summaryLabelSp: Float,
    val summaryAmountSp: Float,
    val rowSp: Float,
    val emptyHintSp: Float,
    val emptyActionSp: Float,
    val cdTitleSp: Float,
    val cdRemarkSp: Float,
    val cdDaysSp: Float,
    val cdSuffixSp: Float,
    val iconSizeDp: Float
  )

  fun build(
    context: Context,
    host: AppWidgetSizeHelper.HostSize,
    iesSnapshot: IncomeExpenditureWidgetSnapshotData,
    countdownSnapshot: CountdownWidgetSnapshotData
  ): RemoteViews {
    val views = RemoteViews(
      context.packageName,
      R.layout.income_expenditure_countdown_widget_large
    )

    // The two sides scale independently: the income-expense side by width only, the countdown side
    // by the tighter of width and height.
    val metrics = metricsForScale(computeIesScale(host), computeCountdownScale(host))
    val density = context.resources.displayMetrics.density
    // For example, 18dp × 0.85 = 15.3dp at density 2 gives 30.6, which rounds to 31px; the floor
    // of 1 keeps the requested icon size positive.
    val iconSizePx = (metrics.iconSizeDp * density).roundToInt().coerceAtLeast(1)
    applyTypography(views, metrics)

    views.setTextViewText(R.id.iesHeaderDate, headerDateText())
    views.setTextViewText(
      R.id.iesIncomeAmount,
      IncomeExpenditureWidgetRenderer.formatSummaryAmount(iesSnapshot.todayIncome, true)
    )
    views.setTextViewText(
      R.id.iesExpenseAmount,
      IncomeExpenditureWidgetRenderer.formatSummaryAmount(iesSnapshot.todayExpense, false)
    )

    val iesMax = AppWidgetOemPolicy.incomeExpenditureCountdownComboIesMaxItems()
    val cdMax = AppWidgetOemPolicy.incomeExpenditureCountdownComboMaxItems()

    if (iesSnapshot.items.isEmpty()) {
      views.setViewVisibility(R.id.iesDataPanel, View.GONE)
      views.setViewVisibility(R.id.iesEmptyPanel, View.VISIBLE)
      // Only this empty branch sets the list panel height, taking it from the item cap rather than
      // from an item count.
      applyIesListPanelHeight(views, iesMax, density)
    } else {
      views.setViewVisibility(R.id.iesEmptyPanel, View.GONE)
      views.setViewVisibility(R.id.iesDataPanel, View.VISIBLE)
      // Slots 6 and 7 are absent from the six-slot array, so bindIesRows never touches them; this
      // line hides them instead.
      if (iesMax < 8) hideIesExtraRows(views)
      // If the cap exceeds the slot count, for example a cap of 7 with six slots, the extra items
      // are not shown.
      bindIesRows(
        context,
        views,
        iesSnapshot.items.take(iesMax),
        iesRowSlotsForMaxItems(iesMax),
        metrics,
        iconSizePx
      )
    }

    if (countdownSnapshot.items.isEmpty()) {
      views.setViewVisibility(R.id.cdDataPanel, View.GONE)
      views.setViewVisibility(R.id.cdEmptyPanel, View.VISIBLE)
      // The empty countdown card is sized for the full cap, while the data branch below sizes it
      // to the rows actually shown.
      applyCdContentCardHeight(views, cdMax, density)
    } else {
      views.setViewVisibility(R.id.cdEmptyPanel, View.GONE)
      views.setViewVisibility(R.id.cdDataPanel, View.VISIBLE)
      val actualCdCount = countdownSnapshot.items.take(cdMax).size
      // For example, 3 items with a cap of 5 size the card for 3 rows; the floor of 1 only matters
      // if cdMax is zero or negative.
      applyCdContentCardHeight(views, actualCdCount.coerceAtLeast(1), density)
      bindCountdownRows(context, views, countdownSnapshot.items.take(cdMax), metrics)
    }

    // The overlay is bound after all content has been set.
    AppWidgetVipGate.bindOverlay(views, context)
    return views
  }

  /**
   * Example: 3 rows give 3×20 + 28 + 2×8 = 104dp; a count of zero or less gives the 28dp padding
   * alone.
   */
  private fun cdListBodyHeightDp(maxItems: Int): Float {
    return if (maxItems <= 0) {
      CD_LIST_BODY_PADDING_V_DP
    } else {
      maxItems * CD_LIST_ROW_HEIGHT_DP +
        CD_LIST_BODY_PADDING_V_DP +
        (maxItems - 1) * CD_LIST_ROW_GAP_DP
    }
  }

  /**
   * Height follows rows per column, not item count: 3 rows give 60 + 28 + 12 = 100dp, and 4 rows
   * give 80 + 28 + 18 = 126dp.
   */
  private fun iesListBodyHeightDp(maxItems: Int): Float {
    val rows = iesRowsPerColumn(maxItems)
    return rows * IES_LIST_ROW_HEIGHT_DP +
      IES_LIST_BODY_PADDING_V_DP +
      (rows - 1) * IES_LIST_ROW_GAP_DP
  }

  private fun applyIesListPanelHeight(views: RemoteViews, maxItems: Int, density: Float) {
    val heightPx = (iesListBodyHeightDp(maxItems) * density).roundToInt().coerceAtLeast(1)
    views.setViewLayoutHeight(R.id.iesListPanel, heightPx.toFloat(), TypedValue.COMPLEX_UNIT_PX)
  }

  private fun applyCdContentCardHeight(views: RemoteViews, rowCount: Int, density: Float) {
    val bodyPx = (cdListBodyHeightDp(rowCount) * density).roundToInt().coerceAtLeast(1)
    // At density 2.75, a 104dp body is 286px and the 4dp border is 11px, so the card is 297px
    // tall.
    val bottomBorderPx = (CD_CARD_BOTTOM_BORDER_DP * density).roundToInt()
    val totalPx = bodyPx + bottomBorderPx
    views.setViewLayoutHeight(R.id.cdContentCard, totalPx.toFloat(), TypedValue.COMPLEX_UNIT_PX)
  }

  /**
   * The result is clamped to 0.85–1.15; for example, 400dp gives 400/330 ≈ 1.21, which is clamped
   * to 1.15, and 250dp gives about 0.76, which is raised to 0.85.
   */
  private fun computeIesScale(host: AppWidgetSizeHelper.HostSize): Float {
    val w = host.widthDp.toFloat().coerceAtLeast(250f)
    return (w / BASE_WIDTH_IES_DP).coerceIn(0.85f, 1.15f)
  }

  /**
   * Example: 364×140dp gives min(1.0, 140/170 ≈ 0.82), which is then raised to the 0.88 floor.
   */
  private fun computeCountdownScale(host: AppWidgetSizeHelper.HostSize): Float {
    val w = host.widthDp.toFloat().coerceAtLeast(250f)
    val h = host.heightDp.toFloat().coerceAtLeast(110f)
    return min(w / BASE_WIDTH_CD_DP, h / BASE_HEIGHT_CD_DP).coerceIn(0.88f, 1.12f)
  }

  /**
   * The OEM extra is added to the header, summary and row sizes here, but not to the countdown
   * sizes or the empty-state sizes; with a scale of 1 and an extra of 1, rowSp is 13.
   */
  private fun metricsForScale(iesScale: Float, cdScale: Float): Metrics {
    val extra = AppWidgetOemPolicy.incomeExpenditureTextSizeExtraSp()
    return Metrics(
      sectionTitleSp = 16f * iesScale + extra,
      cdHeaderTitleSp = 15f * iesScale,
      dateSp = 12f * iesScale + extra,
      summaryLabelSp = 12f * iesScale + extra,
      summaryAmountSp = 16f * iesScale + extra,
      rowSp = 12f * iesScale + extra,
      emptyHintSp = 13f * iesScale,
      emptyActionSp = 13f * iesScale,
      cdTitleSp = 15f * cdScale,
      cdRemarkSp = 12f * cdScale,
      cdDaysSp = 15f * cdScale,
      cdSuffixSp = 12f * cdScale,
      iconSizeDp = IES_ICON_SIZE_DP * iesScale
    )
  }

  /**
   * A cap of 8 or more gives the 2×4 grid with 4 rows per column; any smaller cap gives 3.
   */
  private fun iesRowsPerColumn(maxItems: Int): Int {
    return if (maxItems >= 8) 4 else 3
  }

  /**
   * The threshold of 8 matches build's hide check and iesRowsPerColumn, so the slots used, the
   * hidden rows and the panel height agree.
   */
  private fun iesRowSlotsForMaxItems(maxItems: Int): Array<IesRowSlot> {
    return if (maxItems >= 8) IES_ROWS_EIGHT else IES_ROWS_DEFAULT
  }

  private fun hideIesExtraRows(views: RemoteViews) {
    views.setViewVisibility(R.id.ies_row6, View.GONE)
    views.setViewVisibility(R.id.ies_row7, View.GONE)
  }

  private fun applyTypography(views: RemoteViews, metrics: Metrics) {
    val extra = AppWidgetOemPolicy.incomeExpenditureTextSizeExtraSp()
    AppWidgetTypography.setTextSize(views, R.id.iesHeaderTitle, metrics.sectionTitleSp)
    AppWidgetTypography.setTextSize(views, R.id.iesHeaderDate, metrics.dateSp)
    AppWidgetTypography.setTextSize(views, R.id.iesExpenseLabel, metrics.summaryLabelSp)
    AppWidgetTypography.setTextSize(views, R.id.iesIncomeLabel, metrics.summaryLabelSp)
    AppWidgetTypography.setTextSize(views, R.id.iesExpenseAmount, metrics.summaryAmountSp)
    AppWidgetTypography.setTextSize(views, R.id.iesIncomeAmount, metrics.summaryAmountSp)
    // The income-expense empty texts get the OEM extra here; the countdown empty texts set below
    // do not.
    AppWidgetTypography.setTextSize(views, R.id.iesEmptyHint, metrics.emptyHintSp + extra)
    AppWidgetTypography.setTextSize(views, R.id.iesEmptyActionText, metrics.emptyActionSp + extra)
    AppWidgetTypography.setTextSize(views, R.id.cdHeaderTitle, metrics.cdHeaderTitleSp)
    AppWidgetTypography.setFontWeight(
      views,
      intArrayOf(
        R.id.iesHeaderTitle,
        R.id.iesIncomeAmount,
        R.id.iesExpenseAmount,
        R.id.iesEmptyActionText,
        R.id.cdHeaderTitle,
        R.id.cdEmptyActionText
      )
    )
    AppWidgetTypography.setTextSize(views, R.id.cdEmptyHint, metrics.emptyHintSp)
    AppWidgetTypography.setTextSize(views, R.id.cdEmptyActionText, metrics.emptyActionSp)
  }

  private fun bindIesRows(
    context: Context,
    views: RemoteViews,
    items: List<IncomeExpenditureWidgetItemData>,
    rows: Array<IesRowSlot>,
    metrics: Metrics,
    iconSizePx: Int
  ) {
    // The loop runs over slots, not items: a slot with no matching item is hidden, and an item
    // with no slot is never shown.
    rows.forEachIndexed { index, row ->
      val item = items.getOrNull(index)
      if (item == null) {
        views.setViewVisibility(row.containerId, View.GONE)
        return@forEachIndexed
      }
      views.setViewVisibility(row.containerId, View.VISIBLE)
      views.setTextViewText(row.nameId, item.name)
      views.setTextViewText(row.amountId, IncomeExpenditureWidgetRenderer.formatRowAmount(item))
      // Row text sizes are set only on rows that receive an item; hidden rows keep their existing
      // size.
      AppWidgetTypography.setTextSize(views, row.nameId, metrics.rowSp)
      AppWidgetTypography.setTextSize(views, row.amountId, metrics.rowSp)
      bindRowIcon(
        context,
        views,
        row.iconId,
        item.iconPngBase64,
        item.iconPath,
        item.iconId,
        item.recordType,
        iconSizePx
      )
    }
  }

  private fun bindRowIcon(
    context: Context,
    views: RemoteViews,
    iconViewId: Int,
    iconPngBase64: String?,
    iconPath: String?,
    iconId: String?,
    recordType: String?,
    iconSizePx: Int
  ) {
    // A null result from the renderer means no usable icon was found, so a bundled drawable is
    // used instead.
    val bitmap = IncomeExpenditureWidgetRenderer.resolveIconBitmap(
      context,
      iconPngBase64,
      iconPath,
      iconSizePx,
      iconId
    )
    if (bitmap != null) {
      views.setImageViewBitmap(iconViewId, bitmap)
      return
    }
    // Any recordType other than exactly "income", including null, gets the expense drawable.
    val fallback = if (recordType == "income") R.drawable.ies_shou else R.drawable.ies_zhi
    views.setImageViewResource(iconViewId, fallback)
  }

  private fun bindCountdownRows(
    context: Context,
    views: RemoteViews,
    items: List<CountdownWidgetItemData>,
    metrics: Metrics
  ) {
    // Same slot-driven pattern as bindIesRows, with at most the five CD_ROWS slots.
    CD_ROWS.forEachIndexed { index, row ->
      val item = items.getOrNull(index)
      if (item == null) {
        views.setViewVisibility(row.containerId, View.GONE)
        return@forEachIndexed
      }
      views.setViewVisibility(row.containerId, View.VISIBLE)
      views.setTextViewText(row.titleId, item.title)
      AppWidgetTypography.setTextSize(views, row.titleId, metrics.cdTitleSp)
      AppWidgetTypography.setFontWeight(views, row.titleId)
      // The remark is trimmed first, so a remark of only whitespace hides the view; otherwise it
      // is shown inside full-width parentheses.
      val remarkText = item.remark.trim()
      if (remarkText.isEmpty()) {
        views.setViewVisibility(row.remarkId, View.GONE)
      } else {
        views.setViewVisibility(row.remarkId, View.VISIBLE)
        views.setTextViewText(row.remarkId, "（$remarkText）")
        AppWidgetTypography.setTextSize(views, row.remarkId, metrics.cdRemarkSp)
      }
      applyComboDayDisplay(views, row, item.remainingDays, metrics)
    }
  }

  private fun applyComboDayDisplay(
    views: RemoteViews,
    row: CdRowSlot,
    remainingDays: Int,
    metrics: Metrics
  ) {
    // Negative counts are raised to 0, so an event already past shows the same label as one due
    // today, for example -3 becomes 0.
    val days = remainingDays.coerceAtLeast(0)
    // 0, 1 and 2 show a single word label (today, tomorrow, the day after) and hide the suffix; 3
    // or more show the number with a suffix, for example 5 becomes "5" then "天后".
    when (days) {
      0 -> {
        views.setTextViewText(row.daysId, "今天")
        views.setViewVisibility(row.suffixId, View.GONE)
      }
      1 -> {
        views.setTextViewText(row.daysId, "明天")
        views.setViewVisibility(row.suffixId, View.GONE)
      }
      2 -> {
        views.setTextViewText(row.daysId, "后天")
        views.setViewVisibility(row.suffixId, View.GONE)
      }
      else -> {
        views.setTextViewText(row.daysId, days.toString())
        views.setViewVisibility(row.suffixId, View.VISIBLE)
        views.setTextViewText(row.suffixId, "天后")
        AppWidgetTypography.setTextSize(views, row.suffixId, metrics.cdSuffixSp)
      }
    }
    // Size and weight for the days view are set after the branch, so they apply to both the word
    // labels and the numbers.
    AppWidgetTypography.setTextSize(views, row.daysId, metrics.cdDaysSp)
    AppWidgetTypography.setFontWeight(views, row.daysId)
  }

  private fun headerDateText(): String {
    // Formats the current device time with a Chinese year-month-day pattern in which the month and
    // day are not zero-padded.
    return SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(Calendar.getInstance().time)
  }
}
