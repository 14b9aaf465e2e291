package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 地图控件
 * @param {ControlPosition} position - 控件在地图上的位置
 * @param {String} iconPath - 显示的图标
 * @param {Number} id - 控件ID
 * @param {Boolean} clickable - 控件是否可点击
 */
open class Control (
    @JsonNotNull
    var position: ControlPosition,
    @JsonNotNull
    var iconPath: String,
    var id: Number? = null,
    var clickable: Boolean? = null,
): UTSObject() {
}
