/*
 * Result of a region query: two required locations for the southwest and northeast corners.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class MapContextGetRegionResult (
    @JsonNotNull
    var southwest: LocationObject,
    @JsonNotNull
    var northeast: LocationObject
) : UTSObject()
