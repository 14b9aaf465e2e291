/*
 * Converts the page's map settings (circles, controls, include points, markers, polygons and
 * polylines) into native model objects and hands them to a TencentMapImpl, and turns the native
 * map's callbacks into events on the bound element. The constructor creates the TencentMapImpl,
 * gives it to the parent UniMapElement and then runs start(). start() sets the SDK privacy flags,
 * starts the SDK, binds the native view and starts and resumes the map. It then registers an
 * activity-lifecycle callback for the current page and installs the event listeners. Sizes given
 * in the settings are multiplied by the screen density before they reach the native models.
 * destroy() reverses start and needs start to have run first.
 */
package uts.sdk.modules.DCloudUniMapTencent

import android.app.Activity

import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer

import io.dcloud.uniapp.extapi.getCurrentPages
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniNativeViewEvent
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.minus
import io.dcloud.uts.setTimeout

import uts.sdk.modules.DCloudUniMapTencent.latlng.LatLng
import uts.sdk.modules.DCloudUniMapTencent.marker.CalloutModel
import uts.sdk.modules.DCloudUniMapTencent.marker.MarkerModel

public open class TencentMap {
	/**
	 * Element that owns the native view; every event listener captures it to dispatch events, and
	 * its parent must be a UniMapElement.
	 */
	open lateinit var `$element` : UniNativeViewElement;
	open lateinit var internalMap: TencentMapImpl;
	/**
	 * Assigned in start() and dereferenced with !! in destroy(), so calling destroy() without
	 * start() throws.
	 */
	open var acvitiyLifeCycleCallback : UTSAcvitiyLifeCycleCallback? = null;

	public constructor(element : UniNativeViewElement){
        // internalMap must exist before it is handed to the parent and before start() uses it.
        this.internalMap = TencentMapImpl();
		this.`$element` = element
		val parentElement = this.`$element`.parentElement;
		(parentElement as UniMapElement).setMap(this.internalMap)
		this.start();
	}

	open fun setCircle(circles: UTSArray<Circle>) {
		val nativeCircles = UTSArray<uts.sdk.modules.DCloudUniMapTencent.circle.Circle>()
		circles.forEach {
			// The radius is passed through unscaled; only strokeWidth below is multiplied by
			// density.
			val nativeCircle = uts.sdk.modules.DCloudUniMapTencent.circle.Circle(it.latitude.toDouble(), it.longitude.toDouble(), it.radius.toDouble())
			if (it.color != null) {
				// A null color or fillColor leaves the native model's own default in place.
				nativeCircle.color = UTSAndroid.convertToNativeColor(it.color as String, 0)
			}
			if (it.fillColor != null) {
				nativeCircle.fillColor = UTSAndroid.convertToNativeColor(it.fillColor as String, 0)
			}
			val context = UTSAndroid.appContext;
			// The density is read again for each circle; for example, a strokeWidth of 2 on a
			// density of 3 becomes 6.0.
			val scale = context!!.getResources().displayMetrics.density;

			if (it.strokeWidth != null) {
				nativeCircle.strokeWidth = it.strokeWidth!!.toDouble() * scale;
			}

			nativeCircles.push(nativeCircle)
		}
		this.internalMap.setCircle(nativeCircles)
	}

	open fun setControl(controls: UTSArray<Control>) {
		val nativeControls = UTSArray<uts.sdk.modules.DCloudUniMapTencent.control.Control>()
		controls.forEach {
			val nativePosition = uts.sdk.modules.DCloudUniMapTencent.control.Position()
			val position = it.position

			val context = UTSAndroid.appContext;
			val scaleDensity = context!!.getResources().displayMetrics.density;

			// Each position field that is absent keeps Position's default; present ones are
			// scaled, so left 10 on density 2.5 becomes 25.0.
			if (position.left != null) {
				nativePosition.left = position.left!!.toDouble() * scaleDensity;
			}
			if (position.top != null) {
				nativePosition.top = position.top!!.toDouble() * scaleDensity;
			}
			if (position.width != null) {
				nativePosition.width = position.width!!.toDouble() * scaleDensity;
			}
			if (position.height != null) {
				nativePosition.height = position.height!!.toDouble() * scaleDensity;
			}

			val nativeControl = uts.sdk.modules.DCloudUniMapTencent.control.Control(nativePosition, UTSAndroid.convert2AbsFullPath(it.iconPath))
			// A missing id stays null, and fractional ids are truncated by toInt.
			nativeControl.id = it.id?.toInt();
			nativeControl.clickable = it.clickable
			nativeControls.push(nativeControl)
		}
		this.internalMap.setControl(nativeControls)
	}

