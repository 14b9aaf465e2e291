/*
 * Draws one of four charts from a JSON model: a donut ratio chart, a weekly smoothed line-and-area
 * chart, a multi-series trend plot, or a standalone y-axis label column. applyModel parses the
 * JSON on the caller's thread and posts the swap of mode, model and generation to the UI thread,
 * then invalidates. onDraw then paints a white background and picks a draw method by mode. Each
 * draw method reads its keys with defaults, and lengths from the model are in dp. All helpers
 * share one Paint, so settings left by one helper carry into the next, which is why dash effects
 * are cleared right after each use.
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
import org.json.JSONArray
import org.json.JSONObject

class JingshaStatisticsChartView : View {
	private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
	/**
	 * Captured once at construction; dp() multiplies by it to turn model dp values into pixels.
	 */
	private val density = context.resources.displayMetrics.density

	private var mode: String = ""
	private var model = JSONObject()
	/**
	 * Token compared in applyModel. Because the fields change only when the posted block runs, two
	 * calls made before it runs are both applied, and the later one wins.
	 */
	private var generation: String = ""

	constructor(context: Context) : super(context) {
		// Ensures onDraw is invoked for this view.
		setWillNotDraw(false)
	}

	/**
	 * Skips the work when both the generation and the mode equal the ones already applied, so
	 * repeating a call with an unchanged token does not redraw.
	 */
	fun applyModel(nextMode: String, modelJson: String, nextGeneration: String) {
		if (generation == nextGeneration && mode == nextMode) {
			return
		}
		// Unparsable JSON becomes an empty object, so the chosen draw method hits its early return
		// or defaults, and only the white background is drawn for ratio, weekly and trend-plot.
		val parsedModel = try {
			JSONObject(modelJson)
		} catch (error: Throwable) {
			JSONObject()
		}
		// The fields are read by onDraw on the UI thread, so they are swapped there before
		// invalidate schedules the redraw.
		post {
			mode = nextMode
			model = parsedModel
			generation = nextGeneration
			invalidate()
		}
	}

	/**
	 * Clearing generation makes the next applyModel with the previous token go through. Mode is
	 * kept and no redraw is requested.
	 */
	fun release() {
		generation = ""
		model = JSONObject()
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		canvas.drawColor(Color.WHITE)

		when (mode) {
			"weekly" -> drawWeekly(canvas)
			"ratio" -> drawRatio(canvas)
			"trend-plot" -> drawTrendPlot(canvas)
			"trend-axis" -> drawTrendAxis(canvas)
			else -> {}
		}
	}

	/**
	 * First pass totals the amounts, clamping negatives to zero. The second pass sweeps clockwise
	 * from -90° (twelve o'clock). For example, amounts 1 and 3 give sweeps of 90° and 270°.
	 */
	private fun drawRatio(canvas: Canvas) {
		val slices = model.optJSONArray("slices") ?: JSONArray()
		var total = 0.0
		for (index in 0 until slices.length()) {
			total += Math.max(0.0, slices.optJSONObject(index)?.optDouble("amount", 0.0) ?: 0.0)
		}
		if (total <= 0.0) {
			return
		}

		// The ring scales with the shorter side. For a 300px side: inner radius 63, thickness 39,
		// outer radius 102.
		val size = Math.min(width, height).toFloat()
		val centerX = width / 2.0f
		val centerY = height / 2.0f
		val innerRadius = size * 0.21f
		val radiusRange = size * 0.13f
		val outerRadius = innerRadius + radiusRange
		var startAngle = -90.0f
		val selectedIndex = model.optInt("selectedIndex", -1)
		var selectedSlice: JSONObject? = null
		var selectedStart = 0.0f
		var selectedSweep = 0.0f

		for (index in 0 until slices.length()) {
			val slice = slices.optJSONObject(index) ?: continue
			val amount = Math.max(0.0, slice.optDouble("amount", 0.0))
			if (amount <= 0.0) {
				continue
			}
			val sweepAngle = (amount / total * 360.0).toFloat()
			// The selected slice is deferred so it paints over its neighbours. startAngle still
			// advances so the other slices keep their positions.
			if (index == selectedIndex) {
				selectedSlice = slice
				selectedStart = startAngle
				selectedSweep = sweepAngle
			} else {
				drawRatioSlice(canvas, slice, centerX, centerY, innerRadius, outerRadius, startAngle, sweepAngle, false)
			}
			startAngle += sweepAngle
		}

		// The selected slice is drawn last, enlarged and pushed outwards along its middle angle.
		selectedSlice?.let { slice ->
			val selectedOuterRadius = outerRadius + radiusRange * 0.08f
			val selectedMid = Math.toRadians((selectedStart + selectedSweep / 2.0f).toDouble())
			// The offset is 4% of the ring thickness, for example 39 × 0.04 ≈ 1.56px, so the shift
			// stays small.
			val offsetDistance = radiusRange * 0.04f
			drawRatioSlice(
				canvas,
				slice,
				centerX + Math.cos(selectedMid).toFloat() * offsetDistance,
				centerY + Math.sin(selectedMid).toFloat() * offsetDistance,
				innerRadius,
				selectedOuterRadius,
				selectedStart,
				selectedSweep,
				true
			)
		}
	}

	/**
	 * The path runs the outer arc forward and then the inner arc backward. close() joins them into
	 * a single annular sector.
	 */
	private fun drawRatioSlice(
		canvas: Canvas,
		slice: JSONObject,
		centerX: Float,
		centerY: Float,
		innerRadius: Float,
		outerRadius: Float,
		startAngle: Float,
		sweepAngle: Float,
		selected: Boolean
	) {
		val outerRect = RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius)
		val innerRect = RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius)
		val slicePath = Path().apply {
			arcTo(outerRect, startAngle, sweepAngle)
			arcTo(innerRect, startAngle + sweepAngle, -sweepAngle)
			close()
		}

		paint.style = Paint.Style.FILL
		paint.color = parseColor(slice.optString("color", "#FF9941"))
		canvas.drawPath(slicePath, paint)

		val amount = Math.max(0.0, slice.optDouble("amount", 0.0))
		val percent = slice.optDouble("percent", 0.0)
		// A label appears only when the model's percent is at least 4 (or the slice is selected),
		// the sweep exceeds 4.6°, and the amount is positive. The percent text comes from the
		// model, not from the computed sweep.
		if (!((percent >= 4.0 || selected) && sweepAngle > 4.6f && amount > 0.0)) {
			return
		}

		val labelAngle = Math.toRadians((startAngle + sweepAngle / 2.0f).toDouble())
		// The label sits at the ring's mid-radius on the slice's middle angle. The centered offset
		// puts the text's vertical middle on that point.
		val labelRadius = (innerRadius + outerRadius) / 2.0f
		val labelX = centerX + Math.cos(labelAngle).toFloat() * labelRadius
		val labelY = centerY + Math.sin(labelAngle).toFloat() * labelRadius
		paint.color = Color.WHITE
		paint.textAlign = Paint.Align.CENTER
		paint.textSize = dp(if (selected) 12.0f else 11.0f)
		paint.isFakeBoldText = true
		canvas.drawText(String.format(Locale.US, "%.1f%%", percent), labelX, labelY - centeredTextOffset(paint), paint)
		paint.isFakeBoldText = false
	}

	/**
	 * Needs at least two values. interval defaults to maxY/5 but is floored at 1, so maxY 3 gives
	 * grid steps of 1.
	 */
	private fun drawWeekly(canvas: Canvas) {
		val values = model.optJSONArray("values") ?: JSONArray()
		if (values.length() < 2) {
			return
		}
		val labels = model.optJSONArray("labels") ?: JSONArray()
		val maxY = Math.max(1.0, model.optDouble("maxY", 1.0))
		val interval = Math.max(1.0, model.optDouble("interval", maxY / 5.0))
		val left = dp(model.optDouble("left", 28.0).toFloat())
		val right = width - dp(model.optDouble("right", 8.0).toFloat())
		val top = dp(model.optDouble("top", 12.0).toFloat())
		val bottom = height - dp(model.optDouble("bottom", 32.0).toFloat())
		val gridColor = parseColor(model.optString("gridColor", "rgba(71,67,77,0.2)"))

		drawGrid(canvas, left, top, right, bottom, maxY, interval, gridColor)
		drawYAxis(canvas, left - dp(4.0f), top, bottom, maxY, interval, Paint.Align.RIGHT)

		val points = mutableListOf<Pair<Float, Float>>()
		for (index in 0 until values.length()) {
			// Points span the plot edge to edge. With 7 values, index 0 is at left, index 6 at
			// right, and index 3 at the midpoint.
			val x = left + (right - left) * index / Math.max(1, values.length() - 1)
			val y = plotY(values.optDouble(index, 0.0), maxY, top, bottom)
			points.add(Pair(x, y))
		}

		drawSmoothArea(
			canvas,
			points,
			bottom,
			parseColor(model.optString("lineColor", "#FF9941")),
			parseColor(model.optString("areaColor", "rgba(255,153,65,0.2)"))
		)

		drawWeeklyLabels(canvas, labels, points, bottom + dp(model.optDouble("labelTop", 6.0).toFloat()))
		// Drawn after the area and labels so the marker and tooltip sit on top.
		drawWeeklySelection(canvas, points, values, bottom, left, right)
	}

	/**
	 * Every series is plotted against the shared dates axis, and selection markers are drawn after
	 * all areas.
	 */
	private fun drawTrendPlot(canvas: Canvas) {
		val dates = model.optJSONArray("dates") ?: JSONArray()
		val series = model.optJSONArray("series") ?: JSONArray()
		if (dates.length() == 0 || series.length() == 0) {
			return
		}

		val maxY = Math.max(1.0, model.optDouble("maxY", 1.0))
		val interval = Math.max(1.0, model.optDouble("interval", maxY / 5.0))
		val top = dp(model.optDouble("top", 20.0).toFloat())
		val bottom = height - dp(model.optDouble("bottom", 24.0).toFloat())
		val inset = dp(model.optDouble("inset", 4.0).toFloat())
		val left = inset
		val right = width - inset

		drawGrid(
			canvas,
			left,
			top,
			right,
			bottom,
			maxY,
			interval,
			parseColor(model.optString("gridColor", "rgba(0,0,0,0.12)"))
		)

		// Points sit on inner slots, leaving one empty slot at each end.
		val stepCount = dates.length() + 2
		// With 3 dates, stepCount is 5 and the divisor is 4, so the points land at 1/4, 2/4 and
		// 3/4 of the width.
		val xs = FloatArray(dates.length())
		for (index in 0 until dates.length()) {
			xs[index] = left + (right - left) * (index + 1) / Math.max(1, stepCount - 1)
		}
		val renderedSeries = mutableListOf<List<Pair<Float, Float>>>()
		for (seriesIndex in 0 until series.length()) {
			val item = series.optJSONObject(seriesIndex) ?: continue
			val values = item.optJSONArray("amounts") ?: JSONArray()
			val points = mutableListOf<Pair<Float, Float>>()
			for (index in 0 until dates.length()) {
				// Missing or short amounts read as 0 and plot on the bottom line.
				points.add(Pair(xs[index], plotY(values.optDouble(index, 0.0), maxY, top, bottom)))
			}
			renderedSeries.add(points)
			drawSmoothArea(
				canvas,
				points,
				bottom,
				parseColor(item.optString("color", "#FF9941")),
				parseColor(item.optString("areaColor", "rgba(255,153,65,0.2)"))
			)
		}

		drawTrendDateLabels(canvas, dates, xs, bottom + dp(model.optDouble("labelTop", 8.0).toFloat()))
		drawTrendSelection(canvas, xs, renderedSeries, series, left, right)
	}

	/**
	 * Uses the same maxY, interval, top and bottom keys and defaults as drawTrendPlot, so one
	 * model puts these labels at the heights of that plot's grid lines.
	 */
	private fun drawTrendAxis(canvas: Canvas) {
		val maxY = Math.max(1.0, model.optDouble("maxY", 1.0))
		val interval = Math.max(1.0, model.optDouble("interval", maxY / 5.0))
		val top = dp(model.optDouble("top", 20.0).toFloat())
		val bottom = height - dp(model.optDouble("bottom", 24.0).toFloat())
		drawYAxis(canvas, width - dp(6.0f), top, bottom, maxY, interval, Paint.Align.RIGHT)
	}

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
		paint.strokeWidth = dp(1.0f)
		paint.color = color
		paint.pathEffect = DashPathEffect(floatArrayOf(dp(5.0f), dp(4.0f)), 0.0f)
		var value = 0.0
		// The 1% slack absorbs floating-point drift. With maxY 100 and interval 20, lines fall at
		// 0, 20 … 100. With maxY 90, the last line is at 80.
		while (value <= maxY + interval * 0.01) {
			val y = plotY(value, maxY, top, bottom)
			canvas.drawLine(left, y, right, y, paint)
			value += interval
		}
		paint.pathEffect = null
	}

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
		paint.textSize = dp(10.0f)
		paint.textAlign = align
		paint.isFakeBoldText = false
		var value = 0.0
		while (value <= maxY + interval * 0.01) {
			// Subtracting the centered offset puts the label's vertical middle on the grid line
			// rather than its baseline.
			val y = plotY(value, maxY, top, bottom) - centeredTextOffset(paint)
			canvas.drawText(formatMoney(value), x, y, paint)
			value += interval
		}
	}

	private fun drawSmoothArea(
		canvas: Canvas,
		points: List<Pair<Float, Float>>,
		baseline: Float,
		lineColor: Int,
		areaColor: Int
	) {
		if (points.isEmpty()) {
			return
		}

		val path = smoothPath(points)
		// Built twice because the fill path is closed down to the baseline, while the stroked line
		// must stay open.
		val fillPath = smoothPath(points)
		fillPath.lineTo(points.last().first, baseline)
		fillPath.lineTo(points.first().first, baseline)
		fillPath.close()
		paint.style = Paint.Style.FILL
		paint.color = areaColor
		canvas.drawPath(fillPath, paint)

		paint.style = Paint.Style.STROKE
		paint.strokeWidth = dp(2.0f)
		paint.strokeCap = Paint.Cap.ROUND
		paint.strokeJoin = Paint.Join.ROUND
		paint.color = lineColor
		canvas.drawPath(path, paint)
	}

	private fun smoothPath(points: List<Pair<Float, Float>>): Path {
		val path = Path()
		// Callers return before this on an empty list, since index 0 is read unconditionally.
		path.moveTo(points[0].first, points[0].second)
		for (index in 1 until points.size) {
			val previous = points[index - 1]
			val current = points[index]
			val middleX = (previous.first + current.first) / 2.0f
			// Both control points sit at the horizontal midpoint with the endpoints' heights. This
			// gives flat tangents at each point, and the curve never leaves the y-range of its two
			// points.
			path.cubicTo(middleX, previous.second, middleX, current.second, current.first, current.second)
		}
		return path
	}

	private fun drawWeeklyLabels(
		canvas: Canvas,
		labels: JSONArray,
		points: List<Pair<Float, Float>>,
		topY: Float
	) {
		paint.style = Paint.Style.FILL
		paint.color = parseColor("rgba(0,0,0,0.87)")
		paint.textSize = dp(10.0f)
		paint.isFakeBoldText = true
		for (index in points.indices) {
			val item = labels.optJSONObject(index) ?: JSONObject()
			// The edge labels are aligned inward because the first and last points sit exactly on
			// the plot edges.
			paint.textAlign = when (index) {
				0 -> Paint.Align.LEFT
				points.lastIndex -> Paint.Align.RIGHT
				else -> Paint.Align.CENTER
			}
			canvas.drawText(item.optString("title", ""), points[index].first, topY + dp(10.0f), paint)
			// The subtitle uses a smaller, lighter style. The title style is then restored for the
			// next iteration.
			paint.isFakeBoldText = false
			paint.textSize = dp(9.0f)
			paint.color = parseColor("rgba(0,0,0,0.54)")
			canvas.drawText(item.optString("subtitle", ""), points[index].first, topY + dp(21.0f), paint)
			paint.isFakeBoldText = true
			paint.textSize = dp(10.0f)
			paint.color = parseColor("rgba(0,0,0,0.87)")
		}
		paint.isFakeBoldText = false
	}

	private fun drawTrendDateLabels(canvas: Canvas, dates: JSONArray, xs: FloatArray, y: Float) {
		val labelEvery = Math.max(1, model.optInt("labelEvery", 1))
		paint.style = Paint.Style.FILL
		paint.color = parseColor("rgba(0,0,0,0.54)")
		paint.textSize = dp(10.0f)
		paint.textAlign = Paint.Align.CENTER
		paint.isFakeBoldText = false
		for (index in xs.indices) {
			// The last date is always labelled. With 10 dates and labelEvery 4, indices 0, 4, 8
			// and 9 are drawn.
			if (index % labelEvery == 0 || index == xs.lastIndex) {
				canvas.drawText(dates.optString(index, ""), xs[index], y + dp(10.0f), paint)
			}
		}
	}

	private fun drawWeeklySelection(
		canvas: Canvas,
		points: List<Pair<Float, Float>>,
		values: JSONArray,
		bottom: Float,
		plotLeft: Float,
		plotRight: Float
	) {
		val selectedIndex = model.optInt("selectedIndex", -1)
		// No marker is drawn for an out-of-range index or a value at or near zero.
		if (selectedIndex !in points.indices || values.optDouble(selectedIndex, 0.0) <= 1.0E-9) {
			return
		}

		val point = points[selectedIndex]
		drawSelectionLineAndPoint(canvas, point.first, point.second, bottom)
		drawTooltip(
			canvas,
			point.first,
			point.second,
			model.optJSONArray("tooltipLines") ?: JSONArray(),
			200.0f,
			plotLeft,
			plotRight
		)
	}

	private fun drawTrendSelection(
		canvas: Canvas,
		xs: FloatArray,
		renderedSeries: List<List<Pair<Float, Float>>>,
		series: JSONArray,
		plotLeft: Float,
		plotRight: Float
	) {
		val selectedIndex = model.optInt("selectedIndex", -1)
		if (selectedIndex !in xs.indices) {
			return
		}

		// Smaller y is higher on screen. topY ends as the highest positive point and bottomY as
		// the lowest.
		var topY = Float.MAX_VALUE
		var bottomY = -Float.MAX_VALUE
		for (seriesIndex in renderedSeries.indices) {
			val item = series.optJSONObject(seriesIndex) ?: continue
			val amounts = item.optJSONArray("amounts") ?: continue
			if (amounts.optDouble(selectedIndex, 0.0) <= 1.0E-9) {
				continue
			}
			val point = renderedSeries[seriesIndex][selectedIndex]
			topY = Math.min(topY, point.second)
			bottomY = Math.max(bottomY, point.second)
		}

		// Still at its sentinel value, which means no series had a positive amount at this index.
		if (topY == Float.MAX_VALUE) {
			return
		}

		// The connecting dashed line is drawn only when the points differ in height.
		if (bottomY > topY) {
			paint.style = Paint.Style.STROKE
			paint.strokeWidth = dp(1.0f)
			paint.color = parseColor("#FF9941")
			paint.pathEffect = DashPathEffect(floatArrayOf(dp(4.0f), dp(3.0f)), 0.0f)
			canvas.drawLine(xs[selectedIndex], topY, xs[selectedIndex], bottomY, paint)
			paint.pathEffect = null
		}

		for (seriesIndex in renderedSeries.indices) {
			val item = series.optJSONObject(seriesIndex) ?: continue
			val amounts = item.optJSONArray("amounts") ?: continue
			if (amounts.optDouble(selectedIndex, 0.0) <= 1.0E-9) {
				continue
			}
			drawSelectionPoint(canvas, renderedSeries[seriesIndex][selectedIndex])
		}

		// The tooltip is anchored at the highest selected point.
		drawTooltip(
			canvas,
			xs[selectedIndex],
			topY,
			model.optJSONArray("tooltipLines") ?: JSONArray(),
			240.0f,
			plotLeft,
			plotRight
		)
	}

	private fun drawSelectionLineAndPoint(canvas: Canvas, x: Float, y: Float, bottom: Float) {
		paint.style = Paint.Style.STROKE
		paint.strokeWidth = dp(1.0f)
		paint.color = parseColor("#FF9941")
		paint.pathEffect = DashPathEffect(floatArrayOf(dp(4.0f), dp(3.0f)), 0.0f)
		canvas.drawLine(x, y, x, bottom, paint)
		paint.pathEffect = null
		drawSelectionPoint(canvas, Pair(x, y))
	}

	/**
	 * The filled dot gets a thin white outline so it stands out against the line.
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

	private fun drawTooltip(
		canvas: Canvas,
		x: Float,
		y: Float,
		lines: JSONArray,
		maxWidth: Float,
		plotLeft: Float,
		plotRight: Float
	) {
		if (lines.length() == 0) {
			return
		}

		paint.textSize = dp(12.0f)
		paint.isFakeBoldText = true
		var contentWidth = 0.0f
		for (index in 0 until lines.length()) {
			contentWidth = Math.max(contentWidth, paint.measureText(lines.optString(index, "")))
		}
		// Box width is the widest line plus 32dp padding, capped at maxWidth dp. Height is 16dp
		// per line plus 16dp.
		val width = Math.min(dp(maxWidth), contentWidth + dp(32.0f))
		val height = dp(16.0f) * lines.length() + dp(16.0f)
		val minLeft = Math.max(0.0f, plotLeft)
		// maxLeft is kept at least minLeft so coerceIn never gets an inverted range when the box
		// is wider than the room available.
		val maxLeft = Math.max(minLeft, Math.min(this.width.toFloat(), plotRight) - width)
		val left = (x - width / 2.0f).coerceIn(minLeft, maxLeft)
		// Place the box above the anchor; flip below it when there is no room on top.
		var top = y - dp(10.0f) - height
		if (top < 0.0f) {
			top = y + dp(10.0f)
			if (top + height > this.height) {
				top = Math.max(0.0f, this.height - height)
			}
		}

		paint.style = Paint.Style.FILL
		paint.color = parseColor("#FF9941")
		canvas.drawRoundRect(RectF(left, top, left + width, top + height), dp(4.0f), dp(4.0f), paint)

		paint.color = Color.WHITE
		paint.textAlign = Paint.Align.CENTER
		val metrics = paint.fontMetrics
		for (index in 0 until lines.length()) {
			// Rows are 16dp apart below 8dp padding. Subtracting the (negative) ascent places each
			// line's text top at lineY.
			val lineY = top + dp(8.0f) + index * dp(16.0f)
			canvas.drawText(lines.optString(index, ""), left + width / 2.0f, lineY - metrics.ascent, paint)
		}
		paint.isFakeBoldText = false
	}

	private fun plotY(value: Double, maxY: Double, top: Float, bottom: Float): Float {
		// Values above maxY pin to top and negatives to bottom. For example, top 20, bottom 220,
		// maxY 200 and value 50 give 170.
		val ratio = (value / maxY).coerceIn(0.0, 1.0)
		return bottom - ((bottom - top) * ratio).toFloat()
	}

	/**
	 * Ascent is negative, so this returns the baseline-to-centre offset. Subtracting it from a y
	 * centres the text vertically on that y.
	 */
	private fun centeredTextOffset(target: Paint): Float {
		val metrics = target.fontMetrics
		return (metrics.ascent + metrics.descent) / 2.0f
	}

	private fun dp(value: Float): Float {
		return value * density
	}

	/**
	 * Values from 10000 up are shown in 万 units: 20000 gives "2万" and 15000 gives "1.5万". Lower
	 * values are rounded, so 9999 gives "9999".
	 */
	private fun formatMoney(value: Double): String {
		if (value >= 10000.0) {
			val wan = value / 10000.0
			return if (Math.abs(wan - wan.toInt()) < 0.000001) {
				"${wan.toInt()}万"
			} else {
				String.format(Locale.US, "%.1f万", wan)
			}
		}
		return String.format(Locale.US, "%.0f", value)
	}

	/**
	 * Accepts #RRGGBBAA, rgba(), rgb(), and whatever Color.parseColor accepts. Unparsable channels
	 * read as 0, and total failure gives black.
	 */
	private fun parseColor(raw: String): Int {
		val value = raw.trim()
		// "#RRGGBBAA" is reordered to Android's "#AARRGGBB".
		if (value.length == 9 && value.startsWith("#")) {
			val rgb = value.substring(1, 7)
			val alpha = value.substring(7, 9)
			return try {
				Color.parseColor("#${alpha}${rgb}")
			} catch (error: Throwable) {
				Color.BLACK
			}
		}
		if (value.startsWith("rgba(") && value.endsWith(")")) {
			val body = value.substring(5, value.length - 1)
			val parts = body.split(",")
			if (parts.size == 4) {
				val r = parts[0].trim().toIntOrNull() ?: 0
				val g = parts[1].trim().toIntOrNull() ?: 0
				val b = parts[2].trim().toIntOrNull() ?: 0
				val alpha = parts[3].trim().toDoubleOrNull() ?: 1.0
				// The alpha fraction is scaled to 0–255, so 0.2 becomes 51 and out-of-range alphas
				// are clamped.
				return Color.argb((alpha * 255.0).toInt().coerceIn(0, 255), r, g, b)
			}
		}
		if (value.startsWith("rgb(") && value.endsWith(")")) {
			val body = value.substring(4, value.length - 1)
			val parts = body.split(",")
			if (parts.size == 3) {
				return Color.rgb(
					parts[0].trim().toIntOrNull() ?: 0,
					parts[1].trim().toIntOrNull() ?: 0,
					parts[2].trim().toIntOrNull() ?: 0
				)
			}
		}
		// Everything else, including #RRGGBB and named colours, goes to Color.parseColor. Black is
		// returned if it throws.
		return try {
			Color.parseColor(value)
		} catch (error: Throwable) {
			Color.BLACK
		}
	}
}
