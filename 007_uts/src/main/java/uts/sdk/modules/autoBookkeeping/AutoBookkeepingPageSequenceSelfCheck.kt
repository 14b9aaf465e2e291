/*
 * Runs a chain of self-checks over the bookkeeping session, page evaluator and text-probe logic,
 * and returns false at the first assertion that fails. Each scenario check builds its own
 * AutoBookkeepingBillSession, calls it in a fixed order, and then checks the capture stage,
 * generation, pending and committed fingerprints, or the pay and receive flow contexts. Only after
 * every scenario passes does runSelfCheck replay recorded page sequences from a bundled JSON asset
 * through AutoBookkeepingPageEvaluator.evaluate. One session is shared across the frames of a
 * sequence, so repeated READY signatures can turn into a capture. The result is true only if every
 * scenario and every fixture frame matches.
 */
package uts.sdk.modules.autoBookkeeping

import android.content.Context
import org.json.JSONObject

/**
 * Holds no mutable state of its own. Every check creates fresh sessions, so nothing a check leaves
 * in a session is seen by a later check.
 */
internal object AutoBookkeepingPageSequenceSelfCheck {
	/**
	 * The asset is expected to hold a root object with a "sequences" array. Each sequence has
	 * "package", "className" and a "frames" array, and each frame has "texts", an optional
	 * "nodeCount" and "attempt", and an "expect" action name.
	 */
	private const val ASSET_NAME = "auto_bookkeeping_sequence_fixtures.json"

	/**
	 * The eleven scenario checks run first in a fixed order and short-circuit, so a failing
	 * scenario means the fixture file is never read.
	 */
	fun runSelfCheck(context: Context): Boolean {
		if (!runGenerationSelfCheck()) {
			return false
		}
		if (!runStaleScreenshotReleaseSelfCheck()) {
			return false
		}
		if (!runCaptureLockIdentitySelfCheck()) {
			return false
		}
		if (!runHarvestedBillEvidenceSelfCheck()) {
			return false
		}
		if (!runBillDetailRecentPayIsolationSelfCheck()) {
			return false
		}
		if (!runWechatReceiveConfirmationLockSelfCheck()) {
			return false
		}
		if (!runWechatBillDetailPayFlowSelfCheck()) {
			return false
		}
		if (!runWechatPayOutOcrAmountSelfCheck()) {
			return false
		}
		if (!runWechatPayDialogExitConfirmationSelfCheck()) {
			return false
		}
		// Only the lite-app check receives this application context; the other scenarios need no
		// Android context.
		val appCtx = context.applicationContext
		if (!runWechatLiteAppStaleProgressSelfCheck(appCtx)) {
			return false
		}
		if (!runWechatExternalOrderHandlerPaySelfCheck()) {
			return false
		}
		// Replay the recorded page sequences and compare each frame's action with the expected one.
		val raw = runCatching {
			// runCatching turns a missing or unreadable asset into null, so the self-check reports
			// false instead of throwing.
			context.applicationContext.assets.open(ASSET_NAME).bufferedReader(Charsets.UTF_8).use { it.readText() }
		}.getOrNull() ?: return false
		// Malformed JSON or a missing "sequences" key also yields false. An empty array skips the
		// loop and the method returns true.
		val sequences = runCatching {
			JSONObject(raw).getJSONArray("sequences")
		}.getOrNull() ?: return false
		for (i in 0 until sequences.length()) {
			// A single malformed sequence or frame fails the whole check rather than being
			// skipped.
			val sequence = sequences.optJSONObject(i) ?: return false
			val pkg = sequence.optString("package")
			val className = sequence.optString("className")
			val frames = sequence.optJSONArray("frames") ?: return false
			// A fresh session per sequence keeps signature counts from one sequence out of the
			// next.
			val session = AutoBookkeepingBillSession()
			for (frameIndex in 0 until frames.length()) {
				val frame = frames.optJSONObject(frameIndex) ?: return false
				val textsArray = frame.optJSONArray("texts") ?: return false
				// Blank entries are dropped before evaluation, so nodeCount defaults to the number
				// of non-blank texts. For example, ["a", " ", "b"] gives two texts and a default
				// nodeCount of 2.
				val texts = (0 until textsArray.length())
					.map(textsArray::optString)
					.filter { it.isNotBlank() }
				// The same text list is passed as the live, session and evaluation texts, with no
				// resource ids and neutral pay and receive flows. This way only the frame's own
				// texts and counts drive the decision.
				val decision = AutoBookkeepingPageEvaluator.evaluate(
					context = context.applicationContext,
					packageName = pkg,
					className = className,
					liveTexts = texts,
					sessionTexts = texts,
					evalTexts = texts,
					resourceIds = emptySet(),
					nodeCount = frame.optInt("nodeCount", texts.size),
					settleAttempt = frame.optInt("attempt", 0),
					payFlow = emptyPayFlow(),
					receiveFlow = emptyReceiveFlow()
				)
				// A ready page only counts as a capture once the same signature has been seen twice.
				val actual = when (decision.action) {
					// Every other action is compared by its enum name, so fixture "expect" values
					// must be enum names or the two synthetic labels CAPTURE and WAIT_STABLE.
					AutoBookkeepingPageAction.READY -> {
						if (session.observeCandidate(decision.observationSignature) >= 2) "CAPTURE" else "WAIT_STABLE"
					}
					else -> decision.action.name
				}
				// A frame without "expect" reads as an empty string, which never equals any action
				// label, so it fails the sequence.
				if (actual != frame.optString("expect")) {
					return false
				}
			}
		}
		return true
	}

