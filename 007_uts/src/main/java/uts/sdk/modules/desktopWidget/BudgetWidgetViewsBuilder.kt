/*
 * Turns a budget snapshot plus the host widget size into one RemoteViews tree in a single pass.
 * build derives a scale from the shorter host side and turns it into a Metrics set of text and
 * bitmap sizes, which every later binding step reads. The header is bound first. Then exactly one
 * of the empty panel and the data panel is made visible and the other hidden. Rows take snapshot
 * items in order, capped by the OEM policy, and unused row slots are hidden. The VIP overlay is
 * bound last, after all content.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context
import android.view.View
import android.widget.RemoteViews
import kotlin.math.roundToInt

/**
 * 将 [BudgetWidgetSnapshotData] 渲染为 [RemoteViews]。
 *
 * - header：月度时间百分比 + 横向胶囊进度条（按百分比取色）
 * - 预算项：图标 + 圆环进度 + 名称 + 百分比（百分比按阈值取色）
 * - 空态：鲸鱼插画 + [R.id.emptyHint] 文案 + [R.id.emptyAction] 入口
 * - 位图绘制失败时静默降级，不影响其它区域绑定。
 */
object BudgetWidgetViewsBuilder {
    /** 4 个预算行的视图 ID 槽位，列表顺序即 row0..row3。 */
    private val ROWS = arrayOf(
        RowSlot(
            R.id.row0, R.id.row0Icon, R.id.row0Name, R.id.row0Ring, R.id.row0Percent,
        ),
        RowSlot(
            R.id.row1, R.id.row1Icon, R.id.row1Name, R.id.row1Ring, R.id.row1Percent,
        ),
        RowSlot(
            R.id.row2, R.id.row2Icon, R.id.row2Name, R.id.row2Ring, R.id.row2Percent,
        ),
        RowSlot(
            R.id.row3, R.id.row3Icon, R.id.row3Name, R.id.row3Ring, R.id.row3Percent,
        ),
    )

    /**
     * Holds rows 1 to 3 only. Just these receive the optional top gap from the OEM policy, so row0
     * is never given that gap.
     */
    private val BUDGET_ROWS_WITH_TOP_GAP = intArrayOf(R.id.row1, R.id.row2, R.id.row3)

    /** 小尺寸基准边长（dp），用于推算整体缩放倍数。 */
    private const val BASE_SIDE_DP = 170f

