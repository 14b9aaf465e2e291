/*
 * Result of a scale query, holding one required numeric scale.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class MapContextGetScaleResult (
    @JsonNotNull
    var scale: Number
) : UTSObject()