	/**
	 * Checks that resetPageSession advances the page generation and that a stale completion tagged
	 * with an older generation cannot disturb a capture started on the newer page.
	 */
	private fun runGenerationSelfCheck(): Boolean {
		val session = AutoBookkeepingBillSession()
		val gen0 = session.pageGenerationValue()
		session.resetPageSession()
		// After a reset the original generation must no longer count as current.
		if (session.isCurrentGeneration(gen0)) {
			return false
		}
		val gen1 = session.pageGenerationValue()
		if (!session.markCapturePending("com.eg.android.AlipayGphone|amt:12.5", gen1)) {
			return false
		}
		session.markCaptureCommitted("com.eg.android.AlipayGphone|amt:12.5", 1000L)
		session.resetPageSession()
		// A different fingerprint must still be accepted on the new page while the earlier one is
		// only committed, not yet completed.
		if (!session.markCapturePending("com.eg.android.AlipayGphone|amt:19.9", session.pageGenerationValue())) {
			return false
		}
		// This retryable failure carries the old generation gen1, so it must leave the new page's
		// pending capture untouched.
		session.completeSubmittedCapture(
			"com.eg.android.AlipayGphone|amt:12.5",
			success = false,
			retryable = true,
			generation = gen1
		)
		if (!session.isCapturePending("com.eg.android.AlipayGphone|amt:19.9")) {
			return false
		}
		// Once the pending capture is released, an untagged retryable failure must leave no
		// handled fingerprint and return the stage to IDLE, so the bill can be captured again.
		session.releasePendingCapture()
		session.completeSubmittedCapture(
			"com.eg.android.AlipayGphone|amt:12.5",
			success = false,
			retryable = true
		)
		return session.handledFingerprintValue().isEmpty() &&
			session.captureStageValue() == AutoBookkeepingCaptureStage.IDLE
	}

