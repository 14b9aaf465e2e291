package uts.sdk.modules.appMoveToBackground

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		@UTSAutoRegister
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("app-move-to-background") { methodId: Number, params: Array<Any?> -> invokeMethod(methodId, params) }
		}

		/**
		 * Method 0 is moveAppToBackground and takes no parameters; any other id or argument count
		 * throws UTSError.
		 */
		private fun invokeMethod(methodId: Number, params: Array<Any?>): Any? {
			if (numberEquals(methodId, 0)) {
				if (params.size == 0) {
					moveAppToBackground()
					return Unit
				}
				throw UTSError("moveAppToBackground parameters length error, got ${params.size} parameters")
			}
			throw UTSError("methodId ${methodId.toString(10)} not found in module app-move-to-background")
		}
	}
}
