package app

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Process
import android.os.VibratorManager
import android.view.WindowManager
import com.solritor.jingshajizhang.R
import io.dcloud.uniapp.UniError
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowProcess
import uts.sdk.modules.DCloudUniGetAppAuthorizeSetting.GetAppAuthorizeSettingResult
import uts.sdk.modules.DCloudUniGetNetworkType.GetNetworkTypeSuccess
import uts.sdk.modules.DCloudUniGetNetworkType.OnNetworkStatusChangeCallbackResult
import uts.sdk.modules.DCloudUniGetProvider.GetProviderSuccess
import uts.sdk.modules.DCloudUniGetProvider.GetProviderSyncSuccess
import uts.sdk.modules.DCloudUniGetSystemInfo.GetSystemInfoResult
import uts.sdk.modules.DCloudUniGetSystemInfo.GetWindowInfoResult
import uts.sdk.modules.DCloudUniScreenBrightness.GetScreenBrightnessSuccess
import uts.sdk.modules.DCloudUniStorage.GetStorageInfoSuccess
import uts.sdk.modules.DCloudUniStorage.GetStorageSuccess

@RunWith(RobolectricTestRunner::class)
class DCloudApiModulesTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun storageKeepsValuesInBothForms() {
        val ok = Recorder()
        val done = Recorder()
        Host.call("_uni-storage", 0, _uO("key" to "k", "data" to _uO("a" to 1), "success" to ok, "complete" to done))
        assertEquals(listOf(1, 1), listOf(ok.calls.size, done.calls.size))
        assertEquals(_uO("a" to 1), Host.call("_uni-storage", 3, "k"))
        Host.call("_uni-storage", 1, "n", 42)
        val got = Recorder()
        Host.call("_uni-storage", 2, _uO("key" to "n", "success" to got))
        assertEquals(42, (got.calls.single()[0] as GetStorageSuccess).data)

        val bad = Recorder()
        Host.call("_uni-storage", 2, _uO("key" to "none", "fail" to bad))
        assertEquals("getStorage:fail data not found", (bad.calls.single()[0] as UniError).errMsg)
        assertNull(Host.call("_uni-storage", 3, "none"))

