/*
 * Runs short and long vibrations through VibrateNative and reports the outcome through the
 * caller's success, fail and complete callbacks. A returned code of zero builds a success object
 * with an ok message. Any other code becomes a fail object whose message is looked up in
 * VibrateUniErrors. On either path, complete runs after success or fail with the same object, and
 * a null callback is skipped.
 */
package uts.sdk.modules.DCloudUniVibrate

import io.dcloud.uts.Map
import io.dcloud.uts._uA

val VibrateUniErrorSubject = "uni-vibrate"
/**
 * Maps each native error code to its message. A code not in this table still produces a fail
 * object, but with an empty errMsg.
 */
val VibrateUniErrors = Map<Number, String>(
    _uA(
        _uA(9001001, "vibrate:fail app context is null"),
        _uA(9001002, "vibrate:fail system not support"),
        _uA(9001003, "vibrate:fail trigger vibrator failed")
    )
);

fun createVibrateShortFail(code: Number): IVibrateShortFail {
    val failImpl = VibrateShortFailImpl(code);
    return failImpl;
}

fun createVibrateLongFail(code: Number): IVibrateLongFail {
    val failImpl = VibrateLongFailImpl(code);
    return failImpl;
}

val vibrateShort = fun(options: VibrateShortOptions) {
    val errCode = VibrateNative.vibrateShort(options.type);
    if (errCode == 0){
        val res: VibrateShortSuccess = VibrateShortSuccess(
            errMsg = "vibrateShort:ok"
        )
        options.success?.invoke(res);
        options.complete?.invoke(res);
    } else {
        val fail = createVibrateShortFail(errCode);
        options.fail?.invoke(fail);
        options.complete?.invoke(fail);
    }
}

val vibrateLong = fun(options: VibrateLongOptions) {
    val errCode = VibrateNative.vibrateLong();
    if (errCode == 0) {
        val res: VibrateLongSuccess = VibrateLongSuccess(
            errMsg = "vibrateLong:ok"
        )
        options.success?.invoke(res);
        options.complete?.invoke(res);
    } else {
        val fail = createVibrateLongFail(errCode);
        options.fail?.invoke(fail);
        options.complete?.invoke(fail);
    }
}
