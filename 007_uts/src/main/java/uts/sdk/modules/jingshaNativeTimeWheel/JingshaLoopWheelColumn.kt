/*
 * Presents a scrolling number column that feels endless: it stacks five copies of the values 0 to
 * modulus-1 as two-digit rows and keeps the selection near the middle copy. Each scroll change
 * restyles the rows and reschedules a snap, so the snap runs once scrolling has been quiet for a
 * moment. The snap aligns to the nearest row, jumps back to the middle copy when the first or last
 * copy is reached, and reports the value to the listener if it changed. A value set before the
 * view has a height is held in pendingValue and applied in onSizeChanged.
 */
package uts.sdk.modules.jingshaNativeTimeWheel

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlin.math.max

class JingshaLoopWheelColumn(context: Context, private val modulus: Int, private val rowHeightPx: Int) : ScrollView(context) {
	companion object {
		/**
		 * Five copies give two spare copies on each side of the middle one, which starts at row
		 * modulus*2.
		 */
		private const val REPEAT_BLOCKS: Int = 5
		private const val SNAP_DELAY_MS = 48L
	}

	private val content = LinearLayout(context)
	private val mainHandler = Handler(Looper.getMainLooper())
	private var changeListener: ((value: Int) -> Unit)? = null
	/**
	 * setValue sets this only while it runs, and it sets lastReportedValue first, so the delayed
	 * snap that follows sees no change and stays silent.
	 */
	private var suppressCallback: Boolean = false
	private var lastReportedValue: Int = 0
	/**
	 * Holds the value from a setValue call made before the first size change; onSizeChanged
	 * applies it and then clears it.
	 */
	private var pendingValue: Int? = null
	private var viewportReady: Boolean = false
	private val colorSelected = Color.BLACK
	// 未选中行为 75% 不透明度的黑色
	private val colorUnselected = Color.argb(191, 0, 0, 0)
	/**
	 * With a 70px row, selected text is 33.6px and unselected text is 26.6px. With a 20px row, the
	 * 14px and 12px floors apply instead.
	 */
	private val textSizeSelectedPx = max(14f, rowHeightPx * 0.48f)
	private val textSizeUnselectedPx = max(12f, rowHeightPx * 0.38f)
	/**
	 * A single Runnable instance lets removeCallbacks cancel the snap that was scheduled earlier.
	 */
	private val snapRunnable = Runnable { snapToNearestRowAndNotify() }

