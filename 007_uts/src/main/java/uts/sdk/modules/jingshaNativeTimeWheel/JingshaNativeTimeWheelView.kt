package uts.sdk.modules.jingshaNativeTimeWheel

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout

/**
 * Lays out a 24-value hour column and a 60-value minute column side by side at equal widths,
 * sharing one row height. That height is the CSS pixel value times the display density, with 35
 * used when the input is not positive, and at least 1px. For example, 0 at density 2.75 gives
 * 96px. When either column reports a change, the listener receives both columns' current values.
 * The setters clamp hour to 0–23 and minute to 0–59, and they never call the listener.
 */
class JingshaNativeTimeWheelView(context: Context, rowHeightCssPx: Int) : LinearLayout(context) {
	private val rowHeightPx: Int = ((if (rowHeightCssPx > 0) rowHeightCssPx else 35) * context.resources.displayMetrics.density).toInt().coerceAtLeast(1)
	private var changeListener: ((hour: Int, minute: Int) -> Unit)? = null
	private val hourColumn = JingshaLoopWheelColumn(context, 24, rowHeightPx)
	private val minuteColumn = JingshaLoopWheelColumn(context, 60, rowHeightPx)

	init {
		orientation = HORIZONTAL
		gravity = Gravity.CENTER
		setBackgroundColor(Color.parseColor("#FFF6DF"))
		val hourSection = LinearLayout(context)
		hourSection.orientation = VERTICAL
		hourSection.gravity = Gravity.CENTER
		hourSection.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
		val minuteSection = LinearLayout(context)
		minuteSection.orientation = VERTICAL
		minuteSection.gravity = Gravity.CENTER
		minuteSection.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
		hourSection.addView(hourColumn, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
		minuteSection.addView(minuteColumn, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
		addView(hourSection)
		addView(minuteSection)
		// Both values are read from the columns' scroll positions, not from the value the callback
		// passes in.
		hourColumn.setOnValueChanged({
			changeListener?.invoke(hourColumn.getValue(), minuteColumn.getValue())
		})
		minuteColumn.setOnValueChanged({
			changeListener?.invoke(hourColumn.getValue(), minuteColumn.getValue())
		})
	}

	fun setOnTimeChanged(listener: (hour: Int, minute: Int) -> Unit) {
		changeListener = listener
	}

	fun setHourMinute(hour: Int, minute: Int) {
		hourColumn.setValue(hour.coerceIn(0, 23), false)
		minuteColumn.setValue(minute.coerceIn(0, 59), false)
	}

	fun setHour(hour: Int) {
		hourColumn.setValue(hour.coerceIn(0, 23), false)
	}

	fun setMinute(minute: Int) {
		minuteColumn.setValue(minute.coerceIn(0, 59), false)
	}
}