	open fun setIncludePoints(points: UTSArray<LocationObject>?, animate: Boolean = true) {
		val nativePoints = UTSArray<LatLng>()
		// A null list sends an empty point list, but setIncludePoints is still called.
		points?.forEach {
			nativePoints.push(LatLng(it.latitude.toDouble(), it.longitude.toDouble()))
		}
		this.internalMap.setIncludePoints(nativePoints, animate)
	}

	open fun setMarkers(markers: UTSArray<Marker>) {
		val nativeMarkers = UTSArray<MarkerModel>()
		markers.forEach {
			// The id is truncated to Int, so 3.7 becomes 3; the icon path is resolved to an
			// absolute path first.
			val nativeMarker = MarkerModel(it.id.toInt(), it.latitude.toDouble(), it.longitude.toDouble(), UTSAndroid.convert2AbsFullPath(it.iconPath))
			nativeMarker.title = it.title
			// Defaults when unset: rotation 0.0 and alpha 1.
			nativeMarker.rotate = it.rotate?.toDouble() ?: 0.0
			nativeMarker.alpha = it.alpha?.toFloat() ?: 1f

			val context = UTSAndroid.appContext;
			val scale = context!!.getResources().displayMetrics.density;

			if (it.width != null) {
				nativeMarker.width = it.width!!.toDouble() * scale;
			}

			if (it.height != null) {
				nativeMarker.height = it.height!!.toDouble() * scale;
			}

			nativeMarker.ariaLabel = it.ariaLabel
			// Default anchor is x 0.5, y 1; a supplied anchor replaces both values.
			val anchor: FloatArray = floatArrayOf(0.5f, 1f)
			if (it.anchor != null) {
				anchor[0] = it.anchor!!.x.toFloat()
				anchor[1] = it.anchor!!.y.toFloat()
			}
			nativeMarker.anchor = anchor
			val markerCallout = it.callout
			if(markerCallout != null){
				val callout = CalloutModel()
				callout.content = markerCallout.content
				if (markerCallout.color != null) {
					callout.color = UTSAndroid.convertToNativeColor(markerCallout.color!!, 0)
				}
				if (markerCallout.fontSize != null) {
					// Callout fontSize, borderRadius, borderWidth and padding all use the same
					// density scale as the marker size.
					callout.fontSize = markerCallout.fontSize!!.toDouble() * scale;
				}

				if (markerCallout.borderRadius != null) {
					callout.borderRadius = markerCallout.borderRadius!!.toDouble() * scale;
				}

				if (markerCallout.borderWidth != null) {
					callout.borderWidth = markerCallout.borderWidth!!.toDouble() * scale;
				}
				if (markerCallout.borderColor != null) {
					callout.borderColor = UTSAndroid.convertToNativeColor(markerCallout.borderColor!!, 0)
				}
				if (markerCallout.bgColor != null) {
					callout.bgColor = UTSAndroid.convertToNativeColor(markerCallout.bgColor!!, 0)
				}
				if (markerCallout.padding != null) {
					callout.padding = markerCallout.padding!!.toDouble() * scale;
				}
				// Only the exact string "ALWAYS" sets display to true; null or any other value
				// gives false.
				callout.display = markerCallout.display == "ALWAYS"
				callout.textAlign = markerCallout.textAlign
				nativeMarker.callout = callout
			}

			nativeMarkers.push(nativeMarker)
		}
		this.internalMap.setMarkers(nativeMarkers)
	}

