package uts.sdk.modules.autoBookkeeping

import java.math.BigDecimal

/**
 * Pure text heuristics for the WeChat, Alipay and UnionPay pages: gates, scene inference, amounts,
 * bill identities and the flow classifiers. No android.* here, so the plain-JVM self-check runs it.
 */
object AutoBookkeepingPureLogic {
	private const val WECHAT = "com.tencent.mm"
	private const val ALIPAY = "com.eg.android.AlipayGphone"
	private const val UNIONPAY = "com.unionpay"
	private val SUPPORTED_PACKAGES = setOf(WECHAT, ALIPAY, UNIONPAY)

	data class Candidate(
		val accepted: Boolean,
		val sceneId: String,
		val amount: String,
		val fingerprint: String,
		val reason: String
	)

	/** Texts of a page that passed the gates; [usable] is what the rules see. */
	data class PageState(val usable: List<String>)

	sealed class PageGateResult {
		class Rejected(val candidate: Candidate) : PageGateResult()
		class Passed(val state: PageState) : PageGateResult()
	}

	val wechatPayOutSceneIds = setOf("wechat_pay_success", "wechat_transfer_send", "wechat_red_packet_send")
	val wechatRedPacketReceiveSceneIds = setOf("wechat_red_packet_receive")
	val wechatTransferReceiveSceneIds = setOf("wechat_transfer_receive")
	val wechatReceiveSceneIds = wechatRedPacketReceiveSceneIds + wechatTransferReceiveSceneIds

	private val SUCCESS_MARKERS = listOf("支付成功", "付款成功", "交易成功", "转账成功", "支付完成", "付款完成")
	private val PAY_OUT_SUCCESS_MARKERS = listOf("支付成功", "付款成功", "转账成功", "支付完成", "付款完成", "红包已发出", "已支付")
	private val SUCCESS_ACTION_MARKERS = listOf("完成", "返回商家", "查看账单", "再付一笔", "返回首页")
	private val DETAIL_TITLES = setOf("账单详情", "交易详情", "转账详情", "红包详情", "收款详情")
	private val DETAIL_FIELD_MARKERS = listOf(
		"支付时间", "交易时间", "创建时间", "转账时间", "收款时间", "退款时间", "交易单号", "商户单号", "订单号",
		"付款方式", "支付方式", "交易金额", "转账备注", "对方账户", "当前状态", "商户名称", "订单金额"
	)
	private val ORDER_MARKERS = listOf("交易单号", "商户单号", "商家订单号", "订单号", "转账单号", "支付单号", "流水号")
	private val LIST_MARKERS = listOf("全部账单", "收支统计", "本月支出", "本月收入", "收支分析", "搜索交易记录")
	private val IN_PROGRESS_MARKERS = listOf("进行中", "支付中", "正在支付", "处理中", "正在处理", "请稍候", "正在加载")
	private val PASSWORD_MARKERS = listOf("使用密码", "请输入支付密码", "请验证指纹", "输入密码")
	private val BLOCKING_OVERLAY_MARKERS = listOf("ScreenShotShareTongue", "你可能要发送的照片", "弹出式窗口", "选择付款方式", "更换付款方式")
	private val CHROME_NOISE = setOf("返回", "更多", "关闭", "更多操作", "分享", "…", "...")
	private val APP_NAMES = listOf("鲸鲨记账", "鲸鱼记账")

	private val AMOUNT_REGEX = Regex("(?<![A-Za-z0-9.])([-+−]?)\\s*([￥¥])?\\s*(\\d{1,3}(?:,\\d{3})+|\\d+)(\\.\\d{1,2})?(?![A-Za-z0-9])\\s*(元)?")
	private val DATE_REGEX = Regex("\\d{1,4}\\s*[-/年月]\\s*\\d{1,2}|\\d{1,2}:\\d{2}")
	private val TIME_REGEX = Regex("(\\d{4})[-/.年](\\d{1,2})[-/.月](\\d{1,2})日?\\s*(\\d{1,2}):(\\d{2})(?::(\\d{2}))?")
	private val ORDER_ID_REGEX = Regex("[A-Za-z0-9_-]{8,}")
	private val LONG_DIGITS_REGEX = Regex("\\d{16,}")

