/*
 * Recorder failure error under the uni-recorder subject.
 */
package uts.sdk.modules.DCloudUniRecorder

import io.dcloud.uniapp.UniError

open class RecorderManagerFailImpl(
    errCode: Number,
    errMsg: String = "",
) : UniError(), IRecorderManagerFail {
    init {
        this.errSubject = RecorderManagerUniErrorSubject
        this.errCode = errCode
        // An empty errMsg takes the table text, so 1107604 gives "Failed to start.", and an
        // unknown code gets "".
        this.errMsg = if(errMsg != "") errMsg else RecorderManagerUniErrors[errCode] ?: ""
    }
}