    fun build(
        context: Context,
        host: AppWidgetSizeHelper.HostSize,
        snapshot: BudgetWidgetSnapshotData,
    ): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.budget_widget)
        val density = context.resources.displayMetrics.density
        val minSide = minOf(host.widthDp, host.heightDp).toFloat()
        // Example: a 250×180 dp host gives minSide 180 and 180/170 ≈ 1.06, which is inside the
        // clamp. A 110 dp side would give 0.65 and is raised to 0.85.
        val scale = (minSide / BASE_SIDE_DP).coerceIn(0.85f, 1.15f)
        val metrics = metricsForScale(scale)
        applyTypography(views, metrics)

        // Fraction to whole percent, clamped so out-of-range values still display 0% to 100%. For
        // example, 0.537 becomes 54. The raw fraction, not this clamped number, is what the
        // progress bar receives as its progress.
        val timePercent = (snapshot.monthTimeProgress * 100)
            .roundToInt()
            .coerceIn(0, 100)
        views.setTextViewText(R.id.headerPercent, "$timePercent%")
        bindHeaderProgressBar(
            views,
            context,
            host,
            density,
            metrics,
            snapshot.monthTimeProgress.toFloat(),
            timePercent,
        )

        // Each branch sets both panels' visibility explicitly, so the result does not depend on
        // the layout's default visibility.
        if (snapshot.items.isEmpty()) {
            views.setViewVisibility(R.id.dataPanel, View.GONE)
            views.setViewVisibility(R.id.emptyPanel, View.VISIBLE)
            bindEmptyWhale(views, context, host, density, scale)
        } else {
            views.setViewVisibility(R.id.emptyPanel, View.GONE)
            views.setViewVisibility(R.id.dataPanel, View.VISIBLE)
            val policy = AppWidgetOemPolicy
            // Panel padding depends only on scale, density and the policy, not on how many items
            // there are.
            applyDataPanelSpacing(views, scale, density, policy.budgetPolicy())
            // Only the first budgetMaxItems entries are passed. bindRows also fills at most four
            // slots, so items beyond either limit are not shown.
            bindRows(
                context,
                views,
                snapshot.items.take(policy.budgetMaxItems()),
                metrics,
                density,
            )
            // Runs after the rows are bound and touches rows 1 to 3 only. Whether a gap is
            // actually set is decided inside the helper from the policy value.
            AppWidgetRowGapHelper.applyRowTopGapIfNeeded(
                views,
                BUDGET_ROWS_WITH_TOP_GAP,
                policy.budgetRowGapTopDp(),
                5f,
            )
        }

        // Bound after both branches, so it applies whether or not there are items.
        AppWidgetVipGate.bindOverlay(views, context)

        return views
    }

    /**
     * View IDs of one budget row. bindRows shows or hides containerId as a unit and fills the
     * other four views inside it.
     */
    data class RowSlot(
        val containerId: Int,
        val iconId: Int,
        val nameId: Int,
        val ringId: Int,
        val percentId: Int,
    )

    /**
     * Sizes derived once per build from the scale. The sp fields become text sizes and the dp
     * fields are multiplied by density where bitmaps are drawn. The two padding fields hold 12 ×
     * scale, rounded.
     */
    data class Metrics(
        val headerTitleSp: Float,
        val progressBarHeightDp: Float,
        val bodyTitleSp: Float,
        val whaleIconDp: Float,
        val rowFontSp: Float,
        val iconSizeDp: Float,
        val ringSizeDp: Float,
        val ringLineWidthDp: Float,
        val emptyTextSp: Float,
        val emptyActionSp: Float,
        val headerPaddingPx: Int,
        val bodyPaddingHPx: Int,
    )

    /**
     * The OEM extra sp is added after scaling, so it is not itself scaled. For example, scale 1.1
     * with an extra of 1 gives a header size of 13 × 1.1 + 1 = 15.3 sp. Ring line width stays 2.5
     * dp at every scale. The empty-state texts reuse the header and body title sizes.
     */
    private fun metricsForScale(scale: Float): Metrics {
        val oem = AppWidgetOemPolicy.budgetTextSizeExtraSp()
        val headerTitleSp = (13f * scale + oem)
        val bodyTitleSp = (14f * scale + oem)
        val rowFontSp = (12f * scale + oem)
        val whaleDp = 32f * scale
        val iconDp = 16f * scale
        val ringDp = 14f * scale
        val ringLine = 2.5f
        return Metrics(
            headerTitleSp = headerTitleSp,
            progressBarHeightDp = 5f * scale,
            bodyTitleSp = bodyTitleSp,
            whaleIconDp = whaleDp,
            rowFontSp = rowFontSp,
            iconSizeDp = iconDp,
            ringSizeDp = ringDp,
            ringLineWidthDp = ringLine,
            emptyTextSp = headerTitleSp,
            emptyActionSp = bodyTitleSp,
            headerPaddingPx = (12f * scale).roundToInt(),
            bodyPaddingHPx = (12f * scale).roundToInt(),
        )
    }

    /**
     * Sizes are set on the text views of both panels regardless of which panel will be visible.
     * The four IDs in the last call are passed to setFontWeight together.
     */
    private fun applyTypography(views: RemoteViews, metrics: Metrics) {
        AppWidgetTypography.setTextSize(views, R.id.headerTitle, metrics.headerTitleSp)
        AppWidgetTypography.setTextSize(views, R.id.headerPercent, metrics.headerTitleSp)
        AppWidgetTypography.setTextSize(views, R.id.dataTitle, metrics.bodyTitleSp)
        AppWidgetTypography.setTextSize(views, R.id.emptyHint, metrics.emptyTextSp)
        AppWidgetTypography.setTextSize(views, R.id.emptyAction, metrics.emptyActionSp)
        AppWidgetTypography.setFontWeight(
            views,
            intArrayOf(R.id.headerTitle, R.id.headerPercent, R.id.dataTitle, R.id.emptyAction),
        )
    }

    /**
     * A dp value times scale times density, rounded. For example, 12 dp at scale 1.0 and density 3
     * gives 36 px.
     */
    private fun scaledDp(scale: Float, density: Float, dp: Float): Int =
        (scale * dp * density).roundToInt()

    /**
     * Horizontal padding is a fixed 12 dp scaled, and top and bottom come from the policy. The
     * category list gets only a top inset.
     */
    private fun applyDataPanelSpacing(
        views: RemoteViews,
        scale: Float,
        density: Float,
        policy: AppWidgetOemPolicy.BudgetPolicy,
    ) {
        val contentPadH = scaledDp(scale, density, 12f)
        views.setViewPadding(
            R.id.dataPanel,
            contentPadH,
            scaledDp(scale, density, policy.dataPanelSpacing.topPaddingDp),
            contentPadH,
            scaledDp(scale, density, policy.dataPanelSpacing.bottomPaddingDp),
        )
        views.setViewPadding(
            R.id.categoryList,
            0,
            scaledDp(scale, density, policy.dataPanelSpacing.categorySectionTopPaddingDp),
            0,
            0,
        )
    }

    private fun bindEmptyWhale(
        views: RemoteViews,
        context: Context,
        host: AppWidgetSizeHelper.HostSize,
        density: Float,
        scale: Float,
    ) {
        // Host width in px, at least 1, is passed as the target side. whalePx is 22 dp times scale
        // in pixels and is left unrounded: scale 1.0 at density 2.75 gives 60.5.
        val targetSide = (host.widthPx.coerceAtLeast(1))
        val whalePx = scale * 22f * density
        try {
            val whale = BudgetWidgetGraphics.drawEmptyWhaleBitmap(
                context, R.drawable.budget_whale_empty, targetSide, whalePx
            )
            // A null bitmap leaves emptyWhale as the layout defines it.
            if (whale != null) {
                views.setImageViewBitmap(R.id.emptyWhale, whale)
            }
        } catch (ignored: Exception) {
            // 资源缺失时保留文字描述即可，不阻塞其它区域绑定
        }
    }

    private fun bindHeaderProgressBar(
        views: RemoteViews,
        context: Context,
        host: AppWidgetSizeHelper.HostSize,
        density: Float,
        metrics: Metrics,
        timeProgress: Float,
        timePercent: Int,
    ) {
        // The bar spans the shorter host side in px minus header padding on both sides. For
        // example, 170 dp at density 3 gives 510, and 510 − 2 × 12 = 486. The width is later
        // raised to at least 8.
        val barWidthPx =
            (minOf(host.widthDp, host.heightDp) * density)
                .roundToInt()
                .coerceAtLeast(1) - metrics.headerPaddingPx * 2
        // Height is 5 dp scaled, never below 2 px. For example, scale 1 at density 3 gives 15 px.
        val barHeightPx = (metrics.progressBarHeightDp * density)
            .roundToInt()
            .coerceAtLeast(2)
        // The colour comes from the clamped whole percent, so the bar colour and the header number
        // share one input.
        val barColor = BudgetWidgetGraphics.progressColorArgb(timePercent)
        try {
            views.setImageViewBitmap(
                R.id.headerProgressBar,
                BudgetWidgetGraphics.drawCapsuleProgressBar(
                    widthPx = barWidthPx.coerceAtLeast(8),
                    heightPx = barHeightPx,
                    progress = timeProgress,
                    fillColor = barColor,
                    insetPx = density,
                ),
            )
        } catch (ignored: Exception) {
            // 绘制失败时隐藏进度条，保留 header 文案与百分比文本
            views.setViewVisibility(R.id.headerProgressBar, View.GONE)
        }
    }

    private fun bindRows(
        context: Context,
        views: RemoteViews,
        items: List<BudgetWidgetItemData>,
        metrics: Metrics,
        density: Float,
    ) {
        // Sizes are computed once for all rows. The line width stays a float pixel value.
        val ringPx = (metrics.ringSizeDp * density).roundToInt().coerceAtLeast(2)
        val iconPx = (metrics.iconSizeDp * density).roundToInt().coerceAtLeast(1)
        val lineWidthPx = metrics.ringLineWidthDp * density

        ROWS.forEachIndexed { index, slot ->
            if (index < items.size) {
                val item = items[index]
                // Percent is rounded and floored at 0 but not capped. So 132.6 shows 133% and
                // picks the colour for 133, while the ring progress below is capped at 1.
                val percent = item.progressPercent.roundToInt().coerceAtLeast(0)
                val color = BudgetWidgetGraphics.progressColorArgb(percent)
                // progressPercent is on a 0–100 scale, so 45.0 gives 0.45. Anything over 100 fills
                // the ring fully.
                val progress = (item.progressPercent / 100.0).toFloat().coerceIn(0f, 1f)

                // Every slot gets an explicit visibility, so the result never depends on the
                // layout defaults.
                views.setViewVisibility(slot.containerId, View.VISIBLE)
                views.setTextViewText(slot.nameId, item.categoryName)
                views.setTextViewText(slot.percentId, "$percent%")
                AppWidgetTypography.setTextSize(views, slot.nameId, metrics.rowFontSp)
                AppWidgetTypography.setTextSize(views, slot.percentId, metrics.rowFontSp)
                AppWidgetTypography.setFontWeight(views, slot.percentId)
                setTextColorSafe(views, slot.percentId, color)
                bindRowIcon(
                    context,
                    views,
                    slot.iconId,
                    item.iconPngBase64,
                    item.iconPath,
                    item.iconId,
                    iconPx,
                )
                // A ring failure hides only the ring. The row's name, percent and icon stay bound.
                try {
                    views.setImageViewBitmap(
                        slot.ringId,
                        BudgetWidgetGraphics.drawRing(ringPx, progress, color, lineWidthPx),
                    )
                } catch (ignored: Exception) {
                    // 圆环绘制异常时隐藏圆环
                    views.setViewVisibility(slot.ringId, View.GONE)
                }
            } else {
                // Slots past the item count are hidden whole, and their inner views are left
                // untouched.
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
        iconSizePx: Int,
    ) {
        // Icon lookup is shared with the income-expenditure renderer and receives the base64 PNG,
        // path and id together. Which source is used is decided there.
        val bitmap = IncomeExpenditureWidgetRenderer.resolveIconBitmap(
            context, iconPngBase64, iconPath, iconSizePx, iconId
        )
        // A null bitmap hides the icon view. A found bitmap also sets the view visible explicitly.
        if (bitmap != null) {
            views.setViewVisibility(iconViewId, View.VISIBLE)
            views.setImageViewBitmap(iconViewId, bitmap)
        } else {
            views.setViewVisibility(iconViewId, View.GONE)
        }
    }

    /**
     * 通过 `setInt` 设置文字颜色，调用失败时静默忽略。
     */
    private fun setTextColorSafe(views: RemoteViews, viewId: Int, color: Int) {
        try {
            // Calls the TextView's setTextColor by name through RemoteViews, with the colour as an
            // ARGB int.
            views.setInt(viewId, "setTextColor", color)
        } catch (ignored: Exception) {
            // 失败时沿用 layout 中的默认文字颜色
        }
    }
}