        assertEquals(setOf("k", "n"), (Host.call("_uni-storage", 5) as GetStorageInfoSuccess).keys.toSet())
        Host.call("_uni-storage", 7, "k")
        val info = Recorder()
        Host.call("_uni-storage", 4, _uO("success" to info))
        assertEquals(listOf("n"), (info.calls.single()[0] as GetStorageInfoSuccess).keys)
        Host.call("_uni-storage", 6, _uO("key" to "n"))
        Host.call("_uni-storage", 1, "x", "text")
        Host.call("_uni-storage", 8)
        assertEquals(0, (Host.call("_uni-storage", 5) as GetStorageInfoSuccess).keys.size)
        Host.call("_uni-storage", 1, "x", "text")
        Host.call("_uni-storage", 9)
        assertNull(Host.call("_uni-storage", 3, "x"))
    }

    @Test
    fun eventsReachListenersUntilRemoved() {
        val listener = Recorder()
        val id = Host.call("_uni-event", 0, "saved", listener) as Number
        Host.call("_uni-event", 3, "saved", "p")
        Host.call("_uni-event", 3, "saved", null)
        Host.call("_uni-event", 1, "saved", id)
        Host.call("_uni-event", 3, "saved", "q")
        assertEquals(listOf(listOf<Any?>("p"), listOf<Any?>(null)), listener.calls)

        val once = Recorder()
        Host.call("_uni-event", 2, "saved", once)
        Host.call("_uni-event", 3, "saved", 1)
        Host.call("_uni-event", 3, "saved", 2)
        assertEquals(listOf(listOf<Any?>(1.0)), once.calls)
    }

    @Test
    fun providersOfTheHostTableAndAnUnsupportedService() {
        val ok = Recorder()
        Host.call("_uni-getProvider", 0, _uO("service" to "oauth", "success" to ok))
        val found = ok.calls.single()[0] as GetProviderSuccess
        assertEquals(listOf("oauth", listOf("weixin")), listOf(found.service, found.provider))
        assertEquals(listOf("weixin"), (Host.call("_uni-getProvider", 1, _uO("service" to "share")) as GetProviderSyncSuccess).providerIds)

        val bad = Recorder()
        val done = Recorder()
        Host.call("_uni-getProvider", 0, _uO("service" to "nope", "fail" to bad, "complete" to done))
        val err = bad.calls.single()[0] as UniError
        assertEquals(listOf<Any>(110600, "Parameter service invalid.", "uni-Provider"), listOf(err.errCode, err.errMsg, err.errSubject))
        assertEquals(listOf(err), done.calls.map { it[0] })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun infoApisAnswerThePlatformsValues() {
        Host.launch()
        val device = Host.call("_uni-getDeviceInfo", 0) as UTSJSONObject
        assertEquals(listOf(Build.MODEL, Build.BRAND, 3f, "Android " + Build.VERSION.RELEASE),
            listOf(device["model"], device["brand"], device["devicePixelRatio"], device["system"]))
        assertEquals(setOf("model"), (Host.call("_uni-getDeviceInfo", 0, _uO("filter" to _uA("model"))) as UTSJSONObject).keys)
        assertEquals(false, Host.call("_uni-getDeviceInfo", 1))

        val appInfo = Host.call("_uni-getAppBaseInfo", 0) as UTSJSONObject
        assertEquals(listOf(app.packageName, app.getString(R.string.app_name)), listOf(appInfo["appId"], appInfo["appName"]))
        assertEquals(setOf("appName"), (Host.call("_uni-getAppBaseInfo", 0, _uO("filter" to _uA("appName"))) as UTSJSONObject).keys)

        val window = Host.call("_uni-getSystemInfo", 2) as GetWindowInfoResult
        assertEquals(listOf(360f, 640f, 3f), listOf(window.windowWidth, window.windowHeight, window.pixelRatio))
        val ok = Recorder()
        Host.call("_uni-getSystemInfo", 0, _uO("success" to ok))
        val system = ok.calls.single()[0] as GetSystemInfoResult
        assertEquals(listOf(Build.MODEL, "android", 360f), listOf(system.model, system.platform, system.windowWidth))
        // The host's uni.getSystemInfoSync, which deviceReport reads, is the module's answer.
        assertEquals(Build.BRAND, io.dcloud.uniapp.extapi.getSystemInfoSync().brand)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun rpxScaleToTheWindowWidth() {
        assertEquals(360.0, (Host.call("_uni-rpx2px", 0, 750) as Number).toDouble(), 0.0)
        assertEquals(36.0, (Host.call("_uni-rpx2px", 0, 75) as Number).toDouble(), 0.0)
    }

    @Test
    fun arrayBufferToBase64EncodesTheBytes() {
        assertEquals("AQID", Host.call("_uni-arrayBufferToBase64", 0, ArrayBuffer(byteArrayOf(1, 2, 3))))
    }

    @Test
    fun networkTypeAndItsChanges() {
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, wifi)
        val ok = Recorder()
        Host.call("_uni-getNetworkType", 0, _uO("success" to ok))
        assertEquals("wifi", (ok.calls.single()[0] as GetNetworkTypeSuccess).networkType)

        val listener = Recorder()
        val id = Host.call("_uni-getNetworkType", 1, listener)
        shadowOf(manager).networkCallbacks.single().onLost(manager.activeNetwork!!)
        Host.idle()
        val change = listener.calls.single()[0] as OnNetworkStatusChangeCallbackResult
        assertEquals(listOf<Any>(false, "none"), listOf(change.isConnected, change.networkType))
        Host.call("_uni-getNetworkType", 2, id)
        assertEquals(0, shadowOf(manager).networkCallbacks.size)
    }

    @Test
    fun phoneCallOpensTheDialer() {
        val activity = Host.launch().get()
        val ok = Recorder()
        Host.call("_uni-makePhoneCall", 0, _uO("phoneNumber" to "10086", "success" to ok))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:10086"), listOf(intent.action, intent.dataString))
        assertEquals(1, ok.calls.size)
    }

    @Test
    fun exitFinishesTheActivityThenTheProcess() {
        val activity = Host.launch().get()
        val ok = Recorder()
        Host.call("_uni-exit", 0, _uO("success" to ok))
        assertTrue(activity.isFinishing)
        assertEquals(1, ok.calls.size)
        Host.idle(200)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun authorizeSettingsFollowThePermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val setting = Host.call("_uni-getAppAuthorizeSetting", 0) as GetAppAuthorizeSettingResult
        assertEquals(listOf("authorized", "denied", "denied"),
            listOf(setting.cameraAuthorized, setting.locationAuthorized, setting.microphoneAuthorized))
    }

    @Test
    fun screenBrightnessOfTheWindow() {
        UTSAndroid.setUniActivity(null)
        val bad = Recorder()
        Host.call("_uni-screenBrightness", 0, _uO("value" to 0.5, "fail" to bad))
        assertEquals(1301, (bad.calls.single()[0] as UniError).errCode)

        val activity = Host.launch().get()
        Host.call("_uni-screenBrightness", 0, _uO("value" to 1.5))
        assertEquals(1f, activity.window.attributes.screenBrightness)
        val got = Recorder()
        Host.call("_uni-screenBrightness", 1, _uO("success" to got))
        assertEquals(1.0, ((got.calls.single()[0] as GetScreenBrightnessSuccess).value).toDouble(), 0.0)
        Host.call("_uni-screenBrightness", 2, _uO("keepScreenOn" to true))
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }

    @Test
    fun vibrationsShortLongAndWithoutVibrator() {
        val vibrator = shadowOf(app.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
        Host.call("_uni-vibrate", 0, _uO("type" to "heavy"))
        assertEquals(15L, vibrator.milliseconds)
        Host.call("_uni-vibrate", 1, _uO())
        assertEquals(400L, vibrator.milliseconds)
        vibrator.setHasVibrator(false)
        val bad = Recorder()
        Host.call("_uni-vibrate", 0, _uO("type" to "light", "fail" to bad))
        assertEquals(9001002, (bad.calls.single()[0] as UniError).errCode)
    }
}
