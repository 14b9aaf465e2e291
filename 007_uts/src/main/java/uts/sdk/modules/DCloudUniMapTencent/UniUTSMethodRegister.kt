/*
 * Turns loosely typed JSON objects and argument arrays arriving over the UTS bridge into typed map
 * option objects, then calls the matching method on UniMapElement, UTSAcvitiyLifeCycleCallback,
 * TencentMap or MapContext. Every createUTS* converter reads keys from a UTSJSONObject. Required
 * keys go through `!!` and a cast, optional keys through a nullable cast, and nested objects and
 * arrays go through other converters in this companion. registerUTSMethod installs one dispatcher
 * under the module id "_uni-map-tencent". It picks a branch by numeric methodId, checks the
 * argument count, casts args[0] to the receiver and forwards the converted arguments. The only
 * state the converters touch is the fnJS field of each UTSCallback they wrap, which is written at
 * most once.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniappxv.runtime.UniActivityParams
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister

/**
 * Has no instance state. All behaviour lives in the companion, so callers use it without creating
 * an instance, and the dispatcher can call the converters directly.
 */
open class UniUTSMethodRegister {
    /**
     * The converters depend on each other. Bounds, include points, move-along paths, polygons and
     * polylines all build their coordinates through createUTSLocationObject, and markers build
     * their parts through the anchor, callout and label converters. A change to one of these
     * changes every caller that nests it.
     */
    companion object {
        /**
         * Both x and y are required. A missing or null key throws NullPointerException at `!!`,
         * and a non-numeric value throws ClassCastException. For example, {x: 0.5, y: 1} gives
         * Anchor(0.5, 1).
         */
        open fun createUTSAnchor(options: UTSJSONObject): Anchor {
            return Anchor(options["x"]!! as Number, options["y"]!! as Number);
        }
        /**
         * Both corners are required objects, and each becomes a LocationObject. A corner that
         * lacks latitude or longitude fails inside createUTSLocationObject rather than here.
         */
        open fun createUTSBounds(options: UTSJSONObject): Bounds {
            return Bounds(createUTSLocationObject(options["southwest"]!! as UTSJSONObject), createUTSLocationObject(options["northeast"]!! as UTSJSONObject));
        }
        /**
         * latitude, longitude and radius are required numbers. color, fillColor and strokeWidth
         * may be absent or null and then reach Circle as null.
         */
        open fun createUTSCircle(options: UTSJSONObject): Circle {
            return Circle(options["latitude"]!! as Number, options["longitude"]!! as Number, options["radius"]!! as Number, options["color"] as String?, options["fillColor"] as String?, options["strokeWidth"] as Number?);
        }
        /**
         * position must be an object and iconPath a string, or the call throws. id and clickable
         * are optional. position is converted first, so a bad position fails before iconPath is
         * read.
         */
        open fun createUTSControl(options: UTSJSONObject): Control {
            return Control(createUTSControlPosition(options["position"]!! as UTSJSONObject), options["iconPath"]!! as String, options["id"] as Number?, options["clickable"] as Boolean?);
        }
        /**
         * Every field is optional, so an empty object {} gives a ControlPosition whose four values
         * are all null. A value of the wrong type still throws ClassCastException.
         */
        open fun createUTSControlPosition(options: UTSJSONObject): ControlPosition {
            return ControlPosition(options["left"] as Number?, options["top"] as Number?, options["width"] as Number?, options["height"] as Number?);
        }
        /**
         * Every coordinate list in this file is built from this converter. Both keys must be
         * present and numeric; for example, {latitude: 39.9, longitude: 116.4} gives
         * LocationObject(39.9, 116.4).
         */
        open fun createUTSLocationObject(options: UTSJSONObject): LocationObject {
            return LocationObject(options["latitude"]!! as Number, options["longitude"]!! as Number);
        }
        /**
         * id, src and bounds are required; visible, zIndex and opacity are optional. The last
         * three arguments are the success, fail and complete callbacks. Each one is built by the
         * same inline pattern that every *Options converter below repeats: null when the key is
         * absent or null, otherwise a typed Kotlin function that forwards to the UTSCallback.
         */
        open fun createUTSMapContextAddGroundOverlayOptions(options: UTSJSONObject): MapContextAddGroundOverlayOptions {
            // The callback counts as given only when the key is present and its value is not null.
            // Both {success: null} and {} therefore give a null success callback, and the options
            // object sees no difference between them.
            return MapContextAddGroundOverlayOptions(options["id"]!! as String, options["src"]!! as String, createUTSBounds(options["bounds"]!! as UTSJSONObject), options["visible"] as Boolean?, options["zIndex"] as Number?, options["opacity"] as Number?, if (options.hasOwnProperty("success") && options["success"] != null) { 
            // fnJS is cached on the UTSCallback itself. The first conversion stores the wrapper,
            // and any later conversion of the same callback object returns the same function
            // instance instead of creating a new one.
            val fn = (options["success"] as UTSCallback); if (fn.fnJS == null) { 
            // The wrapper reads options["success"] again each time it runs, rather than holding on
            // to fn. It therefore invokes whatever UTSCallback that key holds when the callback
            // fires.
            fn.fnJS = fun(result: Any?){ 
            (options["success"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            // With no success handler, null is passed in its place, and the cast on the next line
            // accepts it because the target type is nullable.
            null
        } as ((Any?) -> Unit)?, if (options.hasOwnProperty("fail") && options["fail"] != null) { 
            val fn = (options["fail"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: MapContextFail){ 
            (options["fail"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((MapContextFail) -> Unit)?, if (options.hasOwnProperty("complete") && options["complete"] != null) { 
            val fn = (options["complete"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["complete"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?);
        }
        /**
         * markers is a required array, and each element must be an object that createUTSMarker
         * accepts. clear is also required: an options object without clear throws
         * NullPointerException even when markers is valid.
         */
        open fun createUTSMapContextAddMarkersOptions(options: UTSJSONObject): MapContextAddMarkersOptions {
            // UTSArray.from maps each element through the given function, and the index is
            // ignored. An element that is not a UTSJSONObject throws ClassCastException, which
            // aborts the whole conversion.
            return MapContextAddMarkersOptions(UTSArray.from(options["markers"]!! as UTSArray<*>, fun(item, index): Marker {
                return createUTSMarker(item as UTSJSONObject);
            }), options["clear"]!! as Boolean, if (options.hasOwnProperty("success") && options["success"] != null) { 
            val fn = (options["success"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["success"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?, if (options.hasOwnProperty("fail") && options["fail"] != null) { 
            val fn = (options["fail"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: MapContextFail){ 
            (options["fail"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((MapContextFail) -> Unit)?, if (options.hasOwnProperty("complete") && options["complete"] != null) { 
            val fn = (options["complete"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["complete"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?);
        }
        /**
         * Takes no data fields, only the three callbacks. success receives a LocationObject,
         * unlike the Any? used by the command-style options.
         */
        open fun createUTSMapContextGetCenterLocationOptions(options: UTSJSONObject): MapContextGetCenterLocationOptions {
            return MapContextGetCenterLocationOptions(if (options.hasOwnProperty("success") && options["success"] != null) { 
            val fn = (options["success"] as UTSCallback); if (fn.fnJS == null) { 
            // The typed parameter fixes the shape of the success result for callers; the
            // forwarding still passes the value through unchanged.
            fn.fnJS = fun(result: LocationObject){ 
            (options["success"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((LocationObject) -> Unit)?, if (options.hasOwnProperty("fail") && options["fail"] != null) { 
            val fn = (options["fail"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: MapContextFail){ 
            (options["fail"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((MapContextFail) -> Unit)?, if (options.hasOwnProperty("complete") && options["complete"] != null) { 
            val fn = (options["complete"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["complete"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?);
        }
        /**
         * Callback-only options again, with success typed to MapContextGetRegionResult.
         */
        open fun createUTSMapContextGetRegionOptions(options: UTSJSONObject): MapContextGetRegionOptions {
            return MapContextGetRegionOptions(if (options.hasOwnProperty("success") && options["success"] != null) { 
            val fn = (options["success"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: MapContextGetRegionResult){ 
            (options["success"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((MapContextGetRegionResult) -> Unit)?, if (options.hasOwnProperty("fail") && options["fail"] != null) { 
            val fn = (options["fail"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: MapContextFail){ 
            (options["fail"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((MapContextFail) -> Unit)?, if (options.hasOwnProperty("complete") && options["complete"] != null) { 
            val fn = (options["complete"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["complete"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?);
        }
        /**
         * Callback-only options whose success receives a MapContextGetScaleResult.
         */
        open fun createUTSMapContextGetScaleOptions(options: UTSJSONObject): MapContextGetScaleOptions {
            return MapContextGetScaleOptions(if (options.hasOwnProperty("success") && options["success"] != null) { 
            val fn = (options["success"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: MapContextGetScaleResult){ 
            (options["success"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((MapContextGetScaleResult) -> Unit)?, if (options.hasOwnProperty("fail") && options["fail"] != null) { 
            val fn = (options["fail"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: MapContextFail){ 
            (options["fail"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((MapContextFail) -> Unit)?, if (options.hasOwnProperty("complete") && options["complete"] != null) { 
            val fn = (options["complete"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["complete"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?);
        }
        /**
         * points is required, and each entry becomes a LocationObject. An empty array converts to
         * an empty list without error.
         */
        open fun createUTSMapContextIncludePointsOptions(options: UTSJSONObject): MapContextIncludePointsOptions {
            return MapContextIncludePointsOptions(UTSArray.from(options["points"]!! as UTSArray<*>, fun(item, index): LocationObject {
                return createUTSLocationObject(item as UTSJSONObject);
            }), if (options.hasOwnProperty("success") && options["success"] != null) { 
            val fn = (options["success"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["success"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?, if (options.hasOwnProperty("fail") && options["fail"] != null) { 
            val fn = (options["fail"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: MapContextFail){ 
            (options["fail"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((MapContextFail) -> Unit)?, if (options.hasOwnProperty("complete") && options["complete"] != null) { 
            val fn = (options["complete"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["complete"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?);
        }
        /**
         * markerId and path are required and duration is optional. path is converted element by
         * element, so a path of three objects gives three LocationObject values in the same order.
         */
        open fun createUTSMapContextMoveAlongOptions(options: UTSJSONObject): MapContextMoveAlongOptions {
            return MapContextMoveAlongOptions(options["markerId"]!! as Number, UTSArray.from(options["path"]!! as UTSArray<*>, fun(item, index): LocationObject {
                return createUTSLocationObject(item as UTSJSONObject);
            }), options["duration"] as Number?, if (options.hasOwnProperty("success") && options["success"] != null) { 
            val fn = (options["success"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["success"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?, if (options.hasOwnProperty("fail") && options["fail"] != null) { 
            val fn = (options["fail"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: MapContextFail){ 
            (options["fail"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((MapContextFail) -> Unit)?, if (options.hasOwnProperty("complete") && options["complete"] != null) { 
            val fn = (options["complete"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["complete"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?);
        }
        /**
         * Both coordinates are optional here, so {} is accepted and passes null latitude and
         * longitude together with any callbacks.
         */
        open fun createUTSMapContextMoveToLocationOptions(options: UTSJSONObject): MapContextMoveToLocationOptions {
            return MapContextMoveToLocationOptions(options["latitude"] as Number?, options["longitude"] as Number?, if (options.hasOwnProperty("success") && options["success"] != null) { 
            val fn = (options["success"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["success"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?, if (options.hasOwnProperty("fail") && options["fail"] != null) { 
            val fn = (options["fail"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: MapContextFail){ 
            (options["fail"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((MapContextFail) -> Unit)?, if (options.hasOwnProperty("complete") && options["complete"] != null) { 
            val fn = (options["complete"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["complete"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?);
        }
        /**
         * Only id is required. Apart from that, the options carry the usual three callbacks.
         */
        open fun createUTSMapContextRemoveGroundOverlayOptions(options: UTSJSONObject): MapContextRemoveGroundOverlayOptions {
            return MapContextRemoveGroundOverlayOptions(options["id"]!! as String, if (options.hasOwnProperty("success") && options["success"] != null) { 
            val fn = (options["success"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["success"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?, if (options.hasOwnProperty("fail") && options["fail"] != null) { 
            val fn = (options["fail"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: MapContextFail){ 
            (options["fail"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((MapContextFail) -> Unit)?, if (options.hasOwnProperty("complete") && options["complete"] != null) { 
            val fn = (options["complete"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["complete"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?);
        }
        /**
         * markerIds is cast straight to UTSArray<Number> without a per-element conversion. Because
         * the element type is erased at runtime, a non-numeric entry passes here and only fails
         * where an element is later used as a Number.
         */
        open fun createUTSMapContextRemoveMarkersOptions(options: UTSJSONObject): MapContextRemoveMarkersOptions {
            return MapContextRemoveMarkersOptions(options["markerIds"]!! as UTSArray<Number>, if (options.hasOwnProperty("success") && options["success"] != null) { 
            val fn = (options["success"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["success"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?, if (options.hasOwnProperty("fail") && options["fail"] != null) { 
            val fn = (options["fail"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: MapContextFail){ 
            (options["fail"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((MapContextFail) -> Unit)?, if (options.hasOwnProperty("complete") && options["complete"] != null) { 
            val fn = (options["complete"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["complete"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?);
        }
        /**
         * markerId and destination are required. autoRotate, rotate, moveWithRotate and duration
         * are optional and keep the positional order the constructor expects, so reordering these
         * arguments changes which field each value lands in.
         */
        open fun createUTSMapContextTranslateMarkerOptions(options: UTSJSONObject): MapContextTranslateMarkerOptions {
            return MapContextTranslateMarkerOptions(options["markerId"]!! as Number, createUTSLocationObject(options["destination"]!! as UTSJSONObject), options["autoRotate"] as Boolean?, options["rotate"] as Number?, options["moveWithRotate"] as Boolean?, options["duration"] as Number?, if (options.hasOwnProperty("success") && options["success"] != null) { 
            val fn = (options["success"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["success"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?, if (options.hasOwnProperty("fail") && options["fail"] != null) { 
            val fn = (options["fail"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: MapContextFail){ 
            (options["fail"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((MapContextFail) -> Unit)?, if (options.hasOwnProperty("complete") && options["complete"] != null) { 
            val fn = (options["complete"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["complete"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?);
        }
        /**
         * Reads exactly the same keys with the same required and optional rules as the add-overlay
         * converter. Only the target type differs.
         */
        open fun createUTSMapContextUpdateGroundOverlayOptions(options: UTSJSONObject): MapContextUpdateGroundOverlayOptions {
            return MapContextUpdateGroundOverlayOptions(options["id"]!! as String, options["src"]!! as String, createUTSBounds(options["bounds"]!! as UTSJSONObject), options["visible"] as Boolean?, options["zIndex"] as Number?, options["opacity"] as Number?, if (options.hasOwnProperty("success") && options["success"] != null) { 
            val fn = (options["success"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["success"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?, if (options.hasOwnProperty("fail") && options["fail"] != null) { 
            val fn = (options["fail"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: MapContextFail){ 
            (options["fail"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((MapContextFail) -> Unit)?, if (options.hasOwnProperty("complete") && options["complete"] != null) { 
            val fn = (options["complete"] as UTSCallback); if (fn.fnJS == null) { 
            fn.fnJS = fun(result: Any?){ 
            (options["complete"] as UTSCallback).invoke(result); } }; fn.fnJS } else { 
            null
        } as ((Any?) -> Unit)?);
        }
        /**
         * All twelve fields are optional. The arguments are positional, so they must keep the
         * constructor's order; swapping, for example, borderRadius and borderWidth would silently
         * assign one value to the other.
         */
        open fun createUTSMapMarkerCallout(options: UTSJSONObject): MapMarkerCallout {
            return MapMarkerCallout(options["content"] as String?, options["color"] as String?, options["fontSize"] as Number?, options["borderRadius"] as Number?, options["borderWidth"] as Number?, options["borderColor"] as String?, options["bgColor"] as String?, options["padding"] as Number?, options["display"] as String?, options["textAlign"] as String?, options["anchorX"] as Number?, options["anchorY"] as Number?);
        }
        /**
         * All fourteen fields are optional and positional. The label reads x and y for its offset,
         * while anchorX and anchorY are separate fields in the same call.
         */
        open fun createUTSMapMarkerLabel(options: UTSJSONObject): MapMarkerLabel {
            return MapMarkerLabel(options["content"] as String?, options["color"] as String?, options["fontSize"] as Number?, options["x"] as Number?, options["y"] as Number?, options["anchorX"] as Number?, options["anchorY"] as Number?, options["borderWidth"] as Number?, options["borderColor"] as String?, options["borderRadius"] as Number?, options["bgColor"] as String?, options["padding"] as Number?, options["textAlign"] as String?, options["ariaLabel"] as String?);
        }
        /**
         * id, latitude, longitude and iconPath are required. The nested anchor, callout, label and
         * customCallout objects are converted only when present and non-null, and otherwise passed
         * as null.
         */
        open fun createUTSMarker(options: UTSJSONObject): Marker {
            // Nested objects use the same present-and-non-null test as the callbacks, so {anchor:
            // null} gives no anchor rather than a failed cast.
            return Marker(options["id"]!! as Number, options["latitude"]!! as Number, options["longitude"]!! as Number, options["iconPath"]!! as String, options["title"] as String?, options["rotate"] as Number?, options["alpha"] as Number?, options["width"] as Number?, options["height"] as Number?, options["ariaLabel"] as String?, if (options.hasOwnProperty("anchor") && options["anchor"] != null) { 
            createUTSAnchor(options["anchor"]!! as UTSJSONObject)
        } else { 
            null
        }, if (options.hasOwnProperty("callout") && options["callout"] != null) { 
            createUTSMapMarkerCallout(options["callout"]!! as UTSJSONObject)
        } else { 
            null
        }, if (options.hasOwnProperty("label") && options["label"] != null) { 
            createUTSMapMarkerLabel(options["label"]!! as UTSJSONObject)
        } else { 
            null
        }, options["clusterId"] as Number?, if (options.hasOwnProperty("customCallout") && options["customCallout"] != null) { 
            createUTSMapMarkerCallout(options["customCallout"]!! as UTSJSONObject)
        } else { 
            null
        }, options["joinCluster"] as Boolean?);
        }
        /**
         * points is required and becomes a list of LocationObject. The style fields strokeWidth,
         * strokeColor, fillColor and zIndex are optional.
         */
        open fun createUTSPolygon(options: UTSJSONObject): Polygon {
            return Polygon(UTSArray.from(options["points"]!! as UTSArray<*>, fun(item, index): LocationObject {
                return createUTSLocationObject(item as UTSJSONObject);
            }), options["strokeWidth"] as Number?, options["strokeColor"] as String?, options["fillColor"] as String?, options["zIndex"] as Number?);
        }
        /**
         * points is required and everything else is optional. colorList is cast as a whole to
         * UTSArray<String>?, so its entries are not checked one by one here.
         */
        open fun createUTSPolyline(options: UTSJSONObject): Polyline {
            return Polyline(UTSArray.from(options["points"]!! as UTSArray<*>, fun(item, index): LocationObject {
                return createUTSLocationObject(item as UTSJSONObject);
            }), options["color"] as String?, options["width"] as Number?, options["dottedLine"] as Boolean?, options["arrowLine"] as Boolean?, options["arrowIconPath"] as String?, options["borderColor"] as String?, options["borderWidth"] as Number?, options["colorList"] as UTSArray<String>?);
        }

        @UTSAutoRegister
        open fun registerUTSMethod() {
            // One function serves every member of the module. The caller identifies the member by
            // methodId and passes its arguments in args. For instance members, args[0] is the
            // receiver and the real parameters start at args[1].
            UTSBridge.registerUTSMethod("_uni-map-tencent", fun(methodId: Number, args: Array<Any?>): Any? { 
                // The conditions are tested top to bottom until one matches. Each id must
                // therefore appear once, and a new member needs a new unused id placed before the
                // else branch.
                when {
                    // numberEquals compares the Number value, so a methodId delivered as 0.0 still
                    // matches 0. Ids 0 to 3 read and write tagName and nodeName, and these
                    // property branches skip the argument-count check.
                    numberEquals(methodId, 0) -> { 
                        return (args[0] as UniMapElement).tagName;
                    }
                    // A property write returns true rather than Unit. Every setter branch in this
                    // dispatcher follows that convention.
                    numberEquals(methodId, 1) -> { 
                        (args[0] as UniMapElement).tagName = args[1] as String;
                        return true;
                    }
                    numberEquals(methodId, 2) -> { 
                        return (args[0] as UniMapElement).nodeName;
                    }
                    numberEquals(methodId, 3) -> { 
                        (args[0] as UniMapElement).nodeName = args[1] as String;
                        return true;
                    }
                    // args.size includes the receiver, so two means one real parameter. The error
                    // text reports args.size - 1. For example, a call carrying only the receiver
                    // reports "got 0 parameters".
                    numberEquals(methodId, 4) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UniMapElement.setMap parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UniMapElement).setMap(args[1] as IInternalMap);
                        // Methods with no result return Unit, which keeps the dispatcher's Any?
                        // return type uniform.
                        return Unit;
                    }
                    // Ids 5 to 16 each take one JSON options object and run it through the
                    // matching createUTS* converter before calling UniMapElement. Conversion
                    // errors from missing required keys surface here as exceptions.
                    numberEquals(methodId, 5) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UniMapElement.moveAlong parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UniMapElement).moveAlong(createUTSMapContextMoveAlongOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 6) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UniMapElement.translateMarker parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UniMapElement).translateMarker(createUTSMapContextTranslateMarkerOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 7) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UniMapElement.addGroundOverlay parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UniMapElement).addGroundOverlay(createUTSMapContextAddGroundOverlayOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 8) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UniMapElement.updateGroundOverlay parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UniMapElement).updateGroundOverlay(createUTSMapContextUpdateGroundOverlayOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 9) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UniMapElement.removeGroundOverlay parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UniMapElement).removeGroundOverlay(createUTSMapContextRemoveGroundOverlayOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    // Options that carry only callbacks still need the options argument itself.
                    // Calling with the receiver alone fails the size check.
                    numberEquals(methodId, 10) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UniMapElement.getCenterLocation parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UniMapElement).getCenterLocation(createUTSMapContextGetCenterLocationOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 11) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UniMapElement.addMarkers parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UniMapElement).addMarkers(createUTSMapContextAddMarkersOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 12) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UniMapElement.removeMarkers parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UniMapElement).removeMarkers(createUTSMapContextRemoveMarkersOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 13) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UniMapElement.getScale parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UniMapElement).getScale(createUTSMapContextGetScaleOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 14) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UniMapElement.moveToLocation parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UniMapElement).moveToLocation(createUTSMapContextMoveToLocationOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 15) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UniMapElement.getRegion parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UniMapElement).getRegion(createUTSMapContextGetRegionOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 16) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UniMapElement.includePoints parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UniMapElement).includePoints(createUTSMapContextIncludePointsOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    // Ids 17 and 18 read and write internalMap on the lifecycle callback object.
                    // Id 18 casts to a non-null TencentMapImpl, so a null value throws.
                    numberEquals(methodId, 17) -> { 
                        return (args[0] as UTSAcvitiyLifeCycleCallback).internalMap;
                    }
                    numberEquals(methodId, 18) -> { 
                        (args[0] as UTSAcvitiyLifeCycleCallback).internalMap = args[1] as TencentMapImpl;
                        return true;
                    }
                    // Constructor branches have no receiver. args.size is then the true parameter
                    // count, and the message reports it unchanged.
                    numberEquals(methodId, 19) -> { 
                        if (args.size != 1) { 
                            throw UTSError("UTSAcvitiyLifeCycleCallback.constructor parameters length error, got " + args.size + " parameters"); }
                        // The new instance goes through registerJavaScriptClassInstance, and its
                        // return value, not the raw object, is what the caller receives.
                        return UTSBridge.registerJavaScriptClassInstance(UTSAcvitiyLifeCycleCallback(args[0] as TencentMapImpl));
                    }
                    // Ids 20 to 24 each forward one UniActivityParams to the lifecycle method with
                    // the same name. The dispatcher does not enforce any order between these
                    // calls.
                    numberEquals(methodId, 20) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UTSAcvitiyLifeCycleCallback.onStart parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UTSAcvitiyLifeCycleCallback).onStart(args[1] as UniActivityParams);
                        return Unit;
                    }
                    numberEquals(methodId, 21) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UTSAcvitiyLifeCycleCallback.onResume parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UTSAcvitiyLifeCycleCallback).onResume(args[1] as UniActivityParams);
                        return Unit;
                    }
                    numberEquals(methodId, 22) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UTSAcvitiyLifeCycleCallback.onPause parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UTSAcvitiyLifeCycleCallback).onPause(args[1] as UniActivityParams);
                        return Unit;
                    }
                    numberEquals(methodId, 23) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UTSAcvitiyLifeCycleCallback.onStop parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UTSAcvitiyLifeCycleCallback).onStop(args[1] as UniActivityParams);
                        return Unit;
                    }
                    numberEquals(methodId, 24) -> { 
                        if (args.size != 2) { 
                            throw UTSError("UTSAcvitiyLifeCycleCallback.onDestroy parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as UTSAcvitiyLifeCycleCallback).onDestroy(args[1] as UniActivityParams);
                        return Unit;
                    }
                    // Ids 25 to 30 read and write three TencentMap properties. Only
                    // acvitiyLifeCycleCallback accepts null in its setter, because it is cast to a
                    // nullable type.
                    numberEquals(methodId, 25) -> { 
                        return (args[0] as TencentMap).`$element`;
                    }
                    numberEquals(methodId, 26) -> { 
                        (args[0] as TencentMap).`$element` = args[1] as UniNativeViewElement;
                        return true;
                    }
                    numberEquals(methodId, 27) -> { 
                        return (args[0] as TencentMap).internalMap;
                    }
                    numberEquals(methodId, 28) -> { 
                        (args[0] as TencentMap).internalMap = args[1] as TencentMapImpl;
                        return true;
                    }
                    numberEquals(methodId, 29) -> { 
                        return (args[0] as TencentMap).acvitiyLifeCycleCallback;
                    }
                    // Passing null here clears the callback reference, because the cast is to
                    // UTSAcvitiyLifeCycleCallback?.
                    numberEquals(methodId, 30) -> { 
                        (args[0] as TencentMap).acvitiyLifeCycleCallback = args[1] as UTSAcvitiyLifeCycleCallback?;
                        return true;
                    }
                    // Builds a TencentMap from one UniNativeViewElement. As with id 19, the error
                    // count is args.size because there is no receiver.
                    numberEquals(methodId, 31) -> { 
                        if (args.size != 1) { 
                            throw UTSError("TencentMap.constructor parameters length error, got " + args.size + " parameters"); }
                        return UTSBridge.registerJavaScriptClassInstance(TencentMap(args[0] as UniNativeViewElement));
                    }
                    // start and destroy take no parameters, so exactly one argument (the receiver)
                    // is allowed.
                    numberEquals(methodId, 32) -> { 
                        if (args.size != 1) { 
                            throw UTSError("TencentMap.start parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).start();
                        return Unit;
                    }
                    numberEquals(methodId, 33) -> { 
                        if (args.size != 1) { 
                            throw UTSError("TencentMap.destroy parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).destroy();
                        return Unit;
                    }
                    // The argument count chooses the overload. Three arguments give latitude and
                    // longitude only, and four add the Boolean. For example, args of size 4 call
                    // setCenter(lat, lng, flag).
                    numberEquals(methodId, 34) -> { 
                        when (args.size) {
                            3 -> { 
                                (args[0] as TencentMap).setCenter(args[1] as Number, args[2] as Number);
                                return Unit;
                            }
                            4 -> { 
                                (args[0] as TencentMap).setCenter(args[1] as Number, args[2] as Number, args[3] as Boolean);
                                return Unit;
                            }
                            else -> {
                                throw UTSError("TencentMap.setCenter parameters length error, got " + (args.size - 1) + " parameters");
                            }
                        }
                    }
                    // Ids 35 and 36 each take one Number and forward it unchanged.
                    numberEquals(methodId, 35) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setMinScale parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setMinScale(args[1] as Number);
                        return Unit;
                    }
                    numberEquals(methodId, 36) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setMaxScale parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setMaxScale(args[1] as Number);
                        return Unit;
                    }
                    // Two or three arguments choose between the one-parameter and two-parameter
                    // setScale. Any other size throws.
                    numberEquals(methodId, 37) -> { 
                        when (args.size) {
                            2 -> { 
                                (args[0] as TencentMap).setScale(args[1] as Number);
                                return Unit;
                            }
                            3 -> { 
                                (args[0] as TencentMap).setScale(args[1] as Number, args[2] as Boolean);
                                return Unit;
                            }
                            else -> {
                                throw UTSError("TencentMap.setScale parameters length error, got " + (args.size - 1) + " parameters");
                            }
                        }
                    }
                    // This is the only TencentMap method here whose result is returned to the
                    // caller rather than replaced by Unit.
                    numberEquals(methodId, 38) -> { 
                        if (args.size != 1) { 
                            throw UTSError("TencentMap.getScale parameters length error, got " + (args.size - 1) + " parameters"); }
                        return (args[0] as TencentMap).getScale();
                    }
                    numberEquals(methodId, 39) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setTheme parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setTheme(args[1] as String);
                        return Unit;
                    }
                    numberEquals(methodId, 40) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setLayerStyle parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setLayerStyle(args[1] as String);
                        return Unit;
                    }
                    // The marker list arrives as a raw array of objects. Each element goes through
                    // createUTSMarker, so one bad marker fails the whole call before setMarkers
                    // runs.
                    numberEquals(methodId, 41) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setMarkers parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setMarkers(UTSArray.from(args[1] as UTSArray<*>, fun(item, index): Marker {
                            return createUTSMarker(item as UTSJSONObject);
                        }));
                        return Unit;
                    }
                    // Polylines are converted element by element with createUTSPolyline before the
                    // call.
                    numberEquals(methodId, 42) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setPolyline parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setPolyline(UTSArray.from(args[1] as UTSArray<*>, fun(item, index): Polyline {
                            return createUTSPolyline(item as UTSJSONObject);
                        }));
                        return Unit;
                    }
                    // Each circle object must satisfy createUTSCircle's required latitude,
                    // longitude and radius.
                    numberEquals(methodId, 43) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setCircle parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setCircle(UTSArray.from(args[1] as UTSArray<*>, fun(item, index): Circle {
                            return createUTSCircle(item as UTSJSONObject);
                        }));
                        return Unit;
                    }
                    // Each control is converted with createUTSControl, which requires position and
                    // iconPath.
                    numberEquals(methodId, 44) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setControl parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setControl(UTSArray.from(args[1] as UTSArray<*>, fun(item, index): Control {
                            return createUTSControl(item as UTSJSONObject);
                        }));
                        return Unit;
                    }
                    // Each polygon is converted with createUTSPolygon, which requires points.
                    numberEquals(methodId, 45) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setPolygon parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setPolygon(UTSArray.from(args[1] as UTSArray<*>, fun(item, index): Polygon {
                            return createUTSPolygon(item as UTSJSONObject);
                        }));
                        return Unit;
                    }
                    // Three call shapes are accepted. With no parameter, setIncludePoints gets
                    // null. With one, the list or null is passed. With two, a Boolean is passed as
                    // well.
                    numberEquals(methodId, 46) -> { 
                        when (args.size) {
                            1 -> { 
                                (args[0] as TencentMap).setIncludePoints(null);
                                return Unit;
                            }
                            2 -> { 
                                // A null points argument is passed through as null instead of
                                // being converted. A non-null value must be an array of location
                                // objects.
                                val points = args[1];
                                (args[0] as TencentMap).setIncludePoints(if (points == null) { 
                                    null
                                } else { 
                                    UTSArray.from(points as UTSArray<*>, fun(item, index): LocationObject {
                            return createUTSLocationObject(item as UTSJSONObject);
                        })
                                });
                                return Unit;
                            }
                            // Same conversion as the two-argument case, with args[2] cast to a
                            // non-null Boolean.
                            3 -> { 
                                val points = args[1];
                                (args[0] as TencentMap).setIncludePoints(if (points == null) { 
                                    null
                                } else { 
                                    UTSArray.from(points as UTSArray<*>, fun(item, index): LocationObject {
                            return createUTSLocationObject(item as UTSJSONObject);
                        })
                                }, args[2] as Boolean);
                                return Unit;
                            }
                            else -> {
                                throw UTSError("TencentMap.setIncludePoints parameters length error, got " + (args.size - 1) + " parameters");
                            }
                        }
                    }
                    // Ids 47 to 61, except 52, 53 and 60, each take one Boolean toggle. A null or
                    // non-Boolean value fails the cast.
                    numberEquals(methodId, 47) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.enable3D parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).enable3D(args[1] as Boolean);
                        return Unit;
                    }
                    numberEquals(methodId, 48) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.showCompass parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).showCompass(args[1] as Boolean);
                        return Unit;
                    }
                    numberEquals(methodId, 49) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.enableZoom parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).enableZoom(args[1] as Boolean);
                        return Unit;
                    }
                    numberEquals(methodId, 50) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.enableScroll parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).enableScroll(args[1] as Boolean);
                        return Unit;
                    }
                    numberEquals(methodId, 51) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.enableRotate parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).enableRotate(args[1] as Boolean);
                        return Unit;
                    }
                    // setRotate accepts an optional Boolean as a second parameter, chosen by
                    // args.size being 2 or 3.
                    numberEquals(methodId, 52) -> { 
                        when (args.size) {
                            2 -> { 
                                (args[0] as TencentMap).setRotate(args[1] as Number);
                                return Unit;
                            }
                            3 -> { 
                                (args[0] as TencentMap).setRotate(args[1] as Number, args[2] as Boolean);
                                return Unit;
                            }
                            else -> {
                                throw UTSError("TencentMap.setRotate parameters length error, got " + (args.size - 1) + " parameters");
                            }
                        }
                    }
                    // setSkew uses the same two-shape overload as setRotate.
                    numberEquals(methodId, 53) -> { 
                        when (args.size) {
                            2 -> { 
                                (args[0] as TencentMap).setSkew(args[1] as Number);
                                return Unit;
                            }
                            3 -> { 
                                (args[0] as TencentMap).setSkew(args[1] as Number, args[2] as Boolean);
                                return Unit;
                            }
                            else -> {
                                throw UTSError("TencentMap.setSkew parameters length error, got " + (args.size - 1) + " parameters");
                            }
                        }
                    }
                    numberEquals(methodId, 54) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setEnableOverlooking parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setEnableOverlooking(args[1] as Boolean);
                        return Unit;
                    }
                    numberEquals(methodId, 55) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setEnableSatellite parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setEnableSatellite(args[1] as Boolean);
                        return Unit;
                    }
                    numberEquals(methodId, 56) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setEnableTraffic parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setEnableTraffic(args[1] as Boolean);
                        return Unit;
                    }
                    numberEquals(methodId, 57) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setEnablePoi parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setEnablePoi(args[1] as Boolean);
                        return Unit;
                    }
                    numberEquals(methodId, 58) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setEnableBuilding parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setEnableBuilding(args[1] as Boolean);
                        return Unit;
                    }
                    numberEquals(methodId, 59) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setShowLocation parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setShowLocation(args[1] as Boolean);
                        return Unit;
                    }
                    // The callback parameter is required and must be a UTSCallback. Unlike the
                    // options converters, there is no null check, so a null value fails the cast.
                    numberEquals(methodId, 60) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.requestLocationPermission parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).requestLocationPermission(run { 
                            // The no-argument wrapper is cached in fnJS the same way as the
                            // options callbacks and re-reads args[1] when invoked.
                            val fn = (args[1] as UTSCallback); if (fn.fnJS == null) { 
                            fn.fnJS = fun(){ 
                            (args[1] as UTSCallback).invoke() } }; fn.fnJS
                        } as () -> Unit);
                        return Unit;
                    }
                    numberEquals(methodId, 61) -> { 
                        if (args.size != 2) { 
                            throw UTSError("TencentMap.setEnableIndoorMap parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setEnableIndoorMap(args[1] as Boolean);
                        return Unit;
                    }
                    // Ids 62 to 69 register event handlers on the TencentMap and take no
                    // parameters besides the receiver. Any extra argument is an error.
                    numberEquals(methodId, 62) -> { 
                        if (args.size != 1) { 
                            throw UTSError("TencentMap.setOnMapLoadedCallback parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setOnMapLoadedCallback();
                        return Unit;
                    }
                    numberEquals(methodId, 63) -> { 
                        if (args.size != 1) { 
                            throw UTSError("TencentMap.setOnMapClickCallback parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setOnMapClickCallback();
                        return Unit;
                    }
                    numberEquals(methodId, 64) -> { 
                        if (args.size != 1) { 
                            throw UTSError("TencentMap.setOnMapRegionChange parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setOnMapRegionChange();
                        return Unit;
                    }
                    numberEquals(methodId, 65) -> { 
                        if (args.size != 1) { 
                            throw UTSError("TencentMap.setOnMapMarkerTap parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setOnMapMarkerTap();
                        return Unit;
                    }
                    numberEquals(methodId, 66) -> { 
                        if (args.size != 1) { 
                            throw UTSError("TencentMap.setOnMapControlTap parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setOnMapControlTap();
                        return Unit;
                    }
                    numberEquals(methodId, 67) -> { 
                        if (args.size != 1) { 
                            throw UTSError("TencentMap.setOnMapAnchorPointTap parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setOnMapAnchorPointTap();
                        return Unit;
                    }
                    numberEquals(methodId, 68) -> { 
                        if (args.size != 1) { 
                            throw UTSError("TencentMap.setOnMapPoiTap parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setOnMapPoiTap();
                        return Unit;
                    }
                    numberEquals(methodId, 69) -> { 
                        if (args.size != 1) { 
                            throw UTSError("TencentMap.setOnMapCalloutTap parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as TencentMap).setOnMapCalloutTap();
                        return Unit;
                    }
                    // createMapContext is a free function, so there is no receiver. One argument
                    // passes a null component instance, two pass args[1], and the result is
                    // registered as a class instance before it is returned.
                    numberEquals(methodId, 70) -> { 
                        when (args.size) {
                            1 -> { 
                                return UTSBridge.registerJavaScriptClassInstance(createMapContext(args[0] as String, null));
                            }
                            2 -> { 
                                return UTSBridge.registerJavaScriptClassInstance(createMapContext(args[0] as String, args[1] as ComponentPublicInstance?));
                            }
                            else -> {
                                throw UTSError("createMapContext parameters length error, got " + args.size + " parameters");
                            }
                        }
                    }
                    // Ids 71 to 82 mirror the UniMapElement ids 5 to 16 for MapContext. They use
                    // the same converters, so both routes apply identical key rules.
                    numberEquals(methodId, 71) -> { 
                        if (args.size != 2) { 
                            throw UTSError("MapContext.getCenterLocation parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as MapContext).getCenterLocation(createUTSMapContextGetCenterLocationOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 72) -> { 
                        if (args.size != 2) { 
                            throw UTSError("MapContext.moveToLocation parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as MapContext).moveToLocation(createUTSMapContextMoveToLocationOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 73) -> { 
                        if (args.size != 2) { 
                            throw UTSError("MapContext.translateMarker parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as MapContext).translateMarker(createUTSMapContextTranslateMarkerOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 74) -> { 
                        if (args.size != 2) { 
                            throw UTSError("MapContext.includePoints parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as MapContext).includePoints(createUTSMapContextIncludePointsOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 75) -> { 
                        if (args.size != 2) { 
                            throw UTSError("MapContext.getRegion parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as MapContext).getRegion(createUTSMapContextGetRegionOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 76) -> { 
                        if (args.size != 2) { 
                            throw UTSError("MapContext.getScale parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as MapContext).getScale(createUTSMapContextGetScaleOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 77) -> { 
                        if (args.size != 2) { 
                            throw UTSError("MapContext.addGroundOverlay parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as MapContext).addGroundOverlay(createUTSMapContextAddGroundOverlayOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 78) -> { 
                        if (args.size != 2) { 
                            throw UTSError("MapContext.addMarkers parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as MapContext).addMarkers(createUTSMapContextAddMarkersOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 79) -> { 
                        if (args.size != 2) { 
                            throw UTSError("MapContext.moveAlong parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as MapContext).moveAlong(createUTSMapContextMoveAlongOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 80) -> { 
                        if (args.size != 2) { 
                            throw UTSError("MapContext.removeGroundOverlay parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as MapContext).removeGroundOverlay(createUTSMapContextRemoveGroundOverlayOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    numberEquals(methodId, 81) -> { 
                        if (args.size != 2) { 
                            throw UTSError("MapContext.removeMarkers parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as MapContext).removeMarkers(createUTSMapContextRemoveMarkersOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    // Uses the same update converter as id 8, so the required id, src and bounds
                    // apply here too.
                    numberEquals(methodId, 82) -> { 
                        if (args.size != 2) { 
                            throw UTSError("MapContext.updateGroundOverlay parameters length error, got " + (args.size - 1) + " parameters"); }
                        (args[0] as MapContext).updateGroundOverlay(createUTSMapContextUpdateGroundOverlayOptions(args[1] as UTSJSONObject));
                        return Unit;
                    }
                    else -> {
                        // An unmatched id throws. toString(10) formats the Number in base 10; for
                        // example, 99 gives "methodId 99 not found in module _uni-map-tencent".
                        throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-map-tencent");
                    }
                }
            });
        }
    }
}
