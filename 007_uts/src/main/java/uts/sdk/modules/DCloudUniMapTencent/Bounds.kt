package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 地图显示区域设置
 * @param {LocationObject} southwest - 西南角坐标
 * @param {LocationObject} northeast - 东北角坐标
 */
open class Bounds (
    @JsonNotNull
    var southwest: LocationObject,
    @JsonNotNull
    var northeast: LocationObject,
): UTSObject() {
}