	/**
	 * Checks attempt-id fencing. Each markCapturePending issues a positive attempt id larger than
	 * the previous one, and releasing with an outdated id must be refused.
	 */
	private fun runStaleScreenshotReleaseSelfCheck(): Boolean {
		val session = AutoBookkeepingBillSession()
		val gen = session.pageGenerationValue()
		if (!session.markCapturePending("com.eg.android.AlipayGphone|amt:20.9", gen)) {
			return false
		}
		val firstAttemptId = session.captureAttemptIdValue()
		if (firstAttemptId <= 0L) {
			return false
		}
		session.releasePendingCapture()
		// After a release, the same generation accepts a new fingerprint.
		if (!session.markCapturePending("com.eg.android.AlipayGphone|amt:14.8", gen)) {
			return false
		}
		val secondAttemptId = session.captureAttemptIdValue()
		if (secondAttemptId <= firstAttemptId) {
			return false
		}
		// Releasing with the first attempt id must return false and keep the newer pending capture
		// in place.
		if (session.releasePendingCapture(firstAttemptId)) {
			return false
		}
		if (!session.isCapturePending("com.eg.android.AlipayGphone|amt:14.8")) {
			return false
		}
		if (!session.releasePendingCapture(secondAttemptId)) {
			return false
		}
		if (session.isCapturePending("com.eg.android.AlipayGphone|amt:14.8")) {
			return false
		}
		if (!session.markCapturePending("com.eg.android.AlipayGphone|amt:14.8", gen)) {
			return false
		}
		session.markCaptureCommitted(
			"com.eg.android.AlipayGphone|amt:14.8",
			1000L,
			gen
		)
		// After a commit in the same generation, marking the same fingerprint pending again must
		// be refused, which blocks duplicate captures.
		return !session.markCapturePending("com.eg.android.AlipayGphone|amt:14.8", gen)
	}

	/**
	 * Covers four separate sessions, each testing how the capture lock is rebuilt from a bill
	 * signature after a page reset.
	 */
	private fun runCaptureLockIdentitySelfCheck(): Boolean {
		val session = AutoBookkeepingBillSession()
		val gen = session.pageGenerationValue()
		if (!session.markCapturePending("com.eg.android.AlipayGphone|id:confirmed-1", gen)) {
			return false
		}
		session.setPendingBillSignature("alipay|id:confirmed-1")
		session.markCaptureCommitted(
			"com.eg.android.AlipayGphone|id:confirmed-1",
			1000L,
			gen
		)
		session.completeSubmittedCapture(
			"com.eg.android.AlipayGphone|id:confirmed-1",
			success = true,
			retryable = false,
			generation = gen
		)
		// After a confirmed capture and a page reset, the page is not busy until
		// prepareCaptureLockForBill restores the lock for the matching bill signature.
		session.resetPageSession()
		if (session.isCaptureBusyForCurrentPage()) {
			return false
		}
		session.prepareCaptureLockForBill("alipay|id:confirmed-1")
		if (!session.isCaptureBusyForCurrentPage()) {
			return false
		}
		// The session texts now describe a different transaction, and the lock is prepared for a
		// different signature.
		session.sessionTexts.addAll(
			listOf("交易单号", "confirmed-2", "支付时间", "2026-10-03 21:20:00")
		)
		session.prepareCaptureLockForBill("alipay|id:confirmed-2")
		// Switching to a different bill signature must drop the earlier capture: the stage returns
		// to IDLE, no fingerprint stays handled, and the newly added session texts are kept.
		if (session.captureStageValue() != AutoBookkeepingCaptureStage.IDLE) {
			return false
		}
		if (session.handledFingerprintValue().isNotEmpty()) {
			return false
		}
		if (!session.sessionTexts.contains("confirmed-2")) {
			return false
		}
		// Preparing the lock a second time for the same signature must not bump the page
		// generation.
		val genAfterRewrite = session.pageGenerationValue()
		session.prepareCaptureLockForBill("alipay|id:confirmed-2")
		if (session.pageGenerationValue() != genAfterRewrite) {
			return false
		}

		// A signature made only of an amount must not re-lock after a reset; the stage is expected
		// to stay IDLE.
		val amountSession = AutoBookkeepingBillSession()
		val amountGen = amountSession.pageGenerationValue()
		if (!amountSession.markCapturePending("com.eg.android.AlipayGphone|amt:12.5", amountGen)) {
			return false
		}
		amountSession.setPendingBillSignature("amt:12.5")
		amountSession.markCaptureCommitted(
			"com.eg.android.AlipayGphone|amt:12.5",
			1500L,
			amountGen
		)
		amountSession.completeSubmittedCapture(
			"com.eg.android.AlipayGphone|amt:12.5",
			success = true,
			retryable = false,
			generation = amountGen
		)
		amountSession.resetPageSession()
		amountSession.prepareCaptureLockForBill("amt:12.5")
		if (amountSession.captureStageValue() != AutoBookkeepingCaptureStage.IDLE) {
			return false
		}

		// Here the capture is committed but not yet completed when the page resets. Preparing the
		// lock must re-attach it as busy.
		val submittedSession = AutoBookkeepingBillSession()
		val submittedGen = submittedSession.pageGenerationValue()
		if (!submittedSession.markCapturePending("com.tencent.mm|id:submitted-1", submittedGen)) {
			return false
		}
		submittedSession.setPendingBillSignature("wechat|id:submitted-1")
		submittedSession.markCaptureCommitted(
			"com.tencent.mm|id:submitted-1",
			2000L,
			submittedGen
		)
		submittedSession.resetPageSession()
		if (submittedSession.isCaptureBusyForCurrentPage()) {
			return false
		}
		submittedSession.prepareCaptureLockForBill("wechat|id:submitted-1")
		if (!submittedSession.isCaptureBusyForCurrentPage()) {
			return false
		}
		// A success completion that arrives after the reset, tagged with the pre-reset generation,
		// must still move the stage to CONFIRMED and keep the page busy.
		submittedSession.completeSubmittedCapture(
			"com.tencent.mm|id:submitted-1",
			success = true,
			retryable = false,
			generation = submittedGen
		)
		if (submittedSession.captureStageValue() != AutoBookkeepingCaptureStage.CONFIRMED) {
			return false
		}
		if (!submittedSession.isCaptureBusyForCurrentPage()) {
			return false
		}

		val cashierSession = AutoBookkeepingBillSession()
		val cashierGen = cashierSession.pageGenerationValue()
		if (!cashierSession.markCapturePending("com.tencent.mm|id:cashier-1", cashierGen)) {
			return false
		}
		cashierSession.markCaptureCommitted(
			"com.tencent.mm|id:cashier-1",
			3000L,
			cashierGen
		)
		cashierSession.completeSubmittedCapture(
			"com.tencent.mm|id:cashier-1",
			success = true,
			retryable = false,
			generation = cashierGen
		)
		// beginFreshCashier must clear a confirmed capture completely, leaving the stage IDLE with
		// no handled fingerprint.
		cashierSession.beginFreshCashier()
		return cashierSession.captureStageValue() == AutoBookkeepingCaptureStage.IDLE &&
			cashierSession.handledFingerprintValue().isEmpty()
	}

