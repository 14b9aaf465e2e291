/*
 * Registers one dispatcher for the "auto-bookkeeping" module with the UTS bridge, so every call
 * from the script side arrives here as a numeric methodId plus an argument array. The handler
 * walks a when chain over ids 0 to 57 and checks the argument count for the matched id. It then
 * casts each argument to the Kotlin type the target expects and calls the top-level function with
 * that name, handing its return value back to the bridge. Functions called only for their effect
 * are answered with Unit, and callback arguments are turned into cached Kotlin lambdas. The
 * numbering is positional, so any id here must match the id the caller sends for the same
 * function.
 */
package uts.sdk.modules.autoBookkeeping

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds no instance state; all behaviour lives in the companion object, so the class is never
 * instantiated for dispatch.
 */
class UniUTSMethodRegister {

    /**
     * Placing the registration in a companion object lets it be called as a static-style function
     * without creating an UniUTSMethodRegister.
     */
    companion object {
        /**
         * Marked for the framework's automatic registration; the body does nothing but the single
         * registerUTSMethod call below.
         */
        @UTSAutoRegister
        fun registerUTSMethod() {
            // The lambda gets the id and the argument array for each call;
            // return@registerUTSMethod exits this lambda with the value for the bridge, not the
            // enclosing registerUTSMethod function.
            UTSBridge.registerUTSMethod("auto-bookkeeping", { methodId, args ->
                when {
                    // Ids are matched with numberEquals rather than ==, because == on boxed
                    // numbers of different classes is false, e.g. a Double 0.0 against the Int
                    // literal 0; numberEquals compares the numeric value whatever box methodId
                    // arrives in.
                    numberEquals(methodId, 0) -> {
                        // The count is checked before any args[i] is read, so a wrong count yields
                        // a UTSError naming the function and the count received, instead of an
                        // index error; e.g. sending one argument to id 0 reports "got 1
                        // parameters".
                        if (args.size != 0) {
                            throw(UTSError("isSupported parameters length error, got ${args.size} parameters"));
                        }
                        // The function's result is passed back unchanged; any exception it throws
                        // propagates out of the dispatcher to the bridge.
                        return@registerUTSMethod isSupported()
                    }
                    numberEquals(methodId, 1) -> {
                        if (args.size != 0) {
                            throw(UTSError("getPluginStatus parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod getPluginStatus()
                    }
                    numberEquals(methodId, 2) -> {
                        if (args.size != 0) {
                            throw(UTSError("getAndroidPermissionState parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod getAndroidPermissionState()
                    }
                    numberEquals(methodId, 3) -> {
                        if (args.size != 0) {
                            throw(UTSError("openOverlaySettings parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod openOverlaySettings()
                    }
                    numberEquals(methodId, 4) -> {
                        if (args.size != 0) {
                            throw(UTSError("openApplicationDetailsSettings parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod openApplicationDetailsSettings()
                    }
                    numberEquals(methodId, 5) -> {
                        if (args.size != 0) {
                            throw(UTSError("openAccessibilitySettings parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod openAccessibilitySettings()
                    }
                    numberEquals(methodId, 6) -> {
                        if (args.size != 0) {
                            throw(UTSError("isNotificationPermissionGranted parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod isNotificationPermissionGranted()
                    }
                    numberEquals(methodId, 7) -> {
                        if (args.size != 0) {
                            throw(UTSError("requestNotificationPermission parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod requestNotificationPermission()
                    }
                    numberEquals(methodId, 8) -> {
                        if (args.size != 0) {
                            throw(UTSError("isIgnoringBatteryOptimizations parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod isIgnoringBatteryOptimizations()
                    }
                    numberEquals(methodId, 9) -> {
                        if (args.size != 0) {
                            throw(UTSError("requestIgnoreBatteryOptimizations parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod requestIgnoreBatteryOptimizations()
                    }
                    numberEquals(methodId, 10) -> {
                        if (args.size != 0) {
                            throw(UTSError("openBatteryOptSettings parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod openBatteryOptSettings()
                    }
                    numberEquals(methodId, 11) -> {
                        if (args.size != 0) {
                            throw(UTSError("openAutostartSettings parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod openAutostartSettings()
                    }
                    numberEquals(methodId, 12) -> {
                        if (args.size != 0) {
                            throw(UTSError("isHuaweiFamilyDevice parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod isHuaweiFamilyDevice()
                    }
                    numberEquals(methodId, 13) -> {
                        if (args.size != 0) {
                            throw(UTSError("getStableRunWizardStepsJson parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod getStableRunWizardStepsJson()
                    }
                    // First id that takes an argument: exactly one value, cast with as String, so
                    // a value of another type, or null, makes the cast throw before
                    // openStableRunStepAction runs.
                    numberEquals(methodId, 14) -> {
                        if (args.size != 1) {
                            throw(UTSError("openStableRunStepAction parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod openStableRunStepAction(args[0] as String)
                    }
                    numberEquals(methodId, 15) -> {
                        if (args.size != 0) {
                            throw(UTSError("getA11yScenesJson parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod getA11yScenesJson()
                    }
                    numberEquals(methodId, 16) -> {
                        if (args.size != 0) {
                            throw(UTSError("getA11yDebugDump parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod getA11yDebugDump()
                    }
                    numberEquals(methodId, 17) -> {
                        if (args.size != 0) {
                            throw(UTSError("readAutoBookkeepingDebugLog parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod readAutoBookkeepingDebugLog()
                    }
                    numberEquals(methodId, 18) -> {
                        if (args.size != 0) {
                            throw(UTSError("clearAutoBookkeepingDebugLog parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod clearAutoBookkeepingDebugLog()
                    }
                    numberEquals(methodId, 19) -> {
                        if (args.size != 0) {
                            throw(UTSError("exportAutoBookkeepingDebugLog parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod exportAutoBookkeepingDebugLog()
                    }
                    // Two arguments in fixed order, a String then a Boolean; swapping them on the
                    // calling side fails at the first cast rather than calling setA11yScene with
                    // mixed-up values.
                    numberEquals(methodId, 20) -> {
                        if (args.size != 2) {
                            throw(UTSError("setA11yScene parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod setA11yScene(args[0] as String, args[1] as Boolean)
                    }
                    numberEquals(methodId, 21) -> {
                        if (args.size != 0) {
                            throw(UTSError("isA11yWatchEnabled parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod isA11yWatchEnabled()
                    }
                    // The Boolean cast only accepts a boxed Boolean; a numeric 0 or 1 from the
                    // caller does not convert and the cast throws.
                    numberEquals(methodId, 22) -> {
                        if (args.size != 1) {
                            throw(UTSError("setA11yWatchEnabled parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod setA11yWatchEnabled(args[0] as Boolean)
                    }
                    // This branch differs from the value-returning ones: the function is called as
                    // a statement and the bridge always receives Unit for id 23.
                    numberEquals(methodId, 23) -> {
                        if (args.size != 1) {
                            throw(UTSError("syncAutoBookkeepingWatchNotificationOnAppLifecycle parameters length error, got ${args.size} parameters"));
                        }
                        // Any result of this call is dropped; only its side effect matters to the
                        // caller.
                        syncAutoBookkeepingWatchNotificationOnAppLifecycle(args[0] as Boolean)
                        return@registerUTSMethod Unit
                    }
                    // Same statement-then-Unit pattern as id 23, with no arguments accepted.
                    numberEquals(methodId, 24) -> {
                        if (args.size != 0) {
                            throw(UTSError("refreshAutoBookkeepingWatchNotification parameters length error, got ${args.size} parameters"));
                        }
                        refreshAutoBookkeepingWatchNotification()
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 25) -> {
                        if (args.size != 0) {
                            throw(UTSError("startFloatBallService parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod startFloatBallService()
                    }
                    numberEquals(methodId, 26) -> {
                        if (args.size != 0) {
                            throw(UTSError("stopFloatBallService parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod stopFloatBallService()
                    }
                    numberEquals(methodId, 27) -> {
                        if (args.size != 0) {
                            throw(UTSError("isFloatBallServiceRunning parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod isFloatBallServiceRunning()
                    }
                    numberEquals(methodId, 28) -> {
                        if (args.size != 0) {
                            throw(UTSError("isFloatBallUserEnabled parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod isFloatBallUserEnabled()
                    }
                    numberEquals(methodId, 29) -> {
                        if (args.size != 0) {
                            throw(UTSError("getFloatBallPocClickCount parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod getFloatBallPocClickCount()
                    }
                    // One String argument; the function's own result is returned, unlike the
                    // Unit-returning branches.
                    numberEquals(methodId, 30) -> {
                        if (args.size != 1) {
                            throw(UTSError("writeAppGroupProbe parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod writeAppGroupProbe(args[0] as String)
                    }
                    numberEquals(methodId, 31) -> {
                        if (args.size != 0) {
                            throw(UTSError("readAppGroupProbe parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod readAppGroupProbe()
                    }
                    // Called for effect only; the bridge receives Unit.
                    numberEquals(methodId, 32) -> {
                        if (args.size != 0) {
                            throw(UTSError("refreshAppShortcuts parameters length error, got ${args.size} parameters"));
                        }
                        refreshAppShortcuts()
                        return@registerUTSMethod Unit
                    }
                    // Four String arguments, all positional; the count check rejects 3 or 5 before
                    // any cast.
                    numberEquals(methodId, 33) -> {
                        if (args.size != 4) {
                            throw(UTSError("syncCredentialContext parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod syncCredentialContext(args[0] as String, args[1] as String, args[2] as String, args[3] as String)
                    }
                    // Exactly one argument, which must be a boxed Boolean.
                    numberEquals(methodId, 34) -> {
                        if (args.size != 1) {
                            throw(UTSError("syncAiDataSharingAgreed parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod syncAiDataSharingAgreed(args[0] as Boolean)
                    }
                    // The first argument is cast to Number, not Int or Double, so any numeric box
                    // passes the cast and the conversion to a concrete type is left to
                    // syncAccountingContext; the other four must be Strings.
                    numberEquals(methodId, 35) -> {
                        if (args.size != 5) {
                            throw(UTSError("syncAccountingContext parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod syncAccountingContext(args[0] as Number, args[1] as String, args[2] as String, args[3] as String, args[4] as String)
                    }
                    // Nine arguments: positions 0 and 1 are Number, 2 to 5 are String, 6 is
                    // Boolean, 7 and 8 are String; e.g. a String at position 6 fails the Boolean
                    // cast and no call is made.
                    numberEquals(methodId, 36) -> {
                        if (args.size != 9) {
                            throw(UTSError("syncAndroidAccountingContext parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod syncAndroidAccountingContext(args[0] as Number, args[1] as Number, args[2] as String, args[3] as String, args[4] as String, args[5] as String, args[6] as Boolean, args[7] as String, args[8] as String)
                    }
                    numberEquals(methodId, 37) -> {
                        if (args.size != 0) {
                            throw(UTSError("takePendingDeepLink parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod takePendingDeepLink()
                    }
                    numberEquals(methodId, 38) -> {
                        if (args.size != 0) {
                            throw(UTSError("peekPendingRecordEditAccDetailId parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod peekPendingRecordEditAccDetailId()
                    }
                    numberEquals(methodId, 39) -> {
                        if (args.size != 0) {
                            throw(UTSError("peekLastAutoBookkeepingEditSnapshotJson parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod peekLastAutoBookkeepingEditSnapshotJson()
                    }
                    numberEquals(methodId, 40) -> {
                        if (args.size != 0) {
                            throw(UTSError("takePendingRecordEditAccDetailId parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod takePendingRecordEditAccDetailId()
                    }
                    // One String argument, cast before the call, so a null or non-String throws at
                    // the cast.
                    numberEquals(methodId, 41) -> {
                        if (args.size != 1) {
                            throw(UTSError("releaseConfirmedForAccDetailId parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod releaseConfirmedForAccDetailId(args[0] as String)
                    }
                    numberEquals(methodId, 42) -> {
                        if (args.size != 0) {
                            throw(UTSError("takeIntentDebugLog parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod takeIntentDebugLog()
                    }
                    numberEquals(methodId, 43) -> {
                        if (args.size != 0) {
                            throw(UTSError("clearContext parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod clearContext()
                    }
                    // A single String is passed straight through; its contents are not inspected
                    // here.
                    numberEquals(methodId, 44) -> {
                        if (args.size != 1) {
                            throw(UTSError("setRemoteRules parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod setRemoteRules(args[0] as String)
                    }
                    numberEquals(methodId, 45) -> {
                        if (args.size != 0) {
                            throw(UTSError("getActiveRulesVersion parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod getActiveRulesVersion()
                    }
                    numberEquals(methodId, 46) -> {
                        if (args.size != 0) {
                            throw(UTSError("runAndroidNativeSelfCheck parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod runAndroidNativeSelfCheck()
                    }
                    numberEquals(methodId, 47) -> {
                        if (args.size != 0) {
                            throw(UTSError("prepareScreenCapturePermission parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod prepareScreenCapturePermission()
                    }
                    numberEquals(methodId, 48) -> {
                        if (args.size != 0) {
                            throw(UTSError("isScreenCapturePrepared parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod isScreenCapturePrepared()
                    }
                    numberEquals(methodId, 49) -> {
                        if (args.size != 0) {
                            throw(UTSError("getMediaProjectionStatus parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod getMediaProjectionStatus()
                    }
                    numberEquals(methodId, 50) -> {
                        if (args.size != 0) {
                            throw(UTSError("takePendingCapturePath parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod takePendingCapturePath()
                    }
                    numberEquals(methodId, 51) -> {
                        if (args.size != 0) {
                            throw(UTSError("peekRecordUpdated parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod peekRecordUpdated()
                    }
                    numberEquals(methodId, 52) -> {
                        if (args.size != 0) {
                            throw(UTSError("takeRecordUpdated parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod takeRecordUpdated()
                    }
                    // Callback branches need exactly one argument, which must be a UTSCallback.
                    numberEquals(methodId, 53) -> {
                        if (args.size != 1) {
                            throw(UTSError("setRecordUpdatedCallback parameters length error, got ${args.size} parameters"));
                        }
                        // If the UTSCallback already has fnJS set, that stored function is reused;
                        // otherwise a new lambda that invokes the callback is created and stored
                        // into fnJS via also, so handing over the same UTSCallback object twice
                        // passes the same lambda both times. The final cast to () -> Unit is
                        // unchecked, so a stored fnJS of another function shape only fails when it
                        // is invoked.
                        setRecordUpdatedCallback(((args[0] as UTSCallback).fnJS ?: {
                            (args[0] as UTSCallback)()
                        }.also {
                            (args[0] as UTSCallback).fnJS = it
                        }) as () -> Unit)
                        // Registration returns nothing to the caller; Unit is sent back at once,
                        // and the callback runs later only if the target invokes it.
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 54) -> {
                        if (args.size != 1) {
                            throw(UTSError("setPendingRecordEditCallback parameters length error, got ${args.size} parameters"));
                        }
                        // Same caching scheme as id 53: fnJS is read first and written only when
                        // it is still null.
                        setPendingRecordEditCallback(((args[0] as UTSCallback).fnJS ?: {
                            (args[0] as UTSCallback)()
                        }.also {
                            (args[0] as UTSCallback).fnJS = it
                        }) as () -> Unit)
                        return@registerUTSMethod Unit
                    }
                    numberEquals(methodId, 55) -> {
                        if (args.size != 1) {
                            throw(UTSError("setWatchEnabledCallback parameters length error, got ${args.size} parameters"));
                        }
                        // Same caching scheme as ids 53 and 54, applied to the watch-enabled
                        // callback.
                        setWatchEnabledCallback(((args[0] as UTSCallback).fnJS ?: {
                            (args[0] as UTSCallback)()
                        }.also {
                            (args[0] as UTSCallback).fnJS = it
                        }) as () -> Unit)
                        return@registerUTSMethod Unit
                    }
                    // Zero-argument call returning the function's own result, like the other open*
                    // branches.
                    numberEquals(methodId, 56) -> {
                        if (args.size != 0) {
                            throw(UTSError("openMainShortcutInstallPage parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod openMainShortcutInstallPage()
                    }
                    // Highest handled id; a new function needs the next free id, 58, added both
                    // here and on the calling side.
                    numberEquals(methodId, 57) -> {
                        if (args.size != 0) {
                            throw(UTSError("openControlCenterShortcutInstallPage parameters length error, got ${args.size} parameters"));
                        }
                        return@registerUTSMethod openControlCenterShortcutInstallPage()
                    }
                    else -> {
                        // Reached for any id outside 0 to 57; toString(10) prints the id in base
                        // 10, so id 58 gives "methodId 58 not found in module auto-bookkeeping".
                        throw(UTSError("methodId ${methodId.toString(10)} not found in module auto-bookkeeping"))
                    }
                }
            })
        }
    }
}
