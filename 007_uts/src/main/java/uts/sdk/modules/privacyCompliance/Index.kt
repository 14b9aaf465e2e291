/*
 * Exposes the privacy-compliance functions to the bridge. The agreement calls fetch the app
 * context and delegate to PrivacyComplianceAndroidNative. The tracking calls answer at once with a
 * fixed status of -1.
 */
package uts.sdk.modules.privacyCompliance

import io.dcloud.uts.UTSAndroid

fun getPluginStatus(): String {
    return "ready:privacy-compliance:app-android"
}

fun syncPrivacyAgreement(agreed: Boolean) {
    // Without an app context the call returns early and nothing is stored.
    val context = UTSAndroid.getAppContext() ?: return
    PrivacyComplianceAndroidNative.syncPrivacyAgreement(context, agreed)
}

fun getNativePrivacyAgreement(): Boolean {
    val context = UTSAndroid.getAppContext() ?: return false
    return PrivacyComplianceAndroidNative.getNativePrivacyAgreement(context)
}

fun getTrackingAuthorizationStatus(): Number {
    return -1
}

fun requestTrackingAuthorization(callback: (result: TrackingAuthorizationResult) -> Unit) {
    // The callback runs synchronously, before this function returns.
    callback(unsupportedResult())
}

fun unsupportedResult(): TrackingAuthorizationResult {
    return TrackingAuthorizationResult(
        status = -1,
        authorized = false,
        code = "not_supported",
        message = "Android 不支持 App Tracking Transparency"
    )
}

fun isSupported(): Boolean {
    return true
}
