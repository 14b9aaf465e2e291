/*
 * Turns option objects from script callers into native map types, hands them to an IInternalMap,
 * and reports each outcome through the caller's success, fail and complete callbacks. setMap must
 * run before any operation method, because internalMap is lateinit and reading it earlier throws.
 * Asynchronous operations pass an ICallBack whose argument is cast to a LinkedHashMap. A "type" of
 * "success" invokes success then complete, and any other value invokes fail then complete with a
 * MapContextFailImpl built from an error code. The other operations call the map directly and
 * report their result at once.
 */
package uts.sdk.modules.DCloudUniMapTencent

import android.view.View
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniViewElementImpl
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uO
import io.dcloud.uts.number
import io.dcloud.uts.string
import uts.sdk.modules.DCloudUniMapTencent.ground.Bounds
import uts.sdk.modules.DCloudUniMapTencent.ground.Ground
import uts.sdk.modules.DCloudUniMapTencent.latlng.LatLng
import uts.sdk.modules.DCloudUniMapTencent.marker.CalloutModel
import uts.sdk.modules.DCloudUniMapTencent.marker.MarkerModel

/**
 * Map element whose native Android view belongs to its first child. Marker, overlay and camera
 * work all goes through the injected IInternalMap.
 */
open class UniMapElement : UniViewElementImpl() {
    override var tagName: string = "MAP"
    override var nodeName: string = "MAP"

    /**
     * The backing map, set only through setMap. Every operation method dereferences it without a
     * check.
     */
    private lateinit var internalMap: IInternalMap

