package uts.sdk.modules.DCloudUniLocation

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import io.dcloud.uniapp.IUniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSObject
import io.dcloud.uts._uA

val locationUniErrorSubject = "uni-location"

/** Fail objects look up their errMsg here; getLocationErrorCode maps any other code to 1505600. */
val locationUniErrors: Map<Number, String> = Map<Number, String>(_uA(
    _uA(1505003, "location service is not enabled"),
    _uA(1505004, "location permission denied"),
    _uA(1505005, "provider or type is not supported"),
    _uA(1505006, "no location fix within the time allowed"),
    _uA(1505600, "system error")
))

interface IGetLocationFail : IUniError

open class GetLocationOptions(
    open var provider: String? = null,
    open var type: String? = null,
    open var altitude: Boolean? = null,
    open var geocode: Boolean? = null,
    open var highAccuracyExpireTime: Number? = null,
    open var isHighAccuracy: Boolean? = null,
    open var success: ((res: GetLocationSuccess) -> Unit)? = null,
    open var fail: ((err: IGetLocationFail) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class StartLocationUpdateOptions(
    open var provider: String? = null,
    open var type: String? = null,
    open var success: ((res: StartLocationUpdateSuccess) -> Unit)? = null,
    open var fail: ((err: IGetLocationFail) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class StartLocationUpdateBackgroundOptions(
    provider: String? = null,
    type: String? = null,
    success: ((res: StartLocationUpdateSuccess) -> Unit)? = null,
    fail: ((err: IGetLocationFail) -> Unit)? = null,
    complete: ((res: Any) -> Unit)? = null
) : StartLocationUpdateOptions(provider, type, success, fail, complete)

open class StopLocationUpdateOptions(
    open var success: ((res: StopLocationUpdateSuccess) -> Unit)? = null,
    open var fail: ((err: IGetLocationFail) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class StartLocationUpdateSuccess(@JsonNotNull open var errMsg: String) : UTSObject()

open class StopLocationUpdateSuccess(@JsonNotNull open var errMsg: String = "stopLocationUpdate:ok") : UTSObject()

/** A known code stays, any other becomes 1505600. */
fun getLocationErrorCode(errCode: Number): Number = if (locationUniErrors[errCode] == null) 1505600 else errCode

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private fun locationManager(): LocationManager =
    UTSAndroid.getAppContext()!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager

/** The system provider gives WGS-84 coordinates only. */
private fun unsupported(provider: String?, type: String?): Boolean =
    (provider != null && provider != "system") || (type != null && type != "wgs84")

/** Registers [listener] on each of [providers] the app may use (coarse permission alone refuses GPS); how many took it. */
private fun LocationManager.requestUpdates(providers: List<String>, minTimeMs: Long, listener: LocationListener): Int = providers.count {
    try {
        requestLocationUpdates(it, minTimeMs, 0f, listener, Looper.getMainLooper())
        true
    } catch (e: SecurityException) {
        false
    }
}

/** GPS first when high accuracy is asked for; only the enabled ones. */
private fun enabledProviders(highAccuracy: Boolean): List<String> {
    val manager = locationManager()
    val order = if (highAccuracy) listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER) else listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
    return order.filter { it in manager.allProviders && manager.isProviderEnabled(it) }
}

/** Runs [granted] once the app may read the location, asking the user when it may not yet; else fails with 1505004. */
private fun withPermission(fail: (Number) -> Unit, granted: () -> Unit) {
    val permissions = _uA(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val context = UTSAndroid.getAppContext()!!
    if (permissions.any { context.checkSelfPermission(it) == android.content.pm.PackageManager.PERMISSION_GRANTED }) {
        granted()
        return
    }
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        fail(1505004)
        return
    }
    UTSAndroid.requestSystemPermission(activity, permissions, { _, _ -> granted() }, { _, _ -> fail(1505004) })
}

private fun fail(code: Number, fail: ((IGetLocationFail) -> Unit)?, complete: ((Any) -> Unit)?) {
    val err = GetLocationFailImpl(code)
    fail?.invoke(err)
    complete?.invoke(err)
}

private fun toSuccess(location: Location, geocode: Boolean): GetLocationSuccess {
    val vertical = if (Build.VERSION.SDK_INT >= 26 && location.hasVerticalAccuracy()) location.verticalAccuracyMeters.toDouble() else 0.0
    var address: String? = null
    if (geocode && Geocoder.isPresent()) {
        @Suppress("DEPRECATION")
        address = try {
            Geocoder(UTSAndroid.getAppContext()!!).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.getAddressLine(0)
        } catch (e: java.io.IOException) {
            null
        }
    }
    return GetLocationSuccess(location.latitude, location.longitude, location.speed.toDouble(), location.accuracy.toDouble(),
        location.altitude, vertical, location.accuracy.toDouble(), address)
}

/**
 * A fresh fix from the first enabled provider that answers within highAccuracyExpireTime (1 s by default), else
 * the providers' last known fix, else 1505006.
 */
fun getLocation(options: GetLocationOptions) {
    fun fail(code: Number) = fail(code, options.fail, options.complete)
    if (unsupported(options.provider, options.type)) return fail(1505005)
    withPermission(::fail) {
        val providers = enabledProviders(options.isHighAccuracy == true)
        if (providers.isEmpty()) return@withPermission fail(1505003)
        val manager = locationManager()
        fun succeed(location: Location) {
            val res = toSuccess(location, options.geocode == true)
            options.success?.invoke(res)
            options.complete?.invoke(res)
        }
        lateinit var listener: LocationListener
        val timeout = Runnable {
            manager.removeUpdates(listener)
            val last = try {
                providers.firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
            } catch (e: SecurityException) {
                null
            }
            if (last != null) succeed(last) else fail(1505006)
        }
        listener = LocationListener { location ->
            manager.removeUpdates(listener)
            mainHandler.removeCallbacks(timeout)
            succeed(location)
        }
        if (manager.requestUpdates(providers, 0L, listener) == 0) return@withPermission fail(1505004)
        mainHandler.postDelayed(timeout, options.highAccuracyExpireTime?.toLong() ?: 1000L)
    }
}

private class Listener<T>(val id: Int, val callback: (T) -> Unit)

private val changeListeners = ArrayList<Listener<GetLocationSuccess>>()
private val errorListeners = ArrayList<Listener<IGetLocationFail>>()
private var nextListenerId = 1

/** The running updates' listener, registered on every enabled provider; null while none run. */
private var updates: LocationListener? = null

private fun notifyError(code: Number) {
    val err = GetLocationFailImpl(code)
    errorListeners.toList().forEach { it.callback(err) }
}

private fun startUpdates(options: StartLocationUpdateOptions, name: String, started: () -> Unit) {
    fun fail(code: Number) = fail(code, options.fail, options.complete)
    if (unsupported(options.provider, options.type)) return fail(1505005)
    withPermission(::fail) {
        val providers = enabledProviders(true)
        if (providers.isEmpty()) return@withPermission fail(1505003)
        val manager = locationManager()
        if (updates == null) {
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    val res = toSuccess(location, false)
                    changeListeners.toList().forEach { it.callback(res) }
                }

                override fun onProviderDisabled(provider: String) {
                    if (enabledProviders(true).isEmpty()) notifyError(1505003)
                }
            }
            if (manager.requestUpdates(providers, 1000L, listener) == 0) return@withPermission fail(1505004)
            updates = listener
        }
        started()
        val res = StartLocationUpdateSuccess("$name:ok")
        options.success?.invoke(res)
        options.complete?.invoke(res)
    }
}

/** Updates while the app is in the foreground; each fix goes to the onLocationChange listeners. */
fun startLocationUpdate(options: StartLocationUpdateOptions) = startUpdates(options, "startLocationUpdate") {}

/** Updates that go on in the background: the app keeps a foreground service with a notification while they run. */
fun startLocationUpdateBackground(options: StartLocationUpdateBackgroundOptions) = startUpdates(options, "startLocationUpdateBackground") {
    val context = UTSAndroid.getAppContext()!!
    val intent = Intent(context, LocationForegroundService::class.java)
    if (Build.VERSION.SDK_INT >= 26) context.startForegroundService(intent) else context.startService(intent)
}

fun stopLocationUpdate(options: StopLocationUpdateOptions) {
    updates?.let { locationManager().removeUpdates(it) }
    updates = null
    val context = UTSAndroid.getAppContext()!!
    context.stopService(Intent(context, LocationForegroundService::class.java))
    val res = StopLocationUpdateSuccess()
    options.success?.invoke(res)
    options.complete?.invoke(res)
}

fun onLocationChange(callback: (GetLocationSuccess) -> Unit): Number {
    changeListeners.add(Listener(nextListenerId, callback))
    return nextListenerId++
}

/** Removes every listener when [callback] is null, else the one with that id or that function. */
fun offLocationChange(callback: Any?) {
    changeListeners.removeAll { callback == null || callback === it.callback || (callback is Number && callback.toInt() == it.id) }
}

fun onLocationChangeError(callback: (IGetLocationFail) -> Unit): Number {
    errorListeners.add(Listener(nextListenerId, callback))
    return nextListenerId++
}

fun offLocationChangeError(callback: Any?) {
    errorListeners.removeAll { callback == null || callback === it.callback || (callback is Number && callback.toInt() == it.id) }
}
