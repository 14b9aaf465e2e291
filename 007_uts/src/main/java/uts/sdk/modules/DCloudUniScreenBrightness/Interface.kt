package uts.sdk.modules.DCloudUniScreenBrightness

import io.dcloud.uniapp.IUniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetScreenBrightnessOptions(
    open var success: ((res: GetScreenBrightnessSuccess) -> Unit)? = null,
    open var fail: ((res: GetScreenBrightnessFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class SetKeepScreenOnOptions(
    @JsonNotNull
    open var keepScreenOn: Boolean,
    open var success: ((res: SetKeepScreenOnSuccess) -> Unit)? = null,
    open var fail: ((res: SetKeepScreenOnFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class SetScreenBrightnessSuccess(open var errMsg: String = "setScreenBrightness:ok") : UTSObject()

interface SetScreenBrightnessFail : IUniError

interface GetScreenBrightnessFail : IUniError

interface SetKeepScreenOnFail : IUniError
