/*
 * Bundles the video options, an optional VideoEvent and nullable playback flags; only options and
 * eventSeed are marked JSON non-null.
 */
package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class BuilderVideoParams (
    @JsonNotNull
    var options: BuilderVideoOptions,
    var event: VideoEvent? = null,
    var objectFit: String? = null,
    var muted: Boolean? = null,
    var autoplay: Boolean? = null,
    var loop: Boolean? = null,
    var controls: Boolean? = null,
    @JsonNotNull
    var eventSeed: Number,
) : UTSObject()
