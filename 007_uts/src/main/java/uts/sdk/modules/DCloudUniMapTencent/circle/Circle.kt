package uts.sdk.modules.DCloudUniMapTencent.circle

/**
 * Native circle: centre and radius in metres; colours as Android colours, stroke width in pixels.
 */
class Circle(var latitude: Double, var longitude: Double, var radius: Double) {
    var color: Int? = null
    var fillColor: Int? = null
    var strokeWidth: Double? = null
}