	// ---------------- scene ----------------

	fun evaluatePageGates(packageName: String, className: String, texts: List<String>): PageGateResult {
		if (!SUPPORTED_PACKAGES.contains(packageName)) return PageGateResult.Rejected(rejectedInternal("unsupported_package"))
		val usable = texts.map { it.trim() }.filter { it.isNotEmpty() && !isChromeNoise(it) }.distinct()
		if (usable.isEmpty()) return PageGateResult.Rejected(rejectedInternal("empty_tree"))
		// A page still loading or paying shows no settled bill yet.
		if (isWechatPayInProgress(usable) && SUCCESS_MARKERS.none { m -> usable.any { matchesStandaloneMarker(it, m) } }) {
			return PageGateResult.Rejected(rejectedInternal("unfinished"))
		}
		return PageGateResult.Passed(PageState(usable))
	}

	fun inferSceneId(packageName: String, className: String, state: PageState): String {
		val texts = state.usable
		val prefix = scenePrefix(packageName)
		if (packageName == WECHAT) {
			if ((isWechatLuckyMoneyOpenHost(className) || className.contains("LuckyMoneyBeforeDetail", true)) &&
				texts.any { it.contains("已存入零钱") }
			) return "wechat_red_packet_receive"
			if (isWechatRemittanceReceiveHost(className) && texts.any { it.contains("你已收款") }) return "wechat_transfer_receive"
		}
		if (hasPaySuccessCaptureEvidence(texts) && !hasDetailTitleSignal(texts)) return "${prefix}_pay_success"
		if (hasDetailTitleSignal(texts) && hasBillContentSignal(texts)) return "${prefix}_bill_detail"
		return ""
	}

	fun rejectedInternal(reason: String): Candidate = Candidate(false, "", "", "", reason)

	fun buildAcceptedCandidate(packageName: String, sceneId: String, texts: List<String>, className: String): Candidate {
		val amount = extractAmount(texts) ?: ""
		return Candidate(true, sceneId, amount, buildFingerprint(packageName, amount, texts, className), "accepted")
	}

	private fun scenePrefix(packageName: String): String = when (packageName) {
		WECHAT -> "wechat"
		ALIPAY -> "alipay"
		UNIONPAY -> "unionpay"
		else -> packageName
	}

	// ---------------- amount and identity ----------------

	/** First amount with a currency sign, unit, sign or decimals; else a text that is a bare number. */
	fun extractAmount(texts: List<String>): String? {
		var bare: String? = null
		for (raw in texts) {
			val text = raw.trim()
			if (text.isEmpty() || DATE_REGEX.containsMatchIn(text)) continue
			for (match in AMOUNT_REGEX.findAll(text)) {
				val (sign, currency, integer, decimals, unit) = match.destructured
				val value = normalizeAmount(integer + decimals) ?: continue
				if (integer.replace(",", "").length > 9) continue
				if (sign.isNotEmpty() || currency.isNotEmpty() || decimals.isNotEmpty() || unit.isNotEmpty()) return value
				if (bare == null && match.value.trim() == text) bare = value
			}
		}
		return bare
	}

	private fun normalizeAmount(raw: String): String? {
		val value = raw.trim().replace(",", "").removePrefix("￥").removePrefix("¥").toBigDecimalOrNull()?.abs() ?: return null
		if (value.compareTo(BigDecimal.ZERO) == 0) return null
		return value.stripTrailingZeros().toPlainString()
	}

