package uts.sdk.modules.DCloudUniGetAppAuthorizeSetting

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSObject

/** Each field "authorized" or "denied". */
open class GetAppAuthorizeSettingResult(
    open var albumAuthorized: String,
    open var cameraAuthorized: String,
    open var locationAuthorized: String,
    open var microphoneAuthorized: String,
    open var notificationAuthorized: String
) : UTSObject()

fun getAppAuthorizeSetting(): GetAppAuthorizeSettingResult {
    val context = UTSAndroid.getAppContext()!!
    fun state(granted: Boolean) = if (granted) "authorized" else "denied"
    fun granted(vararg permissions: String) = permissions.any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    val album = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
    val notifications = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()
    return GetAppAuthorizeSettingResult(
        albumAuthorized = state(granted(album)),
        cameraAuthorized = state(granted(Manifest.permission.CAMERA)),
        locationAuthorized = state(granted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)),
        microphoneAuthorized = state(granted(Manifest.permission.RECORD_AUDIO)),
        notificationAuthorized = state(notifications)
    )
}
