package uts.sdk.modules.autoBookkeeping

import android.content.Context
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * Sends one captured screenshot to recognition on a worker thread and acts on the answer: a
 * recorded bill is confirmed and handed to the app, a duplicate offers 「再记一笔」, missing login or
 * VIP keeps the screenshot for the app and opens it. The capture slot is always released.
 */
object AutoBookkeepingCaptureIntent {
	private const val KIND_MEDIA_PROJECTION = "media_projection"
	private const val KIND_ACCESSIBILITY = "accessibility"
	private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "auto-bookkeeping-recognize").apply { isDaemon = true } }

	/** Where a capture came from; automatic ones carry the bill's fingerprint and page generation. */
	data class Source(
		val kind: String,
		val packageName: String = "",
		val sceneId: String = "",
		val fingerprint: String = "",
		val generation: Long = 0L,
		val attemptId: Long = 0L,
		val onFinished: ((success: Boolean, retryable: Boolean) -> Unit)? = null
	) {
		val isAutomatic: Boolean get() = kind == KIND_ACCESSIBILITY
	}

	fun mediaProjection(): Source = Source(KIND_MEDIA_PROJECTION)

	fun accessibility(
		packageName: String,
		sceneId: String,
		fingerprint: String,
		generation: Long,
		attemptId: Long,
		onFinished: ((Boolean, Boolean) -> Unit)?
	): Source = Source(KIND_ACCESSIBILITY, packageName, sceneId, fingerprint, generation, attemptId, onFinished)

	fun submit(context: Context, captureId: String, source: Source, preparationToken: Long) {
		val appContext = context.applicationContext
		executor.execute {
			var keepFile = false
			var success = false
			var retryable = true
			try {
				AutoBookkeepingResultOverlay.showProcessing(appContext)
				val result = AutoBookkeepingAccountingClient.recognize(appContext, captureId)
				val credentialMissing = result.loginRequired || result.vipRequired ||
					!AutoBookkeepingNativeContext.credentialContext(appContext).isUsable()
				when {
					result.ok -> {
						success = true
						retryable = false
						onRecognized(appContext, result, source)
					}
					credentialMissing -> {
						// The app takes the screenshot over (id 50) once the user has signed in.
						keepFile = true
						retryable = false
						AutoBookkeepingCaptureFiles.savePending(appContext, captureId)
						AutoBookkeepingResultOverlay.showFailure(appContext, result.message) {}
						AutoBookkeepingAndroidNative.openAutoBookkeepingPage(appContext)
					}
					else -> AutoBookkeepingResultOverlay.showFailure(appContext, result.message) {}
				}
				if (!success && source.fingerprint.isNotBlank()) {
					AutoBookkeepingBillDeduper.releaseInFlight(appContext, source.fingerprint)
				}
			} catch (error: Throwable) {
				AutoBookkeepingResultOverlay.showFailure(appContext, "识别失败，请稍后重试") {}
			} finally {
				AutoBookkeepingNativeCoordinator.releaseCapturePreparation(preparationToken)
				if (!keepFile) AutoBookkeepingCaptureFiles.delete(captureId)
				AutoBookkeepingCaptureFiles.cleanupExpired(appContext)
				runCatching { source.onFinished?.invoke(success, retryable) }
			}
		}
	}

	private fun onRecognized(context: Context, result: AutoBookkeepingAccountingClient.Result, source: Source) {
		if (source.isAutomatic && source.fingerprint.isNotBlank()) {
			AutoBookkeepingBillDeduper.markConfirmed(
				context,
				source.fingerprint,
				AutoBookkeepingBillDeduper.Snapshot(result.amount, result.remark, result.labelName, result.iconId, result.transactionDate),
				result.dataId
			)
		}
		if (result.alreadyRecorded) {
			AutoBookkeepingResultOverlay.showDuplicate(context, result) {
				executor.execute {
					val again = AutoBookkeepingAccountingClient.continueAccounting(context, result.dataId, result.accSummaryId)
					if (again.ok) recorded(context, again) else AutoBookkeepingResultOverlay.showFailure(context, again.message) {}
				}
			}
			return
		}
		recorded(context, result)
	}

	private fun recorded(context: Context, result: AutoBookkeepingAccountingClient.Result) {
		AutoBookkeepingNativeCoordinator.saveLastSuccessfulEditSnapshot(context, snapshotJson(result))
		AutoBookkeepingNativeCoordinator.markRecordUpdated(context)
		AutoBookkeepingResultOverlay.showResult(context, result) {
			AutoBookkeepingNativeCoordinator.setPendingRecordEdit(context, result.dataId, result.transactionType, result.accSummaryId)
			AutoBookkeepingAndroidNative.openAutoBookkeepingPage(context)
		}
	}

	fun snapshotJson(result: AutoBookkeepingAccountingClient.Result): String = JSONObject()
		.put("dataId", result.dataId)
		.put("amount", result.amount)
		.put("remark", result.remark)
		.put("labelName", result.labelName)
		.put("iconId", result.iconId)
		.put("transactionDate", result.transactionDate)
		.put("accLabelId", result.accLabelId)
		.put("accSummaryId", result.accSummaryId)
		.put("transactionType", result.transactionType)
		.toString()

	fun runSelfCheck(): Boolean {
		if (mediaProjection().isAutomatic) return false
		if (!accessibility("com.tencent.mm", "wechat_pay_success", "fp", 1L, 1L, null).isAutomatic) return false
		val json = JSONObject(snapshotJson(AutoBookkeepingAccountingClient.Result(ok = true, amount = "18.8", dataId = "123")))
		return json.optString("amount") == "18.8" && json.optString("dataId") == "123"
	}
}