	/**
	 * Checks the harvested-bill window. Noted at 1,000 ms, the fingerprint matches at 2,500 ms
	 * (1,500 ms later) but not at 3,001 ms (2,001 ms later), which places the expiry between those
	 * two gaps.
	 */
	private fun runHarvestedBillEvidenceSelfCheck(): Boolean {
		val session = AutoBookkeepingBillSession()
		val fingerprint = "com.tencent.mm|id:4500000464202610025794671954"
		session.noteHarvestedBillFingerprint(fingerprint, 1_000L)
		if (!session.matchesRecentHarvestedBill(fingerprint, 2_500L)) {
			return false
		}
		// A different fingerprint must never match, even within the window.
		if (session.matchesRecentHarvestedBill("com.tencent.mm|id:4200003228202610023338916080", 2_500L)) {
			return false
		}
		if (session.matchesRecentHarvestedBill(fingerprint, 1_000L + 2_001L)) {
			return false
		}
		return true
	}

	/**
	 * Checks that a bill-detail capture success leaves the recent pay-success record empty. Only
	 * markRecentPaySuccessCapture fills that record.
	 */
	private fun runBillDetailRecentPayIsolationSelfCheck(): Boolean {
		val session = AutoBookkeepingBillSession()
		session.noteBillDetailCaptureSuccess("com.eg.android.AlipayGphone")
		if (session.recentPaySuccessCaptureValue().packageName.isNotBlank()) {
			return false
		}
		session.markRecentPaySuccessCapture(
			"com.eg.android.AlipayGphone",
			"alipay_pay_success",
			"34.46",
			"com.eg.android.AlipayGphone|amt:34.46",
			1_000L
		)
		return session.recentPaySuccessCaptureValue().fingerprint == "com.eg.android.AlipayGphone|amt:34.46"
	}

