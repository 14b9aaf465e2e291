package uts.sdk.modules.DCloudUniGetNetworkType

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSObject

open class GetNetworkTypeOptions(
    open var success: ((res: GetNetworkTypeSuccess) -> Unit)? = null,
    open var fail: ((res: UniError) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

/** networkType: "wifi", "ethernet", "2g" to "5g", "unknown" or "none". */
open class GetNetworkTypeSuccess(@JsonNotNull open var networkType: String, open var errMsg: String = "getNetworkType:ok") : UTSObject()

open class OnNetworkStatusChangeCallbackResult(@JsonNotNull open var isConnected: Boolean, @JsonNotNull open var networkType: String) : UTSObject()

private fun connectivity(): ConnectivityManager =
    UTSAndroid.getAppContext()!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

private fun networkTypeOf(capabilities: NetworkCapabilities?): String = when {
    capabilities == null -> "none"
    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> cellularGeneration()
    else -> "unknown"
}

/** The mobile data generation; "unknown" when the app may not read the phone state. */
private fun cellularGeneration(): String = try {
    val telephony = UTSAndroid.getAppContext()!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    when (telephony.dataNetworkType) {
        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2g"
        TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4g"
        TelephonyManager.NETWORK_TYPE_NR -> "5g"
        TelephonyManager.NETWORK_TYPE_UNKNOWN -> "unknown"
        else -> "3g"
    }
} catch (e: SecurityException) {
    "unknown"
}

fun getNetworkType(options: GetNetworkTypeOptions) {
    val manager = connectivity()
    val res = GetNetworkTypeSuccess(networkTypeOf(manager.activeNetwork?.let { manager.getNetworkCapabilities(it) }))
    options.success?.invoke(res)
    options.complete?.invoke(res)
}

private class StatusListener(val id: Int, val callback: (OnNetworkStatusChangeCallbackResult) -> Unit)

private val statusListeners = ArrayList<StatusListener>()
private var nextListenerId = 1

/** One system callback serves every listener while there is one; it reports on the main thread. */
private val networkCallback = object : ConnectivityManager.NetworkCallback() {
    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        notifyStatus(OnNetworkStatusChangeCallbackResult(true, networkTypeOf(capabilities)))
    }

    override fun onLost(network: Network) {
        notifyStatus(OnNetworkStatusChangeCallbackResult(false, "none"))
    }
}

private fun notifyStatus(result: OnNetworkStatusChangeCallbackResult) {
    Handler(Looper.getMainLooper()).post { statusListeners.toList().forEach { it.callback(result) } }
}

fun onNetworkStatusChange(callback: (OnNetworkStatusChangeCallbackResult) -> Unit): Number {
    if (statusListeners.isEmpty()) connectivity().registerDefaultNetworkCallback(networkCallback)
    statusListeners.add(StatusListener(nextListenerId, callback))
    return nextListenerId++
}

/** Removes every listener when [callback] is null, else the one with that id or that function. */
fun offNetworkStatusChange(callback: Any?) {
    val removed = statusListeners.removeAll { callback == null || callback === it.callback || (callback is Number && callback.toInt() == it.id) }
    if (removed && statusListeners.isEmpty()) connectivity().unregisterNetworkCallback(networkCallback)
}
