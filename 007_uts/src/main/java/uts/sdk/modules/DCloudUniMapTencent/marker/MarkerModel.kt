package uts.sdk.modules.DCloudUniMapTencent.marker

/**
 * Native marker: position and icon, then the look TencentMap copies in (sizes already in pixels).
 */
class MarkerModel(var id: Int, var latitude: Double, var longitude: Double, var iconPath: String?) {
    var title: String? = null
    var rotate: Double = 0.0
    var alpha: Float = 1f
    var width: Double? = null
    var height: Double? = null
    var ariaLabel: String? = null
    var anchor: FloatArray = floatArrayOf(0.5f, 1f)
    var callout: CalloutModel? = null
}

/**
 * The bubble over a marker; colours as Android colours, sizes in pixels.
 */
class CalloutModel {
    var content: String? = null
    var color: Int? = null
    var fontSize: Double? = null
    var borderRadius: Double? = null
    var borderWidth: Double? = null
    var borderColor: Int? = null
    var bgColor: Int? = null
    var padding: Double? = null
    var display: Boolean = false
    var textAlign: String? = null
}
