/*
 * Registers the "_uni-getDeviceInfo" bridge module with two method ids: 0 calls getDeviceInfo with
 * optional options, and 1 calls isSimulator.
 */
package uts.sdk.modules.DCloudUniGetDeviceInfo

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		/**
		 * Copies only "filter", which must be a UTSArray, because the non-null cast fails
		 * otherwise.
		 */
		fun createUTSGetDeviceInfoOptions(options : UTSJSONObject) : GetDeviceInfoOptions {
			return GetDeviceInfoOptions(
				filter = options.get("filter") as UTSArray<String>
			)
		}

		@UTSAutoRegister
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("_uni-getDeviceInfo") { methodId: Number, params: Array<Any?> ->
				when {
					numberEquals(methodId, 0) -> {
						when (params.size) {
							0 -> getDeviceInfo(null)
							// A null argument becomes null options, the same as passing none.
							1 -> getDeviceInfo(when(val param0 = params[0]) { null -> null;else -> createUTSGetDeviceInfoOptions(param0 as UTSJSONObject) })
							else -> throw UTSError("getDeviceInfo parameters length error, got " + params.size + " parameters");
						}
					}
					numberEquals(methodId, 1) -> {
						when (params.size) {
							// isSimulator accepts no arguments. For example, passing one throws
							// "isSimulator parameters length error, got 1 parameters".
							0 -> isSimulator()
							else -> throw UTSError("isSimulator parameters length error, got " + params.size + " parameters");
						}
					}
					else -> throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-getDeviceInfo")
				}
			}
		}
	}
}
