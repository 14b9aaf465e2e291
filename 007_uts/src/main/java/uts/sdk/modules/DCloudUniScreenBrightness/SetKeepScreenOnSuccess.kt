/*
 * Success result of setKeepScreenOn, whose errMsg the caller sets to "setKeepScreenOn:ok".
 */
package uts.sdk.modules.DCloudUniScreenBrightness

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SetKeepScreenOnSuccess (@JsonNotNull
var errMsg: String) : UTSObject() {
}