	private fun extractTime(texts: List<String>): List<String>? {
		for (text in texts) {
			val m = TIME_REGEX.find(text) ?: continue
			val g = m.groupValues
			return listOf(g[1], g[2].padStart(2, '0'), g[3].padStart(2, '0'), g[4].padStart(2, '0'), g[5], g[6].ifEmpty { "00" })
		}
		return null
	}

	private fun extractOrderId(texts: List<String>): String? {
		for ((index, text) in texts.withIndex()) {
			val marker = ORDER_MARKERS.firstOrNull { text.contains(it) } ?: continue
			ORDER_ID_REGEX.find(text.substringAfter(marker))?.let { return it.value }
			val next = texts.getOrNull(index + 1)?.trim() ?: continue
			if (ORDER_ID_REGEX.matches(next) && next.any { it.isDigit() }) return next
		}
		return texts.firstOrNull { LONG_DIGITS_REGEX.matches(it.trim()) }?.trim()
	}

	private fun isReceiveContext(packageName: String, texts: List<String>, className: String): Boolean =
		packageName == WECHAT && (isWechatRemittanceReceiveHost(className) || className.contains("LuckyMoney", true) ||
			texts.any { it.contains("已存入零钱") || it.contains("你已收款") })

	fun buildFingerprint(packageName: String, amount: String, texts: List<String>, className: String): String {
		val amt = normalizeAmount(amount) ?: return ""
		val recv = if (isReceiveContext(packageName, texts, className)) "|recv:1" else ""
		val time = extractTime(texts)?.let { "|t:" + it.joinToString("") } ?: ""
		return "$packageName$recv|amt:$amt$time"
	}

	fun buildOrderIdFingerprint(packageName: String, texts: List<String>, className: String): String {
		val id = extractOrderId(texts) ?: return ""
		return "$packageName|id:$id"
	}

	fun buildAmountTimeFingerprint(packageName: String, amountHint: String, texts: List<String>, className: String): String {
		val amt = normalizeAmount(amountHint) ?: extractAmount(texts) ?: return ""
		val t = extractTime(texts) ?: return ""
		return "$packageName|amt:$amt|t:${t[0]}-${t[1]}-${t[2]} ${t[3]}:${t[4]}:${t[5]}"
	}

	fun buildBillSignature(packageName: String, texts: List<String>, className: String): String {
		extractOrderId(texts)?.let { return "${scenePrefix(packageName)}|id:$it" }
		return extractAmount(texts)?.let { "amt:$it" } ?: ""
	}

	fun isDurableBillSignature(signature: String): Boolean = signature.contains("|id:")

	fun isDurableConfirmedFingerprint(fingerprint: String): Boolean =
		fingerprint.contains("|id:") || fingerprint.contains("|t:")

	fun isWeakFingerprint(fingerprint: String): Boolean =
		fingerprint.isNotBlank() && !isDurableConfirmedFingerprint(fingerprint)

	/** The package plus the id, or the package, amount and time digits; anything else as given. */
	fun canonicalBillIdentity(fingerprint: String): String {
		val pkg = fingerprint.substringBefore("|")
		if (fingerprint.contains("|id:")) return "$pkg|id:" + fingerprint.substringAfter("|id:").substringBefore("|")
		if (fingerprint.contains("|t:")) {
			val amt = fingerprint.substringAfter("|amt:").substringBefore("|")
			return "$pkg|amt:$amt|t:" + fingerprint.substringAfter("|t:").filter { it.isDigit() }
		}
		return fingerprint
	}

	/** Keys under which the same bill may be stored, most specific first. */
	fun billIdentityAliases(fingerprint: String): List<String> {
		val out = linkedSetOf(fingerprint, canonicalBillIdentity(fingerprint))
		if (!fingerprint.contains("|id:") && fingerprint.contains("|t:")) {
			val pkg = fingerprint.substringBefore("|")
			val amt = fingerprint.substringAfter("|amt:").substringBefore("|")
			val d = fingerprint.substringAfter("|t:").filter { it.isDigit() }
			if (d.length >= 14) {
				out.add("$pkg|amt:$amt|t:${d.substring(0, 4)}-${d.substring(4, 6)}-${d.substring(6, 8)} ${d.substring(8, 10)}:${d.substring(10, 12)}:${d.substring(12, 14)}")
			}
		}
		return out.toList()
	}

