/*
 * Exposes the image preview module to the UTS bridge under the name "_uni-previewImage". It routes
 * numeric method ids to previewImage (id 0) or closePreviewImage (id 1), and any other id throws a
 * UTSError. Each call must pass exactly one argument, a UTSJSONObject. The create functions turn
 * that object into typed option objects, and the long-press options nested inside are converted by
 * createUTSLongPressActionsOptions. Each JS callback (success, fail, complete) is wrapped once in
 * a Kotlin lambda that is stored on the UTSCallback's fnJS field, so later conversions of the same
 * callback return that same lambda.
 */
package uts.sdk.modules.DCloudUniPreviewImage

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

public class UniUTSMethodRegister {
	companion object {
		@UTSAutoRegister
		fun registerUTSMethod() {
			// The lambda's return value goes back to the bridge as the call's result, whichever
			// branch returns it.
			UTSBridge.registerUTSMethod("_uni-previewImage") {
				methodId: Number,
				args: Array<Any?> ->
				// PreviewImage.previewImage
				if (methodId.numberEquals(0)) {
					val args_0_previewImage_length = args.size
					// The check is exact, not a minimum: a call with 0 or 2 arguments throws, and
					// the count appears in the message, such as "got 2 parameters".
					if (args_0_previewImage_length != 1) {
						throw UTSError("previewImage parameters length error, got " + args_0_previewImage_length + " parameters")
					}
					// A first argument that is not a UTSJSONObject fails the cast with a cast
					// exception rather than a UTSError.
					return@registerUTSMethod previewImage(
						createUTSPreviewImageOptions(args[0] as UTSJSONObject)
					)
				}
				// PreviewImage.closePreviewImage
				if (methodId.numberEquals(1)) {
					val args_1_closePreviewImage_length = args.size
					if (args_1_closePreviewImage_length != 1) {
						throw UTSError("closePreviewImage parameters length error, got " + args_1_closePreviewImage_length + " parameters")
					}
					return@registerUTSMethod closePreviewImage(
						createUTSClosePreviewImageOptions(args[0] as UTSJSONObject)
					)
				}
				// The id is printed in base 10, so an unknown id 5 gives "methodId 5 not found in
				// module _uni-previewImage".
				throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-previewImage")
			}
		}

		/**
		 * Copies the fields one by one, and urls is the only required one; current is passed on
		 * uncast, so any value type is allowed.
		 */
		fun createUTSPreviewImageOptions(options: UTSJSONObject): PreviewImageOptions {
			// urls is cast to a non-null UTSArray, so a missing or null urls throws here, while
			// the other plain fields become null when absent.
			return PreviewImageOptions(
				current = options["current"],
				urls = options["urls"] as UTSArray<*>,
				showmenu = options["showmenu"] as Boolean?,
				indicator = options["indicator"] as String?,
				loop = options["loop"] as Boolean?,
				longPressActions = if (options.hasOwnProperty("longPressActions") && null != options["longPressActions"]) {
					// This branch runs only when the key exists and its value is non-null, so a
					// key set to an explicit null is treated like an absent key.
					createUTSLongPressActionsOptions(options["longPressActions"] as UTSJSONObject)
				} else {
					null
				},
				success = if (options.hasOwnProperty("success") && null != options["success"]) {
					// The wrapper is cached on the callback so it is created only once
					var fnJS = (options["success"] as UTSCallback).fnJS
					// On the first conversion fnJS is null and a new wrapper is stored. On later
					// conversions the stored value is reused and only cast back.
					if (fnJS == null) {
						val wrapper: (PreviewImageSuccess) -> Unit = { result ->
							(options["success"] as UTSCallback).invoke(result)
						}
						fnJS = wrapper
						(options["success"] as UTSCallback).fnJS = fnJS
					}
					// The cast to a generic function type is not checked at runtime, because of
					// type erasure.
					fnJS as (PreviewImageSuccess) -> Unit
				} else {
					null
				},
				fail = if (options.hasOwnProperty("fail") && null != options["fail"]) {
					var fnJS = (options["fail"] as UTSCallback).fnJS
					if (fnJS == null) {
						val wrapper: (IPreviewImageError) -> Unit = { error ->
							(options["fail"] as UTSCallback).invoke(error)
						}
						fnJS = wrapper
						(options["fail"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (IPreviewImageError) -> Unit
				} else {
					null
				},
				complete = if (options.hasOwnProperty("complete") && null != options["complete"]) {
					var fnJS = (options["complete"] as UTSCallback).fnJS
					if (fnJS == null) {
						// complete takes Any, so it accepts either a success or a failure payload.
						val wrapper: (Any) -> Unit = { result ->
							(options["complete"] as UTSCallback).invoke(result)
						}
						fnJS = wrapper
						(options["complete"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (Any) -> Unit
				} else {
					null
				}
			)
		}

		/**
		 * Builds the nested options for longPressActions, using the same present-and-non-null test
		 * and the same callback caching as the outer options.
		 */
		fun createUTSLongPressActionsOptions(options: UTSJSONObject): LongPressActionsOptions {
			return LongPressActionsOptions(
				itemList = options["itemList"] as UTSArray<String>,
				itemColor = options["itemColor"] as String?,
				success = if (options.hasOwnProperty("success") && null != options["success"]) {
					// The wrapper is cached on the callback so it is created only once
					var fnJS = (options["success"] as UTSCallback).fnJS
					if (fnJS == null) {
						val wrapper: (LongPressActionsSuccessResult) -> Unit = { result ->
							(options["success"] as UTSCallback).invoke(result)
						}
						fnJS = wrapper
						(options["success"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (LongPressActionsSuccessResult) -> Unit
				} else {
					null
				},
				fail = if (options.hasOwnProperty("fail") && null != options["fail"]) {
					var fnJS = (options["fail"] as UTSCallback).fnJS
					if (fnJS == null) {
						val wrapper: (IPreviewImageError) -> Unit = { error ->
							(options["fail"] as UTSCallback).invoke(error)
						}
						fnJS = wrapper
						(options["fail"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (IPreviewImageError) -> Unit
				} else {
					null
				},
				complete = if (options.hasOwnProperty("complete") && null != options["complete"]) {
					var fnJS = (options["complete"] as UTSCallback).fnJS
					if (fnJS == null) {
						val wrapper: (Any) -> Unit = { result ->
							(options["complete"] as UTSCallback).invoke(result)
						}
						fnJS = wrapper
						(options["complete"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (Any) -> Unit
				} else {
					null
				}
			)
		}

		/**
		 * Like success and fail, complete is wrapped through
		 * UTSCallback.
		 */
		fun createUTSClosePreviewImageOptions(options: UTSJSONObject): ClosePreviewImageOptions {
			// Only the three callbacks are read, and any other keys in the object are ignored.
			return ClosePreviewImageOptions(
				success = if (options.hasOwnProperty("success") && null != options["success"]) {
					// The wrapper is cached on the callback so it is created only once
					var fnJS = (options["success"] as UTSCallback).fnJS
					// The close callbacks share the fnJS cache, so one UTSCallback passed to both
					// preview and close calls keeps its first wrapper; that wrapper is then only
					// cast to the close callback type.
					if (fnJS == null) {
						val wrapper: (ClosePreviewImageSuccess) -> Unit = { result ->
							(options["success"] as UTSCallback).invoke(result)
						}
						fnJS = wrapper
						(options["success"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (ClosePreviewImageSuccess) -> Unit
				} else {
					null
				},
				fail = if (options.hasOwnProperty("fail") && null != options["fail"]) {
					var fnJS = (options["fail"] as UTSCallback).fnJS
					if (fnJS == null) {
						val wrapper: (IPreviewImageError) -> Unit = { error ->
							(options["fail"] as UTSCallback).invoke(error)
						}
						fnJS = wrapper
						(options["fail"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (IPreviewImageError) -> Unit
				} else {
					null
				},
				complete = if (options.hasOwnProperty("complete") && null != options["complete"]) {
					var fnJS = (options["complete"] as UTSCallback).fnJS
					if (fnJS == null) {
						val wrapper: (Any) -> Unit = { result ->
							(options["complete"] as UTSCallback).invoke(result)
						}
						fnJS = wrapper
						(options["complete"] as UTSCallback).fnJS = fnJS
					}
					fnJS as (Any) -> Unit
				} else {
					null
				}
			)
		}
	}
}
