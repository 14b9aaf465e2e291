/*
 * Error result for setKeepScreenOn failures, using the module's shared error subject and code.
 */
package uts.sdk.modules.DCloudUniScreenBrightness

import io.dcloud.uniapp.UniError

open class SetKeepScreenOnFailImpl: UniError, SetKeepScreenOnFail {
    constructor(errCode: Number, errMsg: String) {
        this.errSubject = SetScreenBrightnessUniErrorSubject
        this.errCode = errCode
        this.errMsg = errMsg
    }
}
