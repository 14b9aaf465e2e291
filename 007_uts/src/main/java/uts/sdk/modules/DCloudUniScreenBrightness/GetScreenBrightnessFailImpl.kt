/*
 * Error result for getScreenBrightness failures, tagged with the module's shared error subject.
 */
package uts.sdk.modules.DCloudUniScreenBrightness

import io.dcloud.uniapp.UniError

open class GetScreenBrightnessFailImpl: UniError, GetScreenBrightnessFail {
    constructor(errCode: Number, errMsg: String) {
        this.errSubject = SetScreenBrightnessUniErrorSubject
        this.errCode = errCode
        this.errMsg = errMsg
    }
}
