package uts.sdk.modules.DCloudUniMapTencent.control

/**
 * Where a control sits on the map view, in pixels.
 */
class Position {
    var left: Double? = null
    var top: Double? = null
    var width: Double? = null
    var height: Double? = null
}

/**
 * A button over the map; taps on it are sent as controltap with its id.
 */
class Control(var position: Position, var iconPath: String?) {
    var id: Int? = null
    var clickable: Boolean? = null
}
