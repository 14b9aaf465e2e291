/*
 * Sets the top margin of each listed row view to gapTopDp, but only when that gap is smaller than
 * the layout's default and the device runs API level S or later, where
 * RemoteViews.setViewLayoutMargin exists.
 */
package uts.sdk.modules.desktopWidget

import android.os.Build
import android.util.TypedValue
import android.widget.RemoteViews

/**
 * 小组件多行布局的行间距微调。
 */
object AppWidgetRowGapHelper {

    fun applyRowTopGapIfNeeded(
        views: RemoteViews,
        rowIds: IntArray,
        gapTopDp: Float,
        defaultGapTopDp: Float
    ) {
        if (gapTopDp >= defaultGapTopDp || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return
        }
        val top = gapTopDp
        for (rowId in rowIds) {
            views.setViewLayoutMargin(rowId, RemoteViews.MARGIN_TOP, top, TypedValue.COMPLEX_UNIT_DIP)
        }
    }
}