	open fun setPolygon(polygons: UTSArray<Polygon>) {
		val nativePolygons = UTSArray<uts.sdk.modules.DCloudUniMapTencent.polygon.Polygon>()
		polygons.forEach {
			val polygonPoints = UTSArray<LatLng>()
			it.points.forEach {
				polygonPoints.push(LatLng(it.latitude.toDouble(), it.longitude.toDouble()))
			}
			val nativePolygon = uts.sdk.modules.DCloudUniMapTencent.polygon.Polygon(polygonPoints)

			val context = UTSAndroid.appContext;
			val scale = context!!.getResources().displayMetrics.density;

			if (it.strokeWidth != null) {
				nativePolygon.strokeWidth = it.strokeWidth!!.toDouble() * scale;
			}
			if (it.strokeColor != null) {
				nativePolygon.strokeColor = UTSAndroid.convertToNativeColor(it.strokeColor!!, 0)
			}
			if (it.fillColor != null) {
				nativePolygon.fillColor = UTSAndroid.convertToNativeColor(it.fillColor!!, 0)
			}
			// zIndex is neither scaled nor defaulted, so null passes straight through.
			nativePolygon.zIndex = it.zIndex?.toDouble()

			nativePolygons.push(nativePolygon)
		}
		this.internalMap.setPolygon(nativePolygons)
	}

	open fun setPolyline(polylines: UTSArray<Polyline>) {
		val nativePolylines = UTSArray<uts.sdk.modules.DCloudUniMapTencent.polyline.Polyline>()
		polylines.forEach {
			val polylinePoints = UTSArray<LatLng>()
			it.points.forEach {
				polylinePoints.push(LatLng(it.latitude.toDouble(), it.longitude.toDouble()))
			}
			val nativePolyline = uts.sdk.modules.DCloudUniMapTencent.polyline.Polyline(polylinePoints)
			if (it.color != null) {
				nativePolyline.color = UTSAndroid.convertToNativeColor(it.color!!, 0)
			}

			val context = UTSAndroid.appContext;
			val scale = context!!.getResources().displayMetrics.density;

			if (it.width != null) {
				nativePolyline.width = it.width!!.toDouble() * scale;
			}
			// Dashed and arrow styles default to false when they are not given.
			nativePolyline.dottedLine = it.dottedLine ?: false
			nativePolyline.arrowLine = it.arrowLine ?: false
			if (it.arrowIconPath != null) {
				nativePolyline.arrowIconPath = UTSAndroid.convert2AbsFullPath(it.arrowIconPath!!)
			}

			if (it.colorList != null) {
				// Each color string in colorList is converted in order, so the native list matches
				// the input one-to-one.
				val colorList = UTSArray<Int?>()
				it.colorList!!.forEach {
					colorList.push(UTSAndroid.convertToNativeColor(it, 0))
				}
				nativePolyline.colorList = colorList
			}

			nativePolylines.push(nativePolyline)
		}
		this.internalMap.setPolyline(nativePolylines)
	}

	open fun start(){
		// Throws if the element has no Android activity yet.
		val activity = this.`$element`.androidActivity!!;
		val context = activity.applicationContext;
		// The privacy agreement is set before TencentMapInitializer.start and before the location
		// manager is used.
		TencentMapInitializer.setAgreePrivacy(context, true);
		TencentMapInitializer.start(context);
		TencentLocationManager.setUserAgreePrivacy(true);
		// The map view is created from the activity and bound to the element before the
		// onStart/onResume calls.
		val map = internalMap.getMap(activity);
		this.`$element`.bindAndroidView(map);
		this.internalMap.onStart();
		this.internalMap.onResume();

		this.acvitiyLifeCycleCallback = UTSAcvitiyLifeCycleCallback(this.internalMap);
		val pages = getCurrentPages();
		// The last page returned by getCurrentPages is taken as the current one, so at least one
		// page must exist.
		val current = pages[pages.length - 1];
		// The callback wraps internalMap and is registered under the current page's route;
		// destroy() unregisters this same instance.
		UTSAndroid.onActivityCallback(this.acvitiyLifeCycleCallback!!, current.route);

		this.setOnMapLoadedCallback();
		this.setOnMapClickCallback();
		this.setOnMapMarkerTap();
		this.setOnMapControlTap();
		this.setOnMapAnchorPointTap();
		this.setOnMapPoiTap();
		this.setOnMapCalloutTap();

		//延迟500毫秒后再注册视野变化监听
		setTimeout({
			// Region changes that happen during the first 500 ms after start, such as the initial
			// camera settling, reach no listener and are not forwarded.
			this.setOnMapRegionChange();
		}, 500);
	}

