/*
 * Decides, for one snapshot of a payment app's accessibility tree, whether to record a bill now,
 * wait and look again, switch to an OCR probe of the screen, or reject the page. evaluate runs the
 * scene engine and lets the capture policy accept the candidate, retry it or offer a fallback. Any
 * accepted candidate then goes through acceptedDecision, which applies local dedupe, the
 * suppression filters and the evidence tests of hasCompleteEvidence in a fixed order. Retry counts
 * and WeChat pay and receive flow state are not kept here; the caller passes them in on every
 * call. runSelfCheck replays fixed screens through these rules and returns false at the first
 * mismatch.
 */
package uts.sdk.modules.autoBookkeeping

import android.content.Context
import android.os.SystemClock

/**
 * Holds only constants. Each call decides from its arguments, plus whatever the deduper reads
 * through the context.
 */
object AutoBookkeepingPageEvaluator {

	// 富账单详情页证据不全时允许的最大等待轮数
	private const val RICH_BILL_DETAIL_INCOMPLETE_MAX_RETRIES = 12

	// 证据不全时，至少等待该轮数后才考虑 OCR
	private const val INCOMPLETE_EVIDENCE_RETRIES = 2

	/**
	 * Default cap on attempts while evidence stays incomplete. Once settleAttempt reaches it,
	 * acceptedDecision rejects with incomplete_evidence_timeout, unless
	 * incompleteEvidenceMaxRetries picks the rich bill-detail cap of 12.
	 */
	private const val INCOMPLETE_EVIDENCE_MAX_RETRIES = 5

	/**
	 * Each text list has its own role. evalTexts feed scene matching and the settle-retry policy,
	 * liveTexts feed dedupe, fingerprints and suppression, and sessionTexts feed candidate
	 * resolution and fallback. The default nowMs comes from the elapsedRealtime clock, not wall
	 * time, so timestamps passed alongside it should use the same clock.
	 */
	fun evaluate(
		context: Context,
		packageName: String,
		className: String,
		liveTexts: List<String>,
		sessionTexts: List<String>,
		evalTexts: List<String>,
		resourceIds: Set<String>,
		nodeCount: Int,
		settleAttempt: Int,
		payFlow: WechatPayFlowContext,
		receiveFlow: WechatReceiveFlowContext,
		lastPayCaptureCompletedAtMs: Long = 0L,
		nowMs: Long = SystemClock.elapsedRealtime(),
		recentPaySuccess: RecentPaySuccessCapture = RecentPaySuccessCapture()
	): AutoBookkeepingPageDecision {
		// Raw scene classification from evalTexts and resource ids. It is only a starting point;
		// the policy and the checks below can still change the outcome.
		val rawCandidate = AutoBookkeepingSceneEngine.evaluate(
			context,
			packageName,
			className,
			evalTexts,
			resourceIds
		)
		// On a WeChat mini-program pay host that shows only a sparse lite-app overlay after the
		// pay flow reached wechat_pay_success, the reason is relabelled from unfinished to
		// scene_not_settled. shouldUseOcrProbe accepts scene_not_settled but not unfinished, so
		// without this relabel the page could never reach the OCR probe.
		val candidate = if (
			packageName == "com.tencent.mm" &&
			rawCandidate.reason == "unfinished" &&
			payFlow.flowActive &&
			payFlow.payCompleted &&
			payFlow.sceneId == "wechat_pay_success" &&
			AutoBookkeepingPureLogic.isWechatMiniprogramPayHost(className) &&
			AutoBookkeepingPureLogic.isWechatLiteAppSparseOverlay(liveTexts)
		) {
			rawCandidate.copy(reason = "scene_not_settled")
		} else {
			rawCandidate
		}
		// The policy either accepts the candidate or leaves it blocked with a reason. That reason
		// drives every step from here down.
		val resolved = AutoBookkeepingCapturePolicy.resolveCandidate(
			packageName = packageName,
			className = className,
			liveTexts = liveTexts,
			sessionTexts = sessionTexts,
			candidate = candidate,
			payFlowContext = payFlow,
			receiveFlowContext = receiveFlow
		)
		// Acceptance here does not mean READY, because acceptedDecision can still reject, wait or
		// ask for OCR.
		if (resolved.accepted) {
			return acceptedDecision(
				context = context,
				packageName = packageName,
				className = className,
				liveTexts = liveTexts,
				texts = evalTexts,
				sessionTexts = sessionTexts,
				nodeCount = nodeCount,
				settleAttempt = settleAttempt,
				candidate = resolved,
				payFlowContext = payFlow,
				receiveFlowContext = receiveFlow,
				lastPayCaptureCompletedAtMs = lastPayCaptureCompletedAtMs,
				nowMs = nowMs,
				recentPaySuccessCapture = recentPaySuccess
			)
		}

		// Waits only when the policy says this reason is worth retrying and attempts remain. For
		// example, if maxSettleRetries returns 3, then settleAttempt 2 waits and settleAttempt 3
		// falls through to the fallback.
		if (
			AutoBookkeepingCapturePolicy.shouldRetrySettle(
				reason = resolved.reason,
				className = className,
				sessionTexts = evalTexts,
				packageName = packageName,
				payFlowContext = payFlow,
				receiveFlowContext = receiveFlow
			) &&
			settleAttempt < AutoBookkeepingCapturePolicy.maxSettleRetries(
				reason = resolved.reason,
				className = className,
				sessionTexts = evalTexts,
				packageName = packageName
			)
		) {
			// The delay is requested for the next attempt (settleAttempt + 1), so the policy can
			// vary the delay from one attempt to the next.
			return AutoBookkeepingPageDecision(
				action = AutoBookkeepingPageAction.WAIT,
				candidate = resolved,
				reason = resolved.reason,
				retryDelayMs = AutoBookkeepingCapturePolicy.settleRetryDelayMs(
					reason = resolved.reason,
					className = className,
					sessionTexts = evalTexts,
					packageName = packageName,
					settleAttempt = settleAttempt + 1
				)
			)
		}

		// Runs only after settle retries are used up or not allowed. A null result and a
		// non-accepted result both fall through to the checks below.
		val fallback = AutoBookkeepingCapturePolicy.resolveFallback(
			packageName = packageName,
			className = className,
			liveTexts = liveTexts,
			sessionTexts = sessionTexts,
			blockedCandidate = resolved,
			payFlowContext = payFlow,
			receiveFlowContext = receiveFlow
		)
		// A fallback candidate passes through the same acceptedDecision gates as a directly
		// accepted one.
		if (fallback != null && fallback.accepted) {
			return acceptedDecision(
				context = context,
				packageName = packageName,
				className = className,
				liveTexts = liveTexts,
				texts = evalTexts,
				sessionTexts = sessionTexts,
				nodeCount = nodeCount,
				settleAttempt = settleAttempt,
				candidate = fallback,
				payFlowContext = payFlow,
				receiveFlowContext = receiveFlow,
				lastPayCaptureCompletedAtMs = lastPayCaptureCompletedAtMs,
				nowMs = nowMs,
				recentPaySuccessCapture = recentPaySuccess
			)
		}
		// A blocked page that shows a bill already recorded is rejected with its own reason. The
		// record is found by the deduper matching order details from the live texts, and a
		// non-blank result counts as a match.
		if (
			AutoBookkeepingPureLogic.liveTextsIdentifyRecordedBill(
				packageName = packageName,
				liveTexts = liveTexts,
				className = className,
				amount = resolved.amount
			) &&
			AutoBookkeepingBillDeduper.locallyConfirmedFingerprintForDetail(
				context = context,
				packageName = packageName,
				texts = liveTexts,
				className = className,
				sceneId = resolved.sceneId,
				amountHint = resolved.amount,
				candidateFingerprint = ""
			).isNotBlank()
		) {
			return AutoBookkeepingPageDecision(
				action = AutoBookkeepingPageAction.REJECT,
				candidate = resolved,
				reason = "local_order_id_confirmed"
			)
		}
		// The candidate's stored confirmation only applies if a fingerprint built from the live
		// screen has the same canonical identity as the candidate fingerprint. This keeps a
		// candidate built from older session texts from matching a different bill now on screen.
		val liveFingerprint = AutoBookkeepingPureLogic.buildFingerprint(
			packageName = packageName,
			amount = resolved.amount,
			texts = liveTexts,
			className = className
		)
		if (
			liveFingerprint.isNotBlank() &&
			AutoBookkeepingPureLogic.canonicalBillIdentity(liveFingerprint) ==
			AutoBookkeepingPureLogic.canonicalBillIdentity(resolved.fingerprint) &&
			AutoBookkeepingBillDeduper.isLocallyConfirmedFingerprint(
				context = context,
				fingerprint = resolved.fingerprint,
				amountHint = resolved.amount
			)
		) {
			return AutoBookkeepingPageDecision(
				action = AutoBookkeepingPageAction.REJECT,
				candidate = resolved,
				reason = "local_fingerprint_confirmed"
			)
		}
		// Passes a blank sceneId, whereas the incomplete-evidence call in acceptedDecision passes
		// the candidate's scene.
		if (shouldUseOcrProbe(
				packageName = packageName,
				className = className,
				liveTexts = liveTexts,
				sessionTexts = sessionTexts,
				evalTexts = evalTexts,
				nodeCount = nodeCount,
				reason = resolved.reason,
				payFlowContext = payFlow,
				receiveFlowContext = receiveFlow,
				sceneId = "",
				recentPaySuccessCapture = recentPaySuccess,
				nowMs = nowMs
			)) {
			// The prefix keeps the blocking reason visible to the caller, for example
			// ocr_probe_empty_tree.
			return AutoBookkeepingPageDecision(
				action = AutoBookkeepingPageAction.OCR_PROBE,
				candidate = resolved,
				reason = "ocr_probe_${resolved.reason}"
			)
		}
		// Nothing else applied, so the policy's own reason becomes the rejection reason.
		return AutoBookkeepingPageDecision(
			action = AutoBookkeepingPageAction.REJECT,
			candidate = resolved,
			reason = resolved.reason
		)
	}

