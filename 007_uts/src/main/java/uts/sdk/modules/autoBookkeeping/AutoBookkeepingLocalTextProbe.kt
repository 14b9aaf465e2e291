package uts.sdk.modules.autoBookkeeping

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import ocr.OnDeviceTextRecognizer

/**
 * The OCR probe: reads a screenshot with the on-device text engine when the node tree is too
 * sparse, and accepts only texts that carry complete evidence for the candidate.
 */
object AutoBookkeepingLocalTextProbe {
	@Volatile
	private var busy = false

	fun probe(
		context: Context,
		bitmap: Bitmap,
		packageName: String,
		className: String,
		base: AutoBookkeepingPureLogic.Candidate,
		payFlow: WechatPayFlowContext
	): AutoBookkeepingLocalProbeResult {
		val startedAt = SystemClock.elapsedRealtime()
		if (busy) return AutoBookkeepingLocalProbeResult(false, base, emptyList(), "probe_busy", 0L)
		busy = true
		try {
			val texts = runCatching { OnDeviceTextRecognizer.recognize(bitmap) }.getOrDefault(emptyList())
				.map { it.trim() }.filter { it.isNotEmpty() }
			val elapsed = SystemClock.elapsedRealtime() - startedAt
			if (texts.isEmpty()) return AutoBookkeepingLocalProbeResult(false, base, texts, "ocr_empty", elapsed)
			var candidate = promoteWechatPayOutFromOcr(packageName, className, texts, base, payFlow)
			if (!candidate.accepted && base.accepted && base.amount.isBlank()) {
				AutoBookkeepingPureLogic.extractAmount(texts)?.let { amount ->
					candidate = base.copy(amount = amount, fingerprint = AutoBookkeepingPureLogic.buildFingerprint(packageName, amount, texts, className))
				}
			}
			val accepted = AutoBookkeepingPageEvaluator.hasCompleteOcrEvidence(candidate, texts)
			AutoBookkeepingNativeHttpLogger.logFlow(context, "OCR 探测 accepted=$accepted scene=${candidate.sceneId} amount=${candidate.amount}")
			return AutoBookkeepingLocalProbeResult(accepted, candidate, texts, if (accepted) "ocr_accepted" else "ocr_incomplete", elapsed)
		} finally {
			busy = false
		}
	}

	/** A WeChat pay-out confirmed by a success token and an amount in the OCR texts. */
	fun promoteWechatPayOutFromOcr(
		packageName: String,
		className: String,
		texts: List<String>,
		base: AutoBookkeepingPureLogic.Candidate,
		payFlow: WechatPayFlowContext
	): AutoBookkeepingPureLogic.Candidate {
		if (packageName != "com.tencent.mm" || !AutoBookkeepingPureLogic.hasWechatPayOutSuccessEvidence(texts)) return base
		val amount = AutoBookkeepingPureLogic.extractAmount(texts) ?: return base
		val sceneId = payFlow.sceneId.takeIf { AutoBookkeepingPureLogic.wechatPayOutSceneIds.contains(it) } ?: "wechat_pay_success"
		val promoted = AutoBookkeepingPureLogic.Candidate(
			true, sceneId, amount, AutoBookkeepingPureLogic.buildFingerprint(packageName, amount, texts, className), "ocr_pay_out"
		)
		return if (AutoBookkeepingPageEvaluator.hasCompleteOcrEvidence(promoted, texts)) promoted else base
	}

	fun resetAfterRecover(context: Context, reason: String) {
		busy = false
		AutoBookkeepingNativeHttpLogger.logStability(context.applicationContext, "OCR 探测已重置 reason=$reason")
	}
}
