/*
 * Wraps a native view element so script calls can drive a chart view: construction binds the view,
 * updateModel forwards to it, and destroy releases it.
 */
package uts.sdk.modules.jingshaStatisticsNativeChart

import android.view.View
import io.dcloud.uniappxv.runtime.UniNativeViewElement

open class JingshaStatisticsNativeChart(element: UniNativeViewElement) {
  private var element: UniNativeViewElement = element
  private var chartView: JingshaStatisticsChartView? = null

  init {
    this.bindView()
  }

  private fun bindView() {
    // Without an activity no view is bound, so later updateModel and destroy calls do nothing.
    val activity = this.element.getAndroidActivity() ?: return
    this.chartView = JingshaStatisticsChartView(activity)
    this.element.bindAndroidView(this.chartView as View)
  }

  open fun updateModel(mode: String, modelJson: String, generation: String) {
    this.chartView?.applyModel(mode, modelJson, generation)
  }

  open fun destroy() {
    this.chartView?.release()
    this.chartView = null
  }
}
