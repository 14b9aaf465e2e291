/*
 * Writes graded stability log lines about whether automatic bookkeeping is still alive. Each
 * public method takes the application context, gets a stability snapshot from the native layer and
 * sends one line through the HTTP logger, tagged as abnormal, hint or normal. The grade and the
 * explanation come from the reason code or lifecycle event, together with the current system
 * accessibility setting, watch switch and service connection. Only logReconnectNeeded keeps state:
 * the time of its last written line, which it uses for throttling.
 */
package uts.sdk.modules.autoBookkeeping

import android.content.Context

/** 存活诊断：按 异常/提示/正常 分级写入稳定性日志 */
// #ifdef ANDROID
object AutoBookkeepingStabilityLogger {
  const val REASON_NOT_CONNECTED = "无障碍未连接"
  const val REASON_WATCH_OFF = "总开关关闭"
  const val REASON_NO_NOTIFICATION = "无通知权限"
  const val REASON_A11Y_DESTROY = "无障碍 onDestroy"
  const val REASON_TASK_REMOVED = "多任务划掉 App"
  /**
   * Stays zero until the first reconnect line is written, so the first qualifying call always
   * logs. It lives only in this object and resets when the process restarts.
   */
  private var lastReconnectLogAt = 0L

  /** 常驻通知消失：按原因区分异常/提示 */
  fun logWatchNotificationHidden(context: Context, reasonCode: String, wasVisible: Boolean) {
    val ctx = context.applicationContext
    val snapshot = AutoBookkeepingAndroidNative.stabilitySnapshot(ctx)
    val level = if (isAbnormalReason(reasonCode, wasVisible)) "异常" else "提示"
    AutoBookkeepingNativeHttpLogger.logStability(ctx, "$level 常驻通知消失 reason=$reasonCode wasVisible=$wasVisible 说明="
+ diagnoseNotificationHidden(ctx, reasonCode, wasVisible) + " $snapshot")
  }

  /** Service 未连接时节流（10 秒）打重连提示（总开关 + 系统开关仍开，自动记账已停） */
  fun logReconnectNeeded(context: Context) {
    val ctx = context.applicationContext
    // Logs only in the case where both switches are on but the service is not connected. Any other
    // combination means the user turned bookkeeping off or it is still working.
    if (!AutoBookkeepingA11yPrefs.isWatchEnabled(ctx) || !AutoBookkeepingA11yRestorer.isSettingEnabled(ctx) || AutoBookkeepingAccessibilityService.isConnected()) {
      return
    }
    val now = System.currentTimeMillis()
    // For example, a call 4000 ms after the last logged one returns silently, while a call at
    // 10000 ms or later logs and moves the timestamp. Skipped calls never move it, so the window
    // counts from the last written line.
    if (now - lastReconnectLogAt < 10000L) {
      return
    }
    lastReconnectLogAt = now
    val snapshot = AutoBookkeepingAndroidNative.stabilitySnapshot(ctx)
    AutoBookkeepingNativeHttpLogger.logStability(ctx, "异常 需重连：总开关与系统无障碍开关仍开，但 Service 未连接，自动记账已停止 $snapshot")
  }

  /** 总开关开/关：区分手动关闭与“权限收回后同步关闭” */
  fun logWatchSwitchChanged(context: Context, enabled: Boolean) {
    val ctx = context.applicationContext
    val snapshot = AutoBookkeepingAndroidNative.stabilitySnapshot(ctx)
    if (enabled) {
      AutoBookkeepingNativeHttpLogger.logStability(ctx, "正常 总开关开启 $snapshot")
      return
    }
    val settingEnabled = AutoBookkeepingA11yRestorer.isSettingEnabled(ctx)
    val connected = AutoBookkeepingAccessibilityService.isConnected()
    // The first branch catches both switches being inconsistent with a dropped service; the second
    // is chosen whenever the system setting is off, whatever the connection state.
    val detail = if (settingEnabled && !connected) "总开关关闭；此前可能因无障碍断开被页面同步关闭" else if (!settingEnabled) "总开关关闭；系统无障碍开关也已关" else "总开关关闭"
    AutoBookkeepingNativeHttpLogger.logStability(ctx, "提示 总开关关闭 说明=$detail $snapshot")
  }

