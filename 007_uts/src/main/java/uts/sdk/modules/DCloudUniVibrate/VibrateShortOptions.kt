package uts.sdk.modules.DCloudUniVibrate

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 *
 * @param success: 接口调用成功的回调函数
 * @param fail: 接口调用失败的回调函数
 * @param complete: 接口调用成功与否的回调函数
 * @param type: 震动类型
 */
open class VibrateShortOptions(
  @JsonNotNull

  open var type: String,
  open var success: ((res: VibrateShortSuccess) -> Unit)? = null,
  open var fail: ((err: IVibrateShortFail) -> Unit)? = null,
  open var complete: ((res: Any) -> Unit)? = null,
) : UTSObject()
