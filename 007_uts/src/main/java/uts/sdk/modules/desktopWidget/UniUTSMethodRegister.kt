/*
 * Registers one dispatcher for the "desktop-widget" module with UTSBridge. The bridge calls it
 * with a numeric method id and an argument array. The when block maps ids 0 to 14 onto the
 * functions in Index.kt, checks the argument count, casts each argument, and returns the
 * function's result directly. The exception is id 2, which is asynchronous: its only argument is a
 * callback, the dispatcher returns null, and the promise outcome is delivered through that
 * callback. The numeric ids are the contract with the caller, so renumbering a branch changes
 * which function a given id runs.
 */
package uts.sdk.modules.desktopWidget

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		@UTSAutoRegister
		fun registerUTSMethod() {
			// Ids are compared with numberEquals rather than ==. A boxed Number such as a Double
			// 2.0 is not equal to the Int literal 2 under ==.
			UTSBridge.registerUTSMethod("desktop-widget", fun(methodId: Number, parameters: Array<Any?>): Any? {
				// An id outside 0 to 14 reaches the else branch, which throws a UTSError naming
				// the id in base 10.
				return when {
					numberEquals(methodId, 0) -> {
						// Every branch rejects a wrong argument count with a UTSError before
						// casting anything, so a bad call fails before the target function runs.
						if (parameters.size != 0) {
							throw UTSError("isSupported parameters length error, got ${parameters.size} parameters")
						}
						return isSupported()
					}
					numberEquals(methodId, 1) -> {
						if (parameters.size != 0) {
							throw UTSError("getPluginStatus parameters length error, got ${parameters.size} parameters")
						}
						return getPluginStatus()
					}
					numberEquals(methodId, 2) -> {
						if (parameters.size != 1) {
							throw UTSError("getInstalledWidgetFamilies parameters length error, got ${parameters.size - 1} parameters")
						}
						// parameters[0] is used as a two-argument callback. Resolution invokes it
						// as (result, null) and rejection as (null, err), so exactly one of the
						// two arguments is non-null. The synchronous return value carries nothing.
						getInstalledWidgetFamilies().then(fun(result: Any?) {
							(parameters[0] as (res: Any?, err: Any?) -> Unit).invoke(result, null)
						}).`catch`(fun(err: Any?) {
							(parameters[0] as (res: Any?, err: Any?) -> Unit).invoke(null, err)
						})
						return null
					}
					numberEquals(methodId, 3) -> {
						if (parameters.size != 4) {
							throw UTSError("syncCredentialContext parameters length error, got ${parameters.size} parameters")
						}
						// The arguments are cast, not converted. A non-String argument throws
						// ClassCastException instead of being coerced.
						return syncCredentialContext(parameters[0] as String, parameters[1] as String, parameters[2] as String, parameters[3] as String)
					}
					numberEquals(methodId, 4) -> {
						if (parameters.size != 1) {
							throw UTSError("updateCountdownSnapshot parameters length error, got ${parameters.size} parameters")
						}
						return updateCountdownSnapshot(parameters[0] as String)
					}
					numberEquals(methodId, 5) -> {
						if (parameters.size != 1) {
							throw UTSError("updateBudgetSnapshot parameters length error, got ${parameters.size} parameters")
						}
						return updateBudgetSnapshot(parameters[0] as String)
					}
					numberEquals(methodId, 6) -> {
						if (parameters.size != 1) {
							throw UTSError("updateIncomeExpenditureSnapshot parameters length error, got ${parameters.size} parameters")
						}
						return updateIncomeExpenditureSnapshot(parameters[0] as String)
					}
					numberEquals(methodId, 7) -> {
						if (parameters.size != 1) {
							throw UTSError("updateCalendarStatSnapshot parameters length error, got ${parameters.size} parameters")
						}
						return updateCalendarStatSnapshot(parameters[0] as String)
					}
					numberEquals(methodId, 8) -> {
						if (parameters.size != 1) {
							throw UTSError("updateVipStatus parameters length error, got ${parameters.size} parameters")
						}
						// This branch expects a real Boolean. A number or string in parameters[0]
						// fails the cast.
						return updateVipStatus(parameters[0] as Boolean)
					}
					numberEquals(methodId, 9) -> {
						if (parameters.size != 0) {
							throw UTSError("clearAllSnapshots parameters length error, got ${parameters.size} parameters")
						}
						return clearAllSnapshots()
					}
					numberEquals(methodId, 10) -> {
						if (parameters.size != 0) {
							throw UTSError("reloadAllWidgets parameters length error, got ${parameters.size} parameters")
						}
						return reloadAllWidgets()
					}
					numberEquals(methodId, 11) -> {
						if (parameters.size != 0) {
							throw UTSError("runNativeSelfCheck parameters length error, got ${parameters.size} parameters")
						}
						return runNativeSelfCheck()
					}
					numberEquals(methodId, 12) -> {
						if (parameters.size != 0) {
							throw UTSError("consumeFormAddPendingSync parameters length error, got ${parameters.size} parameters")
						}
						return consumeFormAddPendingSync()
					}
					numberEquals(methodId, 13) -> {
						if (parameters.size != 1) {
							throw UTSError("setHarmonyWidgetResumeCallback parameters length error, got ${parameters.size} parameters")
						}
						// Reuse the cached native wrapper of the JS callback, creating it on first use.
						setHarmonyWidgetResumeCallback(((parameters[0] as UTSCallback).fnJS ?: (fun(result: String) {
							(parameters[0] as UTSCallback).invoke(result)
						}).also { fn -> (parameters[0] as UTSCallback).fnJS = fn }) as (sceneKey: String) -> Unit)
						// Unit is returned because the setter has no result. The cached callback
						// wrapper is still created and stored on the UTSCallback even though the
						// Android setter ignores it.
						return Unit
					}
					numberEquals(methodId, 14) -> {
						if (parameters.size != 0) {
							throw UTSError("isHarmonyFormAddObserverReady parameters length error, got ${parameters.size} parameters")
						}
						return isHarmonyFormAddObserverReady()
					}
					else -> throw UTSError("methodId ${methodId.toString(10)} not found in module desktop-widget")
				}
			})
		}
	}
}
