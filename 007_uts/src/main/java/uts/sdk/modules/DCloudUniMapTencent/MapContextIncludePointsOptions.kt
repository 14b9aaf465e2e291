/*
 * Carries the points the view should be fitted around, plus optional success, fail and complete
 * callbacks; only points is required.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class MapContextIncludePointsOptions (
    @JsonNotNull
    var points: UTSArray<LocationObject>,
    /**
     * 接口调用成功的回调函数
     */
    var success: ((res: Any?) -> Unit)? = null,
    /**
     * 接口调用失败的回调函数
     */
    var fail: ((res: MapContextFail) -> Unit)? = null,
    /**
     * 接口调用结束的回调函数（调用成功、失败都会执行）
     */
    var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()
