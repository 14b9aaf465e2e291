package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 更新指定图片图层的位置
 */
open class MapContextUpdateGroundOverlayOptions(
	/**
	 * id
	 */
	@JsonNotNull
	var id: String,
	/**
	 * 图片路径
	 */
	@JsonNotNull
	var src: String,
	/**
	 * 经纬度
	 */
	@JsonNotNull
	var bounds: Bounds,
	/**
	 * 是否可见
	 */
	var visible: Boolean? = null,
	/**
	 * z-index
	 */
	var zIndex: Number? = null,
	/**
	 * 透明度
	 */
	var opacity: Number? = null,
	/**
	 * 接口调用成功的回调函数
	 */
	var success: ((res: Any) -> Unit)? = null,
	/**
	 * 接口调用失败的回调函数
	 */
	var fail: ((err: MapContextFail) -> Unit)? = null,
	/**
	 * 接口调用结束的回调函数（调用成功、失败都会执行）
	 */
	var complete: ((res: Any) -> Unit)? = null
) : UTSObject()
