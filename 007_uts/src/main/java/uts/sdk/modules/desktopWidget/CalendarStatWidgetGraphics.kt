/*
 * Renders one month of daily income and expense into a bitmap for the calendar widget.
 * drawCalendar paints a rounded gradient background, a year-month title and a weekday header row.
 * It then draws up to 42 day cells as six weeks, highlighting today when the snapshot month is the
 * current one. Each cell shows its day number and, below it, signed amounts built by
 * formatCellAmount. All sizes scale with the bitmap width or height, so one routine serves any
 * widget size.
 */
package uts.sdk.modules.desktopWidget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface

import java.util.Calendar
import java.util.Locale

internal object CalendarStatWidgetGraphics {

    /**
     * Column headers in Sunday-first order, matching firstDow, where Sunday maps to column 0.
     */
    private val WEEKDAYS = arrayOf("日", "一", "二", "三", "四", "五", "六")
    /**
     * Six rows of seven cells fit any month: a 31-day month starting on Saturday uses cells 6
     * through 36.
     */
    private const val CELL_COUNT = 42

    fun drawCalendar(
        widthPx: Int,
        heightPx: Int,
        snapshot: CalendarStatWidgetSnapshotData,
        todayYear: Int,
        todayMonth: Int,
        todayDay: Int
    ): Bitmap {
        // Clamps each side to at least 200 px, so text sizes and cell sizes stay positive even for
        // tiny or zero inputs.
        val width = maxOf(widthPx, 200)
        val height = maxOf(heightPx, 200)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // 背景渐变（FFE3C6 → FFFED3）
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(
                0f,
                0f,
                0f,
                height.toFloat(),
                Color.parseColor("#FFE3C6"),
                Color.parseColor("#FFFED3"),
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), 16f, 16f, bgPaint)

        // 标题「X年X月」
        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#8A3939")
            textSize = 0.055f * width
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
        val title = "${snapshot.year}年${snapshot.month}月"
        canvas.drawText(title, width / 2f, 0.1f * height, titlePaint)

        // 星期头
        val weekPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#9E9E9E")
            textSize = 0.028f * width
            textAlign = Paint.Align.CENTER
        }
        val gridTop = 0.14f * height
        val cellW = width / 7f
        // The area below gridTop is split into seven rows: one for weekday labels and six for day
        // cells. For a height of 400, gridTop is 56 and cellH is (384 - 56) / 7, about 46.9.
        val cellH = (height * 0.96f - gridTop) / 7f
        val weekY = weekPaint.textSize + gridTop
        for (i in WEEKDAYS.indices) {
            canvas.drawText(WEEKDAYS[i], i * cellW + cellW / 2f, weekY, weekPaint)
        }

        // Lookup by day number; if the snapshot repeats a day, the last entry wins.
        val dayMap = snapshot.days.associateBy { it.day }
        // Calendar months are zero-based, hence month - 1; getActualMaximum then gives 28 to 31
        // for that year and month, leap years included.
        val daysInMonth = Calendar.getInstance().apply {
            set(snapshot.year, snapshot.month - 1, 1)
        }.getActualMaximum(Calendar.DAY_OF_MONTH)
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the column of day 1, e.g.
        // 3 for a month starting on Wednesday.
        val firstDow = Calendar.getInstance().apply {
            set(snapshot.year, snapshot.month - 1, 1)
        }.get(Calendar.DAY_OF_WEEK) - 1

        val dayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#333333")
            textSize = 0.03f * width
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }
        val incomePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#E57373")
            textSize = 0.022f * width
            textAlign = Paint.Align.CENTER
        }
        val expensePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#81C784")
            textSize = 0.022f * width
            textAlign = Paint.Align.CENTER
        }

        val cellPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#222222")
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }

        for (cell in 0 until CELL_COUNT) {
            val row = cell / 7
            val col = cell % 7
            // With firstDow 3, cells 0 to 2 give day numbers below 1 and are skipped, and cell 3
            // is day 1. Cells past daysInMonth are skipped too, so a stat for day 31 in a 30-day
            // month is never drawn.
            val dayNum = cell - firstDow + 1
            if (dayNum < 1 || dayNum > daysInMonth) continue

            // 第一行留给星期头，日期格从第二行开始
            val cx = col * cellW + 1f
            val cy = gridTop + (row + 1) * cellH + 1f
            // The 1 px offset and 2 px shrink leave a small gap between neighbouring cells.
            val rect = RectF(cx, cy, cx + cellW - 2f, cy + cellH - 2f)
            // Today is highlighted only when the snapshot's year and month both match the current
            // ones.
            val isToday = snapshot.year == todayYear &&
                    snapshot.month == todayMonth &&
                    dayNum == todayDay

            cellPaint.color = if (isToday) Color.parseColor("#F8D27C") else Color.WHITE
            canvas.drawRoundRect(rect, 4f, 4f, cellPaint)
            if (isToday) {
                canvas.drawRoundRect(rect, 4f, 4f, strokePaint)
            }

            val cellCx = (rect.left + rect.right) / 2f
            canvas.drawText(
                dayNum.toString(),
                cellCx,
                rect.top + dayPaint.textSize + 2f,
                dayPaint
            )

            val stat = dayMap[dayNum]
            // Amount lines start just below the day number's baseline.
            val sy = rect.top + dayPaint.textSize + 4f
            if (stat != null && stat.income > 0) {
                canvas.drawText(formatCellAmount(stat.income, true), cellCx, sy + incomePaint.textSize, incomePaint)
            }
            // The expense line always sits below the income slot, so on a day with only expense
            // the income slot stays blank.
            if (stat != null && stat.expense > 0) {
                canvas.drawText(
                    formatCellAmount(stat.expense, false),
                    cellCx,
                    sy + incomePaint.textSize + expensePaint.textSize,
                    expensePaint
                )
            }
        }

        return bitmap
    }

    /**
     * 格内金额：≥1万以「万」为单位，最多两位小数并去掉末尾的 0；收入前加 +，支出前加 -。
     */
    private fun formatCellAmount(amount: Double, isIncome: Boolean): String {
        // The sign comes only from isIncome; the magnitude comes from abs, so a negative amount
        // still prints with the sign the caller chose.
        val abs = Math.abs(amount)
        // Zero gives an empty string, though drawCalendar only passes amounts above 0.
        if (abs <= 0.0) return ""
        // From 10000 up, the amount is shown in units of 万 with two decimals, trimming trailing
        // zeros and then the dot: 12345.6 gives 1.23万, 15000 gives 1.5万 and 20000 gives 2万.
        val raw = if (abs >= 10000.0) {
            "${java.lang.String.format(Locale.US, "%.2f", abs / 10000.0).trimEnd{ it -> it == '0' }.trimEnd{ it -> it == '.' }}万"
        } else {
            // Rounds to cents first so whole results print with no decimals: 100 gives 100, while
            // 45.5 is formatted as 45.50 and trimmed to 45.5.
            val rounded = java.lang.Math.rint(abs * 100) / 100
            if (rounded == java.lang.Math.floor(rounded)) {
                rounded.toInt().toString()
            } else {
                java.lang.String.format(Locale.US, "%.2f", rounded).trimEnd{ it -> it == '0' }.trimEnd{ it -> it == '.' }
            }
        }
        return if (isIncome) "+$raw" else "-$raw"
    }
}
