/*
 * Exposes the auto-bookkeeping plugin's Android features as top-level functions that hand off to
 * AutoBookkeepingAndroidNative. Most of them look up the application context through
 * UTSAndroid.getAppContext() first. When there is no context they return a fixed fallback (false,
 * 0, an empty string or a canned string) without calling native code. Sync functions push
 * credentials, user, membership and accounting context into native state, and callback setters
 * register listeners for native events. A few functions return fixed values and make no native
 * call at all.
 */
package uts.sdk.modules.autoBookkeeping

import io.dcloud.uts.UTSAndroid

/**
 * Returns true exactly when an app context exists, and getPluginStatus builds on this check.
 */
fun isSupported(): Boolean {
	return UTSAndroid.getAppContext() != null
}

fun getPluginStatus(): String {
	// The status string is one of two fixed values: it starts with context_unavailable when there
	// is no context, and with ready otherwise.
	if (!isSupported()) return "context_unavailable:auto-bookkeeping:app-android"
	return "ready:auto-bookkeeping:app-android"
}

fun getAndroidPermissionState(): AutoBookkeepingAndroidPermissionState {
	// With no context, this returns an all-false state with an empty manufacturer and makes no
	// native call.
	val ctx = UTSAndroid.getAppContext() ?: return AutoBookkeepingAndroidPermissionState(
		overlayGranted = false,
		accessibilitySettingEnabled = false,
		accessibilityServiceConnected = false,
		accessibilityRecoveryRequired = false,
		manufacturer = ""
	)
	// This runs before every read below, so all five fields are read only after the restore step
	// has finished.
	AutoBookkeepingAndroidNative.restoreAccessibilityAfterUpdate(ctx)
	return AutoBookkeepingAndroidPermissionState(
		overlayGranted = AutoBookkeepingAndroidNative.isOverlayGranted(ctx),
		accessibilitySettingEnabled = AutoBookkeepingAndroidNative.isAccessibilitySettingEnabled(ctx),
		accessibilityServiceConnected = AutoBookkeepingAndroidNative.isAccessibilityServiceConnected(),
		accessibilityRecoveryRequired = AutoBookkeepingAndroidNative.isAccessibilityRecoveryRequired(ctx),
		manufacturer = AutoBookkeepingAndroidNative.getManufacturer()
	)
}

fun openOverlaySettings(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.openOverlaySettings(ctx)
}

fun openApplicationDetailsSettings(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.openApplicationDetailsSettings(ctx)
}

fun openAccessibilitySettings(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.openAccessibilitySettings(ctx)
}

fun isNotificationPermissionGranted(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.isNotificationPermissionGranted(ctx)
}

fun requestNotificationPermission(): Boolean {
	// The notification request needs the uni Activity rather than the app context, and it returns
	// false when no Activity is available.
	val activity = UTSAndroid.getUniActivity() ?: return false
	return AutoBookkeepingAndroidNative.requestNotificationPermission(activity)
}

fun isIgnoringBatteryOptimizations(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.isIgnoringBatteryOptimizations(ctx)
}

fun requestIgnoreBatteryOptimizations(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.requestIgnoreBatteryOptimizations(ctx)
}

fun openBatteryOptSettings(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.openBatteryOptSettings(ctx)
}

fun openAutostartSettings(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.openAutostartSettings(ctx)
}

fun isHuaweiFamilyDevice(): Boolean {
	// Device-family detection takes no context, so this works even before a context exists.
	return AutoBookkeepingAndroidNative.isHuaweiFamilyDevice()
}

// ===================== 常驻稳定引导 =====================

fun getStableRunWizardStepsJson(): String {
	// The wizard steps JSON is fetched without a context, so this never falls back.
	return AutoBookkeepingAndroidNative.getStableRunWizardStepsJson()
}

fun openStableRunStepAction(action: String): Boolean {
	// An empty action is rejected before the context lookup, so "" returns false even when a
	// context exists.
	if (action.isEmpty()) return false
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.openStableRunStepAction(ctx, action)
}

fun getA11yScenesJson(): String {
	// Without a context, this reports all three scenes (wechat, alipay, unionpay) as enabled.
	val ctx = UTSAndroid.getAppContext() ?: return "{\"wechat\":true,\"alipay\":true,\"unionpay\":true}"
	return AutoBookkeepingAndroidNative.getA11yScenesJson(ctx)
}

fun getA11yDebugDump(): String {
	// This fallback dump marks the service as not connected and names the missing context as the
	// reason.
	val ctx = UTSAndroid.getAppContext() ?: return "connected=false last=(no-context)"
	return AutoBookkeepingAndroidNative.getA11yDebugDump(ctx)
}

