/*
 * Registers the "_uni-getAppBaseInfo" bridge module and turns raw bridge arguments into a call to
 * getAppBaseInfo with optional typed options.
 */
package uts.sdk.modules.DCloudUniGetAppBaseInfo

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
		 * Copies only the "filter" entry. The cast is to a non-null UTSArray<String>, so it fails
		 * if "filter" is absent or has another type.
		 */
		fun createUTSGetAppBaseInfoOptions(options : UTSJSONObject) : GetAppBaseInfoOptions {
			return GetAppBaseInfoOptions(
				filter = options.get("filter") as UTSArray<String>
			)
		}

		@UTSAutoRegister
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("_uni-getAppBaseInfo") { methodId: Number, params: Array<Any?> ->
				when {
					numberEquals(methodId, 0) -> {
						when (params.size) {
							0 -> getAppBaseInfo(null)
							// A null argument becomes null options, so one null argument acts like
							// no arguments.
							1 -> getAppBaseInfo(when(val param0 = params[0]) { null -> null;else -> createUTSGetAppBaseInfoOptions(param0 as UTSJSONObject) })
							else -> throw UTSError("getAppBaseInfo parameters length error, got " + params.size + " parameters");
						}
					}
					else -> throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-getAppBaseInfo")
				}
			}
		}
	}
}
