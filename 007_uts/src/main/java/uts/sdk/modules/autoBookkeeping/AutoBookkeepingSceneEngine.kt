/*
 * Turns a page snapshot into a bookkeeping candidate. Page gates run first, and only a passing
 * gate goes on to scene matching, where the rule store is tried before the built-in inference.
 * runSelfCheck checks three things in order: the rule store's own fixture check, a minimum rule
 * version, and a fixed sample bill-detail page run through evaluate. It returns true only if all
 * three pass.
 */
package uts.sdk.modules.autoBookkeeping

import android.content.Context

/**
 * 页面状态机入口：门禁 → 候选场景识别。
 */
object AutoBookkeepingSceneEngine {
  fun evaluate(context: Context, packageName: String, className: String, texts: List<String>, resourceIds: Set<String> = setOf()) : AutoBookkeepingPureLogic.Candidate {
    val gate = AutoBookkeepingPureLogic.evaluatePageGates(packageName, className, texts)
    if (gate is AutoBookkeepingPureLogic.PageGateResult.Rejected) {
      return gate.candidate
    } else if (gate is AutoBookkeepingPureLogic.PageGateResult.Passed) {
      // 优先匹配规则库中的场景，未命中时回退内置场景推断
      val sceneId = AutoBookkeepingRuleStore.findMatchingScene(context, packageName, className, gate.state.usable, resourceIds) ?: AutoBookkeepingPureLogic.inferSceneId(packageName, className, gate.state)
      // An empty scene id from either source means no scene could be settled, so the page is
      // rejected instead of being accepted with a blank id.
      if (sceneId.length == 0) {
        return AutoBookkeepingPureLogic.rejectedInternal("scene_not_settled")
      }
      return AutoBookkeepingPureLogic.buildAcceptedCandidate(packageName, sceneId, gate.state.usable, className)
    } else {
      throw NoWhenBranchMatchedException()
    }
  }

  /** 离线 fixture 自检：规则库自检、规则版本与支付宝账单详情样例 */
  fun runSelfCheck(context: Context) : Boolean {
    if (!AutoBookkeepingRuleStore.runFixtureSelfCheck(context)) {
      return false
    }
    val active = AutoBookkeepingRuleStore.activeRules(context)
    if (active.version < 10) {
      return false
    }
    val candidate = evaluate(context, "com.eg.android.AlipayGphone", "com.alipay.mobile.nebulax.xriver.activity.XRiverActivity", listOf(
      "本月支出",
      "淘宝闪购",
      "支出21.32元",
      "交易成功",
      "支付时间",
      "2026-09-04 11:09:15",
      "付款方式",
      "账单详情"
    ))
    // Acceptance alone is not enough; the sample must also resolve to exactly this scene id.
    return candidate.accepted && candidate.sceneId == "alipay_bill_detail"
  }
}
