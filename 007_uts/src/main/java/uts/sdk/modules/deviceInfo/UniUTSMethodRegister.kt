/*
 * Registers the device-info module with UTSBridge, so calls arrive as a numeric methodId plus a
 * parameter array. Ids 0 to 4 map in order to isSupported, getPluginStatus, getNavigationMode,
 * getVirtualNavigationState and extendContentUnderGestureBar, and none of them takes parameters. A
 * non-empty array throws UTSError naming the function, and an unknown id throws UTSError with the
 * id in base 10. The value of the chosen branch becomes the lambda's result.
 */
package uts.sdk.modules.deviceInfo

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

// 向 UTSBridge 注册 device-info 模块的方法分发
open class UniUTSMethodRegister {
	companion object {
		@UTSAutoRegister
		fun registerUTSMethod(): Unit {
			// The ids must stay in step with the callers' numbering, because renumbering a branch
			// silently routes calls to a different function.
			UTSBridge.registerUTSMethod("device-info") { methodId: Number, params: Array<Any?> ->
				if (numberEquals(methodId, 0)) {
					if (params.size != 0) {
						throw UTSError("isSupported parameters length error, got ${params.size} parameters");
					}
					uts.sdk.modules.deviceInfo.isSupported(
					)
				} else if (numberEquals(methodId, 1)) {
					if (params.size != 0) {
						throw UTSError("getPluginStatus parameters length error, got ${params.size} parameters");
					}
					uts.sdk.modules.deviceInfo.getPluginStatus(
					)
				} else if (numberEquals(methodId, 2)) {
					if (params.size != 0) {
						throw UTSError("getNavigationMode parameters length error, got ${params.size} parameters");
					}
					uts.sdk.modules.deviceInfo.getNavigationMode(
					)
				} else if (numberEquals(methodId, 3)) {
					if (params.size != 0) {
						throw UTSError("getVirtualNavigationState parameters length error, got ${params.size} parameters");
					}
					uts.sdk.modules.deviceInfo.getVirtualNavigationState(
					)
				} else if (numberEquals(methodId, 4)) {
					if (params.size != 0) {
						throw UTSError("extendContentUnderGestureBar parameters length error, got ${params.size} parameters");
					}
					uts.sdk.modules.deviceInfo.extendContentUnderGestureBar(
					)
				} else {
					throw UTSError("methodId ${methodId.toString(10)} not found in module device-info");
				}
			}
		}
	}
}
