/*
 * Exposes share to the JS bridge. registerUTSMethod is marked for auto-registration and installs a
 * dispatcher for module "_uni-share", where method id 0 takes one JSON argument.
 * createUTSShareOptions turns that JSON into ShareOptions, builds the nested miniProgram object
 * and wraps each JS callback as a Kotlin function that forwards its result to the callback. The
 * wrapper is cached in the callback's fnJS, so converting the same callback again yields the same
 * function object.
 */
package uts.sdk.modules.DCloudUniShare

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		/**
		 * Each field is cast straight from its JSON value, so a missing key gives null, but a
		 * value of another type makes the cast throw.
		 */
		fun createUTSShareMiniProgramShareOptions(options: UTSJSONObject): ShareMiniProgramShareOptions {
			return ShareMiniProgramShareOptions(id = options.get("id") as kotlin.String?, path = options.get("path") as kotlin.String?, type = options.get("type") as kotlin.Number?, webUrl = options.get("webUrl") as kotlin.String?)
		}
		fun createUTSShareOptions(options: UTSJSONObject): ShareOptions {
			// miniProgram is converted only when the key is present and non-null, and its value
			// must itself be a UTSJSONObject.
			return ShareOptions(provider = options.get("provider") as kotlin.String?, type = options.get("type") as kotlin.Number?, title = options.get("title") as kotlin.String?, scene = options.get("scene") as kotlin.String?, summary = options.get("summary") as kotlin.String?, href = options.get("href") as kotlin.String?, imageUrl = options.get("imageUrl") as kotlin.String?, mediaUrl = options.get("mediaUrl") as kotlin.String?, miniProgram = (if (options.hasOwnProperty("miniProgram") && (options.get("miniProgram") != null)) {
				createUTSShareMiniProgramShareOptions(options.get("miniProgram") as UTSJSONObject)
			} else {
				null
			}), openCustomerServiceChat = options.get("openCustomerServiceChat") as kotlin.Boolean?, corpid = options.get("corpid") as kotlin.String?, customerUrl = options.get("customerUrl") as kotlin.String?, success = (if (options.hasOwnProperty("success") && (options.get("success") != null)) {
				// reuse the wrapper cached on the callback, creating it on first use
				var fnJS = (options.get("success") as UTSCallback).fnJS
				if (fnJS == null) {
					val fn: (ShareSuccess) -> Unit = { _result: ShareSuccess -> (options.get("success") as UTSCallback).invoke(_result) }
					fnJS = fn
					(options.get("success") as UTSCallback).fnJS = fnJS
				}
				// The cast assumes any cached fnJS already has this shape; fail and complete below
				// follow the same pattern with IShareFail and Any? results.
				fnJS as ((ShareSuccess) -> Unit)
			} else {
				null
			}), fail = (if (options.hasOwnProperty("fail") && (options.get("fail") != null)) {
				var fnJS = (options.get("fail") as UTSCallback).fnJS
				if (fnJS == null) {
					val fn: (IShareFail) -> Unit = { _result: IShareFail -> (options.get("fail") as UTSCallback).invoke(_result) }
					fnJS = fn
					(options.get("fail") as UTSCallback).fnJS = fnJS
				}
				fnJS as ((IShareFail) -> Unit)
			} else {
				null
			}), complete = (if (options.hasOwnProperty("complete") && (options.get("complete") != null)) {
				var fnJS = (options.get("complete") as UTSCallback).fnJS
				if (fnJS == null) {
					val fn: (Any?) -> Unit = { _result: Any? -> (options.get("complete") as UTSCallback).invoke(_result) }
					fnJS = fn
					(options.get("complete") as UTSCallback).fnJS = fnJS
				}
				fnJS as ((Any?) -> Unit)
			} else {
				null
			}))
		}

		@UTSAutoRegister 
		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("_uni-share", fun(id: Number, args: Array<Any?>): Any? {
				// Id 0 is share, which returns Unit because results reach JS only through the
				// option callbacks.
				if (numberEquals(id, 0)) {
					// Exactly one argument, the options object, is accepted; two arguments throw
					// with "got 2 parameters".
					if (args.size != 1) {
						throw UTSError("share parameters length error, got " + args.size + " parameters")
					}
					share(createUTSShareOptions(args[0] as UTSJSONObject))
					return Unit
				}
				// Any other id, such as 1, throws an error naming the id and the module.
				throw UTSError("methodId " + id.toString(10) + " not found in module " + "_uni-share")
			})
		}
	}
}
