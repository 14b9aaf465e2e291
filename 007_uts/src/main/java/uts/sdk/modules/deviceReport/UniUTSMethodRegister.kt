/*
 * Registers one dispatcher for module device-report that maps numeric method ids 0 to 9 onto the
 * hook constructor, the hook's onCreate and the module's top-level functions. Each branch checks
 * the argument count, casts the arguments to the expected types and returns the result, or Unit
 * for methods with no result. An unknown id raises UTSError.
 */
package uts.sdk.modules.deviceReport

import android.app.Application
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

internal open class UniUTSMethodRegister {
	companion object {
		@UTSAutoRegister
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod(/* id */ "device-report", /* invoke */ fun(id: Number, args: Array<Any?>): Any? {
				if (numberEquals(id, 0)) {
					if (args.size != 0) {
						throw UTSError("DeviceReportMsaNativeHook.constructor parameters length error, got " + args.size + " parameters")
					}
					return UTSBridge.registerJavaScriptClassInstance(DeviceReportMsaNativeHook())
				} else if (numberEquals(id, 1)) {
					// For id 1, args[0] is the hook instance and args[1] the Application, so the
					// reported count excludes the receiver: three args report 2 parameters.
					if (args.size != 2) {
						throw UTSError("DeviceReportMsaNativeHook.onCreate parameters length error, got " + (args.size - 1) + " parameters")
					}
					((args[0] as DeviceReportMsaNativeHook)!!.onCreate(args[1] as Application))
					return Unit
				} else if (numberEquals(id, 2)) {
					if (args.size != 0) {
						throw UTSError("isSupported parameters length error, got " + args.size + " parameters")
					}
					return isSupported()
				} else if (numberEquals(id, 3)) {
					if (args.size != 0) {
						throw UTSError("getPluginStatus parameters length error, got " + args.size + " parameters")
					}
					return getPluginStatus()
				} else if (numberEquals(id, 4)) {
					if (args.size != 1) {
						throw UTSError("encryptDiePayload parameters length error, got " + args.size + " parameters")
					}
					return encryptDiePayload(args[0] as String)
				} else if (numberEquals(id, 5)) {
					if (args.size != 1) {
						throw UTSError("collectDeviceIdentifiers parameters length error, got " + args.size + " parameters")
					}
					return collectDeviceIdentifiers(args[0] as Boolean)
				} else if (numberEquals(id, 6)) {
					if (args.size != 2) {
						throw UTSError("fetchOaidAsync parameters length error, got " + args.size + " parameters")
					}
					val privacyAgreed = args[0] as Boolean
					// The JS callback's native wrapper is stored back in fnJS, so repeated calls
					// with the same UTSCallback reuse one function instead of building a new one
					// each time.
					var fnJS = (args[1] as UTSCallback).fnJS
					if (fnJS == null) {
						// 首次调用时为 JS 回调生成并缓存原生函数
						val callback: (String) -> Unit = { arg -> (args[1] as UTSCallback).invoke(arg) }
						fnJS = callback
						(args[1] as UTSCallback).fnJS = fnJS
					}
					// The cached wrapper is typed (String) -> Unit but is cast to (String?) ->
					// Unit. fetchOaidAsync never passes it null, because it replaces a null OAID
					// with an empty string.
					@Suppress("UNCHECKED_CAST")
					fetchOaidAsync(privacyAgreed, fnJS as (String?) -> Unit)
					return Unit
				} else if (numberEquals(id, 7)) {
					if (args.size != 1) {
						throw UTSError("readCachedOaid parameters length error, got " + args.size + " parameters")
					}
					return readCachedOaid(args[0] as Boolean)
				} else if (numberEquals(id, 8)) {
					if (args.size != 0) {
						throw UTSError("clearOaidCache parameters length error, got " + args.size + " parameters")
					}
					clearOaidCache()
					return Unit
				} else if (numberEquals(id, 9)) {
					if (args.size != 0) {
						throw UTSError("performAppleAttribution parameters length error, got " + args.size + " parameters")
					}
					performAppleAttribution()
					return Unit
				} else {
					throw UTSError("methodId " + id.toString(10) + " not found in module device-report");
				}
			})
		}
	}
}
