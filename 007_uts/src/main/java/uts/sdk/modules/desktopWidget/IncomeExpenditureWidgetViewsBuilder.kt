/*
 * Builds the RemoteViews for the income/expenditure widget from a host size and a parsed snapshot.
 * build derives a scale from the host's shorter side, turns it into Metrics and applies text
 * sizes. It then fills the two summary amounts and shows either the empty panel or up to four item
 * rows. Row icons come from IncomeExpenditureWidgetRenderer, with a bundled income or expense
 * drawable as fallback, and a VIP overlay is bound last before the views are returned.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.RemoteViews

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 构建记账小组件 RemoteViews。layout：income_expenditure_widget.xml
 */
object IncomeExpenditureWidgetViewsBuilder {
	/**
	 * Reference side length in dp; a host whose shorter side equals it renders at scale 1.
	 */
	private const val BASE_SIDE_DP = 170f

	data class Metrics(
		val labelSp: Float,
		val amountSp: Float,
		val rowSp: Float,
		val emptyHintSp: Float,
		val emptyActionSp: Float,
		val waveHeightDp: Float,
		val iconSizeDp: Float,
	)

	data class RowSlot(
		val containerId: Int,
		val iconId: Int,
		val nameId: Int,
		val amountId: Int,
	)

	/**
	 * There are four fixed slots, so no more than four items are ever shown, whatever the OEM row
	 * limit is.
	 */
	private val ROWS = arrayOf(
		RowSlot(R.id.row0, R.id.row0Icon, R.id.row0Name, R.id.row0Amount),
		RowSlot(R.id.row1, R.id.row1Icon, R.id.row1Name, R.id.row1Amount),
		RowSlot(R.id.row2, R.id.row2Icon, R.id.row2Name, R.id.row2Amount),
		RowSlot(R.id.row3, R.id.row3Icon, R.id.row3Name, R.id.row3Amount),
	)
	/** small 档 item1/2/3 行需要顶部间距 */
	private val IES_SMALL_ROWS_WITH_TOP_GAP = intArrayOf(R.id.row1, R.id.row2, R.id.row3)

	/** 标题区单侧水平内边距（dp）；金额列宽 = (宽度 - 两侧内边距) / 2 */
	private const val HEADER_HORIZONTAL_PADDING_DP = 12f
	/** 金额最小缩放比例，避免过小影响可读性 */
	private const val SUMMARY_MIN_TEXT_SCALE = 0.75f
	private const val ICON_SIZE_DP = 16f

	fun build(
		context: Context,
		host: AppWidgetSizeHelper.HostSize,
		snapshot: IncomeExpenditureWidgetSnapshotData,
	): RemoteViews {
		val views = RemoteViews(context.packageName, R.layout.income_expenditure_widget)
		val scale = computeScale(host)
		val metrics = metricsForScale(scale)
		val density = context.resources.displayMetrics.density
		// The icon pixel size follows the scaled dp size and never drops below 1. For example,
		// 16dp at scale 1 and density 3 gives 48px.
		val iconSizePx = (metrics.iconSizeDp * density).roundToInt().coerceAtLeast(1)

		AppWidgetTypography.setTextSize(views, R.id.incomeLabel, metrics.labelSp)
		AppWidgetTypography.setTextSize(views, R.id.expenseLabel, metrics.labelSp)
		AppWidgetTypography.setTextSize(views, R.id.emptyHint, metrics.emptyHintSp)
		AppWidgetTypography.setTextSize(views, R.id.emptyActionText, metrics.emptyActionSp)
		AppWidgetTypography.setFontWeight(views, R.id.emptyActionText)

		bindSummaryAmounts(context, views, host, metrics, snapshot.todayIncome, snapshot.todayExpense)

		// An empty item list shows the empty panel instead of rows; the summary totals are bound
		// in both cases.
		if (snapshot.items.isEmpty()) {
			views.setViewVisibility(R.id.dataPanel, View.GONE)
			views.setViewVisibility(R.id.emptyPanel, View.VISIBLE)
		} else {
			views.setViewVisibility(R.id.emptyPanel, View.GONE)
			views.setViewVisibility(R.id.dataPanel, View.VISIBLE)
			// The OEM policy count trims the list first; bindRows then fills only as many slots as
			// remain.
			val rowMax = AppWidgetOemPolicy.incomeExpenditureSmallMaxItems()
			bindRows(context, views, snapshot.items.take(rowMax), metrics, iconSizePx)
			// small 档：item1/2/3 行间距由 AppWidgetOemPolicy.incomeExpenditureSmallRowGapTopDp 控制
			AppWidgetRowGapHelper.applyRowTopGapIfNeeded(
				views,
				IES_SMALL_ROWS_WITH_TOP_GAP,
				AppWidgetOemPolicy.incomeExpenditureSmallRowGapTopDp(),
				4f,
			)
		}

		// The VIP overlay is bound after all content, just before returning.
		AppWidgetVipGate.bindOverlay(views, context)
		return views
	}

