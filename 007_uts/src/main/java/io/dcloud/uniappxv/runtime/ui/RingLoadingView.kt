/*
 * Shows a ring drawable as the view's background and spins it with an endlessly repeating 1333 ms
 * linear rotation from 0 to 360 degrees. The paused setter, the attach callback and startLoading
 * drive the animator through updateAnimationState, which does nothing while the view is detached.
 */
package io.dcloud.uniappxv.runtime.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

internal class RingLoadingView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
	private val drawable = RingLoadingDrawable(context)
	private var animator: ObjectAnimator? = null
	/**
	 * Default side of 16 dp in pixels, so a density of 2.0 gives 32 px.
	 */
	private val size = (context.resources.displayMetrics.density * 16f).toInt()

	var ringColor: Int = Color.WHITE
		set(value) {
			field = value
			drawable.setColor(value)
		}

	var type: String = "normal"
		set(value) {
			field = value
			// Only "bold" gives stroke width 2; any other value, including "normal", gives 1.
			drawable.setStrokeWidth(if (value == "bold") 2f else 1f)
		}

	var paused: Boolean = false
		set(value) {
			// An unchanged value returns early, so updateAnimationState runs only on a real
			// change.
			if (field == value) return
			field = value
			updateAnimationState()
		}

	init {
		background = drawable
		animator = ObjectAnimator.ofFloat(drawable, RingLoadingDrawable.ROTATION, 0f, 360f).apply {
			duration = 1333L
			repeatCount = ObjectAnimator.INFINITE
			interpolator = LinearInterpolator()
		}
	}

	fun updateAnimationState() {
		if (!isAttachedToWindow) return
		// Order matters: the paused flag wins, a paused animator resumes from its current angle,
		// and only an animator that is not running starts from 0.
		when {
			paused -> animator?.pause()
			animator?.isPaused == true -> animator?.resume()
			animator?.isRunning != true -> animator?.start()
		}
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		updateAnimationState()
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		animator?.cancel()
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// With an EXACTLY spec the parent's size wins, with AT_MOST the smaller of 16 dp and the
		// limit wins, and with UNSPECIFIED the view is 16 dp.
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
	}

	fun startLoading() {
		animator?.cancel()
		animator = ObjectAnimator.ofFloat(drawable, RingLoadingDrawable.ROTATION, 0f, 360f).apply {
			duration = 1333L
			repeatCount = ObjectAnimator.INFINITE
			interpolator = LinearInterpolator()
		}
		paused = false
		updateAnimationState()
	}

	fun stopLoading() {
		paused = true
		animator?.cancel()
		drawable.rotation = 0f
		// The new animator replaces the cancelled one, so the next start begins again at 0
		// degrees.
		animator = ObjectAnimator.ofFloat(drawable, RingLoadingDrawable.ROTATION, 0f, 360f).apply {
			duration = 1333L
			repeatCount = ObjectAnimator.INFINITE
			interpolator = LinearInterpolator()
		}
		invalidate()
	}

	companion object
}
