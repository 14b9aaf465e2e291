/*
 * Failure result whose errMsg is looked up from errCode in the audio error table, or is empty for
 * codes the table does not list.
 */
package uts.sdk.modules.DCloudUniCreateInnerAudioContext

import io.dcloud.uniapp.UniError

open class CreateInnerAudioContextFailImpl(errCode: Number) : UniError(), ICreateInnerAudioContextFail {
    init {
        errSubject = CreateInnerAudioUniErrorSubject
        super.errCode = errCode
        super.errMsg = CreateInnerAudioContextUniErrors[errCode] ?: ""
    }
}