fun readAutoBookkeepingDebugLog(): String {
	// Without a context, this returns a fixed placeholder string instead of log contents.
	val ctx = UTSAndroid.getAppContext() ?: return "(\u7a7a)"
	return AutoBookkeepingAndroidNative.readAutoBookkeepingDebugLog(ctx)
}

fun clearAutoBookkeepingDebugLog(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.clearAutoBookkeepingDebugLog(ctx)
}

fun exportAutoBookkeepingDebugLog(): String {
	// An empty string signals that nothing could be exported because there was no context.
	val ctx = UTSAndroid.getAppContext() ?: return ""
	return AutoBookkeepingAndroidNative.exportAutoBookkeepingDebugLog(ctx)
}

fun setA11yScene(scene: String, enabled: Boolean): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.setA11yScene(ctx, scene, enabled)
}

fun isA11yWatchEnabled(): Boolean {
	// This defaults to true when there is no context, unlike the other boolean getters here, which
	// default to false.
	val ctx = UTSAndroid.getAppContext() ?: return true
	return AutoBookkeepingAndroidNative.isA11yWatchEnabled(ctx)
}

fun setA11yWatchEnabled(enabled: Boolean): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.setA11yWatchEnabled(ctx, enabled)
}

fun syncAutoBookkeepingWatchNotificationOnAppLifecycle(inForeground: Boolean) {
	// With no context, this lifecycle sync is silently skipped and nothing is reported back.
	val ctx = UTSAndroid.getAppContext() ?: return
	AutoBookkeepingAndroidNative.onAppForegroundChanged(ctx, inForeground)
}

fun refreshAutoBookkeepingWatchNotification() {
	val ctx = UTSAndroid.getAppContext() ?: return
	AutoBookkeepingAndroidNative.refreshWatchNotification(ctx)
}

// ===================== 常驻悬浮球 =====================

fun startFloatBallService(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.startFloatBallService(ctx)
}

fun stopFloatBallService(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.stopFloatBallService(ctx)
}

fun isFloatBallServiceRunning(): Boolean {
	// Running state is read without a context, so this can answer even when getAppContext() is
	// null.
	return AutoBookkeepingAndroidNative.isFloatBallServiceRunning()
}

fun isFloatBallUserEnabled(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.isFloatBallUserEnabled(ctx)
}

fun getFloatBallPocClickCount(): Number {
	// A missing context reports zero clicks.
	val ctx = UTSAndroid.getAppContext() ?: return 0
	return AutoBookkeepingAndroidNative.getFloatBallPocClickCount(ctx)
}

fun readAppGroupProbe(): String {
	return ""
}

fun syncCredentialContext(
	token: String,
	env: String,
	apiBaseUrl: String,
	clientSecret: String
): Boolean {
	// The four credential values are passed through unchanged; no check is made for empty values.
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.syncCredentialContext(ctx, token, env, apiBaseUrl, clientSecret)
}

fun syncAiDataSharingAgreed(agreed: Boolean): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.syncAiDataSharingAgreed(ctx, agreed)
}

fun syncAccountingContext(
	assetId: Number,
	province: String,
	city: String,
	longitude: String,
	latitude: String
): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	// assetId is truncated by toInt (12.7 becomes 12), and -1 takes the accSummaryId slot because
	// this variant has no summary id.
	return AutoBookkeepingAndroidNative.syncAccountingContext(
		ctx,
		assetId.toInt(),
		-1,
		province,
		city,
		longitude,
		latitude
	)
}

/**
 * 同步用户范围、会员状态与最近账单后，再同步记账上下文；全部成功才返回 true。
 */
fun syncAndroidAccountingContext(
	assetId: Number,
	accSummaryId: Number,
	province: String,
	city: String,
	longitude: String,
	latitude: String,
	vip: Boolean,
	recentRecordsJson: String,
	userId: String
): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	// The three sync calls run one after another, and each result is stored, so one failure does
	// not stop the rest from running.
	val userScopeSynced = AutoBookkeepingAndroidNative.syncUserScope(ctx, userId)
	val vipSynced = AutoBookkeepingAndroidNative.syncVipStatus(ctx, vip)
	val recentRecordsSynced = AutoBookkeepingAndroidNative.syncRecentLedgerRecords(ctx, recentRecordsJson)
	// syncAccountingContext is the first operand of the && chain, so it always runs. The result is
	// true only if all four steps succeeded: for example, a failed VIP sync returns false even
	// when the context was synced.
	return AutoBookkeepingAndroidNative.syncAccountingContext(
		ctx,
		assetId.toInt(),
		accSummaryId.toInt(),
		province,
		city,
		longitude,
		latitude
	) && userScopeSynced && vipSynced && recentRecordsSynced
}

