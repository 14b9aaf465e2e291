/*
 * Plain x/y pair; neither coordinate may be null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class Anchor (
    @JsonNotNull
    var x: Number,
    @JsonNotNull
    var y: Number,
): UTSObject() {
}
