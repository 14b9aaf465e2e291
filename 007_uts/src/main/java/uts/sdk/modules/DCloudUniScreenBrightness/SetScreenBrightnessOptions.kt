/*
 * Arguments for setScreenBrightness. The value is required and gets clamped to 0..1, and each
 * callback is optional.
 */
package uts.sdk.modules.DCloudUniScreenBrightness

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SetScreenBrightnessOptions (@JsonNotNull
var value: Number, var success: ((result: SetScreenBrightnessSuccess) -> Unit)? = null, var fail: ((error: SetScreenBrightnessFail) -> Unit)? = null, var complete: ((res: Any) -> Unit)? = null) : UTSObject() {
}
