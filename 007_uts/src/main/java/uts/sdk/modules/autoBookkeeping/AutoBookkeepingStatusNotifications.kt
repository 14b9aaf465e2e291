/*
 * Keeps one ongoing auto-bookkeeping status notification in step with the user's switch, the
 * accessibility setting and notification permission. Each refresh is funneled onto the main
 * thread, where publishAutoBookkeeping either hides the notification or posts a running or
 * abnormal message. Entering the foreground and watch refreshes post at once and then queue
 * retries. A generation counter cancels older retries that are still queued.
 * watchNotificationVisible and lastWatchStatusText are shared by publish and hide, so the
 * stability log is written only when something changes. Each time channels are ensured, the
 * float-ball notification and channel and an old shared channel are cleared.
 */
package uts.sdk.modules.autoBookkeeping

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

/**
 * 自动记账常驻通知（auto_bookkeeping_watch）。
 */
internal object AutoBookkeepingStatusNotifications {
  private const val A11Y_CHANNEL_ID = "auto_bookkeeping_watch"
  private const val OLD_SHARED_CHANNEL_ID = "auto_bookkeeping_service"
  private const val FLOAT_CHANNEL_ID = "auto_bookkeeping_float_ball"
  private const val A11Y_NOTIFICATION_ID = 72103
  private const val LEGACY_A11Y_OFF_NOTIFICATION_ID = 72106
  private const val FLOAT_NOTIFICATION_ID = 72101
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Holds the text last posted, so reposting the same text adds no new log line; hide resets it.
   */
  private var lastWatchStatusText: String = ""

  /** 回前台后延迟补刷常驻通知 */
  private val refreshRetryDelaysMs = longArrayOf(500L, 1500L, 3000L)
  /**
   * Raised by every schedule and every cancel; a queued retry runs only if its captured value
   * still matches.
   */
  private var refreshRetryGeneration = 0
  /**
   * True after a successful publishStatus path and false after any hide; both the hide log and the
   * show log read it.
   */
  private var watchNotificationVisible = false

  fun ensureChannels(context: Context) {
    // Channels exist only from API 26, so older devices only get the float-ball cleanup.
    if (Build.VERSION.SDK_INT < 26) {
      hideFloatBall(context)
      return
    }
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
    val watchChannel = NotificationChannel(
      A11Y_CHANNEL_ID,
      "自动记账",
      NotificationManager.IMPORTANCE_LOW
    ).apply {
      description = "无障碍自动记账运行状态"
      setShowBadge(false)
    }
    manager.createNotificationChannel(watchChannel)
    // runCatching keeps a failed delete from stopping the float-ball cleanup that follows.
    runCatching { manager.deleteNotificationChannel(OLD_SHARED_CHANNEL_ID) }
    hideFloatBall(context)
  }

  /** 清理悬浮球遗留通知与渠道 */
  fun hideFloatBall(context: Context) {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
    manager.cancel(FLOAT_NOTIFICATION_ID)
    // Channel deletion is only available from API 26; the cancel above runs on every version.
    if (Build.VERSION.SDK_INT >= 26) {
      runCatching { manager.deleteNotificationChannel(FLOAT_CHANNEL_ID) }
      runCatching { manager.deleteNotificationChannel(OLD_SHARED_CHANNEL_ID) }
    }
  }

  fun purgeFloatBallLegacyNotifications(context: Context) {
    hideFloatBall(context)
  }

  /** App 进入/回到前台：按用户意图展示自动记账 */
  fun onAppForegroundChanged(context: Context, inForeground: Boolean) {
    // Going to the background leaves the notification as it is; only entering the foreground
    // refreshes it.
    if (!inForeground) return
    refreshAutoBookkeeping(context)
    scheduleRefreshRetry(context)
  }

  /**
   * 多任务划掉 App：取消补刷并隐藏常驻通知，下次回前台会重新展示。
   */
  fun hideOnAppTaskRemoved(context: Context) {
    // Cancel first so a queued retry can't show the notification again right after it is hidden.
    cancelRefreshRetry()
    hideAutoBookkeeping(context, "多任务划掉 App")
  }

  /** 仅自动记账常驻 */
  fun refreshWatchNotification(context: Context) {
    refreshAutoBookkeeping(context)
    scheduleRefreshRetry(context)
  }

  fun showAutoBookkeeping(context: Context) {
    refreshAutoBookkeeping(context)
  }

  /** 按用户意图展示/隐藏自动记账常驻 */
  fun refreshAutoBookkeeping(context: Context) {
    refreshAutoBookkeeping(context, AutoBookkeepingA11yPrefs.isWatchEnabled(context))
  }

