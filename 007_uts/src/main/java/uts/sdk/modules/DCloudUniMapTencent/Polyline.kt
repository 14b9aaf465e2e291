/*
 * Options for one map polyline: a required point list plus optional styling, dashing, arrow,
 * border and gradient settings, each null unless given.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Polyline (
	/**
	 * 经纬度数组
	 */
	@JsonNotNull
	var points: UTSArray<LocationObject>,
	/**
	 * 线的颜色
	 */
	var color: String? = null,
	/**
	 * 线的宽度
	 */
	var width: Number? = null,
	/**
	 * 是否为虚线
	 */
	var dottedLine: Boolean? = null,
	/**
	 * 是否是箭头线
	 */
	var arrowLine: Boolean? = null,
	/**
	 * 箭头图标的路径
	 */
	var arrowIconPath: String? = null,
	/**
	 * 线的边框颜色
	 */
	var borderColor: String? = null,
	/**
	 * 线的边框宽度
	 */
	var borderWidth: Number? = null,
	/**
	 * 显示渐变的多种颜色值
	 */
	var colorList: UTSArray<String>? = null
) : UTSObject()
