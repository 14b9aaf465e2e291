/*
 * Builds the RemoteViews tree for the medium income/expenditure widget from a snapshot and the
 * host size. build turns the host width into one scale factor and then into a Metrics set of text
 * and icon sizes. It fills the header totals and switches between the empty panel and the data
 * panel. With data, it fills a fixed array of RowSlot view-id groups in order. AppWidgetOemPolicy
 * decides how many rows show, which slot array is used and whether the row gap shrinks, and the
 * gap change only runs on API 31 and later.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import kotlin.math.roundToInt

object IncomeExpenditureWidgetMediumViewsBuilder {
  /**
   * Reference width in dp at which the scale factor is exactly 1.0.
   */
  private const val BASE_WIDTH_DP = 330f
  private const val ICON_SIZE_DP = 18f
  private const val DEFAULT_ROW_GAP_DP = 6f

  /**
   * Text sizes in sp and icon size in dp, all already multiplied by the scale; the text sizes also
   * include the OEM extra.
   */
  data class Metrics(
    val labelSp: Float,
    val amountSp: Float,
    val rowSp: Float,
    val emptyHintSp: Float,
    val emptyActionSp: Float,
    val iconSizeDp: Float,
  )

  /**
   * View ids of one list row: the container whose visibility is toggled, plus its icon, name and
   * amount views.
   */
  data class RowSlot(
    val containerId: Int,
    val iconId: Int,
    val nameId: Int,
    val amountId: Int,
  )

  fun build(
    context: Context,
    host: AppWidgetSizeHelper.HostSize,
    snapshot: IncomeExpenditureWidgetSnapshotData,
  ): RemoteViews {
    val layoutId = R.layout.income_expenditure_widget_medium
    val views = RemoteViews(context.packageName, layoutId)
    val metrics = metricsForScale(computeScale(host))
    /**
     * Icon edge in pixels: for example, scale 1.0 on a density-3 screen gives 18 × 3 = 54 px, and
     * the floor of 1 keeps the size positive for tiny inputs.
     */
    val iconPx = (metrics.iconSizeDp * context.resources.displayMetrics.density).roundToInt().coerceAtLeast(1)

    /**
     * Header totals are bound before the branch, so both the data header and the empty header show
     * today's figures, whichever panel ends up visible.
     */
    bindHeaderSummary(
      views,
      metrics,
      IncomeExpenditureWidgetRenderer.formatSummaryAmount(snapshot.todayIncome, true),
      IncomeExpenditureWidgetRenderer.formatSummaryAmount(snapshot.todayExpense, false),
    )

    AppWidgetTypography.setTextSize(views, R.id.emptyHint, metrics.emptyHintSp)
    AppWidgetTypography.setTextSize(views, R.id.emptyActionText, metrics.emptyActionSp)

    /**
     * Both branches set all five panel and header views explicitly, so the result never depends on
     * the visibility defaults in the layout.
     */
    if (snapshot.items.isEmpty()) {
      // 空态：显示无数据提示 + 去记一笔按钮
      views.setViewVisibility(R.id.dataPanel, View.GONE)
      views.setViewVisibility(R.id.emptyPanel, View.VISIBLE)
      // 空态也要隐藏鲸鱼和外包框
      views.setViewVisibility(R.id.headerWhale, View.GONE)
      views.setViewVisibility(R.id.headerContent, View.GONE)
      views.setViewVisibility(R.id.headerContentEmpty, View.VISIBLE)
    } else {
      views.setViewVisibility(R.id.emptyPanel, View.GONE)
      views.setViewVisibility(R.id.dataPanel, View.VISIBLE)
      // 有数据：恢复鲸鱼和外包框显示
      views.setViewVisibility(R.id.headerWhale, View.VISIBLE)
      views.setViewVisibility(R.id.headerContent, View.VISIBLE)
      views.setViewVisibility(R.id.headerContentEmpty, View.GONE)

      val maxItems = AppWidgetOemPolicy.incomeExpenditureMediumMaxItems()
      // With fewer than 8 items the default slot array never touches row6 and row7, so they are
      // hidden here because bindRows will not hide them.
      if (maxItems < OEM_MEDIUM_MAX_ITEMS) hideOppoExtraRows(views)
      // If the policy allows more items than the slot array holds, items past the last slot are
      // not shown; if the snapshot has fewer, bindRows hides the unused slots.
      val rows = snapshot.items.take(maxItems)
      val slots = rowSlotsForMaxItems(maxItems)
      bindRows(context, views, rows, slots, metrics, iconPx)
      applyRowGapAdjustment(views, context.resources.displayMetrics.density)
    }

    /**
     * Bound last, after all content, on both the empty and the data path.
     */
    AppWidgetVipGate.bindOverlay(views, context)
    return views
  }

  private fun computeScale(host: AppWidgetSizeHelper.HostSize): Float {
    // Width is floored at 250 dp before dividing and the ratio is then clamped: 300 dp gives about
    // 0.91, 200 dp counts as 250 and ends at 0.85, and 400 dp gives about 1.21, which is clamped
    // to 1.15.
    return (host.widthDp.toFloat().coerceAtLeast(250f) / BASE_WIDTH_DP).coerceIn(0.85f, 1.15f)
  }

  private fun metricsForScale(scale: Float): Metrics {
    // The OEM extra is added after scaling, so it is not scaled itself: with scale 1.0 and an
    // extra of 1 sp the label becomes 13 sp and the amount 17 sp.
    val extraSp = AppWidgetOemPolicy.incomeExpenditureTextSizeExtraSp()
    return Metrics(
      labelSp = 12f * scale + extraSp,
      amountSp = 16f * scale + extraSp,
      rowSp = 12f * scale + extraSp,
      emptyHintSp = 13f * scale + extraSp,
      emptyActionSp = 13f * scale + extraSp,
      iconSizeDp = ICON_SIZE_DP * scale,
    )
  }

  private fun rowSlotsForMaxItems(maxItems: Int): Array<RowSlot> {
    // A limit of 8 or more selects the eight-slot array that includes row6 and row7; any lower
    // limit uses the six-slot default.
    return if (maxItems >= OEM_MEDIUM_MAX_ITEMS) ROWS_MEDIUM_OPPO else ROWS_MEDIUM_DEFAULT
  }

  private fun hideOppoExtraRows(views: RemoteViews) {
    views.setViewVisibility(R.id.row6, View.GONE)
    views.setViewVisibility(R.id.row7, View.GONE)
  }

  /** 收紧行间距（有数据时生效） */
  private fun applyRowGapAdjustment(views: RemoteViews, density: Float) {
    val reducePx = AppWidgetOemPolicy.incomeExpenditureMediumRowGapReducePx()
    // A zero or negative reduction leaves the layout's own margins untouched.
    if (reducePx <= 0) return
    // setViewLayoutMargin 需要 API 31
    if (Build.VERSION.SDK_INT < 31) return
    // The default 6 dp gap is converted to pixels, reduced and floored at 0, then applied as the
    // top margin: on density 3 with a reduction of 8 px, 18 px becomes 10 px.
    val baseB = (DEFAULT_ROW_GAP_DP * density).roundToInt()
    val bottomPx = (baseB - reducePx).coerceAtLeast(0)
    for (id in ROWS_WITH_TOP_GAP) {
      views.setViewLayoutMargin(id, RemoteViews.MARGIN_TOP, bottomPx.toFloat(), TypedValue.COMPLEX_UNIT_PX)
    }
  }

  /**
   * row0 and row3 are left out, so the gap adjustment never changes their top margins.
   */
  private val ROWS_WITH_TOP_GAP = intArrayOf(
    R.id.row1, R.id.row2, R.id.row6,
    R.id.row4, R.id.row5, R.id.row7,
  )

  private fun bindHeaderSummary(
    views: RemoteViews,
    metrics: Metrics,
    incomeText: String,
    expenseText: String,
  ) {
    // 有数据面板
    AppWidgetTypography.setTextSize(views, R.id.incomeLabel, metrics.labelSp)
    AppWidgetTypography.setTextSize(views, R.id.expenseLabel, metrics.labelSp)
    AppWidgetTypography.setTextSize(views, R.id.incomeAmount, metrics.amountSp)
    AppWidgetTypography.setTextSize(views, R.id.expenseAmount, metrics.amountSp)
    views.setTextViewText(R.id.incomeAmount, incomeText)
    views.setTextViewText(R.id.expenseAmount, expenseText)
    // The empty-panel action text gets its weight here together with the data amounts.
    AppWidgetTypography.setFontWeight(
      views,
      intArrayOf(R.id.incomeAmount, R.id.expenseAmount, R.id.emptyActionText),
    )
    // 空态面板（简版布局同样需要填值）
    AppWidgetTypography.setTextSize(views, R.id.incomeLabelEmpty, metrics.labelSp)
    AppWidgetTypography.setTextSize(views, R.id.expenseLabelEmpty, metrics.labelSp)
    AppWidgetTypography.setTextSize(views, R.id.incomeAmountEmpty, metrics.amountSp)
    AppWidgetTypography.setTextSize(views, R.id.expenseAmountEmpty, metrics.amountSp)
    views.setTextViewText(R.id.incomeAmountEmpty, incomeText)
    views.setTextViewText(R.id.expenseAmountEmpty, expenseText)
    AppWidgetTypography.setFontWeight(
      views,
      intArrayOf(R.id.incomeAmountEmpty, R.id.expenseAmountEmpty),
    )
  }

  private fun bindRows(
    context: Context,
    views: RemoteViews,
    rows: List<IncomeExpenditureWidgetItemData>,
    slots: Array<RowSlot>,
    metrics: Metrics,
    iconPx: Int,
  ) {
    // Iterates over slots, not rows, so each slot either gets the item at the same index or is
    // hidden.
    for (index in slots.indices) {
      val slot = slots[index]
      if (index < rows.size) {
        val item = rows[index]
        views.setViewVisibility(slot.containerId, View.VISIBLE)
        views.setTextViewText(slot.nameId, item.name)
        views.setTextViewText(slot.amountId, IncomeExpenditureWidgetRenderer.formatRowAmount(item))
        // Text sizes are set only on filled rows; hidden rows keep the sizes defined in the
        // layout.
        AppWidgetTypography.setTextSize(views, slot.nameId, metrics.rowSp)
        AppWidgetTypography.setTextSize(views, slot.amountId, metrics.rowSp)
        bindRowIcon(context, views, slot.iconId, item.iconPngBase64, item.iconPath, item.iconId, item.recordType, iconPx)
      } else {
        views.setViewVisibility(slot.containerId, View.GONE)
      }
    }
  }

  private fun bindRowIcon(
    context: Context,
    views: RemoteViews,
    viewId: Int,
    cropBase64: String?,
    iconPath: String?,
    iconId: String?,
    recordType: String?,
    iconPx: Int,
  ) {
    val bitmap = IncomeExpenditureWidgetRenderer.resolveIconBitmap(
      context, cropBase64, iconPath, iconPx, iconId,
    )
    // A resolved bitmap wins; the drawable fallback is used only when the renderer returns null.
    if (bitmap != null) {
      views.setImageViewBitmap(viewId, bitmap)
      return
    }
    // Only the exact string "income" picks the income drawable; null or any other record type
    // falls back to the expenditure drawable.
    val fallbackRes = if (recordType == "income") R.drawable.ies_shou else R.drawable.ies_zhi
    views.setImageViewResource(viewId, fallbackRes)
  }

  private const val OEM_MEDIUM_MAX_ITEMS = 8
  /**
   * Slot order is fill order: the item at index i goes into the i-th slot.
   */
  private val ROWS_MEDIUM_DEFAULT = arrayOf(
    RowSlot(R.id.row0, R.id.row0Icon, R.id.row0Name, R.id.row0Amount),
    RowSlot(R.id.row1, R.id.row1Icon, R.id.row1Name, R.id.row1Amount),
    RowSlot(R.id.row2, R.id.row2Icon, R.id.row2Name, R.id.row2Amount),
    RowSlot(R.id.row3, R.id.row3Icon, R.id.row3Name, R.id.row3Amount),
    RowSlot(R.id.row4, R.id.row4Icon, R.id.row4Name, R.id.row4Amount),
    RowSlot(R.id.row5, R.id.row5Icon, R.id.row5Name, R.id.row5Amount),
  )

  /**
   * Here the fourth item (index 3) goes into row6 and the eighth into row7, so the display order
   * follows this array rather than the row numbering.
   */
  private val ROWS_MEDIUM_OPPO = arrayOf(
    RowSlot(R.id.row0, R.id.row0Icon, R.id.row0Name, R.id.row0Amount),
    RowSlot(R.id.row1, R.id.row1Icon, R.id.row1Name, R.id.row1Amount),
    RowSlot(R.id.row2, R.id.row2Icon, R.id.row2Name, R.id.row2Amount),
    RowSlot(R.id.row6, R.id.row6Icon, R.id.row6Name, R.id.row6Amount),
    RowSlot(R.id.row3, R.id.row3Icon, R.id.row3Name, R.id.row3Amount),
    RowSlot(R.id.row4, R.id.row4Icon, R.id.row4Name, R.id.row4Amount),
    RowSlot(R.id.row5, R.id.row5Icon, R.id.row5Name, R.id.row5Amount),
    RowSlot(R.id.row7, R.id.row7Icon, R.id.row7Name, R.id.row7Amount),
  )
}