	open fun destroy() {
		// Pause, stop, destroy runs in the reverse order of start's onStart/onResume.
		this.internalMap.onPause();
		this.internalMap.onStop();
		this.internalMap.onDestroy();
		UTSAndroid.offActivityCallback(this.acvitiyLifeCycleCallback!!);
		UTSAndroid.destroyInstance(this);
	}

	open fun setCenter(latitude: Number, longitude: Number, animate : Boolean = true) {
		// Latitude and longitude are converted to Double; animate defaults to true.
		this.internalMap.setCenter(latitude.toDouble(), longitude.toDouble(), animate)
	}

	open fun setMinScale(zoom: Number) {
		// Zoom values are truncated to Int here and in setMaxScale/setScale, so 4.9 becomes 4.
		this.internalMap.setMinScale(zoom.toInt())
	}

	open fun setMaxScale(zoom: Number) {
		this.internalMap.setMaxScale(zoom.toInt())
	}

	open fun setScale(zoom: Number, animate : Boolean = true) {
		this.internalMap.setScale(zoom.toInt(), animate)
	}

	open fun getScale() : Number {
		// The native scale is cast to Number; the cast throws if it is not one.
		return this.internalMap.getScale() as Number;
	}

	open fun setTheme(theme: String) {
		this.internalMap.setTheme(theme)
	}

	open fun setLayerStyle(id: String) {
		this.internalMap.setLayerStyle(id)
	}

	open fun enable3D(enable: Boolean) {
		this.internalMap.enable3D(enable)
	}

	open fun showCompass(enable: Boolean) {
		this.internalMap.showCompass(enable)
	}

	open fun enableZoom(enable: Boolean) {
		this.internalMap.enableZoom(enable)
	}

	open fun enableScroll(enable: Boolean) {
		this.internalMap.enableScroll(enable)
	}

	open fun enableRotate(enable: Boolean) {
		this.internalMap.enableRotate(enable)
	}

	open fun setRotate(rotate: Number, animate : Boolean = true) {
		this.internalMap.setRotate(rotate.toFloat() ,animate)
	}

	open fun setSkew(skew: Number, animate : Boolean = true) {
		this.internalMap.setSkew(skew.toFloat() ,animate)
	}

	open fun setEnableOverlooking(enable : Boolean) {
		this.internalMap.setEnableOverlooking(enable)
	}

	open fun setEnableSatellite(enable : Boolean) {
		this.internalMap.setEnableSatellite(enable)
	}

	open fun setEnableTraffic(enable : Boolean) {
		this.internalMap.setEnableTraffic(enable)
	}

	open fun setEnablePoi(enable : Boolean) {
		this.internalMap.setEnablePoi(enable)
	}

	open fun setEnableBuilding(enable : Boolean) {
		this.internalMap.setEnableBuilding(enable)
	}

	open fun setShowLocation(show: Boolean) {
		// The map setting is applied only once fine-location permission is held, so even hiding
		// the location is skipped when permission is denied.
		this.requestLocationPermission(){
			this.internalMap.setShowLocation(show);
		}
	}
	open fun requestLocationPermission(callback : () -> Unit){
		// Throws if no activity is available.
		var activity : Activity = UTSAndroid.getUniActivity()!!;
		if (UTSAndroid.checkSystemPermissionGranted(activity, _uA("android.permission.ACCESS_FINE_LOCATION"))) {
			callback()
		} else {
			// callback runs only when every requested permission is granted; the denial handler
			// does nothing.
			UTSAndroid.requestSystemPermission(activity, _uA("android.permission.ACCESS_FINE_LOCATION"), { allRight, _ ->
				if (allRight) {
					callback()
				}
			}, { _, _ ->
			});
		}
	}

	open fun setEnableIndoorMap(enable : Boolean) {
		this.internalMap.setEnableIndoorMap(enable)
	}