	fun shouldTrustLocalConfirmed(confirmedKey: String, amountHint: String, snapshotAmount: String): Boolean {
		val hint = normalizeAmount(amountHint) ?: return true
		val stored = normalizeAmount(snapshotAmount) ?: return true
		return hint == stored || confirmedKey.contains("|id:")
	}

	fun ocrResultAccepted(accepted: Boolean, amount: String, reason: String): Boolean = accepted && amount.isNotBlank()

	fun isTrustedUploadUrl(url: String): Boolean {
		val u = url.trim()
		return u.startsWith("https://") || Regex("^http://(127\\.0\\.0\\.1|localhost)([:/].*)?$").matches(u)
	}

	// ---------------- text classifiers ----------------

	fun isChromeNoise(text: String): Boolean {
		val t = text.trim()
		return t.isEmpty() || CHROME_NOISE.contains(t) || Regex("\\d{1,2}:\\d{2}|\\d{1,3}%").matches(t)
	}

	/** The node is the marker itself, or the marker followed only by punctuation or an amount. */
	fun matchesStandaloneMarker(node: String, marker: String): Boolean {
		val t = node.trim()
		if (!t.startsWith(marker)) return false
		return Regex("[\\s:：,，!！。]*([-+]?[￥¥]?\\s*[\\d,.]+\\s*元?)?").matches(t.substring(marker.length))
	}

	fun hasDetailTitleSignal(texts: List<String>): Boolean = texts.any { DETAIL_TITLES.contains(it.trim()) }

	fun hasBillContentSignal(texts: List<String>): Boolean = texts.any { t -> DETAIL_FIELD_MARKERS.any { t.contains(it) } }

	fun hasBillSectionSignal(texts: List<String>): Boolean = hasDetailTitleSignal(texts) || hasBillContentSignal(texts)

	fun hasLiveBillDetailEvidence(texts: List<String>): Boolean = hasBillContentSignal(texts) && extractAmount(texts) != null

	fun hasBillDetailOrderEvidence(texts: Collection<String>): Boolean =
		texts.any { t -> ORDER_MARKERS.any { t.contains(it) } || LONG_DIGITS_REGEX.matches(t.trim()) }

	private fun hasSuccessTitle(texts: Collection<String>, markers: List<String> = SUCCESS_MARKERS): Boolean =
		texts.any { node -> markers.any { matchesStandaloneMarker(node, it) } }

	fun hasPaySuccessCaptureEvidence(texts: List<String>): Boolean =
		hasSuccessTitle(texts) && (extractAmount(texts) != null || texts.any { t -> SUCCESS_ACTION_MARKERS.any { t.trim() == it } })

	fun hasPaySuccessMinimalEvidence(texts: List<String>, liveTexts: List<String>, className: String): Boolean =
		hasSuccessTitle(liveTexts) && extractAmount(texts) != null

	fun hasWechatPayOutSuccessEvidence(texts: List<String>): Boolean =
		hasSuccessTitle(texts, PAY_OUT_SUCCESS_MARKERS) || texts.any { it.contains("待") && it.contains("确认收款") }

	fun hasWechatLiteAppPaySessionSignal(texts: List<String>): Boolean =
		texts.any { t -> listOf("微信支付", "使用密码", "原价", "优惠合计", "支付成功", "请验证指纹", "订单金额", "消费金额").any { t.contains(it) } }

	fun hasWechatRedPacketSendOnDetail(texts: Collection<String>): Boolean =
		texts.any { t -> listOf("红包已被领完", "等待对方领取", "未领取的红包").any { t.contains(it) } || Regex("已领取\\d+/\\d+").containsMatchIn(t) }

