package com.solritor.jingshajizhang

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import java.io.File
import java.nio.ByteBuffer
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingA11yPrefs
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingAndroidNative
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingCaptureFiles
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingNativeHttpLogger
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingStableRunWizard
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingVendorKeepAlive
import uts.sdk.modules.desktopWidget.AppWidgetVipGate
import uts.sdk.modules.desktopWidget.DesktopWidgetAndroidNative
import uts.sdk.modules.desktopWidget.WidgetBackgroundSyncScheduler
import uts.sdk.modules.privacyCompliance.PrivacyComplianceAndroidNative

/*
 * The Flutter-era names MainActivity and MyApplication call, each handing on to the Kotlin class
 * that now does the job (the privacy-compliance, desktop-widget and auto-bookkeeping modules).
 */

/** Consent lives in the privacy-compliance module's store. */
object PrivacyConsent {
	fun initialize(context: Context) {
	}

	fun hasAgreed(context: Context): Boolean = PrivacyComplianceAndroidNative.getNativePrivacyAgreement(context)

	fun isAccepted(context: Context): Boolean = hasAgreed(context)

	fun setAgreed(context: Context, agreed: Boolean) = PrivacyComplianceAndroidNative.syncPrivacyAgreement(context, agreed)
}

object OverlayHost {
	fun setVip(context: Context, isVip: Boolean): Boolean = AppWidgetVipGate.saveIsVip(context, isVip)
}

/** The signed-in credentials, kept by both the widgets' background sync and auto bookkeeping. */
object AccessTokenStore {
	fun save(context: Context, token: String, env: String, apiBaseUrl: String, clientSecret: String) {
		DesktopWidgetAndroidNative.syncCredentialContext(context, token, env, apiBaseUrl, clientSecret)
		AutoBookkeepingAndroidNative.syncCredentialContext(context, token, env, apiBaseUrl, clientSecret)
	}

	fun clear(context: Context) {
		DesktopWidgetAndroidNative.syncCredentialContext(context, "", "", "", "")
		AutoBookkeepingAndroidNative.clearContext(context)
	}
}

object StableRunWizard {
	fun getSteps(): List<Map<String, String>> = AutoBookkeepingStableRunWizard.stepsForDevice()

	/** Opens the settings page of this device's step [stepId]; an unknown step opens nothing. */
	fun performStep(context: Context, stepId: String): Boolean {
		val action = getSteps().firstOrNull { it["id"] == stepId }?.get("action") ?: return false
		return AutoBookkeepingStableRunWizard.openStepAction(context, action)
	}
}

object RomHints {
	fun getLockBackgroundRomHint(): String =
		AutoBookkeepingVendorKeepAlive.lockBackgroundHint(AutoBookkeepingVendorKeepAlive.deviceFamily())

	fun getBatteryOptRomHint(): String = AutoBookkeepingVendorKeepAlive.batteryOptRomHint()

	fun getKeepAliveRomHint(): String = AutoBookkeepingVendorKeepAlive.autostartRomHint()

	fun getScreenShareProtectionHint(): String = "若截屏识别为黑屏，请在系统设置中关闭鲸鲨记账的「屏幕共享保护」"

	fun isHuaweiFamilyDevice(): Boolean = AutoBookkeepingVendorKeepAlive.isHuaweiFamily()

	fun openAutostartSettings(context: Context): Boolean = AutoBookkeepingVendorKeepAlive.openAutostartSettings(context)

	fun openBatteryOptSettings(context: Context): Boolean = AutoBookkeepingVendorKeepAlive.openBatteryOptSettings(context)
}

/** The payment scenes the accessibility watch confirms. */
object ConfirmDialog {
	fun isWechatEnabled(context: Context): Boolean = AutoBookkeepingA11yPrefs.getScenes(context)["wechat"] == true

	fun isAlipayEnabled(context: Context): Boolean = AutoBookkeepingA11yPrefs.getScenes(context)["alipay"] == true

	fun isUnionpayEnabled(context: Context): Boolean = AutoBookkeepingA11yPrefs.getScenes(context)["unionpay"] == true

	fun setWechatEnabled(context: Context, enabled: Boolean) = AutoBookkeepingA11yPrefs.setScene(context, "wechat", enabled)

	fun setAlipayEnabled(context: Context, enabled: Boolean) = AutoBookkeepingA11yPrefs.setScene(context, "alipay", enabled)

	fun setUnionpayEnabled(context: Context, enabled: Boolean) = AutoBookkeepingA11yPrefs.setScene(context, "unionpay", enabled)
}

/** The accounting extras; a missing id is -1 (a missing summary id keeps the stored one). */
object LocationStore {
	fun save(context: Context, assetId: Int?, accSummaryId: Int?, province: String?, city: String?, longitude: String?, latitude: String?): Boolean =
		AutoBookkeepingAndroidNative.syncAccountingContext(
			context, assetId ?: -1, accSummaryId ?: -1, province ?: "", city ?: "", longitude ?: "", latitude ?: ""
		)
}

object ImageEncoder {
	/**
	 * Rows of [rgba] are [safeWidth] pixels long (padding included); the first [width] of each row
	 * are kept. Gives the JPEG's path under [cacheDir], or null.
	 */
	fun encode(rgba: ByteArray, safeWidth: Int, height: Int, width: Int, cacheDir: File, prefix: String): String? {
		val padded = Bitmap.createBitmap(safeWidth, height, Bitmap.Config.ARGB_8888)
		padded.copyPixelsFromBuffer(ByteBuffer.wrap(rgba.copyOf(safeWidth * height * 4)))
		val frame = Bitmap.createBitmap(padded, 0, 0, width, height)
		val cacheContext = object : ContextWrapper(null) {
			override fun getApplicationContext(): Context = this

			override fun getCacheDir(): File = cacheDir
		}
		return AutoBookkeepingCaptureFiles.encodeBitmap(cacheContext, frame, prefix)
	}
}

object AppLog {
	fun init(context: Context) = AutoBookkeepingNativeHttpLogger.attach(context)
}

object WidgetSyncRunner {
	fun ensureScheduled(context: Context) = WidgetBackgroundSyncScheduler.scheduleAll(context)
}