	/**
	 * Checks the receive flow. Lucky-money page signals activate it, and after a completed
	 * capture, seeing the same page again must keep the page busy rather than allow a second
	 * capture.
	 */
	private fun runWechatReceiveConfirmationLockSelfCheck(): Boolean {
		val session = AutoBookkeepingBillSession()
		session.noteWechatReceiveFlowSignals(
			className = "com.tencent.mm.plugin.luckymoney.ui.LuckyMoneyBeforeDetailUI",
			texts = listOf("已存入零钱", "0.04")
		)
		if (!session.receiveFlowContext().flowActive) {
			return false
		}
		val gen = session.pageGenerationValue()
		if (!session.markCapturePending("com.tencent.mm|recv:1|amt:0.04", gen)) {
			return false
		}
		session.markCaptureCommitted(
			"com.tencent.mm|recv:1|amt:0.04",
			1000L,
			gen
		)
		session.completeSubmittedCapture(
			"com.tencent.mm|recv:1|amt:0.04",
			success = true,
			retryable = false,
			generation = gen
		)
		session.noteWechatReceiveFlowSignals(
			className = "com.tencent.mm.plugin.luckymoney.ui.LuckyMoneyBeforeDetailUI",
			texts = listOf("已存入零钱", "0.04")
		)
		if (!session.isCaptureBusyForCurrentPage()) {
			return false
		}
		// A page reset must end the receive flow.
		session.resetPageSession()
		return !session.receiveFlowContext().flowActive
	}

	/**
	 * Transaction-detail texts already in the session must neither start a lite-app pay flow nor
	 * mark a payment completed when seen on an app-brand page.
	 */
	private fun runWechatBillDetailPayFlowSelfCheck(): Boolean {
		val session = AutoBookkeepingBillSession()
		val detailTexts = listOf(
			"交易成功",
			"交易单号",
			"4200003228202610023338916080",
			"商户单号",
			"cbe0d47c29db429dbe8b4ece4b84c25b",
			"交易时间",
			"2026-10-02 21:05:00"
		)
		session.sessionTexts.addAll(detailTexts)
		if (session.ensureWechatLiteAppPayFlowFromSession("com.tencent.mm.plugin.appbrand.ui.AppBrandPluginUI")) {
			return false
		}
		session.noteWechatPayFlowSignals(
			packageName = "com.tencent.mm",
			className = "com.tencent.mm.plugin.appbrand.ui.AppBrandPluginUI",
			pageTitle = "",
			texts = detailTexts
		)
		if (session.payFlowContext().payCompleted) {
			return false
		}
		return true
	}

