/*
 * Exposes the native auto-bookkeeping features as static entry points for the script layer, on a
 * companion object of a class that cannot be instantiated. Most methods switch the incoming
 * Context to the application context and then delegate to permission checks, system settings
 * screens, accessibility watch state, the floating ball service, credential and ledger sync, rule
 * storage, screen capture, or the pending record and deep-link handoff. Failures from
 * `startActivity` and permission requests are caught with `runCatching` and returned as false
 * rather than thrown. The watch state has a single shared listener, posted to the main thread
 * after the watch setting changes or the accessibility service connects. Settings openers try a
 * specific intent first and fall back to a broader screen.
 */
package uts.sdk.modules.autoBookkeeping

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import org.json.JSONArray
import org.json.JSONObject

class AutoBookkeepingAndroidNative private constructor() {
	companion object {
		private const val UNI_APP_ACTIVITY = "io.dcloud.uniappxv.UniAppActivity"
		private const val AUTO_BOOKKEEPING_DEEP_LINK = "jingshajizhang://auto_bookkeeping"
		/**
		 * Passed to `requestPermissions`, so the user's answer reaches the activity's
		 * `onRequestPermissionsResult` tagged with this code.
		 */
		private const val NOTIFICATION_PERMISSION_REQUEST_CODE = 72102

		@Volatile
		private var watchChangedListener: (() -> Unit)? = null

		/**
		 * Bound to the main looper, so posted listeners run on the UI thread whichever thread
		 * triggered the change.
		 */
		private val mainHandler = Handler(Looper.getMainLooper())

		@JvmStatic
		fun isOverlayGranted(context: Context): Boolean =
			Settings.canDrawOverlays(context.applicationContext)

		@JvmStatic
		fun isAccessibilitySettingEnabled(context: Context): Boolean =
			AutoBookkeepingA11yRestorer.isSettingEnabled(context.applicationContext)

		@JvmStatic
		fun restoreAccessibilityAfterUpdate(context: Context): Boolean {
			// Legacy float-ball notifications are purged first. The return value comes only from
			// the restorer.
			val appContext = context.applicationContext
			AutoBookkeepingStatusNotifications.purgeFloatBallLegacyNotifications(appContext)
			return AutoBookkeepingA11yRestorer.restoreAfterUpdateIfNeeded(appContext)
		}

		@JvmStatic
		fun isAccessibilityServiceConnected(): Boolean =
			AutoBookkeepingAccessibilityService.isConnected()

		@JvmStatic
		fun isAccessibilityRecoveryRequired(context: Context): Boolean =
			AutoBookkeepingProcessHealth.isRecoveryRequired(context.applicationContext)

		@JvmStatic
		fun stabilitySnapshot(context: Context): String {
			val appContext = context.applicationContext
			// Yields text such as "setting=true connected=false watch=true overlay=true " with the
			// process health snapshot appended directly after the trailing space.
			return "setting=${isAccessibilitySettingEnabled(appContext)} connected=${isAccessibilityServiceConnected()} " +
				"watch=${AutoBookkeepingA11yPrefs.isWatchEnabled(appContext)} overlay=${isOverlayGranted(appContext)} " +
				AutoBookkeepingProcessHealth.snapshot(appContext)
		}

		@JvmStatic
		fun getManufacturer(): String = Build.MANUFACTURER ?: ""

		@JvmStatic
		fun isHuaweiFamilyDevice(): Boolean = AutoBookkeepingVendorKeepAlive.isHuaweiFamily()

		@JvmStatic
		fun isNotificationPermissionGranted(context: Context): Boolean {
			// Below Android 13, posting notifications needs no runtime grant, so this reports
			// granted.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
			return context.applicationContext.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
				PackageManager.PERMISSION_GRANTED
		}

		@JvmStatic
		fun requestNotificationPermission(activity: Activity): Boolean {
			if (isNotificationPermissionGranted(activity)) return true
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
			// True only means the system request was issued, not that the user granted it. The
			// answer arrives later, and an exception from the call gives false.
			return runCatching {
				activity.requestPermissions(
					arrayOf(Manifest.permission.POST_NOTIFICATIONS),
					NOTIFICATION_PERMISSION_REQUEST_CODE
				)
				true
			}.getOrDefault(false)
		}

		@JvmStatic
		fun isIgnoringBatteryOptimizations(context: Context): Boolean {
			// The `return true` inside the lambda exits the whole function. A missing service, a
			// false answer, or an exception all fall through to false.
			runCatching {
				val powerManager = context.applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
				if (powerManager?.isIgnoringBatteryOptimizations(context.packageName) == true) {
					return true
				}
			}
			return false
		}

		@JvmStatic
		fun requestIgnoreBatteryOptimizations(context: Context): Boolean {
			val appContext = context.applicationContext
			// Already exempt: returns true without opening any screen.
			if (isIgnoringBatteryOptimizations(appContext)) return true
			// The `||` short-circuits, so the vendor battery screen is tried only when the direct
			// exemption dialog fails to start. True means some screen opened, not that the
			// exemption was granted.
			return startSettingsIntent(
				appContext,
				Intent(
					Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
					Uri.parse("package:${appContext.packageName}")
				)
			) || AutoBookkeepingVendorKeepAlive.openBatteryOptSettings(appContext)
		}

		@JvmStatic
		fun openBatteryOptSettings(context: Context): Boolean =
			AutoBookkeepingVendorKeepAlive.openBatteryOptSettings(context.applicationContext)

		@JvmStatic
		fun openAutostartSettings(context: Context): Boolean =
			AutoBookkeepingVendorKeepAlive.openAutostartSettings(context.applicationContext)

		@JvmStatic
		fun openOverlaySettings(context: Context): Boolean {
			val appContext = context.applicationContext
			// Same pattern as the battery request: the per-package overlay screen first, and app
			// details only if that start fails.
			return startSettingsIntent(
				appContext,
				Intent(
					Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:${appContext.packageName}")
				)
			) || openApplicationDetailsSettings(appContext)
		}

		@JvmStatic
		fun openApplicationDetailsSettings(context: Context): Boolean =
			AutoBookkeepingVendorKeepAlive.openAppDetailsSettings(context.applicationContext)

		@JvmStatic
		fun openAccessibilitySettings(context: Context): Boolean =
			startSettingsIntent(
				context.applicationContext,
				Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
			)

		@JvmStatic
		fun getStableRunWizardStepsJson(): String {
			val arr = JSONArray()
			// Each map from `stepsForDevice` becomes one JSON object element. An empty list yields
			// "[]".
			AutoBookkeepingStableRunWizard.stepsForDevice().forEach { m -> arr.put(JSONObject(m)) }
			return arr.toString()
		}

		@JvmStatic
		fun openStableRunStepAction(context: Context, action: String): Boolean =
			AutoBookkeepingStableRunWizard.openStepAction(context.applicationContext, action)

		@JvmStatic
		fun getA11yScenesJson(context: Context): String =
			JSONObject(AutoBookkeepingA11yPrefs.getScenes(context)).toString()

		@JvmStatic
		fun getA11yDebugDump(context: Context): String {
			val alive = isAccessibilityServiceConnected()
			// A blank dump is replaced by "(empty)", giving for example "connected=false <health>
			// last=(empty)".
			val last = AutoBookkeepingNativeHttpLogger.readA11yDump(context.applicationContext)
				.ifBlank { "(empty)" }
			val health = AutoBookkeepingProcessHealth.snapshot(context)
			return "connected=$alive $health last=$last"
		}
		@JvmStatic
		fun readAutoBookkeepingDebugLog(context: Context): String =
			AutoBookkeepingNativeHttpLogger.readDebugLogFiles(context.applicationContext)

		@JvmStatic
		fun clearAutoBookkeepingDebugLog(context: Context): Boolean =
			AutoBookkeepingNativeHttpLogger.clearDebugLogFiles(context.applicationContext)

		@JvmStatic
		fun exportAutoBookkeepingDebugLog(context: Context): String =
			AutoBookkeepingNativeHttpLogger.exportDebugLogFile(context.applicationContext)
		@JvmStatic
		fun setA11yScene(context: Context, scene: String, enabled: Boolean): Boolean =
			AutoBookkeepingA11yPrefs.setScene(context.applicationContext, scene, enabled)

		@JvmStatic
		fun isA11yWatchEnabled(context: Context): Boolean =
			AutoBookkeepingA11yPrefs.isWatchEnabled(context.applicationContext)

		@JvmStatic
		fun setA11yWatchEnabled(context: Context, enabled: Boolean): Boolean {
			val appContext = context.applicationContext
			// If persisting the flag fails, this returns false and neither the notification nor
			// the listener is touched. Otherwise the order is persist, refresh the notification,
			// then notify.
			if (!AutoBookkeepingA11yPrefs.setWatchEnabled(appContext, enabled)) return false
			AutoBookkeepingStatusNotifications.refreshAutoBookkeeping(appContext, enabled)
			notifyWatchChanged()
			return true
		}

		@JvmStatic
		fun setWatchChangedListener(listener: () -> Unit) {
			watchChangedListener = listener
		}

		private fun notifyWatchChanged() {
			// The volatile field is read once into a local, so a concurrent replacement cannot
			// change which listener is posted. With no listener, nothing is posted.
			val listener = watchChangedListener ?: return
			mainHandler.post {
				// Exceptions from the listener are swallowed so they cannot crash the main thread.
				runCatching { listener.invoke() }
			}
		}

		@JvmStatic
		fun onAccessibilityServiceConnected(context: Context) {
			val appContext = context.applicationContext
			// The listener is notified here even though the watch flag is unchanged, so observers
			// re-read the connection state.
			AutoBookkeepingStatusNotifications.refreshWatchNotification(appContext)
			notifyWatchChanged()
		}

		@JvmStatic
		fun onAppForegroundChanged(context: Context, inForeground: Boolean) {
			// Exit info is refreshed only on the move into the foreground. The notification update
			// runs in both directions.
			if (inForeground) {
				AutoBookkeepingProcessHealth.refreshLastExitInfo(context.applicationContext)
			}
			AutoBookkeepingStatusNotifications.onAppForegroundChanged(context.applicationContext, inForeground)
		}

		@JvmStatic
		fun refreshWatchNotification(context: Context) {
			AutoBookkeepingStatusNotifications.refreshWatchNotification(context.applicationContext)
		}

		@JvmStatic
		fun hasAllWatchPermissions(context: Context): Boolean {
			val appContext = context.applicationContext
			// All three must hold. For example, the setting is enabled but the service is not yet
			// connected gives false. The watch flag itself is not checked.
			return isOverlayGranted(appContext) &&
				isAccessibilitySettingEnabled(appContext) &&
				isAccessibilityServiceConnected()
		}

		@JvmStatic
		fun openAutoBookkeepingPage(context: Context): Boolean {
			val appContext = context.applicationContext
			// `setClassName` targets the app's own `UNI_APP_ACTIVITY` explicitly. `NEW_TASK` is
			// required because the start comes from the application context. `SINGLE_TOP` with
			// `CLEAR_TOP` lets an existing instance take the intent instead of stacking a new one.
			val intent = Intent(
				Intent.ACTION_VIEW,
				Uri.parse(AUTO_BOOKKEEPING_DEEP_LINK)
			).setPackage(appContext.packageName)
				.setClassName(appContext.packageName, UNI_APP_ACTIVITY)
				.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK or
						Intent.FLAG_ACTIVITY_SINGLE_TOP or
						Intent.FLAG_ACTIVITY_CLEAR_TOP
				)
			// The script side takes the link with takePendingDeepLink (id 37).
			AutoBookkeepingNativeCoordinator.setPendingDeepLink(appContext, AUTO_BOOKKEEPING_DEEP_LINK)
			// The pending link was stored before this start, so it stays set even when the start
			// fails and this returns false.
			return runCatching {
				appContext.startActivity(intent)
				true
			}.getOrDefault(false)
		}

