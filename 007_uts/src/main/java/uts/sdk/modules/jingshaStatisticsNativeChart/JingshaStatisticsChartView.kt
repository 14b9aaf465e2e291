/*
 * Draws one of four chart kinds on a white background: a donut of slice amounts, a weekly smoothed
 * line with labels, a column of y-axis labels, or a multi-series smoothed trend plot. The chart
 * kind and data come from a JSON model. applyModel parses the JSON off the draw path and posts the
 * swap of mode, model and generation to the UI thread before requesting a redraw. onDraw then
 * dispatches on mode to one routine. Every routine reads its layout and colors from the model with
 * defaults. Values map to pixels through plotY and dp, and colors go through parseColor. All
 * drawing shares one Paint.
 */
package uts.sdk.modules.jingshaStatisticsNativeChart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

import java.util.Locale

import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

import org.json.JSONArray
import org.json.JSONObject

class JingshaStatisticsChartView(context: Context) : View(context) {

    /**
     * Every routine shares this Paint and sets the style, color, size and effect it needs before
     * drawing. textAlign and strokeCap are left as the last routine set them, so new drawing code
     * must set every property it relies on.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Pixels per dp. dp multiplies by it, so every layout number read from the model is in dp.
     */
    private val density = resources.displayMetrics.density

    /**
     * Picks the routine in onDraw; any other value, including the initial empty one, paints only
     * the white background.
     */
    private var mode = ""
    private var model = JSONObject()
    /**
     * Together with mode, this lets applyModel skip a call that repeats the state already applied.
     */
    private var generation: String = ""

    init {
        // Clears the will-not-draw flag so the framework calls onDraw for this plain View.
        setWillNotDraw(false)
    }

    /**
     * The early return compares against the fields last set inside the posted block. A repeated
     * call made before that block runs is therefore not skipped.
     */
    fun applyModel(nextMode: String, modelJson: String, nextGeneration: String) {
        if (generation == nextGeneration && mode == nextMode) return
        var nextModel = JSONObject()
        // Malformed JSON becomes an empty model. The ratio, weekly and trend-plot routines then
        // return early on missing data, while trend-axis still draws labels 0 and 1 from its
        // defaults.
        try {
            nextModel = JSONObject(modelJson)
        } catch (e: Throwable) {
            nextModel = JSONObject()
        }
        // Runs on the UI thread, so onDraw never sees a new mode paired with an old model;
        // invalidate then schedules the redraw.
        post {
            mode = nextMode
            model = nextModel
            generation = nextGeneration
            invalidate()
        }
    }

