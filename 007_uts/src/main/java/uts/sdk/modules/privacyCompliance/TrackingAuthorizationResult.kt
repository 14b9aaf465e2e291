/*
 * Holds the result passed to tracking-authorization callbacks; it extends UTSObject and each field
 * carries @JsonNotNull.
 */
package uts.sdk.modules.privacyCompliance

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class TrackingAuthorizationResult(
    @JsonNotNull
    open var status: Number,
    @JsonNotNull
    open var authorized: Boolean = false,
    @JsonNotNull
    open var code: String,
    @JsonNotNull
    open var message: String
) : UTSObject()
