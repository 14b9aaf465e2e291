/*
 * Routes calls arriving over the "_uni-actionSheet" bridge channel to Kotlin code, choosing the
 * target by a numeric method id. Ids 0 to 7 read or write fields on, or construct,
 * ShowActionSheetSuccessImpl and ShowActionSheetFailImpl objects. Ids 8 and 9 call showActionSheet
 * and hideActionSheet. Before showActionSheet runs, its raw UTSJSONObject argument is turned into
 * typed ShowActionSheetOptions by createUTSShowActionSheetOptions, which builds any nested popover
 * with createUTSPopover.
 */
package uts.sdk.modules.DCloudUniActionSheet

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

class UniUTSMethodRegister {
    companion object {
        /**
         * All four keys are cast to non-null Number, so a missing, null or non-numeric value
         * throws here instead of producing a partial Popover.
         */
        fun createUTSPopover(options: UTSJSONObject): Popover {
            return Popover(
                top = options.get("top") as Number,
                left = options.get("left") as Number,
                width = options.get("width") as Number,
                height = options.get("height") as Number
            );
        }
        /**
         * Optional text fields are cast to String?, so absent keys become null, while itemList is
         * cast non-null and must be present. The popover and the three callbacks are only
         * converted when their key exists and is not null, otherwise they are passed as null.
         */
        fun createUTSShowActionSheetOptions(options: UTSJSONObject): ShowActionSheetOptions {
            // For each callback, a cached fnJS on the UTSCallback is reused when set; otherwise a
            // lambda that forwards its result to invoke is created and stored in fnJS, so
            // converting the same callback object again yields the same function.
            return ShowActionSheetOptions(
                title = options.get("title") as String?,
                alertText = options.get("alertText") as String?,
                itemList = options.get("itemList") as UTSArray<String>,
                itemColor = options.get("itemColor") as String?,
                popover = if (options.hasOwnProperty("popover") && options.get("popover") != null ) createUTSPopover(options.get("popover") as UTSJSONObject) else null,
                titleColor = options.get("titleColor") as String?,
                cancelText = options.get("cancelText") as String?,
                cancelColor = options.get("cancelColor") as String?,
                backgroundColor = options.get("backgroundColor") as String?,
                success = if (options.hasOwnProperty("success") && options.get("success") != null ) {
				((options.get("success") as UTSCallback).fnJS ?: { result: ShowActionSheetSuccess ->
					(options.get("success") as UTSCallback).invoke(result);
				}.also { fnJS ->
					(options.get("success") as UTSCallback).fnJS = fnJS
				}) as (result: ShowActionSheetSuccess) -> Unit
			} else null,
                fail = if (options.hasOwnProperty("fail") && options.get("fail") != null ) {
				((options.get("fail") as UTSCallback).fnJS ?: { result: ShowActionSheetFail ->
					(options.get("fail") as UTSCallback).invoke(result);
				}.also { fnJS ->
					(options.get("fail") as UTSCallback).fnJS = fnJS
				}) as (result: ShowActionSheetFail) -> Unit
			} else null,
                complete = if (options.hasOwnProperty("complete") && options.get("complete") != null ) {
				((options.get("complete") as UTSCallback).fnJS ?: { result: Any ->
					(options.get("complete") as UTSCallback).invoke(result);
				}.also { fnJS ->
					(options.get("complete") as UTSCallback).fnJS = fnJS
				}) as (result: Any) -> Unit
			} else null
            );
        }
        /**
         * Id map: 0/1 get/set tapIndex, 2/3 get/set errMsg, 4 constructs a success object, 5/6
         * get/set errCode, 7 constructs a fail object, 8 shows and 9 hides the sheet.
         */
        @UTSAutoRegister()
        fun registerUTSMethod() {
            // Dispatches bridge calls to accessors, constructors and module functions by method id
            UTSBridge.registerUTSMethod("_uni-actionSheet") { methodId: Number, params: Array<Any?> ->
                if (numberEquals(methodId, 0)) {
                    return@registerUTSMethod (params[0] as ShowActionSheetSuccessImpl).tapIndex
                }
                if (numberEquals(methodId, 1)) {
                    (params[0] as ShowActionSheetSuccessImpl).tapIndex = params[1] as Number
                    // Setters have no value to report, so they answer true once the assignment has
                    // been done.
                    return@registerUTSMethod true
                }
                if (numberEquals(methodId, 2)) {
                    return@registerUTSMethod (params[0] as ShowActionSheetSuccessImpl).errMsg
                }
                if (numberEquals(methodId, 3)) {
                    (params[0] as ShowActionSheetSuccessImpl).errMsg = params[1] as String
                    return@registerUTSMethod true
                }
                if (numberEquals(methodId, 4)) {
                    // The constructor overload is chosen by argument count: one argument must be a
                    // Number, two must be a Number then a String, and any other count reaches the
                    // error below.
                    if (params.size == 1) {
                        // The new object is handed to registerJavaScriptClassInstance, and its
                        // return value, not the raw object, goes back over the bridge.
                        return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(ShowActionSheetSuccessImpl(params[0] as Number))
                    }
                    if (params.size == 2) {
                        return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(ShowActionSheetSuccessImpl(params[0] as Number, params[1] as String))
                    }
                    throw UTSError("ShowActionSheetSuccessImpl.constructor parameters length error, got " + params.size + " parameters")
                }
                if (numberEquals(methodId, 5)) {
                    return@registerUTSMethod (params[0] as ShowActionSheetFailImpl).errCode
                }
                if (numberEquals(methodId, 6)) {
                    (params[0] as ShowActionSheetFailImpl).errCode = params[1] as Number
                    return@registerUTSMethod true
                }
                if (numberEquals(methodId, 7)) {
                    // Zero, one (a String) or two (a String then a Number) arguments are accepted,
                    // so ["msg", 1] picks the two-argument overload.
                    if (params.size == 0) {
                        return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(ShowActionSheetFailImpl())
                    }
                    if (params.size == 1) {
                        return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(ShowActionSheetFailImpl(params[0] as String))
                    }
                    if (params.size == 2) {
                        return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(ShowActionSheetFailImpl(params[0] as String, params[1] as Number))
                    }
                    throw UTSError("ShowActionSheetFailImpl.constructor parameters length error, got " + params.size + " parameters")
                }
                if (numberEquals(methodId, 8)) {
                    // Exactly one argument, the options object, is expected, and it is converted
                    // before showActionSheet is called, so conversion errors are thrown before the
                    // sheet is touched.
                    if (params.size != 1) {
                        throw UTSError("showActionSheet parameters length error, got " + params.size + " parameters")
                    }
                    return@registerUTSMethod showActionSheet(createUTSShowActionSheetOptions(params[0] as UTSJSONObject))
                }
                if (numberEquals(methodId, 9)) {
                    // hideActionSheet takes no arguments, so any passed argument is rejected.
                    if (params.size != 0) {
                        throw UTSError("hideActionSheet parameters length error, got " + params.size + " parameters")
                    }
                    return@registerUTSMethod hideActionSheet()
                }
                // The id is written in base 10, so an unknown id 12 produces "methodId 12 not
                // found in module _uni-actionSheet".
                throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-actionSheet")
            }
        }
    }
}
