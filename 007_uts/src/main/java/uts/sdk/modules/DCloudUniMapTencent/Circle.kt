package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 圆圈
 * @param {Number} latitude - 纬度
 * @param {Number} longitude - 经度
 * @param {Number} radius - 半径
 * @param {String} color - 描边的颜色（支持8位编码，后两位为alpha通道）
 * @param {String} fillColor - 填充颜色（支持8位编码，后两位为alpha通道）
 * @param {Number} strokeWidth - 描边的宽度
 */
open class Circle (
    @JsonNotNull
    var latitude: Number,
    @JsonNotNull
    var longitude: Number,
    @JsonNotNull
    var radius: Number,
    var color: String? = null,
    var fillColor: String? = null,
    var strokeWidth: Number? = null,
): UTSObject() {
}