	/**
	 * Checks OCR promotion of a pay-out. With a neutral base candidate and an active flow context,
	 * OCR texts must yield an accepted candidate carrying the flow's scene id and the amount.
	 */
	private fun runWechatPayOutOcrAmountSelfCheck(): Boolean {
		val emptyCandidate = AutoBookkeepingPureLogic.Candidate(
			false,
			"",
			"",
			"",
			"scene_not_settled"
		)
		// The constructor arguments are positional, so their order must follow
		// WechatPayFlowContext's declaration.
		val payFlow = WechatPayFlowContext(
			"",
			true,
			true,
			false,
			0L,
			true,
			"wechat_transfer_send",
			21L,
			0L
		)
		val ocrTexts = listOf("支付成功", "周明", "完成", "0.12")
		val promoted = AutoBookkeepingLocalTextProbe.promoteWechatPayOutFromOcr(
			packageName = "com.tencent.mm",
			className = "com.tencent.mm.framework.app.UIPageFragmentActivity",
			texts = ocrTexts,
			base = emptyCandidate,
			payFlow = payFlow
		)
		if (!promoted.accepted ||
			promoted.sceneId != "wechat_transfer_send" ||
			promoted.amount != "0.12" ||
			!AutoBookkeepingPageEvaluator.hasCompleteOcrEvidence(promoted, ocrTexts)
		) {
			return false
		}
		// Dropping the first OCR token must reject the promotion.
		val missingToken = AutoBookkeepingLocalTextProbe.promoteWechatPayOutFromOcr(
			packageName = "com.tencent.mm",
			className = "com.tencent.mm.framework.app.UIPageFragmentActivity",
			texts = listOf("周明", "完成", "0.12"),
			base = emptyCandidate,
			payFlow = payFlow
		)
		if (missingToken.accepted) {
			return false
		}
		// Dropping the amount text must also reject it.
		val missingAmount = AutoBookkeepingLocalTextProbe.promoteWechatPayOutFromOcr(
			packageName = "com.tencent.mm",
			className = "com.tencent.mm.framework.app.UIPageFragmentActivity",
			texts = listOf("支付成功", "周明", "完成"),
			base = emptyCandidate,
			payFlow = payFlow
		)
		return !missingAmount.accepted
	}

	/**
	 * Checks that leaving the in-progress pay dialog for a page showing only a generic title
	 * counts as neither completed nor optimistic.
	 */
	private fun runWechatPayDialogExitConfirmationSelfCheck(): Boolean {
		val session = AutoBookkeepingBillSession()
		session.noteWechatPaySceneFromPage(
			className = "com.tencent.mm.plugin.remittance.ui.RemittanceBusiUI",
			pageTitle = "付款",
			texts = listOf("付款", "0.16")
		)
		session.noteWechatPayFlowSignals(
			packageName = "com.tencent.mm",
			className = "com.tencent.mm.ui.widget.dialog.k2",
			pageTitle = "微信支付",
			texts = listOf("微信支付", "进行中")
		)
		if (!session.payFlowContext().payInProgressSeen) {
			return false
		}
		session.captureWechatPayFlowContext(
			packageName = "com.tencent.mm",
			leavingClassName = "com.tencent.mm.ui.widget.dialog.k2",
			enteringClassName = "com.tencent.mm.framework.app.UIPageFragmentActivity",
			pageTitle = "微信",
			texts = listOf("微信")
		)
		// The flow must still record the in-progress state seen earlier, but not completion.
		val payFlow = session.payFlowContext()
		if (payFlow.payCompleted || !payFlow.payInProgressSeen) {
			return false
		}
		// No fallback pay-out may be built from a bare title page, even though the flow saw
		// progress.
		val optimisticFallback = AutoBookkeepingPureLogic.buildWechatPayOutFallback(
			className = "com.tencent.mm.framework.app.UIPageFragmentActivity",
			currentSignalTexts = listOf("微信"),
			evaluationTexts = listOf("微信"),
			payFlow = payFlow,
			now = 9_999L
		)
		if (optimisticFallback != null) {
			return false
		}
		// The sparse page (one text, four nodes, scene not settled) must still allow an OCR probe,
		// so the screen can be read directly.
		val ocrProbeAllowed = AutoBookkeepingPageEvaluator.shouldUseOcrProbe(
			packageName = "com.tencent.mm",
			className = "com.tencent.mm.framework.app.UIPageFragmentActivity",
			liveTexts = listOf("微信"),
			sessionTexts = listOf("微信"),
			evalTexts = listOf("微信"),
			nodeCount = 4,
			reason = "scene_not_settled",
			payFlowContext = payFlow
		)
		if (!ocrProbeAllowed) {
			return false
		}

		// This session repeats the same steps, but the entering page shows the success token and
		// an amount, so the flow must be marked completed.
		val completedSession = AutoBookkeepingBillSession()
		completedSession.noteWechatPaySceneFromPage(
			className = "com.tencent.mm.plugin.remittance.ui.RemittanceBusiUI",
			pageTitle = "付款",
			texts = listOf("付款", "0.16")
		)
		completedSession.noteWechatPayFlowSignals(
			packageName = "com.tencent.mm",
			className = "com.tencent.mm.ui.widget.dialog.k2",
			pageTitle = "微信支付",
			texts = listOf("微信支付", "进行中")
		)
		completedSession.captureWechatPayFlowContext(
			packageName = "com.tencent.mm",
			leavingClassName = "com.tencent.mm.ui.widget.dialog.k2",
			enteringClassName = "com.tencent.mm.framework.app.UIPageFragmentActivity",
			pageTitle = "微信",
			texts = listOf("支付成功", "完成", "0.16")
		)
		return completedSession.payFlowContext().payCompleted
	}