	fun isWechatPayInProgress(texts: Collection<String>): Boolean = texts.any { t -> IN_PROGRESS_MARKERS.any { t.contains(it) } }

	fun isWechatPayInProgressForCapture(texts: Collection<String>, extra: List<String>): Boolean {
		val all = texts + extra
		if (hasSuccessTitle(all, PAY_OUT_SUCCESS_MARKERS)) return false
		return isWechatPayInProgress(all) || all.any { t -> PASSWORD_MARKERS.any { t.contains(it) } }
	}

	fun isWechatPayOutBlockingOverlay(texts: List<String>): Boolean = texts.any { t -> BLOCKING_OVERLAY_MARKERS.any { t.contains(it) } }

	/** Nothing on the page but the host title: the lite app draws its content outside the tree. */
	fun isWechatLiteAppSparseOverlay(texts: Collection<String>): Boolean =
		texts.map { it.trim() }.filter { it.isNotEmpty() && !isChromeNoise(it) }.all { it == "微信" }

	fun isWechatLiteAppPayConfirmPage(texts: List<String>): Boolean =
		texts.any { t -> PASSWORD_MARKERS.any { t.contains(it) } || t.contains("确认支付") } &&
			extractAmount(texts) != null && !hasSuccessTitle(texts)

	fun isWechatTransferReceiveContext(className: String, texts: Collection<String>): Boolean =
		isWechatRemittanceReceiveHost(className) &&
			texts.any { t -> t.trim() == "确认收款" || t.contains("你已收款") || (t.contains("已收款") && !t.contains("待")) }

	fun isWechatTransferReceivePending(texts: Collection<String>): Boolean =
		texts.any { t -> t.trim() == "确认收款" || t.contains("待你收款") || t.contains("待你确认收款") }

	/** A recorded bill shows its own identity: an order id, or an amount with its time. */
	fun liveTextsIdentifyRecordedBill(packageName: String, liveTexts: List<String>, className: String, amount: String): Boolean =
		buildOrderIdFingerprint(packageName, liveTexts, className).isNotBlank() ||
			buildAmountTimeFingerprint(packageName, amount, liveTexts, className).isNotBlank()

	fun isWechatLedgerSummaryOcrTexts(texts: List<String>): Boolean =
		texts.any { t -> listOf("微信记账本", "记账日报", "本月统计").any { t.contains(it) } }

	fun isAlipayBillListSummaryOcrTexts(texts: List<String>): Boolean =
		LIST_MARKERS.count { m -> texts.any { it.contains(m) } } >= 2 && !hasBillContentSignal(texts)

	fun isUnionPayListSummaryOcrTexts(texts: List<String>): Boolean =
		texts.any { it.contains("交易记录") } && texts.any { it.trim() == "筛选" || it.trim() == "全部" }

	fun isAutoBookkeepingOverlayOcrTexts(texts: List<String>): Boolean =
		texts.any { t -> listOf("自动记账", "再记一笔", "该账单已记录过", "账单已自动记入").any { t.contains(it) } }

	fun isOwnAppHomeOcrTexts(texts: List<String>): Boolean = texts.any { t -> APP_NAMES.any { t.contains(it) } }

	// ---------------- class names ----------------

	fun isH5Host(className: String): Boolean =
		listOf("WebView", "XRiverActivity", "H5Activity", "Nebula").any { className.contains(it, true) }

	fun isWechatLiteAppHost(className: String): Boolean = className.contains("WxaLiteApp", true) || className.contains(".plugin.lite.")

	fun isWechatMiniprogramPayHost(className: String): Boolean =
		isWechatLiteAppHost(className) || className.contains("AppBrandPluginUI", true)

	fun isWechatPayDialogClass(className: String): Boolean =
		className.endsWith("ui.widget.dialog.k2") || className.contains("WalletPayUI", true)

	fun isWechatPayOutSuccessHost(className: String): Boolean =
		listOf("UIPageFragmentActivity", "PayResult", "ResultUI", "WxaLiteApp", "AppBrandPluginUI").any { className.contains(it, true) }

