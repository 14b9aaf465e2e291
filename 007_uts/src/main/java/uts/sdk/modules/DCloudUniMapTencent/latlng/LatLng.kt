package uts.sdk.modules.DCloudUniMapTencent.latlng

/**
 * A point on the map in degrees.
 */
data class LatLng(var latitude: Double, var longitude: Double)