    /**
     * Must be called before any other method here that touches internalMap. A later call replaces
     * the map that the following operations use.
     */
    fun setMap(map: IInternalMap) {
        internalMap = map
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : View> getAndroidView(): T? {
        // Delegates to the first child, which the cast requires to be a UniNativeViewElement. The
        // returned view is cast unchecked to the caller's T.
        return (this.firstChild as UniNativeViewElement).getAndroidView() as T?
    }

    /**
     * Rotate and duration are passed on as nullable doubles, so an omitted value stays null for
     * the map to handle. The result arrives later through the ICallBack.
     */
    fun translateMarker(options: MapContextTranslateMarkerOptions) {
        val destination = LatLng(options.destination.latitude.toDouble(), options.destination.longitude.toDouble())
        internalMap.translateMarker(options.markerId.toInt(), destination, options.rotate?.toDouble(), options.moveWithRotate, options.duration?.toDouble(), object : ICallBack {
            override fun callback(map: Any) {
                val retval = map as LinkedHashMap<string, Any?>
                if (retval["type"] == "success") {
                    options.success?.invoke(_uO("errMsg" to "translateMarker:ok"));
                    options.complete?.invoke(_uO("errMsg" to "translateMarker:ok"));
                } else {
                    // Every failure maps to code 500003, whatever the map reports as the cause.
                    var impl = MapContextFailImpl(getErrcode(500003))
                    options.fail?.invoke(impl);
                    options.complete?.invoke(impl);
                }
            }
        })
    }

    /**
     * Builds one MarkerModel per input marker, plus an optional CalloutModel. All of them go to
     * the map in a single call, and success is reported right after without waiting for the map.
     */
    fun addMarkers(options: MapContextAddMarkersOptions) {
        val markerList: UTSArray<MarkerModel> = UTSArray<MarkerModel>()
        for (marker in options.markers) {
            // Sizes given by the caller are multiplied by the screen density. For example, a width
            // of 20 at density 3.0 becomes 60.0, while a null width or height leaves the model's
            // own value.
            val density: Float = UTSAndroid.appContext!!.getResources().getDisplayMetrics().density
            val markerModel = MarkerModel(marker.id.toInt(), marker.latitude.toDouble(), marker.longitude.toDouble(),
                    UTSAndroid.convert2AbsFullPath(marker.iconPath)).apply {
                title = marker.title
                // An omitted rotate becomes 0.0 and an omitted alpha becomes fully opaque 1.0.
                rotate = marker.rotate?.toDouble() ?: 0.0
                alpha = marker.alpha?.toFloat() ?: 1.0.toFloat()
                if (marker.width != null) {
                    width = marker.width!!.toDouble() * density
                }
                if (marker.height != null) {
                    height = marker.height!!.toDouble() * density
                }
                ariaLabel = marker.ariaLabel
                // Defaults to x 0.5 and y 1.0. A supplied anchor overwrites both entries.
                val point = floatArrayOf(0.5.toFloat(), 1.0.toFloat())
                if (marker.anchor != null) {
                    point[0] = marker.anchor!!.x.toFloat()
                    point[1] = marker.anchor!!.y.toFloat()
                }
                anchor = point
            }
            var calloutModel = marker.callout
            if (calloutModel != null) {
                var callout = CalloutModel().apply {
                    content = calloutModel.content
                    if (calloutModel.color != null) {
                        // Each callout color is converted only when present. Absent colors keep
                        // the CalloutModel default.
                        color = UTSAndroid.convertToNativeColor(calloutModel.color!!, 0)
                    }
                    if (calloutModel.fontSize != null) {
                        // fontSize, borderRadius, borderWidth and padding are scaled by density in
                        // the same way as marker width and height.
                        fontSize = calloutModel.fontSize!!.toDouble() * density
                    }
                    if (calloutModel.borderRadius != null) {
                        borderRadius = calloutModel.borderRadius!!.toDouble() * density
                    }
                    if (calloutModel.borderWidth != null) {
                        borderWidth = calloutModel.borderWidth!!.toDouble() * density
                    }
                    if (calloutModel.borderColor != null) {
                        borderColor = UTSAndroid.convertToNativeColor(calloutModel.borderColor!!, 0)
                    }
                    if (calloutModel.bgColor != null) {
                        bgColor = UTSAndroid.convertToNativeColor(calloutModel.bgColor!!, 0)
                    }
                    if (calloutModel.padding != null) {
                        padding = calloutModel.padding!!.toDouble() * density
                    }
                    // Only the exact string "ALWAYS" sets display to true. Any other value,
                    // including null, gives false.
                    display = calloutModel.display == "ALWAYS"
                    textAlign = calloutModel.textAlign
                }
                markerModel.callout = callout
            }
            markerList.push(markerModel)
        }
        // With clear set, the list goes to setMarkers instead of addMarkers.
        if (options.clear) {
            internalMap.setMarkers(markerList)
        } else {
            internalMap.addMarkers(markerList)
        }
        // There is no failure path here, so success and complete always fire once the map call
        // returns.
        options.success?.invoke(_uO("errMsg" to "addMarkers:ok"));
        options.complete?.invoke(_uO("errMsg" to "addMarkers:ok"));
    }

    fun moveAlong(options: MapContextMoveAlongOptions) {
        // Every path point is converted with convertLatlng before the move starts. Points and
        // duration then go to the map together with the marker id.
        val pointList = options.path.map {
            convertLatlng(it)
        }
        internalMap.moveAlong(options.markerId.toInt(), pointList, options.duration?.toDouble(), object : ICallBack {
            override fun callback(map: Any) {
                val retval = map as LinkedHashMap<string, Any?>;
                if (retval["type"] == "success") {
                    options.success?.invoke(_uO("errMsg" to "moveAlong:ok"));
                    options.complete?.invoke(_uO("errMsg" to "moveAlong:ok"));
                } else {
                    // As in translateMarker, every failure is reported as 500003.
                    var impl = MapContextFailImpl(getErrcode(500003))
                    options.fail?.invoke(impl);
                    options.complete?.invoke(impl);
                }
            }
        })
    }

    /**
     * The corners are converted with convertLatlng into a Bounds. src is resolved to an absolute
     * path before the Ground is built.
     */
    fun addGroundOverlay(options: MapContextAddGroundOverlayOptions) {
        val southwest: LocationObject = options.bounds.southwest
        val northeast: LocationObject = options.bounds.northeast
        val bounds: Bounds = Bounds(convertLatlng(southwest), convertLatlng(northeast))
        val ground: Ground = Ground(options.id, UTSAndroid.convert2AbsFullPath(options.src), bounds)
        internalMap.addGroundOverlay(ground, object : ICallBack {
            override fun callback(map: Any) {
                val retval = map as LinkedHashMap<string, Any?>
                if (retval["type"] == "success") {
                    options.success?.invoke(_uO("errMsg" to "addGroundOverlay:ok"));
                    options.complete?.invoke(_uO("errMsg" to "addGroundOverlay:ok"));
                } else {
                    // Only an errMsg equal to "network image loading failed" gives 500006. Every
                    // other failure, including one without an errMsg, gives 500012.
                    val errcode: Int = if (retval["errMsg"] == "network image loading failed") 500006 else 500012
                    var impl = MapContextFailImpl(getErrcode(errcode))
                    options.fail?.invoke(impl);
                    options.complete?.invoke(impl);
                }
            }
        })
    }

    /**
     * Builds the Ground exactly as addGroundOverlay does, but sends it to updateGroundOverlay. The
     * same error-code rule applies.
     */
    fun updateGroundOverlay(options: MapContextUpdateGroundOverlayOptions) {
        val southwest: LocationObject = options.bounds.southwest
        val northeast: LocationObject = options.bounds.northeast
        val bounds: Bounds = Bounds(convertLatlng(southwest), convertLatlng(northeast))
        val ground: Ground = Ground(options.id, UTSAndroid.convert2AbsFullPath(options.src), bounds)
        internalMap.updateGroundOverlay(ground, object : ICallBack {
            override fun callback(map: Any) {
                val retval = map as LinkedHashMap<string, Any?>
                if (retval["type"] == "success") {
                    options.success?.invoke(_uO("errMsg" to "updateGroundOverlay:ok"));
                    options.complete?.invoke(_uO("errMsg" to "updateGroundOverlay:ok"));
                } else {
                    val errcode: Int = if (retval["errMsg"] == "network image loading failed") 500006 else 500012
                    var impl = MapContextFailImpl(getErrcode(errcode))
                    options.fail?.invoke(impl);
                    options.complete?.invoke(impl);
                }
            }
        })
    }

    /**
     * Only the id is sent. An errMsg of exactly "id not found" gives 500005, and anything else
     * gives 500012.
     */
    fun removeGroundOverlay(options: MapContextRemoveGroundOverlayOptions) {
        internalMap.removeGroundOverlay(options.id, object : ICallBack {
            override fun callback(map: Any) {
                val retval = map as LinkedHashMap<string, Any?>
                if (retval["type"] == "success") {
                    options.success?.invoke(_uO("errMsg" to "removeGroundOverlay:ok"));
                    options.complete?.invoke(_uO("errMsg" to "removeGroundOverlay:ok"));
                } else {
                    val errcode: Int = if (retval["errMsg"] == "id not found") 500005 else 500012
                    var impl = MapContextFailImpl(getErrcode(errcode))
                    options.fail?.invoke(impl);
                    options.complete?.invoke(impl);
                }
            }
        })
    }

    /**
     * Reads the center synchronously, and success and complete receive the same LocationObject.
     */
    fun getCenterLocation(options: MapContextGetCenterLocationOptions) {
        val latng: LatLng = internalMap.getCenterLocation()
        // A coordinate of exactly 0.0 on both axes is treated as "no center available" and
        // reported as error 500001.
        if (latng.latitude == 0.0 && latng.longitude == 0.0) {
            val impl = MapContextFailImpl(getErrcode(500001))
            options.fail?.invoke(impl)
            options.complete?.invoke(impl)
        } else {
            val result = LocationObject(latng.latitude, latng.longitude)
            options.success?.invoke(result)
            options.complete?.invoke(result)
        }
    }

    fun removeMarkers(options: MapContextRemoveMarkersOptions) {
        // Marker ids arrive as number and are narrowed with toInt, the same conversion used for
        // markerId in the other methods.
        val markIds: UTSArray<Int> = options.markerIds.map {
            it.toInt()
        }
        // Success is reported right after this call, with no check on whether the ids existed.
        internalMap.removeMarkers(markIds)
        options.success?.invoke(_uO("errMsg" to "removeMarkers:ok"));
        options.complete?.invoke(_uO("errMsg" to "removeMarkers:ok"));
    }

    /**
     * The scale is read synchronously and wrapped in a result object that both callbacks share.
     */
    fun getScale(options: MapContextGetScaleOptions) {
        val scale: number = internalMap.getScale()
        val result: MapContextGetScaleResult = MapContextGetScaleResult(scale)
        options.success?.invoke(result)
        options.complete?.invoke(result)
    }

    fun moveToLocation(options: MapContextMoveToLocationOptions) {
        // When both coordinates are omitted, null is passed so the map picks the target itself. If
        // only one is omitted, the !! on it throws before the map is called.
        val latLng: LatLng? = if (options.latitude == null && options.longitude == null) {
            null
        } else {
            LatLng(options.latitude!!.toDouble(), options.longitude!!.toDouble())
        }
        internalMap.moveToLocation(latLng, object : ICallBack {
            override fun callback(map: Any) {
                val retval = map as LinkedHashMap<string, Any?>
                if (retval["type"] == "success") {
                    options.success?.invoke(_uO("errMsg" to "moveToLocation:ok"));
                    options.complete?.invoke(_uO("errMsg" to "moveToLocation:ok"));
                } else {
                    // Every move failure is reported as 500002.
                    var impl = MapContextFailImpl(getErrcode(500002))
                    options.fail?.invoke(impl);
                    options.complete?.invoke(impl);
                }
            }
        })

    }

    /**
     * Copies the map's Bounds corners into LocationObjects. The southwest and northeast roles stay
     * as the map returns them.
     */
    fun getRegion(options: MapContextGetRegionOptions) {
        val region: Bounds = internalMap.getRegion()
        val southWest: LatLng = region.southwest
        val northeast: LatLng = region.northeast
        val southWestLocation: LocationObject = LocationObject(southWest.latitude, southWest.longitude)
        val northeastLocation: LocationObject = LocationObject(northeast.latitude, northeast.longitude)
        val result: MapContextGetRegionResult = MapContextGetRegionResult(southWestLocation, northeastLocation)
        options.success?.invoke(result)
        options.complete?.invoke(result)
    }

    fun includePoints(options: MapContextIncludePointsOptions) {
        // Builds each LatLng directly from the point's fields instead of going through
        // convertLatlng as moveAlong does.
        val latLngs: UTSArray<LatLng> = options.points.map {
            LatLng(it.latitude.toDouble(), it.longitude.toDouble())
        }
        // The map call is not awaited for a result, so success and complete follow
        // unconditionally.
        internalMap.setIncludePoints(latLngs)
        options.success?.invoke(_uO("errMsg" to "includePoints:ok"));
        options.complete?.invoke(_uO("errMsg" to "includePoints:ok"));
    }
}
