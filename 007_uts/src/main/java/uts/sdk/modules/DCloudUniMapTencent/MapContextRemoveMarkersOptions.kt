/*
 * Lists the numeric ids of the markers to remove as a required array, with optional callbacks;
 * fail receives a MapContextFail.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class MapContextRemoveMarkersOptions (
    @JsonNotNull
    /***
     * Marker对象的id属性组成的数组
     */
    var markerIds: UTSArray<Number>,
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
