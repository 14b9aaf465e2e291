/*
 * Holds overlay and accessibility-service status flags plus the device manufacturer; every flag
 * defaults to false and the manufacturer must be supplied.
 */
package uts.sdk.modules.autoBookkeeping

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AutoBookkeepingAndroidPermissionState (
    @JsonNotNull
    open var overlayGranted: Boolean = false,
    @JsonNotNull
    open var accessibilitySettingEnabled: Boolean = false,
    @JsonNotNull
    open var accessibilityServiceConnected: Boolean = false,
    @JsonNotNull
    open var accessibilityRecoveryRequired: Boolean = false,
    @JsonNotNull
    open var manufacturer: String,
) : UTSObject()
