/*
 * Describes moving one marker to a destination. The marker id and destination are required. The
 * rotation flags, end angle, duration and callbacks are optional and default to null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * No optional field gets a default other than null here, so any fallback value is left to whatever
 * handles these options.
 */
open class MapContextTranslateMarkerOptions (
    /**
     * map组件对应的自定义覆盖物id
     */
    @JsonNotNull
    var markerId: Number,
    /**
     * 平移目标的位置
     */
    @JsonNotNull
    var destination: LocationObject,
    /**
     * 移动过程中是否自动旋转
     */
    var autoRotate: Boolean? = null,
    /**
     * 平移结束时的角度, 正北方向开始，顺时针方向
     */
    var rotate: Number? = null,
    /**
     * 移动的同时，是否同步旋转
     */
    var moveWithRotate: Boolean? = null,
    /**
     * 动画时长
     */
    var duration: Number? = null,
    /**
     * 接口调用成功的回调函数，详见返回参数说明
     */
    var success: ((res: Any?) -> Unit)? = null,
    /**
     * 接口调用失败的回调函数，详见返回参数说明
     */
    var fail: ((res: MapContextFail) -> Unit)? = null,
    /**
     * 接口调用结束的回调函数（调用成功、失败都会执行）
     */
    var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()
