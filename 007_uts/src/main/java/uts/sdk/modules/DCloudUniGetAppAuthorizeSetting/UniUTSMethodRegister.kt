/*
 * Exposes getAppAuthorizeSetting to the bridge as the module "_uni-getAppAuthorizeSetting",
 * dispatching on method id and argument count.
 */
package uts.sdk.modules.DCloudUniGetAppAuthorizeSetting

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		@UTSAutoRegister
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("_uni-getAppAuthorizeSetting") { methodId: Number, params: Array<Any?> ->
				when {
					// Id 0 is the only id accepted, and it takes no arguments. Any other count or
					// id throws a UTSError; for example, id 3 gives "methodId 3 not found in
					// module _uni-getAppAuthorizeSetting".
					numberEquals(methodId, 0) -> {
						when (params.size) {
							0 -> getAppAuthorizeSetting()
							else -> throw UTSError("getAppAuthorizeSetting parameters length error, got " + params.size + " parameters");
						}
					}
					else -> throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-getAppAuthorizeSetting")
				}
			}
		}
	}
}
