/*
 * Builds the error object handed to vibrateLong's fail and complete callbacks, tagged uni-vibrate,
 * with its code and table message.
 */
package uts.sdk.modules.DCloudUniVibrate

import io.dcloud.uniapp.UniError

open class VibrateLongFailImpl : UniError, IVibrateLongFail{

    override lateinit var errCode: Number;

    constructor(errCode:Number) : super() {
        this.errSubject = VibrateUniErrorSubject;
        this.errCode = errCode
        this.errMsg = VibrateUniErrors[errCode] ?: ""
    }

}
