/*
 * Carries the message passed to vibrateShort's success and complete callbacks.
 */
package uts.sdk.modules.DCloudUniVibrate

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class VibrateShortSuccess (
    @JsonNotNull
    open var errMsg: String
) : UTSObject()