  fun refreshAutoBookkeeping(context: Context, enabled: Boolean) {
    val appContext = context.applicationContext
    // Runs inline on the main looper and is posted otherwise, so publish, hide and the state
    // fields are touched from the main thread on this path.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      publishAutoBookkeeping(appContext, enabled)
    } else {
      mainHandler.post { publishAutoBookkeeping(appContext, enabled) }
    }
  }

  private fun publishAutoBookkeeping(context: Context, enabled: Boolean) {
    val serviceConnected = AutoBookkeepingAccessibilityService.isConnected()
    val settingEnabled = AutoBookkeepingA11yRestorer.isSettingEnabled(context)
    // Recovery is only checked when the service is connected; a disconnected service is already
    // abnormal.
    val processExpired = serviceConnected && AutoBookkeepingProcessHealth.isRecoveryRequired(context)
    val shouldShow = enabled &&
      settingEnabled &&
      AutoBookkeepingAndroidNative.isNotificationPermissionGranted(context)
    if (!shouldShow) {
      // Reasons follow the order of the checks above. For example, enabled=true with the setting
      // off gives "无障碍未连接", even when permission is also missing.
      val reason = when {
        !enabled -> "总开关关闭"
        !settingEnabled -> "无障碍未连接"
        else -> "无通知权限"
      }
      hideAutoBookkeeping(context, reason)
      return
    }
    // Reached when the switch, setting and permission are all on but the service is down or needs
    // recovery, so a visible abnormal notice is shown instead of hiding.
    if (!serviceConnected || processExpired) {
      AutoBookkeepingStabilityLogger.logReconnectNeeded(context)
      publishStatus(
        context,
        title = "自动记账服务异常",
        text = "请进入 App，关闭再重新开启「鲸鱼记账-自动记账」",
        abnormal = true
      )
      return
    }
    publishStatus(context, title = "鲸鱼记账", text = "自动记账运行中", abnormal = false)
  }

  private fun publishStatus(context: Context, title: String, text: String, abnormal: Boolean) {
    // Also runs the float-ball cleanup, so every publish clears leftovers.
    ensureChannels(context)
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
    // Removes the old off-state notification so only the current status notification stays.
    manager.cancel(LEGACY_A11Y_OFF_NOTIFICATION_ID)
    runCatching {
      manager.notify(
        A11Y_NOTIFICATION_ID,
        statusNotification(
          context,
          A11Y_CHANNEL_ID,
          title,
          text
        )
      )
    }
    // Logs on the first show after a hide or on a text change, such as running becoming abnormal;
    // identical reposts stay silent.
    if (!watchNotificationVisible || lastWatchStatusText != text) {
      val prefix = if (abnormal) "异常" else "正常"
      AutoBookkeepingNativeHttpLogger.logStability(
        context,
        "$prefix 常驻通知已展示 ${AutoBookkeepingAndroidNative.stabilitySnapshot(context)}"
      )
    }
    watchNotificationVisible = true
    lastWatchStatusText = text
  }

  fun hideAutoBookkeeping(context: Context) {
    hideAutoBookkeeping(context, "")
  }

  fun hideAutoBookkeeping(context: Context, reason: String) {
    // An empty reason, which the one-argument overload passes, hides without logging.
    if (reason.isNotEmpty()) {
      AutoBookkeepingStabilityLogger.logWatchNotificationHidden(
        context,
        reason,
        watchNotificationVisible
      )
    }
    watchNotificationVisible = false
    lastWatchStatusText = ""
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
    manager.cancel(A11Y_NOTIFICATION_ID)
    manager.cancel(LEGACY_A11Y_OFF_NOTIFICATION_ID)
  }

  private fun statusNotification(
    context: Context,
    channelId: String,
    title: String,
    text: String
  ): Notification {
    val appContext = context.applicationContext
    // From API 26 the channel ID binds the notification to the low-importance watch channel.
    val builder = if (Build.VERSION.SDK_INT >= 26) {
      Notification.Builder(appContext, channelId)
    } else {
      @Suppress("DEPRECATION")
      Notification.Builder(appContext)
    }
    return builder
      .setContentTitle(title)
      .setContentText(text)
      .setStyle(Notification.BigTextStyle().bigText(text))
      .setSmallIcon(appContext.applicationInfo.icon)
      .setCategory(Notification.CATEGORY_SERVICE)
      .setOngoing(true)
      .setOnlyAlertOnce(true)
      .setWhen(System.currentTimeMillis())
      .setShowWhen(false)
      .build()
  }

  /** 新一轮补刷会使之前排队的补刷失效 */
  private fun scheduleRefreshRetry(context: Context) {
    cancelRefreshRetry()
    // Each delayed callback captures this value to compare against later.
    val generation = ++refreshRetryGeneration
    val appContext = context.applicationContext
    for (delayMs in refreshRetryDelaysMs) {
      mainHandler.postDelayed(
        {
          // Skips retries made stale by a newer schedule or a cancel.
          if (generation != refreshRetryGeneration) return@postDelayed
          refreshAutoBookkeeping(appContext)
        },
        delayMs
      )
    }
  }

  private fun cancelRefreshRetry() {
    // Queued callbacks stay in the handler but find a newer generation and do nothing.
    refreshRetryGeneration++
  }

}
