/*
 * Holds a map polygon's vertex list plus optional fill, stroke and zIndex styling, each left null
 * until set.
 */
package uts.sdk.modules.DCloudUniMapTencent.polygon

import uts.sdk.modules.DCloudUniMapTencent.latlng.LatLng

class Polygon(
    /**
     * 定义多边形的端点坐标列表。
     */
    var points: List<LatLng>
) {
    /**
     * 填充颜色
     */
	var fillColor: Int? = null

    /**
     * 轮廓颜色
     */
	var strokeColor: Int? = null

    /**
     * 轮廓线宽度
     */
	var strokeWidth: Double? = null
    /**
     * zIndex
     */
	var zIndex: Double? = null

}
