/*
 * Runs both self-checks, throwing on the first failure, otherwise printing a success marker.
 */
package uts.sdk.modules.autoBookkeeping

fun main() {
  if (!AutoBookkeepingPureLogic.runSelfCheck()) {
    error("自动记账纯逻辑自检失败")
  }
  if (!AutoBookkeepingA11yServiceList.runSelfCheck()) {
    error("无障碍服务名单拼接自检失败")
  }
  println("AUTO_BOOKKEEPING_PURE_SELF_CHECK_OK")
}
