/*
 * Creates a JingshaStatisticsChartView in the element's Android activity and binds it to the
 * element. updateModel forwards to that view, and destroy releases and drops it. With no activity,
 * no view is made and both calls do nothing.
 */
package uts.sdk.modules.jingshaStatisticsNativeChart

import io.dcloud.uniappxv.runtime.UniNativeViewElement

class JingshaStatisticsNativeChart {
	private var element: UniNativeViewElement
	private var chartView: JingshaStatisticsChartView? = null

	constructor(element: UniNativeViewElement) {
		this.element = element
		this.bindView()
	}

	private fun bindView() {
		val activity = this.element.androidActivity
		if (activity == null) {
			return
		}
		val view = JingshaStatisticsChartView(activity)
		this.chartView = view
		this.element.bindAndroidView(view)
	}

	fun updateModel(mode: String, modelJson: String, generation: String) {
		this.chartView?.applyModel(mode, modelJson, generation)
	}

	fun destroy() {
		this.chartView?.release()
		this.chartView = null
	}
}
