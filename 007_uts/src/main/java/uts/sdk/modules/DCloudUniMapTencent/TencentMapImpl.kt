package uts.sdk.modules.DCloudUniMapTencent

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import uts.sdk.modules.DCloudUniMapTencent.circle.Circle
import uts.sdk.modules.DCloudUniMapTencent.control.Control
import uts.sdk.modules.DCloudUniMapTencent.ground.Bounds
import uts.sdk.modules.DCloudUniMapTencent.ground.Ground
import uts.sdk.modules.DCloudUniMapTencent.latlng.LatLng
import uts.sdk.modules.DCloudUniMapTencent.marker.MarkerModel
import uts.sdk.modules.DCloudUniMapTencent.polygon.Polygon
import uts.sdk.modules.DCloudUniMapTencent.polyline.Polyline
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.tan

/**
 * The native map, own code on a plain view (no map SDK, no tiles): it keeps the camera (centre, scale,
 * rotate, skew), markers, ground overlays, shapes, controls and settings, projects them in Web Mercator on its
 * view, and answers taps and drags on the view with the map's events.
 */
open class TencentMapImpl : IInternalMap {
    var center = LatLng(0.0, 0.0)
    var scale = 16
    var minScale = 3
        private set
    var maxScale = 20
        private set
    var rotate = 0f
    var skew = 0f
    val markers = LinkedHashMap<Int, MarkerModel>()
    val grounds = LinkedHashMap<String, Ground>()
    var circles: List<Circle> = emptyList()
    var controls: List<Control> = emptyList()
    var polygons: List<Polygon> = emptyList()
    var polylines: List<Polyline> = emptyList()
    /** The view toggles, theme and layer style, by the setter's name. */
    val settings = HashMap<String, Any>()
    /** "created", "started", "resumed", "paused", "stopped" or "destroyed". */
    var lifecycle = "created"
    private val listeners = HashMap<String, ICallBack>()
    private val handler = Handler(Looper.getMainLooper())
    private var view: View? = null

    fun getMap(activity: Activity): View = view ?: PlainMapView(activity).also { view = it }

    fun onStart() { lifecycle = "started" }
    fun onResume() { lifecycle = "resumed" }
    fun onPause() { lifecycle = "paused" }
    fun onStop() { lifecycle = "stopped" }
    fun onDestroy() {
        lifecycle = "destroyed"
        handler.removeCallbacksAndMessages(null)
        listeners.clear()
    }

    fun setCenter(latitude: Double, longitude: Double, animate: Boolean) = moveCamera("update") { center = LatLng(latitude, longitude) }
    fun setMinScale(zoom: Int) { minScale = zoom; setScale(scale, false) }
    fun setMaxScale(zoom: Int) { maxScale = zoom; setScale(scale, false) }
    fun setScale(zoom: Int, animate: Boolean) = moveCamera("scale") { scale = zoom.coerceIn(minScale, maxOf(minScale, maxScale)) }
    fun setRotate(rotate: Float, animate: Boolean) = moveCamera("update") { this.rotate = rotate }
    fun setSkew(skew: Float, animate: Boolean) = moveCamera("update") { this.skew = skew }
    fun setTheme(theme: String) { settings["theme"] = theme }
    fun setLayerStyle(id: String) { settings["layerStyle"] = id }
    fun enable3D(enable: Boolean) { settings["enable3D"] = enable }
    fun showCompass(enable: Boolean) { settings["showCompass"] = enable }
    fun enableZoom(enable: Boolean) { settings["enableZoom"] = enable }
    fun enableScroll(enable: Boolean) { settings["enableScroll"] = enable }
    fun enableRotate(enable: Boolean) { settings["enableRotate"] = enable }
    fun setEnableOverlooking(enable: Boolean) { settings["enableOverlooking"] = enable }
    fun setEnableSatellite(enable: Boolean) { settings["enableSatellite"] = enable }
    fun setEnableTraffic(enable: Boolean) { settings["enableTraffic"] = enable }
    fun setEnablePoi(enable: Boolean) { settings["enablePoi"] = enable }
    fun setEnableBuilding(enable: Boolean) { settings["enableBuilding"] = enable }
    fun setEnableIndoorMap(enable: Boolean) { settings["enableIndoorMap"] = enable }
    fun setShowLocation(show: Boolean) { settings["showLocation"] = show }
    fun setCircle(circles: UTSArray<Circle>) { this.circles = circles; redraw() }
    fun setControl(controls: UTSArray<Control>) { this.controls = controls; redraw() }
    fun setPolygon(polygons: UTSArray<Polygon>) { this.polygons = polygons; redraw() }
    fun setPolyline(polylines: UTSArray<Polyline>) { this.polylines = polylines; redraw() }

