/*
 * Registers a bridge handler for "system-location-settings" that maps numeric method ids to Kotlin
 * calls, rejecting unknown ids and wrong argument counts with UTSError.
 */
package uts.sdk.modules.systemLocationSettings

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		@UTSAutoRegister
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("system-location-settings") { methodId, parameters ->
				when {
					// Id 0 takes no arguments and returns the Boolean from
					// openSystemLocationSettings.
					numberEquals(methodId, 0) -> {
						if (parameters.size != 0) {
							throw UTSError("openSystemLocationSettings parameters length error, got ${parameters.size} parameters")
						}
						return@registerUTSMethod openSystemLocationSettings()
					}
					else -> throw UTSError("methodId ${methodId.toString(10)} not found in module system-location-settings")
				}
			}
		}
	}
}