		@JvmStatic
		fun startFloatBallService(context: Context): Boolean =
			AutoBookkeepingFloatingBallService.start(context.applicationContext)

		@JvmStatic
		fun stopFloatBallService(context: Context): Boolean =
			AutoBookkeepingFloatingBallService.stop(context.applicationContext)

		@JvmStatic
		fun isFloatBallServiceRunning(): Boolean =
			AutoBookkeepingFloatingBallService.isRunning()

		@JvmStatic
		fun isFloatBallUserEnabled(context: Context): Boolean =
			AutoBookkeepingFloatingBallService.isFloatBallUserEnabled(context.applicationContext)

		@JvmStatic
		fun getFloatBallPocClickCount(context: Context): Int =
			AutoBookkeepingFloatingBallService.getPocClickCount(context.applicationContext)

		@JvmStatic
		fun syncCredentialContext(
			context: Context,
			token: String,
			env: String,
			apiBaseUrl: String,
			clientSecret: String
		): Boolean {
			val appContext = context.applicationContext
			// The logger is attached before the credentials are synced.
			AutoBookkeepingNativeHttpLogger.attach(appContext)
			return AutoBookkeepingNativeContext.syncCredentialContext(
				context.applicationContext,
				token,
				env,
				apiBaseUrl,
				clientSecret
			)
		}

