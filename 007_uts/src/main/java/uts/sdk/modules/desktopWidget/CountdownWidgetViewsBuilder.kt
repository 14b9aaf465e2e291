/*
 * Builds the RemoteViews for a countdown home-screen widget in a medium or large layout, from a
 * snapshot of items and the host's size. build picks the layout and derives one scale factor from
 * the host size against fixed reference dimensions; every font and icon size below is multiplied
 * by that factor. The header is styled on every call. Then either the empty panel and its
 * decoration are shown, or the data card is filled row by row from fixed view-id slots.
 * AppWidgetVipGate.bindOverlay runs last on both paths.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

object CountdownWidgetViewsBuilder {

  /**
   * View ids for one countdown row. dateId stays null in the medium rows, so bindRow never shows a
   * date there.
   */
  data class RowSlot(
    val containerId: Int,
    val titleId: Int,
    val remarkId: Int,
    val daysId: Int,
    val suffixId: Int,
    val dateId: Int? = null
  )

  /**
   * Reference host size in dp at which computeScale yields 1.0. Medium and large share the width
   * but differ in height.
   */
  private const val BASE_WIDTH_MEDIUM = 364f
  private const val BASE_HEIGHT_MEDIUM = 170f
  private const val BASE_WIDTH_LARGE = 364f
  private const val BASE_HEIGHT_LARGE = 382f
  /** 大尺寸空状态：图片高度之外额外加到底部内边距的间距 (dp) */
  private const val LARGE_EMPTY_CONTENT_UP_OFFSET_DP = 20f
  /**
   * Equals the number of LARGE_ROWS entries, so a large widget can fill every slot.
   */
  private const val MAX_ITEMS_LARGE = 7

  private val MEDIUM_ROWS = arrayOf(
    RowSlot(R.id.row0, R.id.row0Title, R.id.row0Remark, R.id.row0Days, R.id.row0Suffix),
    RowSlot(R.id.row1, R.id.row1Title, R.id.row1Remark, R.id.row1Days, R.id.row1Suffix),
    RowSlot(R.id.row2, R.id.row2Title, R.id.row2Remark, R.id.row2Days, R.id.row2Suffix),
    RowSlot(R.id.row3, R.id.row3Title, R.id.row3Remark, R.id.row3Days, R.id.row3Suffix)
  )

  private val LARGE_ROWS = arrayOf(
    RowSlot(R.id.row0, R.id.row0Title, R.id.row0Remark, R.id.row0Days, R.id.row0Suffix, R.id.row0Date),
    RowSlot(R.id.row1, R.id.row1Title, R.id.row1Remark, R.id.row1Days, R.id.row1Suffix, R.id.row1Date),
    RowSlot(R.id.row2, R.id.row2Title, R.id.row2Remark, R.id.row2Days, R.id.row2Suffix, R.id.row2Date),
    RowSlot(R.id.row3, R.id.row3Title, R.id.row3Remark, R.id.row3Days, R.id.row3Suffix, R.id.row3Date),
    RowSlot(R.id.row4, R.id.row4Title, R.id.row4Remark, R.id.row4Days, R.id.row4Suffix, R.id.row4Date),
    RowSlot(R.id.row5, R.id.row5Title, R.id.row5Remark, R.id.row5Days, R.id.row5Suffix, R.id.row5Date),
    RowSlot(R.id.row6, R.id.row6Title, R.id.row6Remark, R.id.row6Days, R.id.row6Suffix, R.id.row6Date)
  )

  fun build(
    context: Context,
    host: AppWidgetSizeHelper.HostSize,
    snapshot: CountdownWidgetSnapshotData,
    layout: CountdownWidgetLayout
  ): RemoteViews {
    val layoutRes = if (layout == CountdownWidgetLayout.MEDIUM) {
      R.layout.countdown_widget_medium
    } else {
      R.layout.countdown_widget_large
    }
    val views = RemoteViews(context.packageName, layoutRes)
    // Computed once and passed to every sizing step, so the header, rows and empty texts all scale
    // together.
    val scale = computeScale(host, layout)

    applyHeader(views, scale, layout, host.density)
    // All decorations are hidden first, and each branch below turns on only its own set.
    hideAllDecors(views, layout)

    // For an empty snapshot, the root background is swapped, the data card is hidden and the
    // layout's own empty view is shown: emptyContentPanel for large, emptyState for medium.
    if (snapshot.items.isEmpty()) {
      views.setInt(R.id.widgetRoot, "setBackgroundResource", R.drawable.countdown_widget_empty_root_bg)
      views.setViewVisibility(R.id.dataCardContainer, View.GONE)
      if (layout == CountdownWidgetLayout.LARGE) {
        views.setViewVisibility(R.id.emptyContentPanel, View.VISIBLE)
        applyLargeEmptyStateInsets(context, views, host, scale)
      } else {
        views.setViewVisibility(R.id.emptyState, View.VISIBLE)
      }
      applyEmptyTypography(views, scale, layout)
      applyEmptyDecors(views, layout)
    } else {
      // Each path sets the visibility of both the empty view and the data card explicitly.
      views.setInt(R.id.widgetRoot, "setBackgroundResource", R.drawable.countdown_widget_root_bg)
      if (layout == CountdownWidgetLayout.LARGE) {
        views.setViewVisibility(R.id.emptyContentPanel, View.GONE)
      } else {
        views.setViewVisibility(R.id.emptyState, View.GONE)
      }
      views.setViewVisibility(R.id.dataCardContainer, View.VISIBLE)
      applyDataDecors(views, layout)
      populateDataCard(views, snapshot.items, scale, layout)
    }

    // Runs after all content is bound, on both the empty and the data path.
    AppWidgetVipGate.bindOverlay(views, context)
    return views
  }

  /**
   * Takes the tighter of the width and height ratios and clamps it to 0.88..1.12. Example: a
   * medium host of 400x170 dp gives min(1.099, 1.0) = 1.0. A 300x150 host gives min(0.824, 0.882)
   * = 0.824, which is raised to 0.88.
   */
  private fun computeScale(host: AppWidgetSizeHelper.HostSize, layout: CountdownWidgetLayout): Float {
    return when (layout) {
      CountdownWidgetLayout.MEDIUM ->
        minOf(host.widthDp / BASE_WIDTH_MEDIUM, host.heightDp / BASE_HEIGHT_MEDIUM).coerceIn(0.88f, 1.12f)
      CountdownWidgetLayout.LARGE ->
        minOf(host.widthDp / BASE_WIDTH_LARGE, host.heightDp / BASE_HEIGHT_LARGE).coerceIn(0.88f, 1.12f)
    }
  }

  /**
   * Sets today's date and the header text sizes. The icon is resized in pixels (size times scale
   * times density) only on API 31 and later, where these RemoteViews setters exist; otherwise it
   * keeps its layout size. Example: medium at scale 1.0 and density 2.75 gives 49.5, truncated to
   * 49 px.
   */
  private fun applyHeader(views: RemoteViews, scale: Float, layout: CountdownWidgetLayout, density: Float) {
    views.setTextViewText(R.id.headerDate, headerDateText())
    val titleSp = if (layout == CountdownWidgetLayout.MEDIUM) 16f * scale else 17f * scale
    val dateSp = if (layout == CountdownWidgetLayout.MEDIUM) 12f * scale else 14f * scale
    AppWidgetTypography.setTextSize(views, R.id.headerTitle, titleSp)
    AppWidgetTypography.setFontWeight(views, R.id.headerTitle)
    AppWidgetTypography.setTextSize(views, R.id.headerDate, dateSp)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      val iconPx = (if (layout == CountdownWidgetLayout.MEDIUM) 18f * scale * density else 20f * scale * density)
        .toInt().coerceAtLeast(1)
      views.setViewLayoutWidth(R.id.headerIcon, iconPx.toFloat(), TypedValue.COMPLEX_UNIT_PX)
      views.setViewLayoutHeight(R.id.headerIcon, iconPx.toFloat(), TypedValue.COMPLEX_UNIT_PX)
    }
  }

  /**
   * Hint and action share one size per layout: 16 sp for medium, 17 sp for large, times scale.
   * Only the action gets setFontWeight.
   */
  private fun applyEmptyTypography(views: RemoteViews, scale: Float, layout: CountdownWidgetLayout) {
    val hintSp = if (layout == CountdownWidgetLayout.MEDIUM) 16f * scale else 17f * scale
    val actionSp = if (layout == CountdownWidgetLayout.MEDIUM) 16f * scale else 17f * scale
    AppWidgetTypography.setTextSize(views, R.id.emptyMessage, hintSp)
    AppWidgetTypography.setTextSize(views, R.id.emptyAction, actionSp)
    AppWidgetTypography.setFontWeight(views, R.id.emptyAction)
  }

  private fun hideAllDecors(views: RemoteViews, layout: CountdownWidgetLayout) {
    views.setViewVisibility(R.id.decorLeft, View.GONE)
    views.setViewVisibility(R.id.decorRight, View.GONE)
    views.setViewVisibility(R.id.decorTop, View.GONE)
    views.setViewVisibility(R.id.emptyWhale, View.GONE)
  }

  /**
   * Same as hideAllDecors, except that emptyWhale is shown.
   */
  private fun applyEmptyDecors(views: RemoteViews, layout: CountdownWidgetLayout) {
    views.setViewVisibility(R.id.decorLeft, View.GONE)
    views.setViewVisibility(R.id.decorRight, View.GONE)
    views.setViewVisibility(R.id.decorTop, View.GONE)
    views.setViewVisibility(R.id.emptyWhale, View.VISIBLE)
  }

  /**
   * 大卡片空状态：按空状态图片的宽高比换算出图片高度 (px)，
   * 加上缩放后的偏移量，作为 emptyState 的底部内边距。
   */
  private fun applyLargeEmptyStateInsets(
    context: Context,
    views: RemoteViews,
    host: AppWidgetSizeHelper.HostSize,
    scale: Float
  ) {
    // If the drawable is missing, no padding is set. Example: a 300x200 image on a 900 px wide
    // host gives 900*200/300 = 600 px. Adding 20 dp at scale 1.0 and density 3 (60 px) makes the
    // bottom padding 660 px.
    val d = context.getDrawable(R.drawable.countdown_empty) ?: return
    // Image width and host width are floored at 1, so the division below never divides by zero.
    val rw = d.intrinsicWidth.coerceAtLeast(1)
    val rh = d.intrinsicHeight
    val wPx = host.widthPx.coerceAtLeast(1)
    val imgHPx = wPx.toFloat() * rh / rw
    val topPadPx = imgHPx.roundToInt().coerceAtLeast(0)
    val contentUpOffsetPx = (LARGE_EMPTY_CONTENT_UP_OFFSET_DP * scale * host.density).roundToInt().coerceAtLeast(0)
    views.setViewPadding(R.id.emptyState, 0, 0, 0, topPadPx + contentUpOffsetPx)
  }

  /**
   * Shows the side and top decorations; emptyWhale stays hidden from hideAllDecors.
   */
  private fun applyDataDecors(views: RemoteViews, layout: CountdownWidgetLayout) {
    views.setViewVisibility(R.id.decorLeft, View.VISIBLE)
    views.setViewVisibility(R.id.decorRight, View.VISIBLE)
    views.setViewVisibility(R.id.decorTop, View.VISIBLE)
  }

  /**
   * Binds up to maxCount items into the layout's slots and hides every slot past the last item.
   * The loop runs over slots, so a policy limit above four still yields at most four medium rows.
   * Example: three items in the large layout fill rows 0-2 and hide rows 3-6.
   */
  private fun populateDataCard(
    views: RemoteViews,
    items: List<CountdownWidgetItemData>,
    scale: Float,
    layout: CountdownWidgetLayout
  ) {
    val slots = if (layout == CountdownWidgetLayout.MEDIUM) MEDIUM_ROWS else LARGE_ROWS
    val maxCount = when (layout) {
      CountdownWidgetLayout.MEDIUM -> AppWidgetOemPolicy.countdownMediumMaxItems()
      CountdownWidgetLayout.LARGE -> MAX_ITEMS_LARGE
    }
    val titleSp = if (layout == CountdownWidgetLayout.MEDIUM) 15f * scale else 17f * scale
    val remarkSp = if (layout == CountdownWidgetLayout.MEDIUM) 12f * scale else 13f * scale
    val daysSp = if (layout == CountdownWidgetLayout.MEDIUM) 15f * scale else 17f * scale
    val suffixSp = 12f * scale
    val dateSp = 13f * scale

    val bound = items.take(maxCount)
    slots.forEachIndexed { index, slot ->
      if (index < bound.size) {
        bindRow(views, slot, bound[index], titleSp, remarkSp, daysSp, suffixSp, dateSp, layout)
      } else {
        views.setViewVisibility(slot.containerId, View.GONE)
      }
    }
  }

  /**
   * Shows the row and fills its title and day display. The remark is hidden when blank and, in the
   * medium layout only, wrapped in full-width parentheses. The date view is touched only in the
   * large layout and is hidden when shortDate returns an empty string.
   */
  private fun bindRow(
    views: RemoteViews,
    slot: RowSlot,
    item: CountdownWidgetItemData,
    titleSp: Float,
    remarkSp: Float,
    daysSp: Float,
    suffixSp: Float,
    dateSp: Float,
    layout: CountdownWidgetLayout
  ) {
    views.setViewVisibility(slot.containerId, View.VISIBLE)
    views.setTextViewText(slot.titleId, item.title)
    applyDayDisplay(views, slot, item.remainingDays, daysSp, suffixSp)
    AppWidgetTypography.setTextSize(views, slot.titleId, titleSp)
    AppWidgetTypography.setFontWeight(views, slot.titleId)

    if (item.remark.isNotBlank()) {
      views.setViewVisibility(slot.remarkId, View.VISIBLE)
      val remark = if (layout == CountdownWidgetLayout.MEDIUM) "（${item.remark}）" else item.remark
      views.setTextViewText(slot.remarkId, remark)
      AppWidgetTypography.setTextSize(views, slot.remarkId, remarkSp)
    } else {
      views.setViewVisibility(slot.remarkId, View.GONE)
    }

    val dateId = slot.dateId
    if (layout == CountdownWidgetLayout.LARGE && dateId != null) {
      val dateText = shortDate(item.targetDate)
      if (dateText.isNotBlank()) {
        views.setViewVisibility(dateId, View.VISIBLE)
        views.setTextViewText(dateId, dateText)
        AppWidgetTypography.setTextSize(views, dateId, dateSp)
      } else {
        views.setViewVisibility(dateId, View.GONE)
      }
    }
  }

  /**
   * Negative counts are clamped to 0, so an overdue item reads as today. Days 0, 1 and 2 get word
   * labels (today, tomorrow, the day after) with the suffix hidden. A count of 3 or more shows the
   * number plus the "days later" suffix; for example, 5 shows "5" followed by that suffix.
   */
  private fun applyDayDisplay(
    views: RemoteViews,
    slot: RowSlot,
    remainingDays: Int,
    daysSp: Float,
    suffixSp: Float
  ) {
    val days = if (remainingDays < 0) 0 else remainingDays
    when (days) {
      0 -> {
        views.setTextViewText(slot.daysId, "今天")
        views.setViewVisibility(slot.suffixId, View.GONE)
      }
      1 -> {
        views.setTextViewText(slot.daysId, "明天")
        views.setViewVisibility(slot.suffixId, View.GONE)
      }
      2 -> {
        views.setTextViewText(slot.daysId, "后天")
        views.setViewVisibility(slot.suffixId, View.GONE)
      }
      else -> {
        views.setTextViewText(slot.daysId, days.toString())
        views.setViewVisibility(slot.suffixId, View.VISIBLE)
        views.setTextViewText(slot.suffixId, "天后")
        AppWidgetTypography.setTextSize(views, slot.suffixId, suffixSp)
      }
    }
    // Size and weight are set after the branch, so they apply to word labels and numbers alike.
    AppWidgetTypography.setTextSize(views, slot.daysId, daysSp)
    AppWidgetTypography.setFontWeight(views, slot.daysId)
  }

  /**
   * Formats the current moment with a fixed Chinese year-month-day pattern and Locale.CHINA,
   * whatever the device locale.
   */
  private fun headerDateText(): String {
    val format = SimpleDateFormat("yyyy年M月d日", Locale.CHINA)
    return format.format(Calendar.getInstance().time)
  }

  /**
   * Returns a yyyy-MM-dd string or an empty one. Input of at least 10 chars with dashes at
   * positions 4 and 7 keeps its first 10 chars, dropping any time part without checking the
   * digits. Any other input is parsed and reformatted to zero-padded yyyy-MM-dd. Blank input or
   * any parse failure yields an empty string.
   */
  private fun shortDate(input: String): String {
    if (input.isBlank()) return ""
    try {
      if (input.length >= 10 && input[4] == '-' && input[7] == '-') {
        return input.substring(0, 10)
      }
      val parsed = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(input) ?: return ""
      return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(parsed)
    } catch (e: Exception) {
      // unparsable date: show nothing
    }
    return ""
  }
}
