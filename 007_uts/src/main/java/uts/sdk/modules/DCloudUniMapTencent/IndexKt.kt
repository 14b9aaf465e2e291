/*
 * Gives the map module its shared helpers. Numeric error codes map to messages under the "uni-map"
 * subject, and getErrcode folds any unlisted code into the generic system error. createMapContext
 * finds a map element by id, either on the topmost page or near a given component, and wraps it in
 * MapContextImpl. convertLatlng turns bridge coordinates into the LatLng type.
 */
@file:JvmName("IndexKt")

package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniapp.extapi.getCurrentPages
import io.dcloud.uts.Map
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus

import uts.sdk.modules.DCloudUniMapTencent.latlng.LatLng

val UniMapErrorSubject = "uni-map"
val MapUniErrors: Map<Number, String> = Map<Number, String>(_uA(
  _uA(
    500001,
    "failed to obtain the latitude and longitude of the current map center"
  ),
  _uA(
    500002,
    "current location not found"
  ),
  _uA(
    500003,
    "marker not found"
  ),
  _uA(
    500004,
    "create groundOverlay fail"
  ),
  _uA(
    500005,
    "id not found"
  ),
  _uA(
    500006,
    "network image loading failed"
  ),
  _uA(
    500012,
    "system error"
  )
))
/**
 * With no component, the search runs on the last, topmost page from getCurrentPages. With a
 * component, it starts at the parent of the component's root element, so the map must sit under
 * that parent. The result is null when there are no pages or no match.
 */
val createMapContext = fun(mapId: String, component: ComponentPublicInstance?): MapContext? {
    var pageElement: UniMapElement? = null;
    if (component == null) {
        val pages = getCurrentPages();
        if (pages.length > 0) {
            pageElement = pages[pages.length - 1].querySelector("#${mapId}") as UniMapElement?;
        }
    } else {
        val rootElement = component.`$el`;
        pageElement = (rootElement?.parentElement?.querySelector("#${mapId}")) as UniMapElement?;
    }
    if (pageElement == null) {
        return null;
    }
    return MapContextImpl(pageElement);
};
/**
 * A code missing from MapUniErrors, for example 404, comes back as 500012, the system error. A
 * listed code such as 500003 is returned unchanged.
 */
fun getErrcode(errCode: Number): Number {
    val err = MapUniErrors[errCode];
    if (err == null) {
        return 500012;
    }
    return errCode;
}
fun convertLatlng(bridgeLatlng: LocationObject): LatLng {
    // Both Number fields are converted to Double for LatLng.
    return LatLng(bridgeLatlng.latitude.toDouble(), bridgeLatlng.longitude.toDouble());
}
