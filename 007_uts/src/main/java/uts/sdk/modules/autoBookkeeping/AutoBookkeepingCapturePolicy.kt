package uts.sdk.modules.autoBookkeeping

import android.os.SystemClock

/**
 * Settling rules between the scene engine and the evaluator: fills a WeChat candidate from its pay
 * or receive flow, decides how long an unsettled page is retried, and builds the flow fallbacks.
 */
object AutoBookkeepingCapturePolicy {
	private const val WECHAT = "com.tencent.mm"
	private val SETTLE_REASONS = setOf("unfinished", "scene_not_settled", "empty_tree")

	fun resolveCandidate(
		packageName: String,
		className: String,
		liveTexts: List<String>,
		sessionTexts: List<String>,
		candidate: AutoBookkeepingPureLogic.Candidate,
		payFlowContext: WechatPayFlowContext,
		receiveFlowContext: WechatReceiveFlowContext
	): AutoBookkeepingPureLogic.Candidate {
		if (!candidate.accepted || packageName != WECHAT || candidate.amount.isNotBlank()) return candidate
		val flowAmount = when {
			AutoBookkeepingPureLogic.wechatPayOutSceneIds.contains(candidate.sceneId) && payFlowContext.flowActive -> payFlowContext.amount
			AutoBookkeepingPureLogic.wechatReceiveSceneIds.contains(candidate.sceneId) && receiveFlowContext.flowActive -> receiveFlowContext.amount
			else -> ""
		}
		if (flowAmount.isBlank()) return candidate
		return candidate.copy(
			amount = flowAmount,
			fingerprint = AutoBookkeepingPureLogic.buildFingerprint(packageName, flowAmount, liveTexts + sessionTexts, className)
		)
	}

	fun shouldRetrySettle(
		reason: String,
		className: String,
		sessionTexts: List<String>,
		packageName: String,
		payFlowContext: WechatPayFlowContext,
		receiveFlowContext: WechatReceiveFlowContext
	): Boolean = SETTLE_REASONS.contains(reason)

	/** A page still loading gets three rounds, an unsettled or empty one two. */
	fun maxSettleRetries(reason: String, className: String, sessionTexts: List<String>, packageName: String): Int =
		if (reason == "unfinished") 3 else 2

	fun settleRetryDelayMs(reason: String, className: String, sessionTexts: List<String>, packageName: String, settleAttempt: Int): Long =
		(250L * settleAttempt).coerceIn(250L, 1_000L)

	fun resolveFallback(
		packageName: String,
		className: String,
		liveTexts: List<String>,
		sessionTexts: List<String>,
		blockedCandidate: AutoBookkeepingPureLogic.Candidate,
		payFlowContext: WechatPayFlowContext,
		receiveFlowContext: WechatReceiveFlowContext
	): AutoBookkeepingPureLogic.Candidate? {
		if (packageName != WECHAT) return null
		if (payFlowContext.flowActive) {
			return AutoBookkeepingPureLogic.buildWechatPayOutFallback(
				className, liveTexts, sessionTexts, payFlowContext, SystemClock.elapsedRealtime()
			)
		}
		// A receipt the flow saw complete is recorded with the flow's amount.
		if (receiveFlowContext.flowActive && receiveFlowContext.receiveCompleted && receiveFlowContext.amount.isNotBlank()) {
			val sceneId = receiveFlowContext.sceneId.ifBlank { "wechat_transfer_receive" }
			return AutoBookkeepingPureLogic.Candidate(
				true, sceneId, receiveFlowContext.amount, "$WECHAT|recv:1|amt:${receiveFlowContext.amount}", "wechat_receive_flow_fallback"
			)
		}
		return null
	}

	fun runSelfCheck(): Boolean {
		val idlePay = WechatPayFlowContext("", false, false, false, 0L, false, "", 0L, 0L)
		val receive = WechatReceiveFlowContext("0.04", true, true, 1L, true, "wechat_red_packet_receive", true, 1L)
		val blocked = AutoBookkeepingPureLogic.rejectedInternal("scene_not_settled")
		val fallback = resolveFallback(WECHAT, "LuckyMoneyBeforeDetailUI", emptyList(), emptyList(), blocked, idlePay, receive)
		if (fallback == null || fallback.sceneId != "wechat_red_packet_receive" || fallback.amount != "0.04") return false
		val accepted = AutoBookkeepingPureLogic.Candidate(true, "wechat_red_packet_receive", "", "", "accepted")
		if (resolveCandidate(WECHAT, "", emptyList(), emptyList(), accepted, idlePay, receive).amount != "0.04") return false
		if (resolveFallback("com.unionpay", "", emptyList(), emptyList(), blocked, idlePay, receive) != null) return false
		return shouldRetrySettle("empty_tree", "", emptyList(), WECHAT, idlePay, receive) &&
			!shouldRetrySettle("accepted", "", emptyList(), WECHAT, idlePay, receive)
	}
}
