package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class Marker (
	/**
	 * 标注点的唯一标识符
	 */
	@JsonNotNull
	var id: Number,
	/**
	 * 标注点的纬度
	 */
	@JsonNotNull
	var latitude: Number,
	/**
	 * 标注点的经度
	 */
	@JsonNotNull
	var longitude: Number,
	/**
	 * 标注点的图标路径
	 */
	@JsonNotNull
	var iconPath: String,
	/**
	 * 标注点的标题
	 */
	var title: String? = null,
	/**
	 * 标注点的旋转角度
	 */
	var rotate: Number? = null,
	/**
	 * 标注点的透明度
	 */
	var alpha: Number? = null,
	/**
	 * 标注点的宽度
	 */
	var width: Number? = null,
	/**
	 * 标注点的高度
	 */
	var height: Number? = null,
	/**
	 * 无障碍访问标签文本
	 */
	var ariaLabel: String? = null,
	/**
	 * 点标注的锚点
	 */
	var anchor: Anchor? = null,
	/**
	 * 标记点上方的气泡窗口
	 */
	var callout: MapMarkerCallout? = null,
	/**
	 * 为标记点旁边增加标签
	 */
	var label: MapMarkerLabel? = null,
	/**
	 * 该 marker 所属聚合点的 id
	 */
	var clusterId: Number? = null,
	/**
	 * 自定义标记点上方的气泡窗口
	 */
	var customCallout: MapMarkerCallout? = null,
	/**
	 * 指定 marker 是否参与点聚合
	 */
	var joinCluster: Boolean? = null
) : UTSObject()