	/**
	 * Checks run in a fixed order and the first match wins: local dedupe, the sparse-H5 OCR
	 * shortcut, four suppression filters, the evidence ladder, then READY. A null context skips
	 * only the two dedupe checks, and the self-check relies on that to avoid storage.
	 */
	private fun acceptedDecision(
		context: Context?,
		packageName: String,
		className: String,
		liveTexts: List<String>,
		texts: List<String>,
		sessionTexts: List<String>,
		nodeCount: Int,
		settleAttempt: Int,
		candidate: AutoBookkeepingPureLogic.Candidate,
		payFlowContext: WechatPayFlowContext,
		receiveFlowContext: WechatReceiveFlowContext,
		lastPayCaptureCompletedAtMs: Long,
		nowMs: Long,
		recentPaySuccessCapture: RecentPaySuccessCapture
	): AutoBookkeepingPageDecision {
		// Repeats the order-id check from evaluate, this time for the accepted candidate, because
		// an accepted page never reaches the checks in evaluate.
		if (context != null && AutoBookkeepingPureLogic.liveTextsIdentifyRecordedBill(
				packageName = packageName,
				liveTexts = liveTexts,
				className = className,
				amount = candidate.amount
			) &&
			AutoBookkeepingBillDeduper.locallyConfirmedFingerprintForDetail(
				context = context,
				packageName = packageName,
				texts = liveTexts,
				className = className,
				sceneId = candidate.sceneId,
				amountHint = candidate.amount,
				candidateFingerprint = ""
			).isNotBlank()
		) {
			return AutoBookkeepingPageDecision(
				action = AutoBookkeepingPageAction.REJECT,
				candidate = candidate,
				reason = "local_order_id_confirmed"
			)
		}
		if (context != null) {
			// Same rule as in evaluate: a stored confirmation counts only while the live screen
			// still shows the candidate's own bill.
			val liveFingerprint = AutoBookkeepingPureLogic.buildFingerprint(
				packageName = packageName,
				amount = candidate.amount,
				texts = liveTexts,
				className = className
			)
			if (
				liveFingerprint.isNotBlank() &&
				AutoBookkeepingPureLogic.canonicalBillIdentity(liveFingerprint) ==
				AutoBookkeepingPureLogic.canonicalBillIdentity(candidate.fingerprint) &&
				AutoBookkeepingBillDeduper.isLocallyConfirmedFingerprint(
					context = context,
					fingerprint = candidate.fingerprint,
					amountHint = candidate.amount
				)
			) {
				return AutoBookkeepingPageDecision(
					action = AutoBookkeepingPageAction.REJECT,
					candidate = candidate,
					reason = "local_fingerprint_confirmed"
				)
			}
		}
		// A WeChat H5 bill detail with at most 4 nodes, order evidence and incomplete evidence
		// goes to OCR at once, on any attempt and before the suppression filters. For example,
		// nodeCount 4 probes while nodeCount 5 continues down.
		if (candidate.sceneId == "wechat_bill_detail" &&
			AutoBookkeepingPureLogic.isH5Host(className) &&
			nodeCount <= 4 &&
			AutoBookkeepingPureLogic.hasBillDetailOrderEvidence(texts) &&
			!hasCompleteEvidence(candidate, texts, liveTexts, className)
		) {
			return AutoBookkeepingPageDecision(
				action = AutoBookkeepingPageAction.OCR_PROBE,
				candidate = candidate,
				reason = "ocr_probe_sparse_h5_detail"
			)
		}
		// Delegated. It receives the pay flow, the recent pay-success capture and nowMs, so it can
		// judge a bill detail seen after a captured payment.
		if (AutoBookkeepingPureLogic.shouldSuppressPostPayBillDetailCapture(
				sceneId = candidate.sceneId,
				packageName = packageName,
				amount = candidate.amount,
				payFlowContext = payFlowContext,
				recentPaySuccessCapture = recentPaySuccessCapture,
				nowMs = nowMs,
				texts = texts
			)) {
			return AutoBookkeepingPageDecision(
				action = AutoBookkeepingPageAction.REJECT,
				candidate = candidate,
				reason = "post_pay_bill_detail_suppressed"
			)
		}
		// The self-check expects a WeChat all-bills list with monthly statistics, seen on attempt
		// 0, to stop here with bill_browse_suppressed.
		if (AutoBookkeepingPureLogic.shouldSuppressBillBrowseCapture(
				sceneId = candidate.sceneId,
				texts = texts,
				liveTexts = liveTexts,
				payFlowContext = payFlowContext,
				receiveFlowContext = receiveFlowContext,
				lastPayCaptureCompletedAtMs = lastPayCaptureCompletedAtMs,
				nowMs = nowMs
			)) {
			return AutoBookkeepingPageDecision(
				action = AutoBookkeepingPageAction.REJECT,
				candidate = candidate,
				reason = "bill_browse_suppressed"
			)
		}
		// Reads only liveTexts. The self-check adds extra recommendation texts to texts alone, and
		// still expects this suppression to fire.
		if (AutoBookkeepingPureLogic.shouldSuppressAlipayPayCodeCapture(
				sceneId = candidate.sceneId,
				liveTexts = liveTexts
			)) {
			return AutoBookkeepingPageDecision(
				action = AutoBookkeepingPageAction.REJECT,
				candidate = candidate,
				reason = "alipay_pay_code_suppressed"
			)
		}
		// Catches purchase-confirmation screens that show an amount before any payment; the
		// self-check uses a fund purchase confirmation with 81 nodes.
		if (AutoBookkeepingPureLogic.shouldSuppressAlipayPurchaseConfirm(
				sceneId = candidate.sceneId,
				liveTexts = liveTexts
			)) {
			return AutoBookkeepingPageDecision(
				action = AutoBookkeepingPageAction.REJECT,
				candidate = candidate,
				reason = "alipay_purchase_confirm"
			)
		}
		// Also receives className. The self-check expects a chat screen with a transfer bubble,
		// labelled alipay_pay_success, to stop here.
		if (AutoBookkeepingPureLogic.shouldSuppressAlipayHomeFeedCapture(
				sceneId = candidate.sceneId,
				className = className,
				liveTexts = liveTexts
			)) {
			return AutoBookkeepingPageDecision(
				action = AutoBookkeepingPageAction.REJECT,
				candidate = candidate,
				reason = "alipay_home_feed_suppressed"
			)
		}
		// Neither the screen nor a finished WeChat flow proves the bill yet, so this branch climbs
		// a ladder. With the default cap of 5, attempts 0 and 1 wait, attempts 2 to 4 may choose
		// OCR, and attempt 5 rejects unless OCR was chosen.
		if (!hasCompleteEvidence(candidate, texts, liveTexts, className) &&
			!hasCompletedWechatFlowEvidence(candidate, payFlowContext, receiveFlowContext)
		) {
			// The WeChat flow has finished but the tree never showed an amount, so OCR tries to
			// read it. This uses the same threshold of 2 as the general OCR step below.
			if (settleAttempt >= 2 && needsWechatFlowOcr(candidate, payFlowContext, receiveFlowContext)) {
				return AutoBookkeepingPageDecision(
					action = AutoBookkeepingPageAction.OCR_PROBE,
					candidate = candidate,
					reason = "ocr_probe_wechat_flow_amount"
				)
			}
			// Passes texts as both session and eval texts, and forces the reason to
			// incomplete_evidence, one of the reasons shouldUseOcrProbe accepts.
			if (settleAttempt >= INCOMPLETE_EVIDENCE_RETRIES &&
				shouldUseOcrProbe(
					packageName = packageName,
					className = className,
					liveTexts = liveTexts,
					sessionTexts = texts,
					evalTexts = texts,
					nodeCount = nodeCount,
					reason = "incomplete_evidence",
					payFlowContext = payFlowContext,
					receiveFlowContext = receiveFlowContext,
					sceneId = candidate.sceneId,
					recentPaySuccessCapture = recentPaySuccessCapture,
					nowMs = nowMs
				)) {
				return AutoBookkeepingPageDecision(
					action = AutoBookkeepingPageAction.OCR_PROBE,
					candidate = candidate,
					reason = "ocr_probe_incomplete_evidence"
				)
			}
			// The cap is 12 where the delegate prefers waiting on a rich bill detail, otherwise 5.
			if (settleAttempt >= incompleteEvidenceMaxRetries(
					packageName = packageName,
					className = className,
					liveTexts = liveTexts,
					nodeCount = nodeCount,
					sceneId = candidate.sceneId,
					sessionTexts = texts
				)) {
				return AutoBookkeepingPageDecision(
					action = AutoBookkeepingPageAction.REJECT,
					candidate = candidate,
					reason = "incomplete_evidence_timeout"
				)
			}
			// A fixed 250 ms delay, unlike settle retries in evaluate, which ask the policy for a
			// delay.
			return AutoBookkeepingPageDecision(
				action = AutoBookkeepingPageAction.WAIT,
				candidate = candidate,
				reason = "incomplete_evidence",
				retryDelayMs = 250
			)
		}
		// The signature lets the caller recognise the same observation arriving again.
		return AutoBookkeepingPageDecision(
			action = AutoBookkeepingPageAction.READY,
			candidate = candidate,
			reason = "evidence_complete",
			observationSignature = buildObservationSignature(
				packageName = packageName,
				className = className,
				texts = texts,
				candidate = candidate
			)
		)
	}

