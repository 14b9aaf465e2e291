/*
 * Registers the bridge handler for module "jingsha-native-time-wheel", which routes numeric method
 * ids to JingshaNativeTimeWheel. Id 0 builds an instance from element, hour, minute and item
 * height, and returns the handle given by registerJavaScriptClassInstance. Ids 1 to 4 take that
 * instance as args[0] and call setHour, setMinute, setHourMinute or destroy. Each branch checks
 * the exact argument count and throws UTSError on a mismatch; an unknown id also throws UTSError.
 */
package uts.sdk.modules.jingshaNativeTimeWheel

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
			UTSBridge.registerUTSMethod("jingsha-native-time-wheel", { methodId, args ->
				when {
					numberEquals(methodId, 0) -> {
						// The constructor count includes the element argument, while the other
						// error messages subtract 1 so they do not count the receiver.
						if (args.size != 4) {
							throw UTSError("JingshaNativeTimeWheel.constructor parameters length error, got ${args.size} parameters")
						}
						// The casts throw ClassCastException if the arguments have the wrong
						// types.
						val element = args[0] as UniNativeViewElement
						val hour = args[1] as Number
						val minute = args[2] as Number
						val itemHeightPx = args[3] as Number
						val res = JingshaNativeTimeWheel(element, hour, minute, itemHeightPx)
						return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(res)
					}
					numberEquals(methodId, 1) -> {
						if (args.size != 2) {
							throw UTSError("JingshaNativeTimeWheel.setHour parameters length error, got ${args.size - 1} parameters")
						}
						// args[0] must be the same instance that method id 0 registered.
						val thisArg = args[0] as JingshaNativeTimeWheel
						val hour = args[1] as Number
						thisArg.setHour(hour)
					}
					numberEquals(methodId, 2) -> {
						if (args.size != 2) {
							throw UTSError("JingshaNativeTimeWheel.setMinute parameters length error, got ${args.size - 1} parameters")
						}
						val thisArg = args[0] as JingshaNativeTimeWheel
						val minute = args[1] as Number
						thisArg.setMinute(minute)
					}
					numberEquals(methodId, 3) -> {
						if (args.size != 3) {
							throw UTSError("JingshaNativeTimeWheel.setHourMinute parameters length error, got ${args.size - 1} parameters")
						}
						val thisArg = args[0] as JingshaNativeTimeWheel
						val hour = args[1] as Number
						val minute = args[2] as Number
						thisArg.setHourMinute(hour, minute)
					}
					numberEquals(methodId, 4) -> {
						if (args.size != 1) {
							throw UTSError("JingshaNativeTimeWheel.destroy parameters length error, got ${args.size - 1} parameters")
						}
						val thisArg = args[0] as JingshaNativeTimeWheel
						thisArg.destroy()
					}
					else -> throw UTSError("methodId ${methodId.toString(10)} not found in module jingsha-native-time-wheel")
				}
			})
		}
	}
}
