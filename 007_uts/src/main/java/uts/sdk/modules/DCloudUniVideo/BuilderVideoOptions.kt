/*
 * Carries the required video source and an optional preview URI.
 */
package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class BuilderVideoOptions (
    @JsonNotNull
    var src: String,
    var previewUri: String? = null,
) : UTSObject()