	init {
		isVerticalScrollBarEnabled = false
		overScrollMode = OVER_SCROLL_NEVER
		isFillViewport = true
		clipToPadding = false
		content.orientation = LinearLayout.VERTICAL
		addView(content, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
		buildRows()
	}

	private fun buildRows() {
		val total = modulus * REPEAT_BLOCKS
		for (i in 0 until total) {
			val text = i % modulus
			val row = TextView(context)
			row.gravity = Gravity.CENTER
			row.text = String.format("%02d", text)
			row.setTextColor(colorUnselected)
			// 字号按像素设置
			row.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeUnselectedPx)
			row.includeFontPadding = false
			row.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeightPx)
			content.addView(row)
		}
	}

	public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		if (h <= 0 || rowHeightPx <= 0) return
		// With h=300 and a 70px row, the padding is 115 on each side, so scrollY = k*70 puts row k
		// in the middle of the viewport.
		val pad = (h - rowHeightPx) / 2
		setPadding(0, pad, 0, pad)
		viewportReady = true
		val pending = pendingValue
		val initial = pending ?: lastReportedValue
		pendingValue = null
		// The scroll is posted so that it runs after layout has applied the new padding and
		// measured the rows.
		post {
			scrollToRow(middleBlockRow(initial), false)
			updateRowStyles()
		}
	}

	public override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
		super.onScrollChanged(l, t, oldl, oldt)
		updateRowStyles()
		mainHandler.removeCallbacks(snapRunnable)
		mainHandler.postDelayed(snapRunnable, SNAP_DELAY_MS)
	}

	/**
	 * With modulus 24 and value 5, this gives row 53, which lies in the third copy.
	 */
	private fun middleBlockRow(value: Int): Int {
		return modulus * 2 + value.coerceIn(0, modulus - 1)
	}

	private fun selectedRowIndex(): Int {
		if (rowHeightPx <= 0 || content.childCount == 0) return 0
		// 透明占位 padding 让「行 0」本身就停在视口正中，scrollY=rowHeightPx*row → 视口行=row
		val raw = kotlin.math.round(scrollY.toFloat() / rowHeightPx).toInt()
		return raw.coerceIn(0, content.childCount - 1)
	}

	private fun valueFromRow(row: Int): Int {
		if (modulus <= 0) return 0
		var v = row % modulus
		if (v < 0) v += modulus
		return v
	}

	private fun scrollToRow(row: Int, smooth: Boolean) {
		if (content.childCount == 0 || rowHeightPx <= 0) return
		val clamped = row.coerceIn(0, content.childCount - 1)
		val y = clamped * rowHeightPx
		if (smooth) {
			smoothScrollTo(0, y)
		} else {
			scrollTo(0, y)
		}
	}

	/**
	 * Moves the row two copies toward the middle and keeps the same value. With modulus 60 (300
	 * rows), row 10 becomes 130, row 250 becomes 130, and row 100 stays where it is.
	 */
	private fun recenterRowIfNeeded(row: Int): Int {
		val m = modulus
		val layerCount = m * REPEAT_BLOCKS
		if (row < m) return row + m * 2
		if (row >= layerCount - m) return row - m * 2
		return row
	}

	private fun snapToNearestRowAndNotify() {
		if (!viewportReady || rowHeightPx <= 0 || content.childCount == 0) return
		var row = selectedRowIndex()
		val targetY = row * rowHeightPx
		// The 2px tolerance avoids starting a new smooth scroll when the view is already aligned.
		if (Math.abs(scrollY - targetY) > 2) {
			smoothScrollTo(0, targetY)
		}
		val maybeMid = recenterRowIfNeeded(row)
		// Jumps straight to the matching row in the middle copy, so there are always rows left to
		// scroll in either direction.
		if (maybeMid != row) {
			row = maybeMid
			scrollToRow(row, false)
		}
		updateRowStyles()
		val v = valueFromRow(row)
		if (suppressCallback) {
			lastReportedValue = v
			return
		}
		// Only a real change calls the listener, so snapping again on the same row is silent.
		if (v != lastReportedValue) {
			lastReportedValue = v
			changeListener?.invoke(v)
		}
	}

	/**
	 * Restyles every row on each scroll event, which is modulus*5 rows in total.
	 */
	private fun updateRowStyles() {
		val selected = selectedRowIndex()
		for (i in 0 until content.childCount) {
			val child = content.getChildAt(i)
			if (child !is TextView) continue
			if (i == selected) {
				child.setTextColor(colorSelected)
				child.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSelectedPx)
				child.paint.isFakeBoldText = true
			} else {
				child.setTextColor(colorUnselected)
				child.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeUnselectedPx)
				child.paint.isFakeBoldText = false
			}
		}
	}

	fun setOnValueChanged(listener: (value: Int) -> Unit) {
		changeListener = listener
	}

	fun getValue(): Int {
		return valueFromRow(selectedRowIndex())
	}

	fun setValue(value: Int, notify: Boolean) {
		// Out-of-range input is clamped; with modulus 60, a value of 75 becomes 59.
		val next = value.coerceIn(0, modulus - 1)
		suppressCallback = !notify
		lastReportedValue = next
		// Before sizing, the value is only stored, and the flag is cleared straight away because
		// no scroll happens here.
		if (!viewportReady) {
			pendingValue = next
			suppressCallback = false
			return
		}
		scrollToRow(middleBlockRow(next), false)
		updateRowStyles()
		suppressCallback = false
	}
}