	/**
	 * Returns true only for an accepted candidate with an amount, from the screen or from the
	 * candidate, plus at least one content signal. With the defaults, liveTexts equals texts and
	 * the blank className skips the H5 merge.
	 */
	internal fun hasCompleteEvidence(
		candidate: AutoBookkeepingPureLogic.Candidate,
		texts: List<String>,
		liveTexts: List<String> = texts,
		className: String = ""
	): Boolean {
		if (!candidate.accepted) {
			return false
		}
		// The three bill-detail scenes are listed by name. Pay success is matched by suffix, so
		// any scene ending in _pay_success counts.
		val isBillDetail = candidate.sceneId == "alipay_bill_detail" ||
			candidate.sceneId == "wechat_bill_detail" ||
			candidate.sceneId == "unionpay_bill_detail"
		val isPaySuccess = candidate.sceneId.endsWith("_pay_success")
		// For detail and pay-success scenes, evidence comes from the live snapshot minus chrome
		// noise, so older session text alone cannot complete them.
		var detailEvidenceTexts = if (isBillDetail || isPaySuccess) {
			liveTexts.filter { !AutoBookkeepingPureLogic.isChromeNoise(it) }
		} else {
			texts
		}
		if ((isBillDetail || isPaySuccess) && className.isNotBlank()) {
			val livePool = detailEvidenceTexts
			// H5 hosts may expose little in the live tree. When the live pool lacks detail
			// evidence but texts show order or title signals, the two are merged, and distinct
			// keeps live entries first.
			if (AutoBookkeepingPureLogic.isH5Host(className) &&
				!AutoBookkeepingPureLogic.hasLiveBillDetailEvidence(livePool) &&
				(AutoBookkeepingPureLogic.hasBillDetailOrderEvidence(texts) ||
					AutoBookkeepingPureLogic.hasDetailTitleSignal(texts))
			) {
				detailEvidenceTexts = (livePool + texts).distinct()
			}
		}
		// The amount is extracted from the evidence pool first, with candidate.amount as the
		// fallback. For example, extraction that finds nothing, together with an empty candidate
		// amount, returns false below.
		var amount = if (isBillDetail || isPaySuccess) {
			AutoBookkeepingPureLogic.extractAmount(detailEvidenceTexts) ?: ""
		} else {
			""
		}
		if (amount.isBlank()) {
			amount = candidate.amount
		}
		if (amount.isBlank()) {
			return false
		}
		// Any single signal is enough. hasPaySuccessMinimalEvidence reads the raw texts and
		// liveTexts rather than the filtered pool.
		if (AutoBookkeepingPureLogic.hasBillContentSignal(detailEvidenceTexts)) {
			return true
		}
		if (AutoBookkeepingPureLogic.hasPaySuccessCaptureEvidence(detailEvidenceTexts)) {
			return true
		}
		if (isPaySuccess &&
			AutoBookkeepingPureLogic.hasPaySuccessMinimalEvidence(
				texts = texts,
				liveTexts = liveTexts,
				className = className
			)
		) {
			return true
		}
		// This signal is only tried for scenes whose id starts with wechat_.
		if (candidate.sceneId.startsWith("wechat_") &&
			AutoBookkeepingPureLogic.hasWechatPayOutSuccessEvidence(detailEvidenceTexts)
		) {
			return true
		}
		return false
	}