	fun isWechatRemittanceReceiveHost(className: String): Boolean =
		className.contains("RemittanceDetailUI", true) || className.contains("RemittanceReceive", true)

	fun isWechatLuckyMoneyOpenHost(className: String): Boolean =
		className.contains("LuckyMoney", true) && (className.contains("Receive", true) || className.contains("NotHook", true))

	fun isWechatGenericLoadingDialog(className: String): Boolean =
		className.contains("ProgressDialog", true) || className.contains("LoadingDialog", true) || className.endsWith("ui.base.p")

	fun isWechatPayFlowHost(packageName: String): Boolean = packageName == WECHAT

	// ---------------- flows ----------------

	fun resolveWechatPayOutSceneIdForFlow(className: String, pageTitle: String, mergedTexts: List<String>, externalInvoke: Boolean): String {
		if (hasBillDetailOrderEvidence(mergedTexts)) return ""
		if (className.contains("LuckyMoneyPrepare", true) || className.contains("LuckyMoneySend", true) ||
			pageTitle.contains("发红包") || mergedTexts.any { it.contains("塞钱进红包") }
		) return "wechat_red_packet_send"
		if ((className.contains("Remittance", true) && !isWechatRemittanceReceiveHost(className)) ||
			pageTitle.trim() == "转账" || mergedTexts.any { it.startsWith("转账给") }
		) return "wechat_transfer_send"
		if (externalInvoke || isWechatMiniprogramPayHost(className) || className.contains("OrderHandlerUI", true)) return "wechat_pay_success"
		return ""
	}

	fun resolveWechatReceiveSceneId(className: String, texts: Collection<String>, entryClass: String): String {
		if (className.contains("LuckyMoney", true) || entryClass.contains("LuckyMoney", true)) return "wechat_red_packet_receive"
		if (className.contains("Remittance", true) || entryClass.contains("Remittance", true)) return "wechat_transfer_receive"
		return if (texts.any { it.contains("红包") }) "wechat_red_packet_receive" else "wechat_transfer_receive"
	}

	fun shouldActivateRemittanceReceiveFlow(leavingClassName: String, enteringClassName: String, payFlowActive: Boolean, payDialogSeen: Boolean): Boolean =
		isWechatRemittanceReceiveHost(enteringClassName) && !payFlowActive && !payDialogSeen && !isWechatPayDialogClass(leavingClassName)

	// ---------------- suppressions and gates ----------------

	fun shouldSuppressPostPayBillDetailCapture(
		sceneId: String,
		packageName: String,
		amount: String,
		payFlowContext: WechatPayFlowContext,
		recentPaySuccessCapture: RecentPaySuccessCapture,
		nowMs: Long,
		texts: List<String>
	): Boolean {
		if (!sceneId.endsWith("_bill_detail")) return false
		val amt = normalizeAmount(amount)
		// The bill of a payment just captured on its success page is not recorded again from its detail.
		if (recentPaySuccessCapture.isActive(nowMs) && recentPaySuccessCapture.packageName == packageName &&
			(amt == null || normalizeAmount(recentPaySuccessCapture.amount) == amt)
		) return true
		return packageName == WECHAT && payFlowContext.payCompleted && amt != null &&
			normalizeAmount(payFlowContext.amount) == amt && nowMs - payFlowContext.payCompletedAtMs in 0..90_000L
	}

	/** A list or statistics page that shows amounts but no single bill's fields. */
	fun shouldSuppressBillBrowseCapture(
		sceneId: String,
		texts: List<String>,
		liveTexts: List<String>,
		payFlowContext: WechatPayFlowContext,
		receiveFlowContext: WechatReceiveFlowContext,
		lastPayCaptureCompletedAtMs: Long,
		nowMs: Long
	): Boolean {
		if (!sceneId.endsWith("_bill_detail")) return false
		val live = liveTexts.filter { t -> LIST_MARKERS.none { t.contains(it) } }
		return liveTexts.any { t -> LIST_MARKERS.any { t.contains(it) } } && !hasBillContentSignal(live)
	}