		@JvmStatic
		fun syncAccountingContext(
			context: Context,
			assetId: Int,
			accSummaryId: Int,
			province: String,
			city: String,
			longitude: String,
			latitude: String
		): Boolean =
			AutoBookkeepingNativeContext.syncAccountingContext(
				context.applicationContext,
				assetId,
				accSummaryId,
				province,
				city,
				longitude,
				latitude
			)

		@JvmStatic
		fun syncAiDataSharingAgreed(context: Context, agreed: Boolean): Boolean =
			AutoBookkeepingNativeContext.syncAiDataSharingAgreed(context.applicationContext, agreed)

		@JvmStatic
		fun syncVipStatus(context: Context, vip: Boolean): Boolean =
			AutoBookkeepingNativeContext.syncVipStatus(context.applicationContext, vip)

		@JvmStatic
		fun syncRecentLedgerRecords(context: Context, recordsJson: String): Boolean =
			AutoBookkeepingBillDeduper.syncRecentLedgerRecords(context.applicationContext, recordsJson)

		@JvmStatic
		fun syncUserScope(context: Context, userId: String): Boolean =
			AutoBookkeepingNativeContext.syncUserScope(context.applicationContext, userId)

		@JvmStatic
		fun clearContext(context: Context): Boolean {
			// Ordered stop, then clear: the projection session stops first, then deduper data is
			// cleared, then the stored context. Only the last step decides the return value.
			AutoBookkeepingMediaProjectionSession.stop()
			val appContext = context.applicationContext
			AutoBookkeepingBillDeduper.clearAll(appContext)
			return AutoBookkeepingNativeContext.clearContext(appContext)
		}

