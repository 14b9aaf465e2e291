package uts.sdk.modules.DCloudUniMapTencent.polyline

import io.dcloud.uts.UTSArray
import uts.sdk.modules.DCloudUniMapTencent.latlng.LatLng

/**
 * Native polyline through its points; colours as Android colours, width in pixels.
 */
class Polyline(var points: List<LatLng>) {
    var color: Int? = null
    var width: Double? = null
    var dottedLine: Boolean = false
    var arrowLine: Boolean = false
    var arrowIconPath: String? = null
    var colorList: UTSArray<Int?>? = null
}
