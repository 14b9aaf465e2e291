package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 坐标
 * @param {Number} latitude - 纬度
 * @param {Number} longitude - 经度
 */
open class LocationObject (
    @JsonNotNull
    var latitude: Number,
    @JsonNotNull
    var longitude: Number,
): UTSObject() {
}