  /** 无障碍生命周期：区分划掉多任务与真实 Service 销毁 */
  fun logAccessibilityLifecycle(context: Context, event: String) {
    val ctx = context.applicationContext
    val snapshot = AutoBookkeepingAndroidNative.stabilitySnapshot(ctx)
    // Only a connect event is normal and only task removal is a hint. Every other event string,
    // including onInterrupt and onDestroy, is graded abnormal.
    val level = if (event == "onServiceConnected") "正常" else if (event == REASON_TASK_REMOVED) "提示" else "异常"
    AutoBookkeepingNativeHttpLogger.logStability(ctx, "$level 无障碍生命周期 event=$event 说明=" + diagnoseAccessibilityLifecycle(ctx, event) + " $snapshot")
  }

  /** 存活心跳：进程需恢复时记为异常 */
  fun logHeartbeat(context: Context) {
    val ctx = context.applicationContext
    val level = if (AutoBookkeepingProcessHealth.isRecoveryRequired(ctx)) "异常" else "正常"
    val snapshot = AutoBookkeepingAndroidNative.stabilitySnapshot(ctx)
    AutoBookkeepingNativeHttpLogger.logStability(ctx, "$level 存活 heartbeat $snapshot")
  }

  /** 划掉任务、总开关关闭、无通知权限不算异常；无障碍断开/销毁仅在此前通知可见时算异常 */
  private fun isAbnormalReason(reasonCode: String, wasVisible: Boolean): Boolean {
    if (reasonCode == REASON_TASK_REMOVED) {
      return false
    }
    if (reasonCode == REASON_WATCH_OFF || reasonCode == REASON_NO_NOTIFICATION) {
      return false
    }
    if (reasonCode == REASON_NOT_CONNECTED || reasonCode == REASON_A11Y_DESTROY) {
      return wasVisible
    }
    // Any other non-empty code counts as abnormal only if the notification had been visible. An
    // empty code is never abnormal.
    return wasVisible && reasonCode.length > 0
  }

  private fun diagnoseNotificationHidden(context: Context, reasonCode: String, wasVisible: Boolean) : String {
    val base = when (reasonCode) {
      REASON_TASK_REMOVED -> "用户划掉多任务，仅撤通知栏；进后台/锁屏不会走此分支。无障碍可能仍在，若之后不能记账请查 connected"
      REASON_NO_NOTIFICATION -> "缺少通知权限，无法展示运行中哨兵；Service 可能仍连接"
      REASON_NOT_CONNECTED -> if (wasVisible) "非预期：此前通知正常，现已无法展示。通常表示 Service 在后台/锁屏等过程中断开，自动记账已停止" else "Service 未连接，无法展示通知"
      REASON_WATCH_OFF -> "App 内总开关关闭，自动记账已停止（含权限收回后同步关闭）"
      REASON_A11Y_DESTROY -> "无障碍 Service 已销毁，自动记账不可用直至重新连接"
      else -> if (reasonCode.isBlank()) "未知原因" else reasonCode
    }

    // The extra hint is added only when a visible notification disappeared through disconnect or
    // destroy while both switches are still on.
    if (wasVisible && (reasonCode == REASON_NOT_CONNECTED || reasonCode == REASON_A11Y_DESTROY)) {
      if (AutoBookkeepingA11yRestorer.isSettingEnabled(context) && AutoBookkeepingA11yPrefs.isWatchEnabled(context)) {
        return "$base；系统开关与总开关仍开，优先排查 ROM 杀后台/省电"
      }
    }

    return base
  }

  private fun diagnoseAccessibilityLifecycle(context: Context, event: String) : String {
    // Both switches are read on every call so the onInterrupt text can show their current values.
    // Unknown events are returned unchanged as their own explanation.
    val settingOn = AutoBookkeepingA11yRestorer.isSettingEnabled(context)
    val watchOn = AutoBookkeepingA11yPrefs.isWatchEnabled(context)
    return when (event) {
      "onServiceConnected" -> "无障碍 Service 已就绪，可自动记账"
      REASON_TASK_REMOVED -> "划掉 App 任务；不等于 Service 一定销毁，但通知栏会撤下"
      "onInterrupt" -> "系统中断无障碍会话；若 setting=$settingOn watch=$watchOn 仍开，随后可能无法自动记账"
      "onDestroy" -> if (settingOn && watchOn) "Service 已结束且开关仍开，属非预期中断，自动记账已停止" else "Service 已结束"
      else -> event
    }
  }

}
// #endif