	/**
	 * Checks that stale progress texts kept in the session neither block nor undo completion on a
	 * lite-app page.
	 */
	private fun runWechatLiteAppStaleProgressSelfCheck(context: Context): Boolean {
		val session = AutoBookkeepingBillSession()
		val staleProgressTexts = listOf(
			"优先付款方式,已选择招商银行信用卡8 0 4 1 ,更改",
			"微信支付",
			"进行中",
			"正在加载…"
		)
		session.sessionTexts.addAll(staleProgressTexts)
		session.noteWechatPayFlowSignals(
			packageName = "com.tencent.mm",
			className = "com.tencent.mm.plugin.lite.ui.WxaLiteAppLiteUI",
			pageTitle = "微信",
			texts = session.sessionTexts.toList()
		)
		session.captureWechatPayFlowContext(
			packageName = "com.tencent.mm",
			leavingClassName = "com.tencent.mm.ui.widget.dialog.k2",
			enteringClassName = "com.tencent.mm.plugin.lite.ui.WxaLiteAppLiteUI",
			pageTitle = "微信",
			texts = session.sessionTexts.toList()
		)
		// The flow captured on leaving the dialog must already count as completed after the page
		// reset.
		session.resetPageSession()
		val recoveredPayFlow = session.payFlowContext()
		if (!recoveredPayFlow.payCompleted) {
			return false
		}
		session.ensureWechatLiteAppPayFlowFromSession("com.tencent.mm.plugin.lite.ui.WxaLiteAppLiteUI")
		// Noting the same stale in-progress texts again must neither clear completion nor set the
		// in-progress flag.
		session.noteWechatPayFlowSignals(
			packageName = "com.tencent.mm",
			className = "com.tencent.mm.plugin.lite.ui.WxaLiteAppLiteUI",
			pageTitle = "微信",
			texts = session.sessionTexts.toList()
		)
		val payFlow = session.payFlowContext()
		if (!payFlow.payCompleted || payFlow.payInProgressSeen) {
			return false
		}
		val currentTexts = listOf("微信")
		val evaluationTexts = AutoBookkeepingPureLogic.mergeTextsForEvaluation(
			"com.tencent.mm.plugin.lite.ui.WxaLiteAppLiteUI",
			currentTexts,
			session.sessionTexts.toList()
		)
		// On a sparse lite-app page (one live text, two nodes, settle attempt 3) with a completed
		// flow, the evaluator is expected to ask for an OCR probe rather than decide from the
		// texts.
		val decision = AutoBookkeepingPageEvaluator.evaluate(
			context = context,
			packageName = "com.tencent.mm",
			className = "com.tencent.mm.plugin.lite.ui.WxaLiteAppLiteUI",
			liveTexts = currentTexts,
			sessionTexts = session.sessionTexts.toList(),
			evalTexts = evaluationTexts,
			resourceIds = emptySet(),
			nodeCount = 2,
			settleAttempt = 3,
			payFlow = payFlow,
			receiveFlow = emptyReceiveFlow()
		)
		return decision.action == AutoBookkeepingPageAction.OCR_PROBE
	}