    /** Sent once the view is on screen. */
    fun setOnMapLoadedCallback(callback: ICallBack) {
        listeners["updated"] = callback
        view?.post { send("updated", result("updated")) }
    }
    fun setOnMapClickCallback(callback: ICallBack) { listeners["tap"] = callback }
    fun setOnMapRegionChange(callback: ICallBack) { listeners["regionchange"] = callback }
    fun setOnMarkerClick(callback: ICallBack) { listeners["markertap"] = callback }
    fun setControlTap(callback: ICallBack) { listeners["controltap"] = callback }
    fun setMyLocationClick(callback: ICallBack) { listeners["anchorpointtap"] = callback }
    fun setPoiTapClick(callback: ICallBack) { listeners["poitap"] = callback }
    fun setOnCalloutClick(callback: ICallBack) { listeners["callouttap"] = callback }

    private fun result(type: String, detail: Map<String, Any?> = LinkedHashMap(), errMsg: String? = null) =
        linkedMapOf<String, Any?>("type" to type, "detail" to LinkedHashMap(detail), "errMsg" to errMsg)

    private fun send(listener: String, result: LinkedHashMap<String, Any?>) {
        listeners[listener]?.callback(result)
    }

    private fun redraw() {
        view?.invalidate()
    }

    /** A camera change: regionchange begin, the change, regionchange end with the new camera. */
    private fun moveCamera(causedBy: String, change: () -> Unit) {
        send("regionchange", result("begin").apply { put("causedBy", causedBy) })
        change()
        redraw()
        val region = getRegion()
        val detail = linkedMapOf<String, Any?>("rotate" to rotate, "skew" to skew, "scale" to scale,
            "centerLocation" to linkedMapOf<String, Any?>("latitude" to center.latitude, "longitude" to center.longitude),
            "region" to linkedMapOf<String, Any?>(
                "southwest" to linkedMapOf<String, Any?>("latitude" to region.southwest.latitude, "longitude" to region.southwest.longitude),
                "northeast" to linkedMapOf<String, Any?>("latitude" to region.northeast.latitude, "longitude" to region.northeast.longitude)))
        send("regionchange", result("end", detail).apply { put("causedBy", causedBy) })
    }

    override fun addMarkers(markers: UTSArray<MarkerModel>) {
        markers.forEach { this.markers[it.id] = it }
        redraw()
    }

    override fun setMarkers(markers: UTSArray<MarkerModel>) {
        this.markers.clear()
        addMarkers(markers)
    }

    override fun removeMarkers(markerIds: UTSArray<Int>) {
        markerIds.forEach { markers.remove(it) }
        redraw()
    }

    /** Moves the marker to [destination] after [duration] ms (1000 by default), turning it to [rotate] when given. */
    override fun translateMarker(markerId: Int, destination: LatLng, rotate: Double?, moveWithRotate: Boolean?, duration: Double?, callback: ICallBack) {
        val marker = markers[markerId] ?: return callback.callback(result("fail", errMsg = "marker not found"))
        handler.postDelayed({
            marker.latitude = destination.latitude
            marker.longitude = destination.longitude
            if (rotate != null) marker.rotate = rotate
            redraw()
            callback.callback(result("success"))
        }, duration?.toLong() ?: 1000L)
    }

    /** Steps the marker through [path], one point each [duration] ms (1000 by default). */
    override fun moveAlong(markerId: Int, path: List<LatLng>, duration: Double?, callback: ICallBack) {
        val marker = markers[markerId] ?: return callback.callback(result("fail", errMsg = "marker not found"))
        val step = duration?.toLong() ?: 1000L
        path.forEachIndexed { index, point ->
            handler.postDelayed({
                marker.latitude = point.latitude
                marker.longitude = point.longitude
                redraw()
                if (index == path.size - 1) callback.callback(result("success"))
            }, step * (index + 1))
        }
        if (path.isEmpty()) callback.callback(result("success"))
    }

    override fun addGroundOverlay(ground: Ground, callback: ICallBack) {
        grounds[ground.id] = ground
        redraw()
        callback.callback(result("success"))
    }

    override fun updateGroundOverlay(ground: Ground, callback: ICallBack) {
        if (!grounds.containsKey(ground.id)) return callback.callback(result("fail", errMsg = "id not found"))
        addGroundOverlay(ground, callback)
    }

