package uts.sdk.modules.DCloudUniGetSystemInfo

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSObject
import uts.sdk.modules.DCloudUniGetAppBaseInfo.getAppBaseInfo
import uts.sdk.modules.DCloudUniGetDeviceInfo.getDeviceInfo

open class GetSystemInfoOptions(
    open var success: ((res: GetSystemInfoResult) -> Unit)? = null,
    open var fail: ((res: UniError) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

/** Sizes in dp, the page's px. */
open class GetWindowInfoResult(
    open var pixelRatio: Number,
    open var screenWidth: Number,
    open var screenHeight: Number,
    open var windowWidth: Number,
    open var windowHeight: Number,
    open var statusBarHeight: Number,
    open var windowTop: Number,
    open var windowBottom: Number
) : UTSObject()

/** The device's, the app's and the window's facts in one, under the names the other two APIs give them. */
open class GetSystemInfoResult(
    open var brand: String?,
    open var model: String?,
    open var system: String?,
    open var osName: String?,
    open var osVersion: String?,
    open var platform: String?,
    open var deviceType: String?,
    open var appName: String?,
    open var appVersion: String?,
    open var language: String?,
    open var pixelRatio: Number,
    open var screenWidth: Number,
    open var screenHeight: Number,
    open var windowWidth: Number,
    open var windowHeight: Number,
    open var statusBarHeight: Number
) : UTSObject()

val getWindowInfo: () -> GetWindowInfoResult = {
    val resources = (UTSAndroid.getUniActivity() ?: UTSAndroid.getAppContext()!!).resources
    val metrics = resources.displayMetrics
    val statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android")
    val statusBarHeight = if (statusBarId == 0) 0f else resources.getDimensionPixelSize(statusBarId) / metrics.density
    val width = metrics.widthPixels / metrics.density
    val height = metrics.heightPixels / metrics.density
    GetWindowInfoResult(metrics.density, width, height, width, height, statusBarHeight, 0, 0)
}

val getSystemInfoSync: () -> GetSystemInfoResult = {
    val device = getDeviceInfo(null)
    val app = getAppBaseInfo(null)
    val window = getWindowInfo()
    GetSystemInfoResult(
        brand = device["brand"] as String?,
        model = device["model"] as String?,
        system = device["system"] as String?,
        osName = device["osName"] as String?,
        osVersion = device["osVersion"] as String?,
        platform = device["platform"] as String?,
        deviceType = device["deviceType"] as String?,
        appName = app["appName"] as String?,
        appVersion = app["appVersion"] as String?,
        language = app["language"] as String?,
        pixelRatio = window.pixelRatio,
        screenWidth = window.screenWidth,
        screenHeight = window.screenHeight,
        windowWidth = window.windowWidth,
        windowHeight = window.windowHeight,
        statusBarHeight = window.statusBarHeight
    )
}

val getSystemInfo: (options: GetSystemInfoOptions) -> Unit = { options ->
    val res = getSystemInfoSync()
    options.success?.invoke(res)
    options.complete?.invoke(res)
}
