/*
 * Registers the bridge dispatcher for the chart module and maps numeric method ids to
 * JingshaStatisticsNativeChart calls. Id 0 builds an instance from one element and returns it as a
 * registered class instance. Ids 1 and 2 call updateModel and destroy on the instance passed as
 * the first argument.
 */
package uts.sdk.modules.jingshaStatisticsNativeChart

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister

open class UniUTSMethodRegister {
	companion object {
		@UTSAutoRegister
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("jingsha-statistics-native-chart") { methodId: Number, args: Array<Any?> ->
				if (methodId.numberEquals(0)) {
					if (args.size != 1) {
						throw UTSError("JingshaStatisticsNativeChart.constructor parameters length error, got ${args.size} parameters")
					}
					// The cast throws if the argument is not a UniNativeViewElement.
					val element = args[0] as UniNativeViewElement
					return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(JingshaStatisticsNativeChart(element)) as Any
				}
				if (methodId.numberEquals(1)) {
					if (args.size != 4) {
						// For instance methods args[0] is the instance, so the reported count
						// leaves it out; four entries mean three real parameters.
						throw UTSError("JingshaStatisticsNativeChart.updateModel parameters length error, got ${args.size - 1} parameters")
					}
					val _this = args[0] as JingshaStatisticsNativeChart
					val mode = args[1] as String
					val modelJson = args[2] as String
					val generation = args[3] as String
					return@registerUTSMethod _this.updateModel(mode, modelJson, generation) as Any
				}
				if (methodId.numberEquals(2)) {
					if (args.size != 1) {
						throw UTSError("JingshaStatisticsNativeChart.destroy parameters length error, got ${args.size - 1} parameters")
					}
					val _this = args[0] as JingshaStatisticsNativeChart
					return@registerUTSMethod _this.destroy() as Any
				}
				throw UTSError("methodId ${methodId.toString(10)} not found in module jingsha-statistics-native-chart")
			}
		}
	}
}
