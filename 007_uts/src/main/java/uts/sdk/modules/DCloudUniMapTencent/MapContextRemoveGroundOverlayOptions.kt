/*
 * Names the ground overlay to remove by its required string id and holds optional success, fail
 * and complete callbacks.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class MapContextRemoveGroundOverlayOptions (
    @JsonNotNull
    /***
     * 组件覆盖层id
     */
    var id: String,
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