	/**
	 * Checks a pay flow started by another app. The external invoke is noted before the
	 * order-handler page is seen, so the flow can be marked external.
	 */
	private fun runWechatExternalOrderHandlerPaySelfCheck(): Boolean {
		val session = AutoBookkeepingBillSession()
		val orderHandlerTexts = listOf(
			"使用密码",
			"淘宝平台商户",
			"￥30.50",
			"订单详情,共1笔",
			"付款方式，已选择中国银行信用卡",
			"支付",
			"微信支付"
		)
		session.notePayFlowExternalInvokeFromPackage("com.eg.android.AlipayGphone")
		session.sessionTexts.addAll(orderHandlerTexts)
		session.noteWechatPayFlowSignals(
			packageName = "com.tencent.mm",
			className = "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI",
			pageTitle = "微信",
			texts = session.sessionTexts.toList()
		)
		val orderHandlerFlow = session.payFlowContext()
		// The order-handler page must start an active external flow with the pay-success scene and
		// the amount "￥30.50" normalised to "30.5", but not yet completed.
		if (!orderHandlerFlow.flowActive ||
			!orderHandlerFlow.externalInvoke ||
			orderHandlerFlow.sceneId != "wechat_pay_success" ||
			orderHandlerFlow.amount != "30.5" ||
			orderHandlerFlow.payCompleted
		) {
			return false
		}

		session.captureWechatPayFlowContext(
			packageName = "com.tencent.mm",
			leavingClassName = "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI",
			enteringClassName = "com.tencent.mm.plugin.lite.ui.WxaLiteAppPayTransparentLiteUI",
			pageTitle = "微信",
			texts = session.sessionTexts.toList()
		)
		// The reset starts the next page, and its success texts are added to the fresh session
		// texts.
		session.resetPageSession()
		session.sessionTexts.addAll(
			listOf(
				"支付成功",
				"淘宝平台商户",
				"￥30.50",
				"返回商家"
			)
		)
		session.noteWechatPayFlowSignals(
			packageName = "com.tencent.mm",
			className = "com.tencent.mm.plugin.lite.ui.WxaLiteAppPayTransparentLiteUI",
			pageTitle = "微信",
			texts = session.sessionTexts.toList()
		)
		val transparentFlow = session.payFlowContext()
		// Completion must carry a positive timestamp. The success event is trusted at that exact
		// time but not 2,001 ms later, so the trust window is shorter than 2,001 ms.
		if (!transparentFlow.payCompleted ||
			transparentFlow.payCompletedAtMs <= 0L ||
			!AutoBookkeepingPureLogic.shouldTrustRecentWechatPaySuccessEvent(
				eventPackageName = "com.tencent.mm",
				foregroundPackage = "com.tencent.mm",
				className = "com.tencent.mm.plugin.lite.ui.WxaLiteAppPayTransparentLiteUI",
				payFlow = transparentFlow,
				currentTexts = session.sessionTexts,
				now = transparentFlow.payCompletedAtMs
			) ||
			AutoBookkeepingPureLogic.shouldTrustRecentWechatPaySuccessEvent(
				eventPackageName = "com.tencent.mm",
				foregroundPackage = "com.tencent.mm",
				className = "com.tencent.mm.plugin.lite.ui.WxaLiteAppPayTransparentLiteUI",
				payFlow = transparentFlow,
				currentTexts = session.sessionTexts,
				now = transparentFlow.payCompletedAtMs + 2_001L
			)
		) {
			return false
		}
		return true
	}

	/**
	 * Builds a pay flow with every flag false, every string empty and every time zero, so replayed
	 * fixtures are judged without pay-flow influence.
	 */
	private fun emptyPayFlow(): WechatPayFlowContext {
		return WechatPayFlowContext(
			"",
			false,
			false,
			false,
			0L,
			false,
			"",
			0L,
			0L
		)
	}

	/**
	 * Builds a receive flow in the same all-false, all-zero form for the fixture replay and the
	 * lite-app check.
	 */
	private fun emptyReceiveFlow(): WechatReceiveFlowContext {
		return WechatReceiveFlowContext(
			"",
			false,
			false,
			0L,
			false,
			"",
			false,
			0L
		)
	}
}