	/**
	 * Returns RICH_BILL_DETAIL_INCOMPLETE_MAX_RETRIES (12) when the delegate prefers waiting,
	 * otherwise INCOMPLETE_EVIDENCE_MAX_RETRIES (5).
	 */
	private fun incompleteEvidenceMaxRetries(
		packageName: String,
		className: String,
		liveTexts: List<String>,
		nodeCount: Int,
		sceneId: String,
		sessionTexts: List<String>
	): Int {
		if (AutoBookkeepingPureLogic.shouldPreferWaitOverBillDetailOcr(
				packageName = packageName,
				className = className,
				liveTexts = liveTexts,
				nodeCount = nodeCount,
				sceneId = sceneId,
				reason = "incomplete_evidence",
				sessionTexts = sessionTexts
			)
		) {
			return RICH_BILL_DETAIL_INCOMPLETE_MAX_RETRIES
		}
		return INCOMPLETE_EVIDENCE_MAX_RETRIES
	}

	/**
	 * Judges text read by OCR. Summary screens, the bookkeeping overlay and the app's own home
	 * screen are refused first. The self-check confirms that summary screens showing a monthly
	 * total still return false for a matching amount.
	 */
	internal fun hasCompleteOcrEvidence(
		candidate: AutoBookkeepingPureLogic.Candidate,
		texts: List<String>
	): Boolean {
		if (!candidate.accepted || candidate.amount.isBlank()) {
			return false
		}
		// Reuses the live-text purchase-confirm filter, feeding it the OCR texts instead.
		if (AutoBookkeepingPureLogic.shouldSuppressAlipayPurchaseConfirm(
				sceneId = candidate.sceneId,
				liveTexts = texts
			)
		) {
			return false
		}
		if (AutoBookkeepingPureLogic.isWechatLedgerSummaryOcrTexts(texts)) {
			return false
		}
		if (AutoBookkeepingPureLogic.isAlipayBillListSummaryOcrTexts(texts)) {
			return false
		}
		if (AutoBookkeepingPureLogic.isUnionPayListSummaryOcrTexts(texts)) {
			return false
		}
		if (AutoBookkeepingPureLogic.isAutoBookkeepingOverlayOcrTexts(texts)) {
			return false
		}
		if (AutoBookkeepingPureLogic.isOwnAppHomeOcrTexts(texts)) {
			return false
		}
		// Texts are joined with spaces, so a phrase that OCR split across two entries will not
		// match.
		val joined = texts.joinToString(" ")
		// Red-packet receipts are decided by deposit wording alone, before the general evidence
		// test runs.
		if (AutoBookkeepingPureLogic.wechatRedPacketReceiveSceneIds.contains(candidate.sceneId)) {
			return joined.contains("已存入零钱") || joined.contains("已存入零钱通")
		}
		// Transfer receipts pass on any one of four received-payment phrases.
		if (AutoBookkeepingPureLogic.wechatTransferReceiveSceneIds.contains(candidate.sceneId)) {
			return listOf("你已收款", "已收款", "对方已收钱", "朋友已收钱").any { joined.contains(it) }
		}
		// Other scenes need full evidence. Without a className there is no H5 merge and liveTexts
		// equals texts.
		if (!hasCompleteEvidence(candidate, texts)) {
			return false
		}
		// Only pay-out scenes need the extra checks below.
		if (!AutoBookkeepingPureLogic.wechatPayOutSceneIds.contains(candidate.sceneId)) {
			return true
		}
		// A pay-out screen still in progress, or covered by a blocking overlay, never counts, even
		// if a success phrase is visible.
		if (AutoBookkeepingPureLogic.isWechatPayInProgressForCapture(texts, emptyList())) {
			return false
		}
		if (AutoBookkeepingPureLogic.isWechatPayOutBlockingOverlay(texts)) {
			return false
		}
		// For example, the self-check's completed transfer screen passes here on its success
		// phrase.
		if (listOf("支付成功", "付款成功", "交易成功", "转账成功", "支付完成", "付款完成", "红包已发出")
				.any { joined.contains(it) }
		) {
			return true
		}
		// A pending-confirmation transfer also counts. The two markers only need to appear
		// somewhere, not side by side, as in a line reading 待对方确认收款.
		return joined.contains("待") && joined.contains("确认收款")
	}

	/**
	 * Fields are joined by |: scene, amount, candidate fingerprint, bill signature and text hash.
	 * Because texts are trimmed, noise-filtered, de-duplicated and sorted before hashing, ["
	 * A","B","A"] and ["B","A"] give the same hash.
	 */
	internal fun buildObservationSignature(
		packageName: String,
		className: String,
		texts: List<String>,
		candidate: AutoBookkeepingPureLogic.Candidate
	): String {
		val logic = AutoBookkeepingPureLogic
		val billFingerprint = logic.buildBillSignature(packageName, texts, className)
		val cleanTexts = texts
			.filter { !AutoBookkeepingPureLogic.isChromeNoise(it) }
			.map { it.trim() }
			.filter { it.isNotBlank() }
		val textHash = cleanTexts.distinct().sorted().joinToString("\n").hashCode()
		return listOf(
			candidate.sceneId,
			candidate.amount,
			candidate.fingerprint,
			billFingerprint,
			textHash
		).joinToString("|")
	}

	/**
	 * Lets a finished WeChat flow stand in for on-screen content, but only with a non-blank
	 * amount. It counts for a receive scene once the receive completed, or for a pay-out scene
	 * other than wechat_pay_success when the pay dialog was seen without an in-progress state.
	 */
	private fun hasCompletedWechatFlowEvidence(
		candidate: AutoBookkeepingPureLogic.Candidate,
		payFlowContext: WechatPayFlowContext,
		receiveFlowContext: WechatReceiveFlowContext
	): Boolean {
		if (candidate.amount.isBlank()) {
			return false
		}
		if (AutoBookkeepingPureLogic.wechatReceiveSceneIds.contains(candidate.sceneId) &&
			receiveFlowContext.receiveCompleted
		) {
			return true
		}
		if (AutoBookkeepingPureLogic.wechatPayOutSceneIds.contains(candidate.sceneId) &&
			candidate.sceneId != "wechat_pay_success" &&
			payFlowContext.payDialogSeen &&
			!payFlowContext.payInProgressSeen
		) {
			return true
		}
		return false
	}

