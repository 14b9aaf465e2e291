package uts.sdk.modules.DCloudUniMapTencent.ground

import uts.sdk.modules.DCloudUniMapTencent.latlng.LatLng

/**
 * A rectangle given by its southwest and northeast corners.
 */
class Bounds(var southwest: LatLng, var northeast: LatLng)

/**
 * An image laid over the map within its bounds; src is an absolute file path or URL.
 */
class Ground(var id: String, var src: String?, var bounds: Bounds)
