/*
 * Decides which payment-screen scene, if any, a set of on-screen texts, a class name and resource
 * ids belong to, using JSON rules from a bundled asset that a newer stored copy can replace.
 * activeRules loads and caches the config through parse and isValid, and setRemoteRules updates
 * both the stored copy and the cache. findMatchingScene keeps one package's enabled rules, tries
 * them in descending priority and runs ruleMatches, which first trims screen chrome with
 * textsForRuleMatch. The two self-checks run sample screens against fixtures and hand-built rules
 * and stop at the first wrong outcome.
 */
package uts.sdk.modules.autoBookkeeping

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object AutoBookkeepingRuleStore {
	/**
	 * Each list is trimmed with blanks removed, and an empty any- or all- list adds no constraint.
	 */
	data class SceneRule(
		val id: String,
		val packageName: String,
		val enabled: Boolean,
		val priority: Int,
		val anyText: List<String>,
		val allText: List<String>,
		val noneText: List<String>,
		val anyResourceId: List<String>,
		val anyClassName: List<String>,
		val noneClassName: List<String>
	)

	data class RulesConfig(
		val version: Int,
		val scenes: List<SceneRule>
	)

	private const val ASSET_RULES = "auto_bookkeeping_rules.json"
	private const val ASSET_FIXTURES = "auto_bookkeeping_scene_fixtures.json"
	private const val PREFERENCES_NAME = "auto_bookkeeping_rules"
	private const val KEY_REMOTE_JSON = "remote_rules_json"

	/**
	 * For _bill_detail scenes, nodes containing any of these are dropped, but only when a
	 * DETAIL_KEEP_MARKERS entry is also on screen.
	 */
	private val LIST_CHROME_MARKERS = listOf(
		"全部账单",
		"搜索交易记录",
		"本月支出",
		"本月收入",
		"收支分析",
		"搜索消息号",
		"支付消息",
		"已经到底啦",
		"服务通知",
		"精彩动态",
		"交易对象",
		"交易账户"
	)

	private val DETAIL_KEEP_MARKERS = listOf(
		"支付时间",
		"交易时间",
		"创建时间",
		"退款时间",
		"退款方式",
		"订单号",
		"商家订单号",
		"付款方式",
		"支付方式",
		"交易成功",
		"付款成功",
		"退款成功",
		"当前状态",
		"订单详情",
		"商户名称",
		"转账备注",
		"对方账户",
		"订单金额"
	)

	/**
	 * A node that equals one of these as a standalone marker, or that contains an action marker,
	 * turns on stripping for _pay_success scenes.
	 */
	private val PAY_SUCCESS_TITLE_MARKERS = listOf(
		"支付成功",
		"付款成功",
		"交易成功",
		"转账成功"
	)

	private val PAY_SUCCESS_ACTION_MARKERS = listOf(
		"完成",
		"再付一笔",
		"查看账单",
		"返回首页"
	)

	private val PAY_SUCCESS_STRIP_MARKERS = listOf(
		"扫一扫",
		"收付款",
		"正在处理",
		"支付密码",
		"确认付款",
		"本月支出",
		"全部账单",
		"支付消息",
		"搜索消息号",
		"已经到底啦"
	)

	/**
	 * Returns null for blank input, malformed JSON (caught by runCatching), a missing scenes
	 * array, or a config that fails isValid. Items lacking id or package are skipped silently.
	 */
	fun parse(json: String?): RulesConfig? {
		if (json == null || json.isBlank()) return null
		return runCatching {
			val root = JSONObject(json)
			val version = root.optInt("version", 0)
			val arr = root.optJSONArray("scenes") ?: return null
			val scenes = ArrayList<SceneRule>()
			for (i in 0 until arr.length()) {
				val item = arr.optJSONObject(i) ?: continue
				// A missing match object leaves every criteria list empty.
				val match = item.optJSONObject("match") ?: JSONObject()
				val id = item.optString("id").trim()
				val packageName = item.optString("package").trim()
				if (id.isEmpty() || packageName.isEmpty()) continue
				// When the fields are absent, enabled defaults to true and priority comes from
				// defaultPriority, so an id containing red_packet gets 100.
				scenes.add(
					SceneRule(
						id = id,
						packageName = packageName,
						enabled = item.optBoolean("enabled", true),
						priority = item.optInt("priority", defaultPriority(id)),
						anyText = stringList(match.optJSONArray("anyText")),
						allText = stringList(match.optJSONArray("allText")),
						noneText = stringList(match.optJSONArray("noneText")),
						anyResourceId = stringList(match.optJSONArray("anyResourceId")),
						anyClassName = stringList(match.optJSONArray("anyClassName")),
						noneClassName = stringList(match.optJSONArray("noneClassName"))
					)
				)
			}
			// A config with version 0, or one whose scenes were all skipped, becomes null here.
			RulesConfig(version, scenes).takeIf { isValid(it) }
		}.getOrNull()
	}

	fun isValid(config: RulesConfig?): Boolean {
		if (config == null) return false
		if (config.version < 1) return false
		return config.scenes.isNotEmpty()
	}

	/**
	 * The check is strictly greater, so incoming version 8 does not replace current version 8.
	 */
	fun shouldReplace(currentVersion: Int, incoming: RulesConfig?): Boolean {
		if (incoming == null || !isValid(incoming)) return false
		return incoming.version > currentVersion
	}

	/**
	 * Only activeRules and setRemoteRules write this cache. After the first load, later calls
	 * return it without rereading the asset or preferences.
	 */
	@Volatile
	private var cached: RulesConfig? = null

	/**
	 * If the asset has version 8 and the stored JSON has version 9, the stored rules win, but a
	 * stored version 8 keeps the asset. If the asset is missing or invalid, the base is version 0
	 * with no scenes, so any valid stored config wins. If neither is usable, that empty config is
	 * cached.
	 */
	fun activeRules(context: Context): RulesConfig {
		cached?.let { return it }
		val baseText = runCatching {
			context.applicationContext.assets.open(ASSET_RULES).bufferedReader().use { it.readText() }
		}.getOrNull()
		var merged = parse(baseText) ?: RulesConfig(0, emptyList())
		val remoteText = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
			.getString(KEY_REMOTE_JSON, null)
		val remote = parse(remoteText)
		if (remote != null && shouldReplace(merged.version, remote)) {
			merged = remote
		}
		cached = merged
		return merged
	}

	/**
	 * Returns false if the JSON fails parse, is not newer than the active version, or commit
	 * reports failure. commit writes synchronously, and the cache changes only after a successful
	 * write.
	 */
	fun setRemoteRules(context: Context, json: String): Boolean {
		val incoming = parse(json) ?: return false
		val current = activeRules(context)
		if (!shouldReplace(current.version, incoming)) return false
		val ok = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
			.edit()
			.putString(KEY_REMOTE_JSON, json)
			.commit()
		if (ok) cached = incoming
		return ok
	}

	/**
	 * sortedByDescending is stable, so rules with equal priority are tried in file order. The
	 * first rule that matches supplies the id.
	 */
	fun findMatchingScene(context: Context, packageName: String, className: String, texts: List<String>, resourceIds: Set<String>): String? {
		return activeRules(context).scenes
			.asSequence()
			.filter { it.packageName == packageName && it.enabled }
			.sortedByDescending { it.priority }
			.firstOrNull { ruleMatches(it, className, texts, resourceIds) }
			?.id
	}

	/**
	 * An empty className makes every rule with a non-empty anyClassName fail, while noneClassName
	 * never excludes. The result is true when no rule matches or the winning rule is sceneId.
	 */
	fun allowsCandidate(context: Context, packageName: String, sceneId: String, texts: List<String>, resourceIds: Set<String>): Boolean {
		val matched = findMatchingScene(context, packageName, "", texts, resourceIds)
		return matched == null || matched == sceneId
	}

	/**
	 * An empty string means the candidate is allowed. Otherwise matching runs a second time to
	 * name the scene that won instead.
	 */
	fun blockReason(context: Context, packageName: String, sceneId: String, texts: List<String>, resourceIds: Set<String>): String {
		if (allowsCandidate(context, packageName, sceneId, texts, resourceIds)) return ""
		val matched = findMatchingScene(context, packageName, "", texts, resourceIds)
		return if (matched == null) "ruleMiss" else "sceneMismatch=" + matched
	}

	/**
	 * Returns false when the fixtures asset or its fixtures array cannot be read, or on the first
	 * fixture whose acceptance or scene id differs. Rejected fixtures must report an empty
	 * sceneId, and resource ids are always passed as empty.
	 */
	fun runFixtureSelfCheck(context: Context): Boolean {
		val text = runCatching {
			context.applicationContext.assets.open(ASSET_FIXTURES).bufferedReader().use { it.readText() }
		}.getOrNull() ?: return false
		val root = runCatching { JSONObject(text) }.getOrNull() ?: return false
		val arr = root.optJSONArray("fixtures") ?: return false
		for (i in 0 until arr.length()) {
			val item = arr.optJSONObject(i) ?: continue
			val packageName = item.optString("package")
			val className = item.optString("className")
			val texts = stringList(item.optJSONArray("texts"))
			val expectedAccepted = item.optBoolean("expectAccepted")
			val expectedScene = item.optString("expectScene")
			val result = AutoBookkeepingSceneEngine.evaluate(context, packageName, className, texts, emptySet())
			if (result.accepted != expectedAccepted) return false
			if (expectedAccepted && result.sceneId != expectedScene) return false
			if (!expectedAccepted && result.sceneId.isNotEmpty()) return false
		}
		return true
	}

	fun runSelfCheck(): Boolean {
		// In the payment-code sample, the node ending in the 付款方式 marker still turns on detail
		// stripping, but it removes no list chrome, so the 向商家付款 exclusion still rejects the
		// screen.
		val alipayBillRule = SceneRule(
			id = "alipay_bill_detail",
			packageName = "com.eg.android.AlipayGphone",
			enabled = true,
			priority = 85,
			anyText = listOf(
				"账单详情",
				"交易详情",
				"支付时间",
				"交易时间",
				"订单号",
				"商家订单号",
				"交易成功"
			),
			allText = emptyList(),
			noneText = listOf(
				"全部账单",
				"搜索交易记录",
				"本月支出",
				"向商家付款",
				"付款码",
				"条形码",
				"二维码",
				"点击可查看付款码数字",
				"分期付款码"
			),
			anyResourceId = emptyList(),
			anyClassName = emptyList(),
			noneClassName = emptyList()
		)
		val config = RulesConfig(8, listOf(alipayBillRule))
		// 含详情字段时列表外壳文本被剥离：应命中账单详情场景。
		if (!ruleMatches(alipayBillRule, "XRiverActivity", listOf(
					"本月支出",
					"淘宝闪购",
					"支出2.8元",
					"交易成功",
					"支付时间",
					"2026-09-04 11:09:15",
					"付款方式"
				), emptySet())) return false
		// 支付宝全部账单首页：不应命中。
		if (ruleMatches(alipayBillRule, "BillList", listOf("全部账单", "本月支出", "收支分析"), emptySet())) return false
		// 付款码页面：不应命中。
		if (ruleMatches(alipayBillRule, "AlipayLogin", listOf("收付款", "向商家付款", "条形码", "点击可查看付款码数字", "二维码", "优先使用此付款方式"), emptySet())) return false
		// 含对方昵称与支付宝详情字段的样本：应命中。
		if (!ruleMatches(alipayBillRule, "XRiverActivity", listOf(
					"账单详情",
					"sample_payee",
					"12075元",
					"交易成功",
					"创建时间",
					"2026-07-11 23:12:50",
					"转账备注",
					"对方账户",
					"全部账单"
				), emptySet())) return false
		// In the first sample no node holds an action marker, so nothing is stripped and the 确认付款
		// node hits noneText.
		val paySuccessRule = SceneRule(
			id = "alipay_pay_success",
			packageName = "com.eg.android.AlipayGphone",
			enabled = true,
			priority = 70,
			anyText = listOf("支付成功", "付款成功", "交易成功", "转账成功"),
			allText = emptyList(),
			noneText = listOf("确认付款", "支付密码", "正在处理", "进行中", "正在加载"),
			anyResourceId = emptyList(),
			anyClassName = emptyList(),
			noneClassName = emptyList()
		)
		// 付款确认页（仅有宣传文案中的“支付成功”）：不应命中支付成功场景。
		if (ruleMatches(paySuccessRule, "MspContainerActivity", listOf(
					"使用密码",
					"支付金额433.65元",
					"支付成功得绿色能量5g",
					"确认付款，抖音电商商家，付款金额433.65元人民币",
					"付款"
				), emptySet())) return false
		// Here the 完成 node turns on stripping, which removes the 确认付款 node, and the bare 支付成功 node
		// is then tried against the standalone anyText check.
		return ruleMatches(paySuccessRule, "MspContainerActivity", listOf(
			"确认付款",
			"支付成功￥433.65",
			"支付成功",
			"433.65",
			"完成"
		), emptySet())
	}

	/**
	 * Checks run in order: class name, then noneText, allText, anyText and finally resource ids.
	 * The last line lets a rule with no positive criteria match only a screen with blank text.
	 */
	private fun ruleMatches(rule: SceneRule, className: String, texts: List<String>, resourceIds: Set<String>): Boolean {
		if (rule.anyClassName.isNotEmpty() && rule.anyClassName.none { className.contains(it, ignoreCase = true) }) return false
		if (rule.noneClassName.any { className.contains(it, ignoreCase = true) }) return false
		val matchTexts = textsForRuleMatch(rule.id, texts)
		val joined = matchTexts.joinToString("\n")
		if (!rule.enabled) return false
		if (rule.noneText.any { joined.contains(it) }) return false
		if (rule.allText.isNotEmpty() && rule.allText.any { !joined.contains(it) }) return false
		// Blank joined text skips this check. An empty text list therefore passes a rule that has
		// anyText.
		if (rule.anyText.isNotEmpty() && joined.isNotBlank() && !anyTextMatches(rule, matchTexts, joined)) return false
		// A substring test, so a rule id of amount accepts a resource id such as
		// com.x:id/amount_text.
		if (rule.anyResourceId.isNotEmpty() && rule.anyResourceId.none { id -> resourceIds.any { it.contains(id) } }) return false
		return rule.anyText.isNotEmpty() || rule.allText.isNotEmpty() || rule.anyResourceId.isNotEmpty() || joined.isBlank()
	}

	// 识别到成功页或详情页特征时，剥离会误触发排除规则的外壳文本。
	internal fun textsForRuleMatch(sceneId: String, texts: List<String>): List<String> {
		// If one node is exactly a success title or contains an action marker, every node holding
		// a strip marker is removed before matching.
		if (sceneId.endsWith("_pay_success")) {
			val hasMspChrome = texts.any(::nodeKeepsPaySuccessChrome)
			return if (hasMspChrome) texts.filterNot { text -> PAY_SUCCESS_STRIP_MARKERS.any { text.contains(it) } } else texts
		}
		if (sceneId.endsWith("_bill_detail")) {
			val hasDetailChrome = texts.any { text -> DETAIL_KEEP_MARKERS.any { text.contains(it) } }
			return if (hasDetailChrome) texts.filterNot { text -> LIST_CHROME_MARKERS.any { text.contains(it) } } else texts
		}
		return texts
	}

	/**
	 * The order of the branches decides ties: x_transfer_collect gets 95, not 90.
	 */
	private fun defaultPriority(sceneId: String): Int {
		return when {
			sceneId.contains("red_packet") -> 100
			sceneId.contains("transfer") -> 95
			sceneId.contains("collect") -> 90
			sceneId.endsWith("_bill_detail") -> 85
			else -> 70
		}
	}

	/**
	 * Pay-success rules need one node to match a marker on its own, so a marker inside a longer
	 * promotional line does not count. Other rules search the newline-joined text, so a marker
	 * without a newline cannot span two nodes.
	 */
	private fun anyTextMatches(rule: SceneRule, texts: List<String>, joined: String): Boolean {
		if (rule.id.endsWith("_pay_success")) {
			return rule.anyText.any { marker ->
				texts.any { node ->
					AutoBookkeepingPureLogic.matchesStandaloneMarker(node, marker)
				}
			}
		}
		return rule.anyText.any { joined.contains(it) }
	}

	private fun nodeKeepsPaySuccessChrome(node: String): Boolean {
		if (PAY_SUCCESS_TITLE_MARKERS.any { AutoBookkeepingPureLogic.matchesStandaloneMarker(node, it) }) return true
		return PAY_SUCCESS_ACTION_MARKERS.any { node.contains(it) }
	}

	/**
	 * Each element is read with optString and trimmed, and empty results are dropped.
	 */
	private fun stringList(array: JSONArray?): List<String> {
		if (array == null) return emptyList()
		val result = ArrayList<String>()
		for (i in 0 until array.length()) {
			val value = array.optString(i).trim()
			if (value.isNotEmpty()) result.add(value)
		}
		return result
	}
}
