package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject
import uts.sdk.modules.DCloudUniMapTencent.ground.Bounds
import uts.sdk.modules.DCloudUniMapTencent.ground.Ground
import uts.sdk.modules.DCloudUniMapTencent.latlng.LatLng
import uts.sdk.modules.DCloudUniMapTencent.marker.MarkerModel

/**
 * What createMapContext hands the script: the map calls of one map element.
 */
interface MapContext {
    fun getCenterLocation(options: MapContextGetCenterLocationOptions)
    fun moveToLocation(options: MapContextMoveToLocationOptions)
    fun translateMarker(options: MapContextTranslateMarkerOptions)
    fun includePoints(options: MapContextIncludePointsOptions)
    fun getRegion(options: MapContextGetRegionOptions)
    fun getScale(options: MapContextGetScaleOptions)
    fun addGroundOverlay(options: MapContextAddGroundOverlayOptions)
    fun addMarkers(options: MapContextAddMarkersOptions)
    fun moveAlong(options: MapContextMoveAlongOptions)
    fun removeGroundOverlay(options: MapContextRemoveGroundOverlayOptions)
    fun removeMarkers(options: MapContextRemoveMarkersOptions)
    fun updateGroundOverlay(options: MapContextUpdateGroundOverlayOptions)
}

interface MapContextFail : IUniError {
    override var errCode: Number
}

open class MapContextGetCenterLocationOptions (
    var success: ((res: LocationObject) -> Unit)? = null,
    var fail: ((res: MapContextFail) -> Unit)? = null,
    var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class MapContextGetRegionOptions (
    var success: ((res: MapContextGetRegionResult) -> Unit)? = null,
    var fail: ((res: MapContextFail) -> Unit)? = null,
    var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class MapContextGetScaleOptions (
    var success: ((res: MapContextGetScaleResult) -> Unit)? = null,
    var fail: ((res: MapContextFail) -> Unit)? = null,
    var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

/**
 * Without latitude and longitude the map moves to the device's own location.
 */
open class MapContextMoveToLocationOptions (
    var latitude: Number? = null,
    var longitude: Number? = null,
    var success: ((res: Any?) -> Unit)? = null,
    var fail: ((res: MapContextFail) -> Unit)? = null,
    var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

/**
 * The bubble over a marker; display "ALWAYS" keeps it shown.
 */
open class MapMarkerCallout (
    var content: String? = null,
    var color: String? = null,
    var fontSize: Number? = null,
    var borderRadius: Number? = null,
    var borderWidth: Number? = null,
    var borderColor: String? = null,
    var bgColor: String? = null,
    var padding: Number? = null,
    var display: String? = null,
    var textAlign: String? = null,
    var anchorX: Number? = null,
    var anchorY: Number? = null
) : UTSObject()

/**
 * A label beside a marker.
 */
open class MapMarkerLabel (
    var content: String? = null,
    var color: String? = null,
    var fontSize: Number? = null,
    var x: Number? = null,
    var y: Number? = null,
    var anchorX: Number? = null,
    var anchorY: Number? = null,
    var borderWidth: Number? = null,
    var borderColor: String? = null,
    var borderRadius: Number? = null,
    var bgColor: String? = null,
    var padding: Number? = null,
    var textAlign: String? = null,
    var ariaLabel: String? = null
) : UTSObject()

/**
 * Where a control sits on the map, in dp; every field may stay null.
 */
open class ControlPosition (
    var left: Number? = null,
    var top: Number? = null,
    var width: Number? = null,
    var height: Number? = null
) : UTSObject()

/**
 * How the native map answers: a LinkedHashMap with "type" ("success", "fail" or the event's type) and, as the
 * case may be, "detail", "errMsg" and "causedBy".
 */
interface ICallBack {
    fun callback(param: Any)
}

/**
 * The native map behind a map element.
 */
interface IInternalMap {
    fun translateMarker(markerId: Int, destination: LatLng, rotate: Double?, moveWithRotate: Boolean?, duration: Double?, callback: ICallBack)
    fun addMarkers(markers: UTSArray<MarkerModel>)
    fun setMarkers(markers: UTSArray<MarkerModel>)
    fun moveAlong(markerId: Int, path: List<LatLng>, duration: Double?, callback: ICallBack)
    fun addGroundOverlay(ground: Ground, callback: ICallBack)
    fun updateGroundOverlay(ground: Ground, callback: ICallBack)
    fun removeGroundOverlay(id: String, callback: ICallBack)
    fun getCenterLocation(): LatLng
    fun removeMarkers(markerIds: UTSArray<Int>)
    fun getScale(): Number
    fun moveToLocation(latLng: LatLng?, callback: ICallBack)
    fun getRegion(): Bounds
    fun setIncludePoints(points: UTSArray<LatLng>, animate: Boolean = true)
}