    override fun removeGroundOverlay(id: String, callback: ICallBack) {
        if (grounds.remove(id) == null) return callback.callback(result("fail", errMsg = "id not found"))
        redraw()
        callback.callback(result("success"))
    }

    override fun getCenterLocation(): LatLng = center

    override fun getScale(): Number = scale

    /** To [latLng], else to the device's last known location; fails when there is none. */
    @SuppressLint("MissingPermission")
    override fun moveToLocation(latLng: LatLng?, callback: ICallBack) {
        val target = latLng ?: try {
            val manager = UTSAndroid.getAppContext()!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            manager.allProviders.firstNotNullOfOrNull { manager.getLastKnownLocation(it) }?.let { LatLng(it.latitude, it.longitude) }
        } catch (e: SecurityException) {
            null
        }
        if (target == null) return callback.callback(result("fail", errMsg = "current location not found"))
        moveCamera("update") { center = target }
        callback.callback(result("success"))
    }

    /** What the view shows: its corners unprojected; just the centre while it has no size. */
    override fun getRegion(): Bounds {
        val width = view?.width ?: 0
        val height = view?.height ?: 0
        return Bounds(unproject(0f, height.toFloat()), unproject(width.toFloat(), 0f))
    }

    /** Centres the points' bounding box and takes the largest scale at which it fits the view. */
    override fun setIncludePoints(points: UTSArray<LatLng>, animate: Boolean) {
        if (points.isEmpty()) return
        val xs = points.map { mercatorX(it.longitude) }
        val ys = points.map { mercatorY(it.latitude) }
        val width = (view?.width ?: 0).toDouble()
        val height = (view?.height ?: 0).toDouble()
        moveCamera("update") {
            center = LatLng(latitudeOf((ys.min() + ys.max()) / 2), longitudeOf((xs.min() + xs.max()) / 2))
            val spanX = (xs.max() - xs.min()) * TILE
            val spanY = (ys.max() - ys.min()) * TILE
            if (width > 0 && height > 0 && (spanX > 0 || spanY > 0)) {
                val fit = floor(log2(minOf(if (spanX > 0) width / spanX else Double.MAX_VALUE, if (spanY > 0) height / spanY else Double.MAX_VALUE)))
                scale = fit.toInt().coerceIn(minScale, maxOf(minScale, maxScale))
            }
        }
    }

    /** The world's width in pixels at the current scale. */
    private fun worldSize() = TILE * Math.pow(2.0, scale.toDouble())

    private fun mercatorX(longitude: Double) = (longitude + 180) / 360

    private fun mercatorY(latitude: Double): Double {
        val rad = Math.toRadians(latitude.coerceIn(-85.0511, 85.0511))
        return (1 - ln(tan(rad) + 1 / Math.cos(rad)) / PI) / 2
    }

    private fun longitudeOf(x: Double) = x * 360 - 180

    private fun latitudeOf(y: Double) = Math.toDegrees(2 * atan(exp(PI * (1 - 2 * y))) - PI / 2)

    /** The view point of a position. */
    fun project(point: LatLng): FloatArray {
        val size = worldSize()
        return floatArrayOf(
            ((mercatorX(point.longitude) - mercatorX(center.longitude)) * size + (view?.width ?: 0) / 2.0).toFloat(),
            ((mercatorY(point.latitude) - mercatorY(center.latitude)) * size + (view?.height ?: 0) / 2.0).toFloat())
    }

    /** The position under a view point. */
    fun unproject(x: Float, y: Float): LatLng {
        val size = worldSize()
        return LatLng(latitudeOf(mercatorY(center.latitude) + (y - (view?.height ?: 0) / 2.0) / size),
            longitudeOf(mercatorX(center.longitude) + (x - (view?.width ?: 0) / 2.0) / size))
    }

    /** The marker whose icon box (its size, 48 px by default, placed by its anchor) holds the point. */
    private fun markerAt(x: Float, y: Float): MarkerModel? = markers.values.reversed().firstOrNull {
        val (px, py) = project(LatLng(it.latitude, it.longitude)).let { p -> p[0] to p[1] }
        val width = it.width?.toFloat() ?: 48f
        val height = it.height?.toFloat() ?: 48f
        val left = px - it.anchor[0] * width
        val top = py - it.anchor[1] * height
        x >= left && x <= left + width && y >= top && y <= top + height
    }

    private fun controlAt(x: Float, y: Float): Control? = controls.lastOrNull {
        val p = it.position
        val left = p.left?.toFloat() ?: 0f
        val top = p.top?.toFloat() ?: 0f
        it.clickable == true && x >= left && y >= top && x <= left + (p.width?.toFloat() ?: 0f) && y <= top + (p.height?.toFloat() ?: 0f)
    }

