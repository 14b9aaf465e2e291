/*
 * Carries the markers to add, a clear flag that defaults to false, and optional success, fail and
 * complete callbacks.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * Only markers must be supplied; omitting clear leaves it false rather than null.
 */
open class MapContextAddMarkersOptions (
    @JsonNotNull
    /**
     * 例如 [{longitude: 1, latitude: 2}, {}]
     */
    var markers: UTSArray<Marker>,
    @JsonNotNull
    var clear: Boolean = false,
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