fun takePendingDeepLink(): String {
	val ctx = UTSAndroid.getAppContext() ?: return ""
	return AutoBookkeepingAndroidNative.takePendingDeepLink(ctx)
}

fun peekPendingRecordEditAccDetailId(): String {
	val ctx = UTSAndroid.getAppContext() ?: return ""
	val detailId = AutoBookkeepingAndroidNative.peekPendingRecordEditAccDetailId(ctx)
	// If there is no pending detail id, this returns "" without reading the transaction type or
	// summary id.
	if (detailId.isEmpty()) return ""
	val transactionType = AutoBookkeepingAndroidNative.peekPendingRecordEditTransactionType(ctx)
	val accSummaryId = AutoBookkeepingAndroidNative.peekPendingRecordEditAccSummaryId(ctx).toLong()
	// The result has the form "id|type|summary". For example, type 1 with summary 42 gives
	// "abc|1|42". Any type other than 1 becomes 0, and a summary of 0 or less becomes 0, so -5
	// gives "abc|0|0".
	return "$detailId|" + (if (transactionType == 1) 1 else 0) + "|" + (if (accSummaryId > 0L) accSummaryId else 0L)
}

/** 取最近一次成功编辑的快照 JSON。 */
fun peekLastAutoBookkeepingEditSnapshotJson(): String {
	val ctx = UTSAndroid.getAppContext() ?: return ""
	return AutoBookkeepingAndroidNative.peekLastSuccessfulEditSnapshot(ctx)
}

fun takePendingRecordEditAccDetailId(): String {
	val ctx = UTSAndroid.getAppContext() ?: return ""
	return AutoBookkeepingAndroidNative.takePendingRecordEditAccDetailId(ctx)
}

fun releaseConfirmedForAccDetailId(accDetailId: String): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	// The id is trimmed first, so an all-whitespace id counts as empty and returns false.
	val id = accDetailId.trim()
	if (id.isEmpty()) return false
	return AutoBookkeepingAndroidNative.releaseConfirmedForAccDetailId(ctx, id)
}

fun takeIntentDebugLog(): String {
	return ""
}

fun clearContext(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.clearContext(ctx)
}

fun setRemoteRules(json: String): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	// The context is checked before the empty-json rule, so both failures return the same false.
	if (json.isEmpty()) return false
	return AutoBookkeepingAndroidNative.setRemoteRules(ctx, json)
}

fun getActiveRulesVersion(): Number {
	// Version 0 is the fallback when there is no context.
	val ctx = UTSAndroid.getAppContext() ?: return 0
	return AutoBookkeepingAndroidNative.getActiveRulesVersion(ctx)
}

fun runAndroidNativeSelfCheck(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.runNativeSelfCheck(ctx)
}

fun prepareScreenCapturePermission(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.prepareScreenCapturePermission(ctx)
}

fun isScreenCapturePrepared(): Boolean {
	// Screen-capture readiness and projection status are read without a context.
	return AutoBookkeepingAndroidNative.isScreenCapturePrepared()
}

fun getMediaProjectionStatus(): String {
	return AutoBookkeepingAndroidNative.getMediaProjectionStatus()
}

fun takePendingCapturePath(): String {
	val ctx = UTSAndroid.getAppContext() ?: return ""
	return AutoBookkeepingAndroidNative.takePendingCapturePath(ctx)
}

fun peekRecordUpdated(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.peekRecordUpdated(ctx)
}

fun takeRecordUpdated(): Boolean {
	val ctx = UTSAndroid.getAppContext() ?: return false
	return AutoBookkeepingAndroidNative.takeRecordUpdated(ctx)
}

fun setRecordUpdatedCallback(callback: () -> Unit) {
	// Callbacks go straight to native listener setters without a context lookup, so they can be
	// registered before a context exists.
	AutoBookkeepingAndroidNative.setRecordUpdatedListener(callback)
}

fun setPendingRecordEditCallback(callback: () -> Unit) {
	AutoBookkeepingAndroidNative.setPendingRecordEditListener(callback)
}

fun setWatchEnabledCallback(callback: () -> Unit) {
	// The watch-enabled callback is registered as the native watch-changed listener.
	AutoBookkeepingAndroidNative.setWatchChangedListener(callback)
}

fun openControlCenterShortcutInstallPage(): Boolean {
	return false
}

fun openMainShortcutInstallPage(): Boolean {
	return false
}

fun refreshAppShortcuts() {
}

fun writeAppGroupProbe(_value: String): Boolean {
	return false
}