	/**
	 * Works as the counterpart of hasCompletedWechatFlowEvidence: it needs a blank amount, so the
	 * two never both return true. A finished flow with no amount is what sends acceptedDecision to
	 * OCR.
	 */
	private fun needsWechatFlowOcr(
		candidate: AutoBookkeepingPureLogic.Candidate,
		payFlowContext: WechatPayFlowContext,
		receiveFlowContext: WechatReceiveFlowContext
	): Boolean {
		if (candidate.amount.isNotBlank()) {
			return false
		}
		if (AutoBookkeepingPureLogic.wechatReceiveSceneIds.contains(candidate.sceneId) &&
			receiveFlowContext.receiveCompleted
		) {
			return true
		}
		if (AutoBookkeepingPureLogic.wechatPayOutSceneIds.contains(candidate.sceneId) &&
			payFlowContext.payCompleted
		) {
			return true
		}
		return false
	}

	/**
	 * Gates run in order: package, reason, the wait preference, then the host-specific rules. The
	 * defaults build flow contexts from blank, false and zero values, with a blank scene and nowMs
	 * 0.
	 */
	internal fun shouldUseOcrProbe(
		packageName: String,
		className: String,
		liveTexts: List<String>,
		sessionTexts: List<String>,
		evalTexts: List<String>,
		nodeCount: Int,
		reason: String,
		payFlowContext: WechatPayFlowContext = WechatPayFlowContext("", false, false, false, 0L, false, "", 0L, 0L),
		receiveFlowContext: WechatReceiveFlowContext = WechatReceiveFlowContext("", false, false, 0L, false, "", false, 0L),
		sceneId: String = "",
		recentPaySuccessCapture: RecentPaySuccessCapture = RecentPaySuccessCapture(),
		nowMs: Long = 0L
	): Boolean {
		// Only these three packages are ever probed.
		val eligiblePackages = setOf(
			"com.tencent.mm",
			"com.eg.android.AlipayGphone",
			"com.unionpay"
		)
		if (!eligiblePackages.contains(packageName)) {
			return false
		}
		// Only empty_tree, scene_not_settled and incomplete_evidence can lead to a probe.
		if (reason != "empty_tree" && reason != "scene_not_settled" && reason != "incomplete_evidence") {
			return false
		}
		// A preference to wait overrides every rule below.
		if (AutoBookkeepingPureLogic.shouldPreferWaitOverBillDetailOcr(
				packageName = packageName,
				className = className,
				liveTexts = liveTexts,
				nodeCount = nodeCount,
				sceneId = sceneId,
				reason = reason,
				sessionTexts = sessionTexts
			)
		) {
			return false
		}
		// On a mini-program pay host, the lite-app rule alone decides, and none of the
		// alternatives below apply.
		if (AutoBookkeepingPureLogic.isWechatMiniprogramPayHost(className)) {
			return AutoBookkeepingPureLogic.shouldAllowLiteAppPayOcrProbe(
				className = className,
				liveTexts = liveTexts,
				sessionTexts = sessionTexts,
				payFlowContext = payFlowContext,
				recentPaySuccessCapture = recentPaySuccessCapture,
				nowMs = nowMs
			)
		}
		// H5 宿主、空树但有账单区块信号、或微信支付/收款流程中的稀疏页面，允许 OCR 兜底
		return (AutoBookkeepingPureLogic.isH5Host(className) &&
			!AutoBookkeepingPureLogic.isWechatLiteAppHost(className)) ||
			(nodeCount == 0 && AutoBookkeepingPureLogic.hasBillSectionSignal(evalTexts)) ||
			isWechatSparsePaySurface(
				packageName = packageName,
				className = className,
				texts = evalTexts,
				nodeCount = nodeCount,
				payFlowContext = payFlowContext
			) ||
			isWechatReceiveSparseSurface(
				packageName = packageName,
				className = className,
				texts = evalTexts,
				nodeCount = nodeCount,
				receiveFlowContext = receiveFlowContext
			)
	}

	/**
	 * Requires a WeChat receive flow that is active and completed, at most 12 nodes, no
	 * pay-in-progress text, and a remittance-receive host or a LuckyMoneyBeforeDetail class. The
	 * self-check expects RemittanceDetailUI with an empty tree to probe only once the receive has
	 * completed.
	 */
	private fun isWechatReceiveSparseSurface(
		packageName: String,
		className: String,
		texts: List<String>,
		nodeCount: Int,
		receiveFlowContext: WechatReceiveFlowContext
	): Boolean {
		if (packageName != "com.tencent.mm") {
			return false
		}
		if (!receiveFlowContext.flowActive ||
			!receiveFlowContext.receiveCompleted ||
			nodeCount > 12
		) {
			return false
		}
		if (AutoBookkeepingPureLogic.isWechatPayInProgressForCapture(texts, emptyList())) {
			return false
		}
		return AutoBookkeepingPureLogic.isWechatRemittanceReceiveHost(className) ||
			className.contains("LuckyMoneyBeforeDetail", ignoreCase = true)
	}

	/**
	 * A WeChat pay flow on at most 8 nodes, with the flow far enough along and a wallet-like
	 * class, counts as a sparse surface worth reading by OCR.
	 */
	private fun isWechatSparsePaySurface(
		packageName: String,
		className: String,
		texts: List<String>,
		nodeCount: Int,
		payFlowContext: WechatPayFlowContext
	): Boolean {
		if (packageName != "com.tencent.mm") {
			return false
		}
		if (!payFlowContext.flowActive || nodeCount > 8) {
			return false
		}
		// A blank flow sceneId is treated as wechat_pay_success, which needs payCompleted. Other
		// pay scenes also accept having seen the in-progress state.
		val paySceneId = payFlowContext.sceneId.ifBlank { "wechat_pay_success" }
		val flowSatisfied = if (paySceneId == "wechat_pay_success") {
			payFlowContext.payCompleted
		} else {
			payFlowContext.payInProgressSeen || payFlowContext.payCompleted
		}
		if (!flowSatisfied) {
			return false
		}
		val joined = texts.joinToString(" ")
		// Screenshot-share prompts, photo suggestions, popups and gallery or album classes are
		// never probed, even mid-flow. The self-check expects a 5-node screen containing
		// ScreenShotShareTongue to return false.
		if (joined.contains("ScreenShotShareTongue", ignoreCase = true) ||
			joined.contains("你可能要发送的照片") ||
			joined.contains("弹出式窗口") ||
			className.contains("Gallery", ignoreCase = true) ||
			className.contains("Album", ignoreCase = true)
		) {
			return false
		}
		// Matches substrings case-insensitively, so any class containing Pay or Wallet qualifies,
		// for example LauncherUI or a wallet activity.
		return className.contains("LauncherUI", ignoreCase = true) ||
			className.contains("UIPageFragmentActivity", ignoreCase = true) ||
			className.contains("Wallet", ignoreCase = true) ||
			className.contains("Pay", ignoreCase = true) ||
			className.contains("Collect", ignoreCase = true)
	}

