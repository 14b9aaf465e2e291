/*
 * Registers the "uts-openSchema" bridge handler, routing method id 0 to openSchema and id 1 to
 * canOpenURL; each expects exactly one argument, and other ids throw UTSError.
 */
package uts.sdk.modules.utsOpenSchema

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		@UTSAutoRegister
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("uts-openSchema") { methodId, parameters ->
				when {
					numberEquals(methodId, 0) -> {
						if (parameters.size != 1) {
							throw UTSError("openSchema parameters length error, got ${parameters.size} parameters")
						}
						// A non-string argument fails this cast with ClassCastException instead of
						// UTSError.
						return@registerUTSMethod openSchema(parameters[0] as String)
					}
					numberEquals(methodId, 1) -> {
						if (parameters.size != 1) {
							throw UTSError("canOpenURL parameters length error, got ${parameters.size} parameters")
						}
						// Same single-String contract as id 0.
						return@registerUTSMethod canOpenURL(parameters[0] as String)
					}
					else -> throw UTSError("methodId ${methodId.toString(10)} not found in module uts-openSchema")
				}
			}
		}
	}
}
