/*
 * Carries the message passed to vibrateLong's success and complete callbacks.
 */
package uts.sdk.modules.DCloudUniVibrate

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class VibrateLongSuccess (
    @JsonNotNull
    open var errMsg: String
) : UTSObject()