	fun shouldSuppressAlipayPayCodeCapture(sceneId: String, liveTexts: List<String>): Boolean =
		sceneId.startsWith("alipay_") &&
			listOf("向商家付款", "付款码", "条形码", "点击可查看付款码数字", "二维码", "收付款").count { m -> liveTexts.any { it.contains(m) } } >= 2

	/** An order or fund purchase still waiting for the user's confirmation. */
	fun shouldSuppressAlipayPurchaseConfirm(sceneId: String, liveTexts: List<String>): Boolean {
		if (!sceneId.startsWith("alipay_")) return false
		val confirm = liveTexts.any { t -> t.contains("买入金额") || t.contains("确认付款") || t.contains("立即支付") || t.replace(" ", "") == "确定" }
		val settled = liveTexts.any { t -> SUCCESS_MARKERS.any { t.contains(it) } || t.contains("支付时间") || t.contains("创建时间") }
		return confirm && !settled
	}

	/** Chats and the home feed show transfer amounts without a settled bill. */
	fun shouldSuppressAlipayHomeFeedCapture(sceneId: String, className: String, liveTexts: List<String>): Boolean {
		if (!sceneId.startsWith("alipay_") || hasSuccessTitle(liveTexts)) return false
		return className.contains("chat", true) ||
			liveTexts.any { t -> listOf("聊天设置", "发送消息", "资金往来记录", "为你推荐").any { t.contains(it) } }
	}

	/** A rich bill-detail tree is still filling in: waiting beats an OCR guess. */
	fun shouldPreferWaitOverBillDetailOcr(
		packageName: String,
		className: String,
		liveTexts: List<String>,
		nodeCount: Int,
		sceneId: String,
		reason: String,
		sessionTexts: List<String>
	): Boolean =
		SUPPORTED_PACKAGES.contains(packageName) && nodeCount >= 20 && !isWechatMiniprogramPayHost(className) &&
			(reason == "incomplete_evidence" || reason == "scene_not_settled") &&
			(sceneId.endsWith("_bill_detail") || hasDetailTitleSignal(liveTexts) || hasDetailTitleSignal(sessionTexts))

	fun shouldAllowLiteAppPayOcrProbe(
		className: String,
		liveTexts: List<String>,
		sessionTexts: List<String>,
		payFlowContext: WechatPayFlowContext,
		recentPaySuccessCapture: RecentPaySuccessCapture,
		nowMs: Long
	): Boolean {
		if (!payFlowContext.flowActive || !payFlowContext.payCompleted) return false
		if (isWechatPayInProgressForCapture(liveTexts, emptyList())) return false
		// The same payment was already captured from its success page.
		return !(recentPaySuccessCapture.isActive(nowMs) && recentPaySuccessCapture.amount.isNotBlank() &&
			normalizeAmount(recentPaySuccessCapture.amount) == normalizeAmount(payFlowContext.amount))
	}

	// ---------------- used by the page sequence self-check ----------------

	fun mergeTextsForEvaluation(className: String, currentTexts: List<String>, sessionTexts: List<String>): List<String> =
		if (isWechatMiniprogramPayHost(className) || isWechatLiteAppSparseOverlay(currentTexts)) (currentTexts + sessionTexts).distinct() else currentTexts

	fun buildWechatPayOutFallback(
		className: String,
		currentSignalTexts: List<String>,
		evaluationTexts: List<String>,
		payFlow: WechatPayFlowContext,
		now: Long
	): Candidate? {
		if (!payFlow.flowActive) return null
		val merged = (currentSignalTexts + evaluationTexts).distinct()
		if (!hasWechatPayOutSuccessEvidence(merged) || isWechatPayInProgressForCapture(currentSignalTexts, emptyList())) return null
		val amount = extractAmount(merged) ?: normalizeAmount(payFlow.amount) ?: return null
		val sceneId = payFlow.sceneId.ifBlank { "wechat_pay_success" }
		return Candidate(true, sceneId, amount, buildFingerprint(WECHAT, amount, merged, className), "wechat_pay_flow_fallback")
	}

