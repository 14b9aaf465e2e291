/*
 * Describes animating one marker along a path. The marker id and the path points are required; the
 * per-point duration and the three callbacks may be null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * An empty path still passes JsonNotNull, since only null is excluded by that mark.
 */
open class MapContextMoveAlongOptions (
    @JsonNotNull
    /**
     * map组件对应的自定义覆盖物id
     */
    var markerId: Number,
    @JsonNotNull
    /**
     * 点的坐标
     */
    var path: UTSArray<LocationObject>,
    /**
     * 移动单个点的动画时长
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