	/**
	 * Scale is the shorter side divided by 170dp, clamped to 0.85–1.15. A 200×150 dp host gives
	 * 150/170 ≈ 0.88, while a 100dp side would give 0.59 and clamps to 0.85.
	 */
	private fun computeScale(host: AppWidgetSizeHelper.HostSize): Float {
		val side = min(host.widthDp, host.heightDp)
		return (side / BASE_SIDE_DP).coerceIn(0.85f, 1.15f)
	}

	/**
	 * At scale 1 with no OEM extra, amountSp and both empty-state sizes become 13sp, while labelSp
	 * and rowSp become 12sp. The OEM extra is added unscaled.
	 */
	private fun metricsForScale(scale: Float): Metrics {
		// 基础字号按缩放比例计算，并叠加厂商策略给出的额外字号
		val oemExtra = AppWidgetOemPolicy.incomeExpenditureTextSizeExtraSp()
		val labelSp = 12f * scale + oemExtra
		val rowSp = 13f * scale + oemExtra
		return Metrics(
			labelSp = labelSp,
			amountSp = rowSp,
			rowSp = labelSp,
			emptyHintSp = rowSp,
			emptyActionSp = rowSp,
			waveHeightDp = 32f * scale,
			iconSizeDp = 16f * scale,
		)
	}

	private fun bindSummaryAmounts(
		context: Context,
		views: RemoteViews,
		host: AppWidgetSizeHelper.HostSize,
		metrics: Metrics,
		todayIncome: Double,
		todayExpense: Double,
	) {
		val density = context.resources.displayMetrics.density
		// Each amount is shrunk to fit half the header width, down to 0.75 of amountSp. Income and
		// expense are fitted separately, so they may end up at different sizes.
		val columnWidthPx = summaryColumnWidthPx(host, density)
		val income = IncomeExpenditureWidgetRenderer.formatSummaryAmount(todayIncome, true)
		val expense = IncomeExpenditureWidgetRenderer.formatSummaryAmount(todayExpense, false)
		views.setTextViewText(R.id.incomeAmount, income)
		views.setTextViewText(R.id.expenseAmount, expense)
		// 按列宽缩小金额字号，最小为设计字号的 SUMMARY_MIN_TEXT_SCALE 倍
		AppWidgetTypography.setTextSize(
			views,
			R.id.incomeAmount,
			AppWidgetTypography.fitDesignSize(
				context,
				income,
				columnWidthPx,
				metrics.amountSp,
				SUMMARY_MIN_TEXT_SCALE,
				AppWidgetTypography.widgetTypeface(),
			),
		)
		AppWidgetTypography.setFontWeight(views, R.id.incomeAmount)
		AppWidgetTypography.setTextSize(
			views,
			R.id.expenseAmount,
			AppWidgetTypography.fitDesignSize(
				context,
				expense,
				columnWidthPx,
				metrics.amountSp,
				SUMMARY_MIN_TEXT_SCALE,
				AppWidgetTypography.widgetTypeface(),
			),
		)
		AppWidgetTypography.setFontWeight(views, R.id.expenseAmount)
	}

	private fun summaryColumnWidthPx(host: AppWidgetSizeHelper.HostSize, density: Float): Float {
		// Subtracts both side paddings and halves the rest, floored at 1. A 400px-wide host at
		// density 2 leaves (400 − 48) / 2 = 176px per column.
		val paddingPx = HEADER_HORIZONTAL_PADDING_DP * density * 2f
		return ((host.widthPx - paddingPx) / 2f).coerceAtLeast(1f)
	}

	private fun bindRows(
		context: Context,
		views: RemoteViews,
		items: List<IncomeExpenditureWidgetItemData>,
		metrics: Metrics,
		iconSizePx: Int,
	) {
		// Every slot gets an explicit visibility, so unused slots are hidden rather than left to
		// the layout's defaults.
		for ((index, slot) in ROWS.withIndex()) {
			if (index < items.size) {
				val item = items[index]
				views.setViewVisibility(slot.containerId, View.VISIBLE)
				views.setTextViewText(slot.nameId, item.name)
				views.setTextViewText(
					slot.amountId,
					IncomeExpenditureWidgetRenderer.formatRowAmount(item),
				)
				AppWidgetTypography.setTextSize(views, slot.nameId, metrics.rowSp)
				AppWidgetTypography.setTextSize(views, slot.amountId, metrics.rowSp)
				bindRowIcon(
					context,
					views,
					slot.iconId,
					item.iconPngBase64,
					item.iconPath,
					item.iconId,
					item.recordType,
					iconSizePx,
				)
			} else {
				views.setViewVisibility(slot.containerId, View.GONE)
			}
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
		iconSizePx: Int,
	) {
		// Tries the inline PNG first, then the static icon loader. When both yield nothing, a
		// bundled drawable is chosen by recordType, and anything but "income" uses the expense
		// icon.
		val bitmap = IncomeExpenditureWidgetRenderer
			.resolveIconBitmap(context, iconPngBase64, iconPath, iconSizePx, iconId)
		if (bitmap != null) {
			views.setImageViewBitmap(iconViewId, bitmap)
		} else {
			views.setImageViewResource(
				iconViewId,
				if (recordType == "income") R.drawable.ies_shou else R.drawable.ies_zhi,
			)
		}
	}
}