    /** A tap: on a clickable control, else a marker, else the map at that position. */
    private fun tap(x: Float, y: Float) {
        val control = controlAt(x, y)
        val marker = markerAt(x, y)
        when {
            control != null -> send("controltap", result("controltap", mapOf("controlId" to control.id)))
            marker != null -> send("markertap", result("markertap", mapOf("markerId" to marker.id)))
            else -> unproject(x, y).let { send("tap", result("tap", mapOf("latitude" to it.latitude, "longitude" to it.longitude))) }
        }
    }

    /**
     * The map's view: a plain ground with the ground overlays, shapes and markers drawn at their projected points and
     * the controls at their positions; overlay and control images are not loaded, a plain box stands where each lies.
     */
    private inner class PlainMapView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private var downX = 0f
        private var downY = 0f
        private var dragging = false

        init {
            setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0))
        }

        override fun onDraw(canvas: Canvas) {
            paint.style = Paint.Style.FILL
            paint.color = Color.argb(0x80, 0x8A, 0x9A, 0xB0)
            grounds.values.forEach {
                val southwest = project(it.bounds.southwest)
                val northeast = project(it.bounds.northeast)
                canvas.drawRect(southwest[0], northeast[1], northeast[0], southwest[1], paint)
            }
            polygons.forEach { polygon ->
                val path = Path()
                polygon.points.map(::project).forEachIndexed { index, p -> if (index == 0) path.moveTo(p[0], p[1]) else path.lineTo(p[0], p[1]) }
                path.close()
                shape(polygon.fillColor, polygon.strokeColor, polygon.strokeWidth) { canvas.drawPath(path, paint) }
            }
            circles.forEach {
                val p = project(LatLng(it.latitude, it.longitude))
                // The radius in metres, over the metres a pixel spans at that latitude.
                val radius = it.radius * worldSize() / (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(it.latitude)))
                shape(it.fillColor, it.color, it.strokeWidth) { canvas.drawCircle(p[0], p[1], radius.toFloat(), paint) }
            }
            paint.style = Paint.Style.STROKE
            polylines.forEach { line ->
                paint.color = line.color ?: Color.DKGRAY
                paint.strokeWidth = line.width?.toFloat() ?: 4f
                line.points.zipWithNext { a, b -> project(a) to project(b) }.forEach { (a, b) -> canvas.drawLine(a[0], a[1], b[0], b[1], paint) }
            }
            paint.style = Paint.Style.FILL
            markers.values.forEach {
                val p = project(LatLng(it.latitude, it.longitude))
                paint.color = Color.rgb(0xD9, 0x3A, 0x2B)
                paint.alpha = (it.alpha * 255).toInt()
                canvas.drawCircle(p[0], p[1] - (it.height?.toFloat() ?: 48f) / 2, (it.width?.toFloat() ?: 48f) / 4, paint)
            }
            paint.color = Color.rgb(0x55, 0x5F, 0x6D)
            controls.forEach {
                val left = it.position.left?.toFloat() ?: 0f
                val top = it.position.top?.toFloat() ?: 0f
                canvas.drawRect(left, top, left + (it.position.width?.toFloat() ?: 0f), top + (it.position.height?.toFloat() ?: 0f), paint)
            }
        }

        /** Fills the shape in [fill] when given, then strokes it in [stroke] (dark grey by default), [width] px wide (1 by default). */
        private fun shape(fill: Int?, stroke: Int?, width: Double?, draw: () -> Unit) {
            if (fill != null) {
                paint.style = Paint.Style.FILL
                paint.color = fill
                draw()
            }
            paint.style = Paint.Style.STROKE
            paint.color = stroke ?: Color.DKGRAY
            paint.strokeWidth = width?.toFloat() ?: 1f
            draw()
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> if (settings["enableScroll"] != false && (dragging || Math.hypot((event.x - downX).toDouble(), (event.y - downY).toDouble()) > 16)) {
                    dragging = true
                }
                MotionEvent.ACTION_UP -> if (dragging) {
                    val moved = unproject(width / 2f - (event.x - downX), height / 2f - (event.y - downY))
                    moveCamera("drag") { center = moved }
                } else {
                    tap(event.x, event.y)
                }
            }
            return true
        }
    }

    companion object {
        /** Pixels of the world's width at scale 0. */
        const val TILE = 256.0

        /** Metres round the equator. */
        const val EARTH_CIRCUMFERENCE = 40075016.686
    }
}
