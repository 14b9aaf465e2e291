/*
 * Holds one splash-ad event as a UTSObject; every field is @JsonNotNull and only success and shown
 * default to false, so the others must be supplied.
 */
package uts.sdk.modules.kuyingAd

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class KuYingSplashEvent(
    @JsonNotNull
    open var success: Boolean = false,
    @JsonNotNull
    open var code: String,
    @JsonNotNull
    open var event: String,
    @JsonNotNull
    open var message: String,
    @JsonNotNull
    open var shown: Boolean = false,
    @JsonNotNull
    open var placementId: String,
    @JsonNotNull
    open var nativeCode: Number,
    @JsonNotNull
    open var adExtraJson: String
) : UTSObject()
