/*
 * Dispatches script calls for the chart module by numeric method id: 0 builds a
 * JingshaStatisticsNativeChart around the element, 1 calls updateModel and 2 calls destroy. Each
 * id checks its argument count first, and ids 1 and 2 take the chart instance as the first
 * argument.
 */
package uts.sdk.modules.jingshaStatisticsNativeChart

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
  companion object {
    @UTSAutoRegister
    fun registerUTSMethod() {
      UTSBridge.registerUTSMethod("jingsha-statistics-native-chart", fun(methodId: Number, params: Array<out Any?>): Any? {
        if (numberEquals(methodId, 0)) {
          if (params.size == 1) {
            val element = params[0] as UniNativeViewElement
            // The new instance is registered with the bridge, and that call's result is what the
            // caller gets back.
            return UTSBridge.registerJavaScriptClassInstance(JingshaStatisticsNativeChart(element))
          } else {
            throw UTSError("JingshaStatisticsNativeChart.constructor parameters length error, got " + (params.size) + " parameters");
          }
        }
        if (numberEquals(methodId, 1)) {
          if (params.size == 4) {
            // Each as cast throws ClassCastException if an argument has another type, since only
            // the count was checked.
            val thisObj = params[0] as JingshaStatisticsNativeChart
            val mode = params[1] as String
            val modelJson = params[2] as String
            val generation = params[3] as String
            thisObj.updateModel(mode, modelJson, generation)
            return Unit
          } else {
            // The reported count leaves out the receiver in params[0], so a call with five params
            // reports four.
            throw UTSError("JingshaStatisticsNativeChart.updateModel parameters length error, got " + (params.size - 1) + " parameters");
          }
        }
        if (numberEquals(methodId, 2)) {
          if (params.size == 1) {
            val thisObj = params[0] as JingshaStatisticsNativeChart
            thisObj.destroy()
            return Unit
          } else {
            throw UTSError("JingshaStatisticsNativeChart.destroy parameters length error, got " + (params.size - 1) + " parameters");
          }
        }
        throw UTSError("methodId " + methodId.toString(10) + " not found in module jingsha-statistics-native-chart");
      })
    }
  }
}