	fun shouldTrustRecentWechatPaySuccessEvent(
		eventPackageName: String,
		foregroundPackage: String,
		className: String,
		payFlow: WechatPayFlowContext,
		currentTexts: Collection<String>,
		now: Long
	): Boolean {
		if (eventPackageName != WECHAT || (foregroundPackage.isNotBlank() && foregroundPackage != WECHAT)) return false
		if (!payFlow.flowActive || !payFlow.payCompleted || payFlow.payCompletedAtMs <= 0L) return false
		return now - payFlow.payCompletedAtMs in 0..2_000L && hasPaySuccessCaptureEvidence(currentTexts.toList())
	}

	// ---------------- self-check ----------------

	fun runSelfCheck(): Boolean {
		if (extractAmount(listOf("￥30.50")) != "30.5" || extractAmount(listOf("12075元")) != "12075") return false
		if (extractAmount(listOf("-1200.00")) != "1200" || extractAmount(listOf("¥0.02")) != "0.02") return false
		if (extractAmount(listOf("2026-09-04 11:09:15", "4200003228202610023338916080")) != null) return false
		val alipayDetail = listOf("账单详情", "支出21.32元", "交易成功", "支付时间", "2026-09-04 11:09:15")
		if (buildFingerprint(ALIPAY, "21.32", alipayDetail, "") != "$ALIPAY|amt:21.32|t:20260904110915") return false
		if (buildFingerprint(WECHAT, "2.13", listOf("支付成功"), "") != "$WECHAT|amt:2.13") return false
		if (buildFingerprint(WECHAT, "0.04", listOf("已存入零钱", "0.04"), "") != "$WECHAT|recv:1|amt:0.04") return false
		if (buildAmountTimeFingerprint(ALIPAY, "21.32", alipayDetail, "") != "$ALIPAY|amt:21.32|t:2026-09-04 11:09:15") return false
		if (!billIdentityAliases("$ALIPAY|amt:21.32|t:20260904110915").contains("$ALIPAY|amt:21.32|t:2026-09-04 11:09:15")) return false
		val orderTexts = listOf("交易单号", "4200003228202610023338916080")
		if (buildOrderIdFingerprint(WECHAT, orderTexts, "") != "$WECHAT|id:4200003228202610023338916080") return false
		if (buildBillSignature(WECHAT, orderTexts, "") != "wechat|id:4200003228202610023338916080") return false
		if (!isDurableBillSignature("alipay|id:confirmed-1") || isDurableBillSignature("amt:12.5")) return false
		if (isDurableConfirmedFingerprint("$ALIPAY|amt:12.5") || !isWeakFingerprint("$ALIPAY|amt:12.5")) return false
		if (canonicalBillIdentity("$WECHAT|id:1") == canonicalBillIdentity("$WECHAT|id:2")) return false
		if (!matchesStandaloneMarker("支付成功", "支付成功") || matchesStandaloneMarker("支付成功得绿色能量5g", "支付成功")) return false
		if (!isTrustedUploadUrl("https://oss.example/x") || isTrustedUploadUrl("http://example.com/x")) return false
		if (ocrResultAccepted(true, "", "")) return false
		if (evaluatePageGates(WECHAT, "", listOf("微信支付", "进行中")).let { it !is PageGateResult.Rejected || it.candidate.reason != "unfinished" }) return false
		val passed = evaluatePageGates(ALIPAY, "", alipayDetail) as? PageGateResult.Passed ?: return false
		return inferSceneId(ALIPAY, "", passed.state) == "alipay_bill_detail"
	}
}
