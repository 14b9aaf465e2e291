/*
 * Error result for setScreenBrightness failures, built with code 1301 by
 * createSetScreenBrightnessFailResult.
 */
package uts.sdk.modules.DCloudUniScreenBrightness

import io.dcloud.uniapp.UniError

open class SetScreenBrightnessFailImpl: UniError, SetScreenBrightnessFail {
    constructor(errCode: Number, errMsg: String) {
        this.errSubject = SetScreenBrightnessUniErrorSubject
        this.errCode = errCode
        this.errMsg = errMsg
    }
}
