/*
 * Holds the arguments for adding a ground overlay. The id, image source and bounds are required
 * and carry JsonNotNull. Visibility, stacking order, opacity and the three callbacks default to
 * null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Only the fail callback gets a typed MapContextFail. Success and complete take Any?, so their
 * payload shape is not fixed here.
 */
open class MapContextAddGroundOverlayOptions (
    @JsonNotNull
    /**
     * 组件id，用户唯一标识，UNI-APP维护
     */
    var id: String,
    @JsonNotNull
    /**
     * 覆盖层图片资源地址
     */
    var src: String,
    @JsonNotNull
    /**
     * 覆盖层区域坐标点对象
     */
    var bounds: Bounds,
    /**
     * 覆盖层的显隐，false: 表示隐藏，true:显示
     */
    var visible: Boolean? = null,
    /**
     * 覆盖层的zIndex
     */
    var zIndex: Number? = null,
    /**
     * 覆盖层的透明度(0-1)
     */
    var opacity: Number? = null,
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