    /**
     * Keeps mode and does not invalidate, so the screen changes only on the next draw. A later
     * applyModel with the same mode and an empty generation is skipped.
     */
    fun release() {
        generation = ""
        model = JSONObject()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.WHITE)
        when (mode) {
            "ratio" -> drawRatio(canvas)
            "weekly" -> drawWeekly(canvas)
            "trend-axis" -> drawTrendAxis(canvas)
            "trend-plot" -> drawTrendPlot(canvas)
        }
    }

    /**
     * Negative, missing or non-object slices count as zero toward the total; a zero total draws
     * nothing but the background.
     */
    private fun drawRatio(canvas: Canvas) {
        val slices = model.optJSONArray("slices") ?: JSONArray()
        var total = 0.0
        for (index in 0 until slices.length()) {
            val slice = slices.optJSONObject(index)
            total += max(0.0, slice?.optDouble("amount", 0.0) ?: 0.0)
        }
        if (total <= 0.0) {
            return
        }

        // Ring sizes scale with the shorter side. For a 300×200 view: size 200, inner 42, outer
        // 68, ring width 26, selected outer 70.08.
        val size = min(width, height).toFloat()
        val centerX = width / 2f
        val centerY = height / 2f
        val innerRadius = size * 0.21f
        val outerRadius = innerRadius + size * 0.13f
        val ringWidth = outerRadius - innerRadius
        val selectedInnerRadius = innerRadius
        val selectedOuterRadius = outerRadius + ringWidth * 0.08f
        val selectedIndex = model.optInt("selectedIndex", -1)

        // Canvas angles run clockwise from three o'clock, so -90 starts the first slice at twelve
        // o'clock.
        var start = -90f
        var selectedStart = start
        var selectedSweep = 0f
        var selectedSlice: JSONObject? = null
        // Zero slices are skipped without advancing start. The selected slice is only recorded
        // here and drawn last so it sits on top. For amounts 1 and 3 the sweeps are 90 and 270
        // degrees.
        for (index in 0 until slices.length()) {
            val slice = slices.optJSONObject(index) ?: continue
            val amount = max(0.0, slice.optDouble("amount", 0.0))
            if (amount <= 0.0) continue
            val sweep = (amount / total * 360.0).toFloat()
            // selectedIndex is the raw array position, counting skipped entries.
            if (index == selectedIndex) {
                selectedStart = start
                selectedSweep = sweep
                selectedSlice = slice
            } else {
                drawRatioSlice(canvas, slice, centerX, centerY, innerRadius, outerRadius, start, sweep, false)
            }
            start += sweep
        }

        // Nothing is highlighted when the index is out of range or points at a zero slice.
        val slice = selectedSlice ?: return
        // Shifts the selected slice outward along its mid-angle by 4% of the ring width, on top of
        // its 8% wider outer radius.
        val angle = Math.toRadians((selectedStart + selectedSweep / 2f).toDouble())
        val distance = ringWidth * 0.04f
        drawRatioSlice(
            canvas,
            slice,
            centerX + cos(angle).toFloat() * distance,
            centerY + sin(angle).toFloat() * distance,
            selectedInnerRadius,
            selectedOuterRadius,
            selectedStart,
            selectedSweep,
            true
        )
    }

    private fun drawRatioSlice(
        canvas: Canvas,
        slice: JSONObject,
        centerX: Float,
        centerY: Float,
        innerRadius: Float,
        outerRadius: Float,
        start: Float,
        sweep: Float,
        selected: Boolean
    ) {
        val outer = RectF(
            centerX - outerRadius,
            centerY - outerRadius,
            centerX + outerRadius,
            centerY + outerRadius
        )
        val inner = RectF(
            centerX - innerRadius,
            centerY - innerRadius,
            centerX + innerRadius,
            centerY + innerRadius
        )
        // Outer arc forward, then inner arc backward from the end angle. close joins them into one
        // annular sector.
        val path = Path().apply {
            arcTo(outer, start, sweep)
            arcTo(inner, start + sweep, -sweep)
            close()
        }
        paint.style = Paint.Style.FILL
        paint.color = parseColor(slice.optString("color", "#FF9941"))
        canvas.drawPath(path, paint)

        val amount = max(0.0, slice.optDouble("amount", 0.0))
        // The label uses the model's percent, not the sweep, so the text reflects whatever the
        // model supplies.
        val percent = slice.optDouble("percent", 0.0)
        // A label needs percent of at least 4 or a selected slice, and a sweep wider than 4.6
        // degrees. An unselected 3% slice gets no label.
        if ((percent >= 4.0 || selected) && sweep > 4.6f && amount > 0.0) {
            val angle = Math.toRadians((start + sweep / 2f).toDouble())
            // Labels sit on the ring's midline. centeredTextOffset moves the baseline so the
            // glyphs are centered on that point.
            val radius = (outerRadius + innerRadius) / 2f
            paint.color = Color.WHITE
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = dp(if (selected) 12f else 11f)
            paint.isFakeBoldText = true
            canvas.drawText(
                String.format(Locale.US, "%.1f%%", percent),
                centerX + cos(angle).toFloat() * radius,
                centerY + sin(angle).toFloat() * radius - centeredTextOffset(paint),
                paint
            )
            paint.isFakeBoldText = false
        }
    }

    /**
     * A line needs at least two points. maxY and interval are floored at 1, and interval defaults
     * to a fifth of maxY.
     */
    private fun drawWeekly(canvas: Canvas) {
        val values = model.optJSONArray("values") ?: JSONArray()
        if (values.length() < 2) return
        val labels = model.optJSONArray("labels") ?: JSONArray()
        val maxY = max(1.0, model.optDouble("maxY", 1.0))
        val interval = max(1.0, model.optDouble("interval", maxY / 5.0))
        val left = dp(model.optDouble("left", 28.0).toFloat())
        val right = width - dp(model.optDouble("right", 8.0).toFloat())
        val top = dp(model.optDouble("top", 12.0).toFloat())
        val bottom = height - dp(model.optDouble("bottom", 32.0).toFloat())
        drawGrid(canvas, left, top, right, bottom, maxY, interval, parseColor(model.optString("gridColor", "rgba(71,67,77,0.2)")))
        drawYAxis(canvas, left - dp(4f), top, bottom, maxY, interval, Paint.Align.RIGHT)

        // Spreads points evenly with the first at left and the last at right. With 7 values, x =
        // left + (right - left) * i / 6.
        val points = (0 until values.length()).map { index ->
            val x = left + (right - left) * index.toFloat() / max(1, values.length() - 1)
            val y = plotY(values.optDouble(index, 0.0), maxY, top, bottom)
            x to y
        }
        val lineColor = parseColor(model.optString("lineColor", "#FF9941"))
        val areaColor = parseColor(model.optString("areaColor", "rgba(255,153,65,0.2)"))
        drawSmoothArea(canvas, points, bottom, lineColor, areaColor)
        // labelTop is the dp gap between the plot bottom and the label block.
        drawWeeklyLabels(canvas, labels, points, bottom + dp(model.optDouble("labelTop", 6.0).toFloat()))
        drawWeeklySelection(canvas, points, values, bottom, left, right)
    }

    /**
     * Draws only y labels, right-aligned 6dp from the right edge. Its top and bottom defaults
     * equal drawTrendPlot's, so the labels sit at the same heights as that routine's grid lines
     * for the same size and model.
     */
    private fun drawTrendAxis(canvas: Canvas) {
        val maxY = max(1.0, model.optDouble("maxY", 1.0))
        val interval = max(1.0, model.optDouble("interval", maxY / 5.0))
        val top = dp(model.optDouble("top", 20.0).toFloat())
        val bottom = height - dp(model.optDouble("bottom", 24.0).toFloat())
        drawYAxis(canvas, width - dp(6f), top, bottom, maxY, interval, Paint.Align.RIGHT)
    }

    private fun drawTrendPlot(canvas: Canvas) {
        val dates = model.optJSONArray("dates") ?: JSONArray()
        val series = model.optJSONArray("series") ?: JSONArray()
        // Both dates and series must be non-empty or only the background is drawn.
        if (dates.length() == 0 || series.length() == 0) return
        val maxY = max(1.0, model.optDouble("maxY", 1.0))
        val interval = max(1.0, model.optDouble("interval", maxY / 5.0))
        val top = dp(model.optDouble("top", 20.0).toFloat())
        val bottom = height - dp(model.optDouble("bottom", 24.0).toFloat())
        val inset = dp(model.optDouble("inset", 4.0).toFloat())
        val left = inset
        val right = width - inset
        drawGrid(canvas, left, top, right, bottom, maxY, interval, parseColor(model.optString("gridColor", "rgba(0,0,0,0.12)")))
        // Divides the span into n+1 gaps so no date touches an edge. With 3 dates the x positions
        // are at 1/4, 2/4 and 3/4 of the width.
        val xPositions = FloatArray(dates.length()) { index ->
            left + (right - left) * (index + 1).toFloat() / max(1, dates.length() + 1)
        }
        val allPoints = mutableListOf<List<Pair<Float, Float>>>()
        for (index in 0 until series.length()) {
            val item = series.optJSONObject(index) ?: continue
            val amounts = item.optJSONArray("amounts") ?: JSONArray()
            // A missing amounts array or a short one plots those dates at 0, on the bottom line.
            val points = (0 until dates.length()).map { dateIndex ->
                xPositions[dateIndex] to plotY(amounts.optDouble(dateIndex, 0.0), maxY, top, bottom)
            }
            allPoints.add(points)
            // Series draw in array order, so later areas and lines cover earlier ones.
            drawSmoothArea(
                canvas,
                points,
                bottom,
                parseColor(item.optString("color", "#FF9941")),
                parseColor(item.optString("areaColor", "rgba(255,153,65,0.2)"))
            )
        }
        // labelTop defaults to 8dp here against 6dp in the weekly chart.
        drawTrendDateLabels(canvas, dates, xPositions, bottom + dp(model.optDouble("labelTop", 8.0).toFloat()))
        drawTrendSelection(canvas, xPositions, allPoints, series, left, right)
    }

    /**
     * Draws dashed horizontal lines at 0, interval, 2×interval, and so on. The 1% tolerance keeps
     * the line at maxY despite floating-point drift. For maxY 500 and interval 100 there are six
     * lines; for maxY 450 the top line is at 400.
     */
    private fun drawGrid(
        canvas: Canvas,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        maxY: Double,
        interval: Double,
        color: Int
    ) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(1f)
        paint.color = color
        paint.pathEffect = DashPathEffect(floatArrayOf(dp(5f), dp(4f)), 0f)
        var value = 0.0
        while (value <= maxY + interval * 0.01) {
            val y = plotY(value, maxY, top, bottom)
            canvas.drawLine(left, y, right, y, paint)
            value += interval
        }
        // Cleared so later strokes on the shared Paint are solid.
        paint.pathEffect = null
    }

    /**
     * Uses the same loop as drawGrid so each label lines up with a grid line; values are printed
     * through formatMoney.
     */
    private fun drawYAxis(
        canvas: Canvas,
        x: Float,
        top: Float,
        bottom: Float,
        maxY: Double,
        interval: Double,
        align: Paint.Align
    ) {
        paint.style = Paint.Style.FILL
        paint.color = parseColor("rgba(0,0,0,0.87)")
        paint.textSize = dp(10f)
        paint.textAlign = align
        paint.isFakeBoldText = false
        var value = 0.0
        while (value <= maxY + interval * 0.01) {
            val y = plotY(value, maxY, top, bottom) - centeredTextOffset(paint)
            canvas.drawText(formatMoney(value), x, y, paint)
            value += interval
        }
    }

    /**
     * Fills the area first, then strokes the 2dp line over it so the line stays visible.
     */
    private fun drawSmoothArea(
        canvas: Canvas,
        points: List<Pair<Float, Float>>,
        baseline: Float,
        lineColor: Int,
        areaColor: Int
    ) {
        if (points.isEmpty()) return
        val linePath = smoothPath(points)
        // Built as a second path because appending the baseline segments would change the stroked
        // line. It runs down from the last point to the baseline, back to the first x, and closes.
        val areaPath = smoothPath(points).apply {
            lineTo(points.last().first, baseline)
            lineTo(points.first().first, baseline)
            close()
        }
        paint.style = Paint.Style.FILL
        paint.color = areaColor
        canvas.drawPath(areaPath, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(2f)
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.color = lineColor
        canvas.drawPath(linePath, paint)
    }

    /**
     * Both control points sit at the midpoint x, one at each endpoint's height. This gives flat
     * tangents at every point and keeps each segment between its endpoints' heights. From (0,100)
     * to (40,20) the controls are (20,100) and (20,20). The list must be non-empty, which
     * drawSmoothArea checks.
     */
    private fun smoothPath(points: List<Pair<Float, Float>>): Path {
        val path = Path()
        path.moveTo(points[0].first, points[0].second)
        for (index in 1 until points.size) {
            val previous = points[index - 1]
            val current = points[index]
            val midX = (previous.first + current.first) / 2f
            path.cubicTo(
                midX,
                previous.second,
                midX,
                current.second,
                current.first,
                current.second
            )
        }
        return path
    }

    /**
     * Labels are indexed by point; a missing label object draws empty text. The first label is
     * left-aligned and the last right-aligned so neither spills past the plot edges.
     */
    private fun drawWeeklyLabels(canvas: Canvas, labels: JSONArray, points: List<Pair<Float, Float>>, topY: Float) {
        paint.style = Paint.Style.FILL
        paint.color = parseColor("rgba(0,0,0,0.87)")
        paint.textSize = dp(10f)
        paint.isFakeBoldText = true
        for (index in points.indices) {
            val label = labels.optJSONObject(index) ?: JSONObject()
            paint.textAlign = when (index) {
                0 -> Paint.Align.LEFT
                points.lastIndex -> Paint.Align.RIGHT
                else -> Paint.Align.CENTER
            }
            canvas.drawText(label.optString("title", ""), points[index].first, topY + dp(10f), paint)
            // The subtitle is drawn at 9dp in a lighter color, and the title style is restored for
            // the next iteration.
            paint.isFakeBoldText = false
            paint.textSize = dp(9f)
            paint.color = parseColor("rgba(0,0,0,0.54)")
            canvas.drawText(label.optString("subtitle", ""), points[index].first, topY + dp(21f), paint)
            paint.isFakeBoldText = true
            paint.textSize = dp(10f)
            paint.color = parseColor("rgba(0,0,0,0.87)")
        }
        paint.isFakeBoldText = false
    }

    /**
     * Draws every labelEvery-th date plus the last. With 10 dates and a step of 3: indices 0, 3,
     * 6, 9; with 8 dates: 0, 3, 6, 7.
     */
    private fun drawTrendDateLabels(canvas: Canvas, dates: JSONArray, xPositions: FloatArray, y: Float) {
        val step = max(1, model.optInt("labelEvery", 1))
        paint.style = Paint.Style.FILL
        paint.color = parseColor("rgba(0,0,0,0.54)")
        paint.textSize = dp(10f)
        paint.textAlign = Paint.Align.CENTER
        paint.isFakeBoldText = false
        for (index in xPositions.indices) {
            if (index % step == 0 || index == xPositions.lastIndex) {
                canvas.drawText(dates.optString(index, ""), xPositions[index], y + dp(10f), paint)
            }
        }
    }

    private fun drawWeeklySelection(
        canvas: Canvas,
        points: List<Pair<Float, Float>>,
        values: JSONArray,
        bottom: Float,
        boundLeft: Float,
        boundRight: Float
    ) {
        // An out-of-range index or a value at or below 1e-9 draws no marker or tooltip. The
        // tooltip width is capped at 200dp.
        val index = model.optInt("selectedIndex", -1)
        if (index < 0 || index >= points.size) return
        if (values.optDouble(index, 0.0) <= 0.000000001) return
        val point = points[index]
        drawSelectionLineAndPoint(canvas, point.first, point.second, bottom)
        drawTooltip(canvas, point.first, point.second, model.optJSONArray("tooltipLines") ?: JSONArray(), 200f, boundLeft, boundRight)
    }

    private fun drawTrendSelection(
        canvas: Canvas,
        xPositions: FloatArray,
        allPoints: List<List<Pair<Float, Float>>>,
        series: JSONArray,
        boundLeft: Float,
        boundRight: Float
    ) {
        val index = model.optInt("selectedIndex", -1)
        if (index < 0 || index >= xPositions.size) return
        // Collects the highest and lowest screen y among series with a positive amount at the
        // selected date. Smaller y is higher on screen, so minY belongs to the largest value.
        var minY = Float.MAX_VALUE
        var maxY = -Float.MAX_VALUE
        allPoints.forEachIndexed { lineIndex, points ->
            val item = series.optJSONObject(lineIndex) ?: return@forEachIndexed
            val amounts = item.optJSONArray("amounts") ?: return@forEachIndexed
            if (amounts.optDouble(index, 0.0) <= 0.000000001) return@forEachIndexed
            val point = points[index]
            minY = min(minY, point.second)
            maxY = max(maxY, point.second)
        }
        // No series has a positive amount here, so nothing is highlighted.
        if (minY == Float.MAX_VALUE) return
        // The dashed connector appears only when the points differ in height.
        if (maxY > minY) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dp(1f)
            paint.color = parseColor("#FF9941")
            paint.pathEffect = DashPathEffect(floatArrayOf(dp(4f), dp(3f)), 0f)
            canvas.drawLine(xPositions[index], minY, xPositions[index], maxY, paint)
            paint.pathEffect = null
        }
        allPoints.forEachIndexed { lineIndex, points ->
            val item = series.optJSONObject(lineIndex) ?: return@forEachIndexed
            val amounts = item.optJSONArray("amounts") ?: return@forEachIndexed
            if (amounts.optDouble(index, 0.0) <= 0.000000001) return@forEachIndexed
            drawSelectionPoint(canvas, points[index])
        }
        // Anchored on the top-most point, with the width capped at 240dp.
        drawTooltip(
            canvas,
            xPositions[index],
            minY,
            model.optJSONArray("tooltipLines") ?: JSONArray(),
            240f,
            boundLeft,
            boundRight
        )
    }

    /**
     * Dashed line from the point down to the plot bottom, then the point marker over it.
     */
    private fun drawSelectionLineAndPoint(canvas: Canvas, x: Float, y: Float, bottom: Float) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(1f)
        paint.color = parseColor("#FF9941")
        paint.pathEffect = DashPathEffect(floatArrayOf(dp(4f), dp(3f)), 0f)
        canvas.drawLine(x, y, x, bottom, paint)
        paint.pathEffect = null
        drawSelectionPoint(canvas, x to y)
    }

    /**
     * A 3.5dp orange dot with a 0.8dp white outline drawn on top.
     */
    private fun drawSelectionPoint(canvas: Canvas, point: Pair<Float, Float>) {
        paint.style = Paint.Style.FILL
        paint.color = parseColor("#FF9941")
        canvas.drawCircle(point.first, point.second, dp(3.5f), paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(0.8f)
        paint.color = Color.WHITE
        canvas.drawCircle(point.first, point.second, dp(3.5f), paint)
    }

    /**
     * maxWidth is in dp. The width is the widest bold 12dp line plus 32dp, capped at maxWidth. The
     * height is 16dp per line plus 16dp of padding.
     */
    private fun drawTooltip(
        canvas: Canvas,
        anchorX: Float,
        anchorY: Float,
        lines: JSONArray,
        maxWidth: Float,
        boundLeft: Float,
        boundRight: Float
    ) {
        if (lines.length() == 0) return
        paint.textSize = dp(12f)
        paint.isFakeBoldText = true
        var contentWidth = 0f
        for (index in 0 until lines.length()) {
            contentWidth = max(contentWidth, paint.measureText(lines.optString(index, "")))
        }
        val tooltipWidth = min(dp(maxWidth), contentWidth + dp(32f))
        val tooltipHeight = dp(16f) * lines.length() + dp(16f)
        val innerLeft = max(0f, boundLeft)
        // Bounds are clipped to the view, and innerRight is kept at least innerLeft so coerceIn
        // always gets a valid range.
        val innerRight = max(innerLeft, min(width.toFloat(), boundRight))
        // Centers on the anchor, then clamps inside the bounds. With anchorX 20, width 100 and
        // innerLeft 28, left becomes 28. A tooltip wider than the bounds sticks to the left bound.
        val left = (anchorX - tooltipWidth / 2f).coerceIn(innerLeft, max(innerLeft, innerRight - tooltipWidth))
        // Placed 10dp above the anchor. If that goes past the top it flips to 10dp below, and if
        // that overflows it is pinned to the bottom edge.
        var top = anchorY - dp(10f) - tooltipHeight
        if (top < 0f) {
            top = anchorY + dp(10f)
            if (top + tooltipHeight > height) {
                top = max(0f, height - tooltipHeight)
            }
        }
        paint.style = Paint.Style.FILL
        paint.color = parseColor("#FF9941")
        canvas.drawRoundRect(RectF(left, top, left + tooltipWidth, top + tooltipHeight), dp(4f), dp(4f), paint)
        paint.color = Color.WHITE
        paint.textAlign = Paint.Align.CENTER
        val fontMetrics = paint.fontMetrics
        for (index in 0 until lines.length()) {
            // The row top is the top plus 8dp plus 16dp per line. Subtracting ascent, which is
            // negative, puts the glyph tops on that row top.
            val y = top + dp(8f) + index * dp(16f) - fontMetrics.ascent
            canvas.drawText(lines.optString(index, ""), left + tooltipWidth / 2f, y, paint)
        }
        paint.isFakeBoldText = false
    }

    /**
     * Clamps the ratio to 0..1, so values above maxY pin to top and negatives to bottom. Value
     * 250, maxY 500, top 20, bottom 220 gives y 120.
     */
    private fun plotY(value: Double, maxY: Double, top: Float, bottom: Float): Float {
        val ratio = (value / maxY).coerceIn(0.0, 1.0)
        return bottom - ((bottom - top) * ratio).toFloat()
    }

    /**
     * Usually negative, so subtracting it from a center y moves the baseline down until the glyphs
     * straddle that y.
     */
    private fun centeredTextOffset(target: Paint): Float {
        val fontMetrics = target.fontMetrics
        return (fontMetrics.ascent + fontMetrics.descent) / 2f
    }

    private fun dp(value: Float): Float = value * density

    /**
     * From 10000 up, values print in units of 10000 with the 万 suffix: 20000 gives "2万" and 15000
     * gives "1.5万". Smaller values are rounded to whole numbers.
     */
    private fun formatMoney(value: Double): String {
        if (value >= 10000.0) {
            val units = value / 10000.0
            return if (Math.abs(units - units.toInt()) < 0.000001) {
                "${units.toInt()}万"
            } else {
                String.format(Locale.US, "%.1f万", units)
            }
        }
        return String.format(Locale.US, "%.0f", value)
    }

    /**
     * Handles 9-character hex by moving the last two digits to the front, as Android's parser
     * expects. "#FF994180" becomes "#80FF9941".
     */
    private fun parseColor(raw: String): Int {
        val value = raw.trim()
        if (value.length == 9 && value.startsWith("#")) {
            val rrggbb = value.substring(1, 7)
            val aa = value.substring(7, 9)
            return try {
                Color.parseColor("#$aa$rrggbb")
            } catch (e: Throwable) {
                Color.BLACK
            }
        }
        // Alpha is a fraction scaled to 0..255, so 0.2 becomes 51. Unparseable channels become 0
        // and an unparseable alpha becomes 1.
        if (value.startsWith("rgba(") && value.endsWith(")")) {
            val parts = value.substring(5, value.length - 1).split(",")
            if (parts.size == 4) {
                val red = parts[0].trim().toIntOrNull() ?: 0
                val green = parts[1].trim().toIntOrNull() ?: 0
                val blue = parts[2].trim().toIntOrNull() ?: 0
                val alpha = parts[3].trim().toDoubleOrNull() ?: 1.0
                return Color.argb((alpha * 255.0).toInt().coerceIn(0, 255), red, green, blue)
            }
        }
        if (value.startsWith("rgb(") && value.endsWith(")")) {
            val parts = value.substring(4, value.length - 1).split(",")
            if (parts.size == 3) {
                val red = parts[0].trim().toIntOrNull() ?: 0
                val green = parts[1].trim().toIntOrNull() ?: 0
                val blue = parts[2].trim().toIntOrNull() ?: 0
                return Color.rgb(red, green, blue)
            }
        }
        // Anything else, including rgba or rgb with the wrong number of parts, goes to Android's
        // parser and falls back to black on failure.
        return try {
            Color.parseColor(value)
        } catch (e: Throwable) {
            Color.BLACK
        }
    }
}