		@JvmStatic
		fun setRemoteRules(context: Context, json: String): Boolean =
			AutoBookkeepingRuleStore.setRemoteRules(context.applicationContext, json)

		@JvmStatic
		fun getActiveRulesVersion(context: Context): Int =
			AutoBookkeepingRuleStore.activeRules(context.applicationContext).version

		@JvmStatic
		fun runNativeSelfCheck(context: Context): Boolean =
			AutoBookkeepingPureLogic.runSelfCheck() &&
				AutoBookkeepingAccountingClient.runSelfCheck() &&
				AutoBookkeepingCapturePolicy.runSelfCheck() &&
				AutoBookkeepingPageEvaluator.runSelfCheck() &&
				AutoBookkeepingCaptureIntent.runSelfCheck() &&
				AutoBookkeepingNodeCollector.runSelfCheck() &&
				AutoBookkeepingA11yServiceList.runSelfCheck() &&
				AutoBookkeepingRuleStore.runSelfCheck() &&
				AutoBookkeepingSceneEngine.runSelfCheck(context.applicationContext) &&
				AutoBookkeepingPageSequenceSelfCheck.runSelfCheck(context.applicationContext)

		@JvmStatic
		fun prepareScreenCapturePermission(context: Context): Boolean =
			AutoBookkeepingCapturePermissionActivity.start(context.applicationContext, false)