	/**
	 * Each case returns false on the first mismatch, and the final probe check becomes the overall
	 * result. acceptedDecision cases pass a null context, so no stored confirmations are read.
	 */
	fun runSelfCheck(): Boolean {
		val wechatSendCandidate = AutoBookkeepingPureLogic.Candidate(
			accepted = true,
			sceneId = "alipay_bill_detail",
			amount = "21.32",
			fingerprint = "com.eg.android.AlipayGphone|amt:21.32|t:20260904110915",
			reason = "accepted"
		)
		// A title and app name alone must not count as complete. Adding amount and payment-time
		// labels must make the evidence complete.
		val shallowAlipaySession = listOf("账单详情", "支付宝")
		if (hasCompleteEvidence(wechatSendCandidate, shallowAlipaySession)) {
			return false
		}
		val richAlipaySession = shallowAlipaySession + listOf("交易金额", "21.32", "支付时间", "2026-09-04 11:09:15")
		if (!hasCompleteEvidence(wechatSendCandidate, richAlipaySession)) {
			return false
		}
		// The rich session must give a non-blank signature.
		if (buildObservationSignature(
				packageName = "com.eg.android.AlipayGphone",
				className = "XRiverActivity",
				texts = richAlipaySession,
				candidate = wechatSendCandidate
			).isBlank()
		) {
			return false
		}
		// For a transfer send, the payment-method picker showing a balance and the amount-entry
		// screen must both fail OCR completeness.
		val ocrGuardCandidate = AutoBookkeepingPureLogic.Candidate(
			accepted = true,
			sceneId = "wechat_transfer_send",
			amount = "2.13",
			fingerprint = "com.tencent.mm|amt:2.13",
			reason = "accepted"
		)
		if (hasCompleteOcrEvidence(
				ocrGuardCandidate,
				listOf("转账给张三", "选择付款方式", "零钱通(剩余¥2.13)")
			)
		) {
			return false
		}
		if (hasCompleteOcrEvidence(
				ocrGuardCandidate.copy(amount = "0.03"),
				listOf("转账给张三", "转账金额", "0.03", "向张三转账")
			)
		) {
			return false
		}
		// The success screen with a pending-confirmation line must pass.
		val completedTransferCandidate = ocrGuardCandidate.copy(
			amount = "0.02",
			fingerprint = "com.tencent.mm|amt:0.02"
		)
		if (!hasCompleteOcrEvidence(
				completedTransferCandidate,
				listOf("支付成功", "待张三确认收款", "¥0.02", "完成")
			)
		) {
			return false
		}
		// A red packet with deposit wording must pass without the general evidence test.
		val redPacketCandidate = completedTransferCandidate.copy(
			sceneId = "wechat_red_packet_receive",
			amount = "0.03"
		)
		if (!hasCompleteOcrEvidence(
				redPacketCandidate,
				listOf("张三的红包", "0.03", "已存入零钱,可直接转账")
			)
		) {
			return false
		}
		// The sparse pay-surface cases vary the positional flags of the flow context and the host
		// class. LauncherUI with 2 nodes must probe, the screenshot-share text must not, and the
		// wallet-like class passes or fails with the flags.
		val miniprogramProbeContext = WechatPayFlowContext(
			"0.02", true, true, true, 0L, true, "wechat_transfer_send", 1L, 1000L
		)
		if (!shouldUseOcrProbe(
				packageName = "com.tencent.mm",
				className = "com.tencent.mm.ui.LauncherUI",
				liveTexts = listOf("微信"),
				sessionTexts = listOf("微信"),
				evalTexts = listOf("微信"),
				nodeCount = 2,
				reason = "scene_not_settled",
				payFlowContext = miniprogramProbeContext
			)
		) {
			return false
		}
		if (shouldUseOcrProbe(
				packageName = "com.tencent.mm",
				className = "com.tencent.mm.framework.app.UIPageFragmentActivity",
				liveTexts = listOf("com.tencent.mm/.ScreenShotShareTongue", "微信"),
				sessionTexts = listOf("com.tencent.mm/.ScreenShotShareTongue", "微信"),
				evalTexts = listOf("com.tencent.mm/.ScreenShotShareTongue", "微信"),
				nodeCount = 5,
				reason = "scene_not_settled",
				payFlowContext = miniprogramProbeContext
			)
		) {
			return false
		}
		if (shouldUseOcrProbe(
				packageName = "com.tencent.mm",
				className = "com.tencent.mm.framework.app.UIPageFragmentActivity",
				liveTexts = listOf("微信"),
				sessionTexts = listOf("微信"),
				evalTexts = listOf("微信"),
				nodeCount = 4,
				reason = "scene_not_settled",
				payFlowContext = WechatPayFlowContext(
					"12.50", true, true, false, 0L, true, "wechat_pay_success", 1L, 1000L
				)
			)
		) {
			return false
		}
		val walletPayContext = WechatPayFlowContext(
			"12.50", true, false, true, 5000L, true, "wechat_pay_success", 1L, 1000L
		)
		if (!shouldUseOcrProbe(
				packageName = "com.tencent.mm",
				className = "com.tencent.mm.framework.app.UIPageFragmentActivity",
				liveTexts = listOf("微信", "支付成功"),
				sessionTexts = listOf("微信", "支付成功"),
				evalTexts = listOf("微信", "支付成功"),
				nodeCount = 4,
				reason = "scene_not_settled",
				payFlowContext = walletPayContext
			)
		) {
			return false
		}
		// On the lite-app host, a checkout screen in the session texts must block the probe, while
		// an empty session with the other flow flags must allow it.
		val liteAppPayContext = WechatPayFlowContext(
			"21.70", true, true, false, 0L, true, "wechat_pay_success", 1L, 1000L
		)
		val liteAppTitleTexts = listOf("饿了么", "原价", "￥23.20", "优惠合计", "支付", "使用密码")
		if (shouldUseOcrProbe(
				packageName = "com.tencent.mm",
				className = "com.tencent.mm.plugin.lite.ui.WxaLiteAppTransparentLiteUI",
				liveTexts = listOf("微信", "微信"),
				sessionTexts = liteAppTitleTexts,
				evalTexts = listOf("微信", "微信"),
				nodeCount = 4,
				reason = "scene_not_settled",
				payFlowContext = liteAppPayContext
			)
		) {
			return false
		}
		if (!shouldUseOcrProbe(
				packageName = "com.tencent.mm",
				className = "com.tencent.mm.plugin.lite.ui.WxaLiteAppTransparentLiteUI",
				liveTexts = listOf("微信", "微信"),
				sessionTexts = emptyList(),
				evalTexts = listOf("微信", "微信"),
				nodeCount = 4,
				reason = "scene_not_settled",
				payFlowContext = WechatPayFlowContext(
					"19.78", true, true, true, 9999L, true, "wechat_pay_success", 1L, 9000L
				)
			)
		) {
			return false
		}
		// A receive flow that has not completed must not probe. The completed flow with an amount
		// must probe.
		if (shouldUseOcrProbe(
				packageName = "com.tencent.mm",
				className = "com.tencent.mm.plugin.remittance.ui.RemittanceDetailUI",
				liveTexts = emptyList(),
				sessionTexts = emptyList(),
				evalTexts = emptyList(),
				nodeCount = 4,
				reason = "empty_tree",
				receiveFlowContext = WechatReceiveFlowContext(
					"", true, false, 0L, true, "wechat_transfer_receive", false, 1L
				)
			)
		) {
			return false
		}
		if (!shouldUseOcrProbe(
				packageName = "com.tencent.mm",
				className = "com.tencent.mm.plugin.remittance.ui.RemittanceDetailUI",
				liveTexts = emptyList(),
				sessionTexts = emptyList(),
				evalTexts = emptyList(),
				nodeCount = 4,
				reason = "empty_tree",
				receiveFlowContext = WechatReceiveFlowContext(
					"2.13", true, true, 5000L, true, "wechat_transfer_receive", false, 1L
				)
			)
		) {
			return false
		}
		// Blank flow contexts shared by the acceptedDecision cases that follow.
		val suppressEmptyPayContext = WechatPayFlowContext("", false, false, false, 0L, false, "", 0L, 0L)
		val suppressEmptyReceiveContext = WechatReceiveFlowContext("", false, false, 0L, false, "", false, 0L)
		val suppressAllBillsTexts = listOf("全部账单", "收支统计", "2026年9月", "-21.46")
		val suppressDecision = acceptedDecision(
			context = null,
			packageName = "com.tencent.mm",
			className = "MMWebViewUI",
			liveTexts = suppressAllBillsTexts,
			texts = suppressAllBillsTexts,
			sessionTexts = suppressAllBillsTexts,
			nodeCount = 4,
			settleAttempt = 0,
			candidate = AutoBookkeepingPureLogic.Candidate(
				accepted = true,
				sceneId = "wechat_bill_detail",
				amount = "21.46",
				fingerprint = "fp",
				reason = "accepted"
			),
			payFlowContext = suppressEmptyPayContext,
			receiveFlowContext = suppressEmptyReceiveContext,
			lastPayCaptureCompletedAtMs = 0L,
			nowMs = 100_000L,
			recentPaySuccessCapture = RecentPaySuccessCapture()
		)
		if (suppressDecision.action != AutoBookkeepingPageAction.REJECT ||
			suppressDecision.reason != "bill_browse_suppressed"
		) {
			return false
		}
		// The extra texts go only into texts, so this shows the suppression reading liveTexts.
		val alipayPayCodeTexts = listOf("收付款", "向商家付款", "条形码", "点击可查看付款码数字", "二维码", "优先使用此付款方式")
		val payCodeSuppressDecision = acceptedDecision(
			context = null,
			packageName = "com.eg.android.AlipayGphone",
			className = "AlipayLogin",
			liveTexts = alipayPayCodeTexts,
			texts = alipayPayCodeTexts + listOf("芝麻粒", "为你推荐", "24.8"),
			sessionTexts = alipayPayCodeTexts,
			nodeCount = 4,
			settleAttempt = 0,
			candidate = AutoBookkeepingPureLogic.Candidate(
				accepted = true,
				sceneId = "alipay_bill_detail",
				amount = "24.8",
				fingerprint = "fp",
				reason = "accepted"
			),
			payFlowContext = suppressEmptyPayContext,
			receiveFlowContext = suppressEmptyReceiveContext,
			lastPayCaptureCompletedAtMs = 0L,
			nowMs = 100_000L,
			recentPaySuccessCapture = RecentPaySuccessCapture()
		)
		if (payCodeSuppressDecision.action != AutoBookkeepingPageAction.REJECT ||
			payCodeSuppressDecision.reason != "alipay_pay_code_suppressed"
		) {
			return false
		}
		// A purchase confirmation must be rejected, while the real bill detail for the same
		// purchase, at 1031, must reach READY.
		val alipayPurchaseConfirmTexts = listOf(
			"博时黄金ETF联接C",
			"买入金额",
			"交易规则",
			"1200",
			"付款方式",
			"工商银行储蓄卡(0953)",
			"确 定",
			"买入黄金基金",
			"确认时间：预计09月28日以09月24日的基金净值确认份额"
		)
		val purchaseConfirmDecision = acceptedDecision(
			context = null,
			packageName = "com.eg.android.AlipayGphone",
			className = "com.alipay.mobile.nebulax.xriver.activity.XRiverActivity",
			liveTexts = alipayPurchaseConfirmTexts,
			texts = alipayPurchaseConfirmTexts,
			sessionTexts = alipayPurchaseConfirmTexts,
			nodeCount = 81,
			settleAttempt = 0,
			candidate = AutoBookkeepingPureLogic.Candidate(
				accepted = true,
				sceneId = "alipay_bill_detail",
				amount = "1200",
				fingerprint = "fp",
				reason = "accepted"
			),
			payFlowContext = suppressEmptyPayContext,
			receiveFlowContext = suppressEmptyReceiveContext,
			lastPayCaptureCompletedAtMs = 0L,
			nowMs = 100_000L,
			recentPaySuccessCapture = RecentPaySuccessCapture()
		)
		if (purchaseConfirmDecision.action != AutoBookkeepingPageAction.REJECT ||
			purchaseConfirmDecision.reason != "alipay_purchase_confirm"
		) {
			return false
		}
		val realAlipayBillDetailTexts = listOf(
			"账单详情",
			"买入博时黄金ETF联接C",
			"交易成功",
			"支付时间",
			"2026-09-24 14:47:26",
			"-1200.00",
			"付款方式",
			"工商银行储蓄卡"
		)
		val realBillDetailReady = acceptedDecision(
			context = null,
			packageName = "com.eg.android.AlipayGphone",
			className = "com.alipay.mobile.nebulax.xriver.activity.XRiverActivity",
			liveTexts = realAlipayBillDetailTexts,
			texts = realAlipayBillDetailTexts,
			sessionTexts = realAlipayBillDetailTexts,
			nodeCount = 40,
			settleAttempt = 0,
			candidate = AutoBookkeepingPureLogic.Candidate(
				accepted = true,
				sceneId = "alipay_bill_detail",
				amount = "1200",
				fingerprint = "fp",
				reason = "accepted"
			),
			payFlowContext = suppressEmptyPayContext,
			receiveFlowContext = suppressEmptyReceiveContext,
			lastPayCaptureCompletedAtMs = 0L,
			nowMs = 100_000L,
			recentPaySuccessCapture = RecentPaySuccessCapture()
		)
		if (realBillDetailReady.action != AutoBookkeepingPageAction.READY ||
			realBillDetailReady.reason != "evidence_complete"
		) {
			return false
		}
		// A chat screen with a transfer bubble, labelled alipay_pay_success, must stop at
		// alipay_home_feed_suppressed.
		val xyzChatTexts = listOf("资金往来记录", "聊天设置", "¥15000.00", "李四转账给你", "转账", "发送消息...")
		val xyzChatDecision = acceptedDecision(
			context = null,
			packageName = "com.eg.android.AlipayGphone",
			className = "com.alipay.mobile.chatapp.ui.PersonalChatMsgActivity_",
			liveTexts = xyzChatTexts,
			texts = xyzChatTexts,
			sessionTexts = xyzChatTexts,
			nodeCount = 248,
			settleAttempt = 0,
			candidate = AutoBookkeepingPureLogic.Candidate(
				accepted = true,
				sceneId = "alipay_pay_success",
				amount = "15000",
				fingerprint = "fp",
				reason = "accepted"
			),
			payFlowContext = suppressEmptyPayContext,
			receiveFlowContext = suppressEmptyReceiveContext,
			lastPayCaptureCompletedAtMs = 0L,
			nowMs = 100_000L,
			recentPaySuccessCapture = RecentPaySuccessCapture()
		)
		if (xyzChatDecision.action != AutoBookkeepingPageAction.REJECT ||
			xyzChatDecision.reason != "alipay_home_feed_suppressed"
		) {
			return false
		}
		// A refund detail on 186 nodes must reach READY. At 1170, the same texts must not trigger
		// an OCR probe.
		val nodeCountBillDetailTexts = listOf("账单详情", "Stripe Inc", "99.14元", "退款成功", "创建时间", "2026-05-15 00:08:53")
		val nodeDetailReady = acceptedDecision(
			context = null,
			packageName = "com.eg.android.AlipayGphone",
			className = "XRiverActivity",
			liveTexts = nodeCountBillDetailTexts,
			texts = nodeCountBillDetailTexts,
			sessionTexts = nodeCountBillDetailTexts,
			nodeCount = 186,
			settleAttempt = 0,
			candidate = AutoBookkeepingPureLogic.Candidate(
				accepted = true,
				sceneId = "alipay_bill_detail",
				amount = "99.14",
				fingerprint = "fp",
				reason = "accepted"
			),
			payFlowContext = suppressEmptyPayContext,
			receiveFlowContext = suppressEmptyReceiveContext,
			lastPayCaptureCompletedAtMs = 0L,
			nowMs = 100_000L,
			recentPaySuccessCapture = RecentPaySuccessCapture()
		)
		if (nodeDetailReady.action != AutoBookkeepingPageAction.READY ||
			nodeDetailReady.reason != "evidence_complete"
		) {
			return false
		}
		// A transfer detail that also shows an all-bills label must still reach READY.
		val alipayTransferDetailTexts = listOf(
			"账单详情", "user_demo", "12075元", "交易成功", "创建时间", "2026-07-11 23:12:50",
			"转账备注", "转账", "对方账户", "全部账单"
		)
		val alipayTransferDetailDecision = acceptedDecision(
			context = null,
			packageName = "com.eg.android.AlipayGphone",
			className = "XRiverActivity",
			liveTexts = alipayTransferDetailTexts,
			texts = alipayTransferDetailTexts,
			sessionTexts = alipayTransferDetailTexts,
			nodeCount = 182,
			settleAttempt = 0,
			candidate = AutoBookkeepingPureLogic.Candidate(
				accepted = true,
				sceneId = "alipay_bill_detail",
				amount = "12075",
				fingerprint = "fp",
				reason = "accepted"
			),
			payFlowContext = suppressEmptyPayContext,
			receiveFlowContext = suppressEmptyReceiveContext,
			lastPayCaptureCompletedAtMs = 0L,
			nowMs = 100_000L,
			recentPaySuccessCapture = RecentPaySuccessCapture()
		)
		if (alipayTransferDetailDecision.action != AutoBookkeepingPageAction.READY ||
			alipayTransferDetailDecision.reason != "evidence_complete"
		) {
			return false
		}
		// Evidence must be complete when the amount appears without a unit.
		val missingCreateTimeTexts = listOf("账单详情", "user_demo", "12075", "交易成功", "创建时间", "2026-07-11 23:12:50", "转账备注")
		if (!hasCompleteEvidence(
				AutoBookkeepingPureLogic.Candidate(
					accepted = true,
					sceneId = "alipay_bill_detail",
					amount = "12075",
					fingerprint = "fp",
					reason = "accepted"
				),
				missingCreateTimeTexts,
				missingCreateTimeTexts
			)
		) {
			return false
		}
		if (shouldUseOcrProbe(
				packageName = "com.eg.android.AlipayGphone",
				className = "XRiverActivity",
				liveTexts = nodeCountBillDetailTexts,
				sessionTexts = nodeCountBillDetailTexts,
				evalTexts = nodeCountBillDetailTexts,
				nodeCount = 186,
				reason = "incomplete_evidence",
				sceneId = "alipay_bill_detail"
			)
		) {
			return false
		}
	// A minimal pay-success screen must count as complete; the self-check expects 12.5 to pass
	// with 12.50 on screen.
	if (!hasCompleteEvidence(
			AutoBookkeepingPureLogic.Candidate(
				accepted = true,
				sceneId = "alipay_pay_success",
				amount = "12.5",
				fingerprint = "fp",
				reason = "accepted"
			),
			listOf("支付成功", "星巴克", "12.50"),
			listOf("支付成功", "星巴克", "12.50")
		)
	) {
		return false
	}
	// A monthly ledger summary must fail OCR completeness.
	if (hasCompleteOcrEvidence(
			AutoBookkeepingPureLogic.Candidate(
				accepted = true,
				sceneId = "wechat_bill_detail",
				amount = "714.13",
				fingerprint = "fp",
				reason = "accepted"
			),
			listOf("本月统计", "9月已支出¥714.13", "微信记账本", "记账日报")
		)
	) {
		return false
	}
	// A bill list showing a monthly spending total must fail.
	if (hasCompleteOcrEvidence(
			AutoBookkeepingPureLogic.Candidate(
				accepted = true,
				sceneId = "alipay_bill_detail",
				amount = "1234.56",
				fingerprint = "fp",
				reason = "accepted"
			),
			listOf("全部账单", "本月支出", "收支分析", "支出¥1234.56")
		)
	) {
		return false
	}
	// A transaction list containing a success phrase must fail.
	if (hasCompleteOcrEvidence(
			AutoBookkeepingPureLogic.Candidate(
				accepted = true,
				sceneId = "unionpay_bill_detail",
				amount = "22.28",
				fingerprint = "fp",
				reason = "accepted"
			),
			listOf("云闪付", "返回", "交易记录", "筛选", "全部", "付款成功", "¥22.28")
		)
	) {
		return false
	}
	// The bookkeeping overlay's already-recorded prompt must fail even for a matching amount.
	if (hasCompleteOcrEvidence(
			AutoBookkeepingPureLogic.Candidate(
				accepted = true,
				sceneId = "wechat_pay_success",
				amount = "50",
				fingerprint = "fp",
				reason = "accepted"
			),
			listOf(
				"鲸鲨记账-自动记账",
				"该账单已记录过,若仍需记录可点击「再记一笔」",
				"取消",
				"深圳通",
				"50.00"
			)
		)
	) {
		return false
	}
		// An empty tree on the Alipay host with only a title and app name must probe for
		// incomplete evidence. This result is returned as the outcome of the whole check.
		return shouldUseOcrProbe(
			packageName = "com.eg.android.AlipayGphone",
			className = "XRiverActivity",
			liveTexts = shallowAlipaySession,
			sessionTexts = shallowAlipaySession,
			evalTexts = shallowAlipaySession,
			nodeCount = 0,
			reason = "incomplete_evidence"
		)
	}
}
