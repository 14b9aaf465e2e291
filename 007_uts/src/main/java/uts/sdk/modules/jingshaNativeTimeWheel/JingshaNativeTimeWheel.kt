package uts.sdk.modules.jingshaNativeTimeWheel

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniNativeViewEvent
import io.dcloud.uts._uO

/**
 * Links a UniNativeViewElement to a native hour/minute wheel view and turns wheel changes into a
 * "timechanged" event whose detail holds hour and minute. If the element returns no Android
 * activity, no view is built and the setters do nothing. Incoming numbers go through toWheelInt,
 * so they are truncated and negatives become 0.
 */
open class JingshaNativeTimeWheel(private var element: UniNativeViewElement, hour: Number, minute: Number, itemHeightPx: Number) {
	private var wheelView: JingshaNativeTimeWheelView? = null

	init {
		bindView(hour, minute, itemHeightPx)
	}

	private fun bindView(hour: Number, minute: Number, itemHeightPx: Number) {
		val activity = element.getAndroidActivity() ?: return
		val view = JingshaNativeTimeWheelView(activity, toWheelInt(itemHeightPx))
		view.setOnTimeChanged({ changedHour, changedMinute ->
			dispatchTimeChanged(changedHour, changedMinute)
		})
		wheelView = view
		// The view is bound before its initial values are set.
		element.bindAndroidView(view)
		// The view's setters pass notify=false, so the starting values do not send a timechanged
		// event.
		view.setHourMinute(toWheelInt(hour), toWheelInt(minute))
	}

	private fun dispatchTimeChanged(hour: Number, minute: Number) {
		val detail = _uO()
		detail.set("hour", hour)
		detail.set("minute", minute)
		element.dispatchEvent(UniNativeViewEvent("timechanged", detail))
	}

	open fun setHour(hour: Number) {
		wheelView?.setHour(toWheelInt(hour))
	}

	open fun setMinute(minute: Number) {
		wheelView?.setMinute(toWheelInt(minute))
	}

	open fun setHourMinute(hour: Number, minute: Number) {
		wheelView?.setHourMinute(toWheelInt(hour), toWheelInt(minute))
	}

	open fun destroy() {
		// Only the reference is cleared; setters called after this do nothing.
		wheelView = null
	}
}
