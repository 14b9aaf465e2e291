/*
 * Registers the bridge dispatcher for the textarea module. Method id 0 calls
 * applyTightTextareaLineSpacing, passing null when there are no arguments or the single argument
 * cast to UniElement, and returns Unit. Any other argument count or method id throws UTSError.
 */
package uts.sdk.modules.jingshaTextareaTight

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister

open class UniUTSMethodRegister {
	companion object {
		@UTSAutoRegister
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("jingsha-textarea-tight") { methodId: Number, args: Array<Any?> ->
				if (methodId.numberEquals(0)) {
					when (args.size) {
						0 -> {
							applyTightTextareaLineSpacing(null)
							return@registerUTSMethod Unit
						}
						1 -> {
							applyTightTextareaLineSpacing(args[0] as UniElement?)
							return@registerUTSMethod Unit
						}

						else -> throw UTSError("applyTightTextareaLineSpacing parameters length error, got ${args.size} parameters")
					}
				}
				throw UTSError("methodId ${methodId.toString(10)} not found in module jingsha-textarea-tight")
			}
		}
	}
}
