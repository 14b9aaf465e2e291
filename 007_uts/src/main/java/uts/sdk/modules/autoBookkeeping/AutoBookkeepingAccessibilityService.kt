package uts.sdk.modules.autoBookkeeping

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Display
import android.view.accessibility.AccessibilityEvent
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The orchestrator: follows the watched payment apps' windows, harvests their node trees, lets the
 * page evaluator decide, and captures a settled bill (accessibility screenshot, else the projection
 * session) for recognition. It also hosts the result overlays while connected.
 */
class AutoBookkeepingAccessibilityService : AccessibilityService() {
	companion object {
		private const val WECHAT = "com.tencent.mm"
		private const val EVALUATE_DEBOUNCE_MS = 120L
		private const val STABLE_RECHECK_MS = 250L
		private const val HEARTBEAT_MS = 60_000L
		private const val MAX_OCR_PROBES = 2

		@Volatile
		private var instance: AutoBookkeepingAccessibilityService? = null

		fun isConnected(): Boolean = instance != null

		/** The connected service, whose window manager can add accessibility overlays. */
		fun overlayService(): Context? = instance
	}

	val captureExecutor: Executor = Executors.newSingleThreadExecutor { r -> Thread(r, "auto-bookkeeping-capture").apply { isDaemon = true } }
	val mainHandler = Handler(Looper.getMainLooper())
	/** Stands in for the display's frame when set (a host without a screen); the system's screenshot otherwise. */
	@Volatile
	var screenFrame: (() -> Bitmap?)? = null
	private val session = AutoBookkeepingBillSession()
	private var lastPackage = ""
	private var currentPackage = ""
	private var currentClass = ""
	private val evaluateRunnable = Runnable { guarded("evaluate") { evaluateCurrentPage() } }
	private val heartbeat = object : Runnable {
		override fun run() {
			AutoBookkeepingProcessHealth.noteHeartbeat(this@AutoBookkeepingAccessibilityService)
			AutoBookkeepingStabilityLogger.logHeartbeat(this@AutoBookkeepingAccessibilityService)
			mainHandler.postDelayed(this, HEARTBEAT_MS)
		}
	}

	public override fun onServiceConnected() {
		super.onServiceConnected()
		instance = this
		AutoBookkeepingProcessHealth.noteConnected(this)
		AutoBookkeepingStabilityLogger.logAccessibilityLifecycle(this, "onServiceConnected")
		AutoBookkeepingStatusNotifications.ensureChannels(this)
		AutoBookkeepingAndroidNative.onAccessibilityServiceConnected(this)
		mainHandler.postDelayed(heartbeat, HEARTBEAT_MS)
	}

	override fun onInterrupt() {
		AutoBookkeepingProcessHealth.noteInterrupted(this)
		AutoBookkeepingStabilityLogger.logAccessibilityLifecycle(this, "onInterrupt")
	}

	override fun onUnbind(intent: Intent?): Boolean {
		shutdown("onUnbind")
		return super.onUnbind(intent)
	}

	override fun onDestroy() {
		shutdown("onDestroy")
		super.onDestroy()
	}

	override fun onTaskRemoved(rootIntent: Intent?) {
		super.onTaskRemoved(rootIntent)
		AutoBookkeepingStatusNotifications.hideOnAppTaskRemoved(this)
	}

	private fun shutdown(event: String) {
		if (instance !== this) return
		instance = null
		mainHandler.removeCallbacksAndMessages(null)
		AutoBookkeepingProcessHealth.noteDestroyed(this)
		AutoBookkeepingStabilityLogger.logAccessibilityLifecycle(this, event)
		AutoBookkeepingStatusNotifications.hideAutoBookkeeping(this, AutoBookkeepingStabilityLogger.REASON_A11Y_DESTROY)
	}