		@JvmStatic
		fun isScreenCapturePrepared(): Boolean =
			AutoBookkeepingMediaProjectionSession.isPrepared()

		@JvmStatic
		fun getMediaProjectionStatus(): String =
			AutoBookkeepingMediaProjectionSession.status()

		@JvmStatic
		fun takePendingCapturePath(context: Context): String =
			AutoBookkeepingCaptureFiles.takePending(context.applicationContext) ?: ""

		@JvmStatic
		fun peekRecordUpdated(context: Context): Boolean =
			AutoBookkeepingNativeCoordinator.peekRecordUpdated(context.applicationContext)

		@JvmStatic
		fun takeRecordUpdated(context: Context): Boolean =
			AutoBookkeepingNativeCoordinator.takeRecordUpdated(context.applicationContext)

		@JvmStatic
		fun takePendingDeepLink(context: Context): String =
			AutoBookkeepingNativeCoordinator.takePendingDeepLink(context.applicationContext)

		@JvmStatic
		fun peekPendingRecordEditAccDetailId(context: Context): String =
			AutoBookkeepingNativeCoordinator.peekPendingRecordEditAccDetailId(context.applicationContext)

		@JvmStatic
		fun peekPendingRecordEditTransactionType(context: Context): Int =
			AutoBookkeepingNativeCoordinator.peekPendingRecordEditTransactionType(context.applicationContext)

		@JvmStatic
		fun peekPendingRecordEditAccSummaryId(context: Context): Int =
			AutoBookkeepingNativeCoordinator.peekPendingRecordEditAccSummaryId(context.applicationContext)

		@JvmStatic
		fun takePendingRecordEditAccDetailId(context: Context): String =
			AutoBookkeepingNativeCoordinator.takePendingRecordEditAccDetailId(context.applicationContext)

		@JvmStatic
		fun peekLastSuccessfulEditSnapshot(context: Context): String =
			AutoBookkeepingNativeCoordinator.peekLastSuccessfulEditSnapshot(context.applicationContext)

		@JvmStatic
		fun releaseConfirmedForAccDetailId(context: Context, accDetailId: String): Boolean =
			AutoBookkeepingNativeCoordinator.releaseConfirmedForAccDetailId(context.applicationContext, accDetailId)

		@JvmStatic
		fun setRecordUpdatedListener(listener: () -> Unit) {
			// Listener registration is forwarded, so its threading and replacement rules are the
			// coordinator's, not the main-handler path used for watch changes.
			AutoBookkeepingNativeCoordinator.setRecordUpdatedListener(listener)
		}

		@JvmStatic
		fun setPendingRecordEditListener(listener: () -> Unit) {
			AutoBookkeepingNativeCoordinator.setPendingRecordEditListener(listener)
		}

		private fun startSettingsIntent(context: Context, intent: Intent): Boolean {
			return runCatching {
				// `NEW_TASK` is added because callers pass an application context, which cannot
				// start an activity without it. The flag is added to the caller's Intent object,
				// and any exception, such as no matching activity, gives false.
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
				true
			}.getOrDefault(false)
		}
	}
}
