/*
 * Holds one successful location reading as a UTSObject. The seven numeric fields are marked
 * JsonNotNull, while address can be left out and then defaults to null.
 */
package uts.sdk.modules.DCloudUniLocation

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetLocationSuccess(
    @JsonNotNull
    open var latitude: Number,
    @JsonNotNull
    open var longitude: Number,
    @JsonNotNull
    open var speed: Number,
    @JsonNotNull
    open var accuracy: Number,
    @JsonNotNull
    open var altitude: Number,
    @JsonNotNull
    open var verticalAccuracy: Number,
    @JsonNotNull
    open var horizontalAccuracy: Number,
    open var address: String? = null,
) : UTSObject()
