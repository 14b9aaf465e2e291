/*
 * Options for one map polygon: a required point list, plus stroke, fill and stacking values that
 * stay null when not given.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Polygon (
	/**
	 * 经纬度数组
	 */
	@JsonNotNull
	var points: UTSArray<LocationObject>,
	/**
	 * 线的宽度
	 */
	var strokeWidth: Number? = null,
	/**
	 * 线的颜色
	 */
	var strokeColor: String? = null,
	/**
	 * 填充色
	 */
	var fillColor: String? = null,
	/**
	 * 显示层叠
	 */
	var zIndex: Number? = null
) : UTSObject()
