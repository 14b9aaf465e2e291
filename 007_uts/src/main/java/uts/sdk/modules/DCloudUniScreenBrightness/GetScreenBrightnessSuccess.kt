/*
 * Success result of getScreenBrightness, whose value getScreenBrightness keeps within 0..1.
 */
package uts.sdk.modules.DCloudUniScreenBrightness

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetScreenBrightnessSuccess (@JsonNotNull
var value: Number) : UTSObject() {
}