	open fun setOnMapLoadedCallback() {
		val element = this.`$element`
		this.internalMap.setOnMapLoadedCallback(object : ICallBack {
			override fun callback(param: Any) {
				// Each listener expects param to be a LinkedHashMap with a String "type"; other
				// shapes throw a cast exception inside the callback.
				val res = param as LinkedHashMap<String, Any?>;
				val type = res["type"] as String;
				// A load is reported as "updated" with an empty detail object.
				element.dispatchEvent("updated", UniNativeViewEvent(
					type,
					_uO()
				))
			}
		});
	}

	open fun setOnMapClickCallback() {
		val element = this.`$element`
        this.internalMap.setOnMapClickCallback(object : ICallBack {
			override fun callback(param: Any) {
				val res = param as LinkedHashMap<String, Any?>;
				// Here detail must itself be a LinkedHashMap, unlike the tap listeners below,
				// which pass it to UTSJSONObject uncast.
				val detail = res["detail"] as LinkedHashMap<String, Any?>;
				val type = res["type"] as String;
				element.dispatchEvent("tapNative", UniNativeViewEvent(
					type,
					UTSJSONObject(detail)
				))
			}
		});
    }

	open fun setOnMapRegionChange() {
		val element = this.`$element`
		this.internalMap.setOnMapRegionChange(object : ICallBack {
			override fun callback(param: Any) {
				val res = param as LinkedHashMap<String, Any?>;
				// type and causedBy are copied into detail as well, so listeners can read them
				// from the detail object.
				val detail = UTSJSONObject(res["detail"]);
				detail.set("type", res["type"]);
				detail.set("causedBy", res["causedBy"]);
				val type = res["type"] as String;
				element.dispatchEvent("regionchange", UniNativeViewEvent(
					type,
					detail
				))
			}
		});
	}

	open fun setOnMapMarkerTap() {
		val element = this.`$element`
		this.internalMap.setOnMarkerClick(object : ICallBack {
			override fun callback(param: Any) {
				val res = param as LinkedHashMap<String, Any?>;
				val detail = res["detail"];
				val type = res["type"] as String;
				// The fixed name "markertap" is the dispatched event, while the native "type"
				// becomes the event's type.
				element.dispatchEvent("markertap", UniNativeViewEvent(
					type,
					UTSJSONObject(detail)
				))
			}
		});
	}

	open fun setOnMapControlTap() {
		val element = this.`$element`
		this.internalMap.setControlTap(object : ICallBack {
			override fun callback(param: Any) {
				val res = param as LinkedHashMap<String, Any?>;
				val detail = res["detail"];
				val type = res["type"] as String;
				// Control clicks follow the same pattern under the name "controltap".
				element.dispatchEvent("controltap", UniNativeViewEvent(
					type,
					UTSJSONObject(detail)
				))
			}
		});
	}

	open fun setOnMapAnchorPointTap() {
		val element = this.`$element`
		// Clicks on the native my-location point are forwarded as "anchorpointtap".
		this.internalMap.setMyLocationClick(object : ICallBack {
			override fun callback(param: Any) {
				val res = param as LinkedHashMap<String, Any?>;
				val detail = res["detail"];
				val type = res["type"] as String;
				element.dispatchEvent("anchorpointtap", UniNativeViewEvent(
					type,
					UTSJSONObject(detail)
				))
			}
		});
	}

	open fun setOnMapPoiTap() {
		val element = this.`$element`
		this.internalMap.setPoiTapClick(object : ICallBack {
			override fun callback(param: Any) {
				val res = param as LinkedHashMap<String, Any?>;
				val detail = res["detail"];
				val type = res["type"] as String;
				// Taps on POIs are forwarded as "poitap" with the native detail unchanged.
				element.dispatchEvent("poitap", UniNativeViewEvent(
					type,
					UTSJSONObject(detail)
				))
			}
		});
	}

	open fun setOnMapCalloutTap() {
		val element = this.`$element`
		this.internalMap.setOnCalloutClick(object : ICallBack {
			override fun callback(param: Any) {
				val res = param as LinkedHashMap<String, Any?>;
				val detail = res["detail"];
				val type = res["type"] as String;
				// Callout clicks become "callouttap", installed by start() together with the
				// marker tap listener.
				element.dispatchEvent("callouttap", UniNativeViewEvent(
					type,
					UTSJSONObject(detail)
				))
			}
		});
	}
}