	override fun onAccessibilityEvent(event: AccessibilityEvent?) {
		val pkg = event?.packageName?.toString() ?: return
		guarded("event") {
			AutoBookkeepingProcessHealth.noteEvent(this, pkg)
			// WeChat Pay opened by another app (a shop, a browser) starts an externally invoked flow.
			if (pkg != lastPackage) {
				if (pkg == WECHAT) session.notePayFlowExternalInvokeFromPackage(lastPackage)
				lastPackage = pkg
			}
			if (!AutoBookkeepingA11yPrefs.isWatchEnabled(this) || !AutoBookkeepingA11yPrefs.isPackageEnabled(this, pkg)) return@guarded
			val texts = event.text.mapNotNull { it?.toString() }
			if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
				val className = event.className?.toString().orEmpty()
				val title = texts.firstOrNull().orEmpty()
				session.captureWechatPayFlowContext(pkg, currentClass, className, title, texts)
				if (pkg != currentPackage || className != currentClass) {
					session.resetPageSession()
					session.lastPageTitle = title
				}
				currentPackage = pkg
				currentClass = className
			}
			mainHandler.removeCallbacks(evaluateRunnable)
			mainHandler.postDelayed(evaluateRunnable, EVALUATE_DEBOUNCE_MS)
		}
	}

	private fun evaluateCurrentPage() {
		val pkg = currentPackage
		val cls = currentClass
		if (pkg.isEmpty()) return
		val now = SystemClock.elapsedRealtime()
		val snapshot = session.consumeCachedSnapshot(AutoBookkeepingBillSession.HARVEST_CACHE_MS, now)
			?: AutoBookkeepingNodeCollector.collect(rootInActiveWindow).also { session.storeHarvestSnapshot(it, now) }
		val liveTexts = snapshot.texts
		session.sessionTexts.addAll(liveTexts)
		if (pkg == WECHAT) session.noteWechatPayFlowSignals(pkg, cls, session.lastPageTitle, liveTexts)
		val sessionTexts = session.sessionTexts.toList().takeLast(AutoBookkeepingNodeCollector.MAX_SESSION_TEXTS)
		val decision = AutoBookkeepingPageEvaluator.evaluate(
			this, pkg, cls, liveTexts, sessionTexts,
			AutoBookkeepingPureLogic.mergeTextsForEvaluation(cls, liveTexts, sessionTexts),
			snapshot.resourceIds, snapshot.nodeCount, session.settleRetriesValue(),
			session.payFlowContext(), session.receiveFlowContext(), session.lastPayCaptureCompletedAtMsValue(),
			now, session.recentPaySuccessCaptureValue()
		)
		AutoBookkeepingNativeHttpLogger.logA11y(this, "$pkg/$cls ${decision.action} ${decision.reason} nodes=${snapshot.nodeCount}")
		when (decision.action) {
			AutoBookkeepingPageAction.WAIT -> {
				session.incrementSettleRetries()
				mainHandler.postDelayed(evaluateRunnable, decision.retryDelayMs)
			}
			AutoBookkeepingPageAction.READY ->
				if (session.observeCandidate(decision.observationSignature) >= 2) {
					captureBill(pkg, cls, decision.candidate, liveTexts, null)
				} else {
					mainHandler.postDelayed(evaluateRunnable, STABLE_RECHECK_MS)
				}
			AutoBookkeepingPageAction.OCR_PROBE ->
				if (session.acquireOcrProbeAttempt(MAX_OCR_PROBES)) probeWithOcr(pkg, cls, decision.candidate, liveTexts)
			AutoBookkeepingPageAction.REJECT ->
				if (decision.reason.startsWith("local_")) session.markLocallyConfirmedDuplicateHandled(decision.candidate.fingerprint)
		}
	}

	/** Locks the page for this bill, takes (or reuses) a screenshot and submits it for recognition. */
	private fun captureBill(pkg: String, cls: String, candidate: AutoBookkeepingPureLogic.Candidate, texts: List<String>, existingPath: String?) {
		val fingerprint = candidate.fingerprint
		if (fingerprint.isBlank()) return
		val billSignature = AutoBookkeepingPureLogic.buildBillSignature(pkg, texts, cls)
		session.prepareCaptureLockForBill(billSignature)
		val generation = session.pageGenerationValue()
		if (session.isCaptureBusyForCurrentPage() || !session.markCapturePending(fingerprint, generation)) return
		session.setPendingBillSignature(billSignature)
		val attemptId = session.captureAttemptIdValue()
		val token = AutoBookkeepingNativeCoordinator.tryReserveCapturePreparation()
		if (token == 0L) {
			session.releasePendingCapture(attemptId)
			return
		}
		AutoBookkeepingBillDeduper.markInFlight(this, fingerprint)
		val submit = { path: String? ->
			if (path == null) {
				// Without an accessibility screenshot the projection session captures (and submits) itself.
				session.releasePendingCapture(attemptId)
				AutoBookkeepingBillDeduper.releaseInFlight(this, fingerprint)
				AutoBookkeepingNativeCoordinator.releaseCapturePreparation(token)
				if (!AutoBookkeepingMediaProjectionSession.capture(this)) AutoBookkeepingCapturePermissionActivity.start(this, true)
			} else {
				session.markCaptureCommitted(fingerprint, SystemClock.elapsedRealtime(), generation)
				val source = AutoBookkeepingCaptureIntent.accessibility(pkg, candidate.sceneId, fingerprint, generation, attemptId) { success, retryable ->
					mainHandler.post { onCaptureFinished(pkg, candidate, generation, success, retryable) }
				}
				AutoBookkeepingCaptureIntent.submit(this, path, source, token)
			}
		}
		if (existingPath != null) submit(existingPath) else takeRebookScreenshot(0, submit)
	}

	private fun onCaptureFinished(pkg: String, candidate: AutoBookkeepingPureLogic.Candidate, generation: Long, success: Boolean, retryable: Boolean) {
		session.completeSubmittedCapture(candidate.fingerprint, success, retryable, generation)
		if (!success) return
		session.markPayCaptureCompleted()
		if (candidate.sceneId.endsWith("_pay_success")) {
			session.markRecentPaySuccessCapture(pkg, candidate.sceneId, candidate.amount, candidate.fingerprint)
		} else if (candidate.sceneId.endsWith("_bill_detail")) {
			session.noteBillDetailCaptureSuccess(pkg)
		}
	}

	private fun probeWithOcr(pkg: String, cls: String, base: AutoBookkeepingPureLogic.Candidate, texts: List<String>) {
		if (Build.VERSION.SDK_INT < 30) return
		val payFlow = session.payFlowContext()
		takeRebookScreenshot(0) { path ->
			val bitmap = path?.let { BitmapFactory.decodeFile(it) }
			val result = bitmap?.let { AutoBookkeepingLocalTextProbe.probe(this, it, pkg, cls, base, payFlow) }
			bitmap?.recycle()
			if (result != null && result.accepted) {
				captureBill(pkg, cls, result.candidate, texts + result.texts, path)
			} else {
				AutoBookkeepingCaptureFiles.delete(path)
			}
		}
	}

	/** Takes a screenshot into a capture file; [onResult] gets its path, or null, on the main thread. */
	fun takeRebookScreenshot(attempt: Int, onResult: (String?) -> Unit) {
		if (Build.VERSION.SDK_INT < 30) {
			onResult(null)
			return
		}
		screenFrame?.let { frame ->
			captureExecutor.execute {
				val path = frame()?.let { AutoBookkeepingCaptureFiles.encodeBitmap(applicationContext, it, "rebook") }
				mainHandler.post { onResult(path) }
			}
			return
		}
		runCatching {
			takeScreenshot(Display.DEFAULT_DISPLAY, captureExecutor, AutoBookkeepingAccessibilityServiceTakeRebookScreenshot1(onResult, this, attempt))
		}.onFailure { onResult(null) }
	}

	fun screenshotFailureReason(code: Int): String = when (code) {
		ERROR_TAKE_SCREENSHOT_INTERNAL_ERROR -> "internal_error"
		ERROR_TAKE_SCREENSHOT_NO_ACCESSIBILITY_ACCESS -> "no_accessibility_access"
		ERROR_TAKE_SCREENSHOT_INTERVAL_TIME_SHORT -> "interval_time_short"
		ERROR_TAKE_SCREENSHOT_INVALID_DISPLAY -> "invalid_display"
		ERROR_TAKE_SCREENSHOT_INVALID_WINDOW -> "invalid_window"
		ERROR_TAKE_SCREENSHOT_SECURE_WINDOW -> "secure_window"
		else -> "unknown_$code"
	}

	private inline fun guarded(stage: String, block: () -> Unit) {
		try {
			block()
		} catch (error: RuntimeException) {
			AutoBookkeepingProcessHealth.noteRuntimeException(this, stage, error)
		}
	}
}
