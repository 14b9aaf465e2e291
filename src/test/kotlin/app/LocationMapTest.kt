package app

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import io.dcloud.uniapp.IUniError
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uniappxv.runtime.UniNativeViewElementImpl
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import uts.sdk.modules.DCloudUniLocation.GetLocationSuccess
import uts.sdk.modules.DCloudUniLocation.LocationForegroundService
import uts.sdk.modules.DCloudUniMapTencent.LocationObject
import uts.sdk.modules.DCloudUniMapTencent.MapContextGetRegionResult
import uts.sdk.modules.DCloudUniMapTencent.MapContextGetScaleResult
import uts.sdk.modules.DCloudUniMapTencent.TencentMap
import uts.sdk.modules.DCloudUniMapTencent.UniMapElement

@RunWith(RobolectricTestRunner::class)
class LocationMapTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun fix(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        accuracy = 5f
        altitude = 12.0
        speed = 1.5f
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    @Test
    fun getLocationGivesTheFixOrFailsWhenDenied() {
        val activity = Host.launch().get()
        val denied = Recorder()
        Host.call(LOCATION, 2, _uO("type" to "wgs84", "fail" to denied))
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(1505004, (denied.calls.single()[0] as IUniError).errCode)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val ok = Recorder()
        Host.call(LOCATION, 2, _uO("type" to "wgs84", "success" to ok))
        shadowOf(locationManager).simulateLocation(fix(31.2, 121.5))
        Host.idle()
        val res = ok.calls.single()[0] as GetLocationSuccess
        assertEquals(listOf(31.2, 121.5, 1.5, 5.0, 12.0), listOf(res.latitude, res.longitude, res.speed, res.accuracy, res.altitude).map { it.toDouble() })
    }

    @Test
    fun updatesReachTheListenersUntilOff() {
        Host.launch()
        Host.call(LOCATION, 4, _uO())
        Host.call(LOCATION, 7)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val changes = Recorder()
        val started = Recorder()
        Host.call(LOCATION, 6, changes)
        Host.call(LOCATION, 3, _uO("success" to started))
        shadowOf(locationManager).simulateLocation(fix(30.0, 120.0))
        Host.idle()
        assertEquals(1, started.calls.size)
        assertEquals(30.0, (changes.calls.single()[0] as GetLocationSuccess).latitude.toDouble(), 0.0)
        Host.call(LOCATION, 7, changes)
        Host.idle(2000)
        shadowOf(locationManager).simulateLocation(fix(30.5, 120.0))
        Host.idle()
        assertEquals(1, changes.calls.size)
        val stopped = Recorder()
        Host.call(LOCATION, 4, _uO("success" to stopped))
        assertEquals(1, stopped.calls.size)
    }

    @Test
    fun backgroundUpdatesRunTheForegroundServiceWithItsChannel() {
        Host.launch()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Host.call(LOCATION, 5, _uO())
        val intent = shadowOf(app).nextStartedService
        assertEquals(LocationForegroundService::class.java.name, intent.component!!.className)
        val service = Robolectric.buildService(LocationForegroundService::class.java, intent).create().startCommand(0, 1).get()
        val channel = app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(LocationForegroundService.CHANNEL_ID)
        assertEquals("后台定位", channel.name)
        assertEquals("正在使用位置信息", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        Host.call(LOCATION, 4, _uO())
        assertEquals(LocationForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    private lateinit var activity: UniAppActivity
    private lateinit var element: UniMapElement
    private lateinit var native: UniNativeViewElementImpl

    /** A map element as a page template makes it: the element, its native view inside, the map bound to that. */
    private fun map(): TencentMap {
        activity = Host.launch().get()
        element = activity.page.createCustomNativeElement("Map", false) as UniMapElement
        native = UniNativeViewElementImpl(activity).also { element.appendChild(it) }
        val map = Host.call(MAP, 31, native) as TencentMap
        Host.idle(600)
        return map
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun mapKeepsCentreScaleMarkersAndOverlays() {
        val map = map()
        assertSame(map.internalMap.getMap(activity), element.getAndroidView<View>())
        Host.call(MAP, 34, map, 39.9, 116.4)
        Host.call(MAP, 37, map, 12)
        assertEquals(12, Host.call(MAP, 38, map))
        val center = Recorder()
        Host.call(MAP, 10, element, _uO("success" to center))
        assertEquals(listOf(39.9, 116.4), (center.calls.single()[0] as LocationObject).let { listOf(it.latitude, it.longitude) })

        val density = app.resources.displayMetrics.density
        Host.call(MAP, 11, element, _uO("markers" to _uA(_uO("id" to 1, "latitude" to 39.9, "longitude" to 116.4, "iconPath" to "/a.png", "width" to 20)), "clear" to false))
        assertEquals(20.0 * density, map.internalMap.markers[1]!!.width!!, 0.001)
        Host.call(MAP, 12, element, _uO("markerIds" to _uA(1)))
        assertTrue(map.internalMap.markers.isEmpty())

        val bounds = _uO("southwest" to _uO("latitude" to 39.8, "longitude" to 116.3), "northeast" to _uO("latitude" to 40.0, "longitude" to 116.5))
        val added = Recorder()
        Host.call(MAP, 7, element, _uO("id" to "g", "src" to "/g.png", "bounds" to bounds, "success" to added))
        assertEquals(1, added.calls.size)
        val missing = Recorder()
        Host.call(MAP, 9, element, _uO("id" to "none", "fail" to missing))
        assertEquals(500005, (missing.calls.single()[0] as IUniError).errCode)
        Host.call(MAP, 9, element, _uO("id" to "g"))
        assertTrue(map.internalMap.grounds.isEmpty())

        // Circles, polygons and controls are drawn where they lie.
        Host.call(MAP, 43, map, _uA(_uO("latitude" to 39.9, "longitude" to 116.4, "radius" to 1000, "fillColor" to "#FF0000")))
        val corners = listOf(39.88 to 116.42, 39.88 to 116.44, 39.9 to 116.44, 39.9 to 116.42).map { _uO("latitude" to it.first, "longitude" to it.second) }
        Host.call(MAP, 45, map, _uA(_uO("points" to _uA(*corners.toTypedArray()), "fillColor" to "#0000FF")))
        Host.call(MAP, 44, map, _uA(_uO("position" to _uO("left" to 0, "top" to 0, "width" to 10, "height" to 10), "iconPath" to "/c.png")))
        val view = element.getAndroidView<View>()!!
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 300)
        val drawn = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        assertEquals(listOf(Color.RED, Color.BLUE), listOf(drawn.getPixel(200, 150), drawn.getPixel(287, 190)))
        assertNotEquals(drawn.getPixel(380, 20), drawn.getPixel(2, 2))
    }

    @Test
    fun mapFitsIncludedPointsAndMovesMarkersAlongAPath() {
        val map = map()
        Host.call(MAP, 41, map, _uA(_uO("id" to 7, "latitude" to 30.0, "longitude" to 120.0, "iconPath" to "/a.png")))
        val points = _uA(_uO("latitude" to 30.0, "longitude" to 120.0), _uO("latitude" to 31.0, "longitude" to 121.0))
        Host.call(MAP, 16, element, _uO("points" to points))
        val region = Recorder()
        Host.call(MAP, 15, element, _uO("success" to region))
        val shown = region.calls.single()[0] as MapContextGetRegionResult
        assertTrue(shown.southwest.latitude.toDouble() <= 30.0 && shown.northeast.latitude.toDouble() >= 31.0)
        assertTrue(shown.southwest.longitude.toDouble() <= 120.0 && shown.northeast.longitude.toDouble() >= 121.0)
        assertEquals(120.5, map.internalMap.center.longitude, 0.01)

        val moved = Recorder()
        Host.call(MAP, 5, element, _uO("markerId" to 7, "path" to points, "duration" to 100, "success" to moved))
        Host.idle(250)
        assertEquals(1, moved.calls.size)
        assertEquals(31.0, map.internalMap.markers[7]!!.latitude, 0.0)
        val lost = Recorder()
        Host.call(MAP, 6, element, _uO("markerId" to 8, "destination" to _uO("latitude" to 1, "longitude" to 2), "fail" to lost))
        assertEquals(500003, (lost.calls.single()[0] as IUniError).errCode)
    }

    @Test
    fun mapContextIsFoundThroughThePage() {
        map()
        assertNull(Host.call(MAP, 70, "m"))
        element.setId("m")
        val context = Host.call(MAP, 70, "m")
        val scale = Recorder()
        Host.call(MAP, 76, context, _uO("success" to scale))
        assertEquals(16, (scale.calls.single()[0] as MapContextGetScaleResult).scale)
    }

    @Test
    fun mapEventsAreForwardedByName() {
        val map = map()
        Host.call(MAP, 34, map, 30.0, 120.0)
        Host.call(MAP, 41, map, _uA(_uO("id" to 3, "latitude" to 30.0, "longitude" to 120.0, "iconPath" to "/a.png")))
        val view = element.getAndroidView<View>()!!
        fun tap(x: Float, y: Float) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        }
        tap(view.width / 2f, view.height / 2f - 10)
        tap(5f, 5f)
        val names = native.events.map { it.type }
        assertEquals(listOf("updated", "regionchange", "regionchange", "markertap", "tapNative"), names)
        assertEquals("update", (native.events[2].detail as Map<*, *>)["causedBy"])
        assertEquals(3, (native.events[3].detail as Map<*, *>)["markerId"])
    }

    companion object {
        const val LOCATION = "_uni-location"
        const val MAP = "_uni-map-tencent"
    }
}
