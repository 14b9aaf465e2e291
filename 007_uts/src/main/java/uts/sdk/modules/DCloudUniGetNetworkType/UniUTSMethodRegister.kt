/*
 * Exposes the network-type API to script code through UTSBridge under the name
 * "_uni-getNetworkType". Calls are dispatched by a numeric method id: 0 runs getNetworkType, 1
 * registers a status-change listener and 2 removes one. createUTSGetNetworkTypeOptions turns a
 * JSON options object into typed callbacks. Each script callback's native wrapper is stored on its
 * fnJS, so passing the same callback to on and later to off yields the same function instance.
 */
package uts.sdk.modules.DCloudUniGetNetworkType

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

@Suppress("UNCHECKED_CAST", "USELESS_CAST")
open class UniUTSMethodRegister {
	companion object {
		/**
		 * A key becomes a callback only if it is present and its value is not null; otherwise that
		 * slot of GetNetworkTypeOptions is null.
		 */
		fun createUTSGetNetworkTypeOptions(options: UTSJSONObject): GetNetworkTypeOptions {
			// The native wrapper of each JS callback is cached in its fnJS so the same function is reused
			return GetNetworkTypeOptions(if (options.hasOwnProperty("success") && options["success"] != null) {
				((options["success"] as UTSCallback).fnJS ?: (fun(given0: GetNetworkTypeSuccess): Unit {
					(options["success"] as UTSCallback).invoke(given0)
				}).also { (options["success"] as UTSCallback).fnJS = it }) as (GetNetworkTypeSuccess) -> Unit
			} else {
				null
			}, if (options.hasOwnProperty("fail") && options["fail"] != null) {
				((options["fail"] as UTSCallback).fnJS ?: (fun(given0: UniError): Unit {
					(options["fail"] as UTSCallback).invoke(given0)
				}).also { (options["fail"] as UTSCallback).fnJS = it }) as (UniError) -> Unit
			} else {
				null
			}, if (options.hasOwnProperty("complete") && options["complete"] != null) {
				((options["complete"] as UTSCallback).fnJS ?: (fun(given0: Any?): Unit {
					(options["complete"] as UTSCallback).invoke(given0)
				}).also { (options["complete"] as UTSCallback).fnJS = it }) as (Any?) -> Unit
			} else {
				null
			});
		}
		
		@UTSAutoRegister()
		fun registerUTSMethod() {
			// The bridge receives this function's return value, and the methods that return
			// nothing give back Unit.
			UTSBridge.registerUTSMethod("_uni-getNetworkType", fun(methodId: Number, args: Array<Any?>): Any? {
				val m = methodId as Number;
				val a = args;
				// Id 0 needs exactly one argument, the options object; any other count throws a
				// UTSError that names the count.
				if (numberEquals(m, 0)) {
					if (a.size == 1) {
						getNetworkType(createUTSGetNetworkTypeOptions(a[0] as UTSJSONObject))
						return Unit
					} else {
						throw UTSError("getNetworkType parameters length error, got " + a.size + " parameters")
					}
				}
				if (numberEquals(m, 1)) {
					if (a.size == 1) {
						// Whatever onNetworkStatusChange returns is handed straight back to the
						// caller.
						return onNetworkStatusChange(((a[0] as UTSCallback).fnJS ?: (fun(result: OnNetworkStatusChangeCallbackResult): Unit {
							(a[0] as UTSCallback).invoke(result)
						}).also { (a[0] as UTSCallback).fnJS = it }) as (OnNetworkStatusChangeCallbackResult) -> Unit)
					} else {
						throw UTSError("onNetworkStatusChange parameters length error, got " + a.size + " parameters")
					}
				}
				if (numberEquals(m, 2)) {
					// With no arguments, offNetworkStatusChange gets null; two or more arguments
					// fall through to the error below.
					when (a.size) {
						0 -> {
							offNetworkStatusChange(null)
							return Unit
						}
						1 -> {
							// The argument is either a callback or the listener id
							offNetworkStatusChange(if (a[0] != null) {
								if (a[0] is UTSCallback) {
									((a[0] as UTSCallback).fnJS ?: (fun(result: OnNetworkStatusChangeCallbackResult): Unit {
										(a[0] as UTSCallback).invoke(result)
									}).also { (a[0] as UTSCallback).fnJS = it }) as (OnNetworkStatusChangeCallbackResult) -> Unit
								} else {
									// Any other non-null value is cast to Number, and an argument
									// of a different type fails this cast.
									a[0] as Number
								}
							} else {
								null
							});
							return Unit
						}
					}
					throw UTSError("offNetworkStatusChange parameters length error, got " + a.size + " parameters")
				}
				// Every id other than 0, 1 and 2 ends here.
				throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-getNetworkType")
			})
		}
	}
}
