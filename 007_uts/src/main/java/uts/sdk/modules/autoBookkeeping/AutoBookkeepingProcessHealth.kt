/*
 * Persists the accessibility service's lifecycle in private shared preferences so that a later
 * process can tell whether the service needs recovery. The note methods stamp connect, event,
 * heartbeat, interrupt, destroy and runtime-error times. refreshLastExitInfo copies the newest
 * system-recorded process exit into the same store. isRecoveryRequired combines the interrupt flag
 * with a comparison of the last exit against the last connection, and snapshot formats the stored
 * values into one log line.
 */
package uts.sdk.modules.autoBookkeeping

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import java.util.concurrent.atomic.AtomicLong

/**
 * 无障碍进程健康哨兵：区分正常存活、用户手动关闭、系统回收和服务中断。
 */
object AutoBookkeepingProcessHealth {
  private const val PREFS_NAME = "auto_bookkeeping_process_health"
  private const val KEY_SERVICE_ACTIVE = "service_active"
  private const val KEY_INTERRUPTED = "interrupted"
  private const val KEY_LAST_CONNECTED_AT = "last_connected_at"
  private const val KEY_LAST_DESTROY_AT = "last_destroy_at"
  private const val KEY_LAST_HEARTBEAT_AT = "last_heartbeat_at"
  private const val KEY_LAST_EVENT_AT = "last_event_at"
  private const val KEY_LAST_EVENT_PACKAGE = "last_event_package"
  private const val KEY_LAST_INTERRUPT_AT = "last_interrupt_at"
  private const val KEY_LAST_EXIT_AT = "last_exit_at"
  private const val KEY_LAST_EXIT_REASON = "last_exit_reason"
  private const val KEY_LAST_EXIT_PID = "last_exit_pid"
  private const val KEY_LAST_RUNTIME_ERROR_AT = "last_runtime_error_at"
  private const val KEY_LAST_RUNTIME_ERROR_STAGE = "last_runtime_error_stage"
  private const val KEY_LAST_RUNTIME_ERROR_TYPE = "last_runtime_error_type"
  /**
   * Events are written at most this often, unless an interrupt flag is pending.
   */
  private const val EVENT_PERSIST_INTERVAL_MS = 5_000L

  /**
   * In-memory time of the last persisted event; it starts at 0, so the first event in a process
   * passes the throttle.
   */
  private val lastEventPersistAt = AtomicLong(0L)

  fun noteConnected(context: Context) {
    // Capturing the exit record before stamping the connection time leaves that exit older than
    // the connection, so isRecoveryRequired will not act on it again.
    refreshLastExitInfo(context)
    // commit writes synchronously, so the active flag and the cleared interrupt are stored before
    // the call returns.
    prefs(context)
      .edit()
      .putBoolean(KEY_SERVICE_ACTIVE, true)
      .putBoolean(KEY_INTERRUPTED, false)
      .putLong(KEY_LAST_CONNECTED_AT, System.currentTimeMillis())
      .commit()
  }

  /** 返回 true 表示本次事件清除了此前的中断标记。 */
  fun noteEvent(context: Context, packageName: String): Boolean {
    val now = System.currentTimeMillis()
    val sp = prefs(context)
    val wasInterrupted = sp.getBoolean(KEY_INTERRUPTED, false)
    val previous = lastEventPersistAt.get()
    // With no pending interrupt, events closer than 5 s to the last write are dropped; for
    // example, previous 10 000 and now 13 000 gives 3 000 < 5 000, so nothing is written.
    if (!wasInterrupted && now - previous < EVENT_PERSIST_INTERVAL_MS) {
      return false
    }
    // Of several concurrent callers that read the same previous value, only one wins and writes;
    // the rest return false.
    if (!lastEventPersistAt.compareAndSet(previous, now)) {
      return false
    }
    // The package name is capped at 120 characters, and apply writes asynchronously on this
    // frequent path.
    sp.edit()
      .putLong(KEY_LAST_EVENT_AT, now)
      .putString(KEY_LAST_EVENT_PACKAGE, packageName.take(120))
      .putBoolean(KEY_INTERRUPTED, false)
      .apply()
    return wasInterrupted
  }

  fun noteHeartbeat(context: Context) {
    prefs(context)
      .edit()
      .putLong(KEY_LAST_HEARTBEAT_AT, System.currentTimeMillis())
      .apply()
  }

  fun noteInterrupted(context: Context) {
    // Committed synchronously so the flag is on disk even if the process is killed right after.
    prefs(context)
      .edit()
      .putBoolean(KEY_INTERRUPTED, true)
      .putLong(KEY_LAST_INTERRUPT_AT, System.currentTimeMillis())
      .commit()
  }

  fun noteDestroyed(context: Context) {
    prefs(context)
      .edit()
      .putBoolean(KEY_SERVICE_ACTIVE, false)
      .putLong(KEY_LAST_DESTROY_AT, System.currentTimeMillis())
      .commit()
  }

  fun noteRuntimeException(context: Context, stage: String, error: Throwable) {
    prefs(context)
      .edit()
      .putLong(KEY_LAST_RUNTIME_ERROR_AT, System.currentTimeMillis())
      .putString(KEY_LAST_RUNTIME_ERROR_STAGE, stage.take(80))
      .putString(KEY_LAST_RUNTIME_ERROR_TYPE, error.javaClass.simpleName.take(80))
      .commit()
  }

  fun refreshLastExitInfo(context: Context) {
    // Exit history through getHistoricalProcessExitReasons exists only on API 30 and later; on
    // older releases the stored exit fields stay unchanged.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      return
    }
    val ctx = context.applicationContext
    val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
    // Reads at most five recent records and keeps the newest; any exception or an empty list ends
    // the call.
    val latest = runCatching {
      am.getHistoricalProcessExitReasons(ctx.packageName, 0, 5)
        .maxByOrNull { it.timestamp }
    }.getOrNull() ?: return
    val sp = prefs(ctx)
    // Records no newer than the stored one are skipped, so repeated calls never overwrite it with
    // the same or older data.
    if (latest.timestamp <= sp.getLong(KEY_LAST_EXIT_AT, 0L)) {
      return
    }
    sp.edit()
      .putLong(KEY_LAST_EXIT_AT, latest.timestamp)
      .putString(KEY_LAST_EXIT_REASON, exitReasonName(latest.reason))
      .putInt(KEY_LAST_EXIT_PID, latest.pid)
      .commit()
  }

  fun isRecoveryRequired(context: Context): Boolean {
    refreshLastExitInfo(context)
    val sp = prefs(context)
    if (sp.getBoolean(KEY_INTERRUPTED, false)) {
      return true
    }
    val lastExitAt = sp.getLong(KEY_LAST_EXIT_AT, 0L)
    val lastConnectedAt = sp.getLong(KEY_LAST_CONNECTED_AT, 0L)
    // An exit at or before the last connection was already followed by a reconnect; for example,
    // exit 1 000 and connected 2 000 returns false.
    if (lastExitAt <= lastConnectedAt) {
      return false
    }
    val reason = sp.getString(KEY_LAST_EXIT_REASON, "").orEmpty()
    // Only the seven listed crash, ANR, memory, resource, initialization and dependency reasons
    // count, while user stops, updates and UNKNOWN_ codes do not.
    return isAbnormalExitReason(reason)
  }

  fun snapshot(context: Context): String {
    val sp = prefs(context)
    val lastEventAt = sp.getLong(KEY_LAST_EVENT_AT, 0L)
    // Age is -1 when no event was ever stored, and it is clamped at 0 if the clock moved
    // backwards.
    val eventAgeSec = if (lastEventAt <= 0L) -1L else ((System.currentTimeMillis() - lastEventAt).coerceAtLeast(0L)) / 1000L
    return "active=${sp.getBoolean(KEY_SERVICE_ACTIVE, false)} interrupted=${sp.getBoolean(KEY_INTERRUPTED, false)} eventAgeSec=$eventAgeSec lastEventPkg=${sp.getString(KEY_LAST_EVENT_PACKAGE, "").orEmpty()} lastExit=${sp.getString(KEY_LAST_EXIT_REASON, "").orEmpty().ifBlank { "none" }} lastExitPid=${sp.getInt(KEY_LAST_EXIT_PID, 0)}"
  }

  private fun isAbnormalExitReason(reason: String): Boolean {
    return reason == "LOW_MEMORY" ||
      reason == "CRASH" ||
      reason == "CRASH_NATIVE" ||
      reason == "ANR" ||
      reason == "INITIALIZATION_FAILURE" ||
      reason == "EXCESSIVE_RESOURCE_USAGE" ||
      reason == "DEPENDENCY_DIED"
  }

  private fun exitReasonName(reason: Int): String {
    // Reason codes without a case here map to UNKNOWN_<code>, which isAbnormalExitReason treats as
    // normal.
    return when (reason) {
      ApplicationExitInfo.REASON_ANR -> "ANR"
      ApplicationExitInfo.REASON_CRASH -> "CRASH"
      ApplicationExitInfo.REASON_CRASH_NATIVE -> "CRASH_NATIVE"
      ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "DEPENDENCY_DIED"
      ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "EXCESSIVE_RESOURCE_USAGE"
      ApplicationExitInfo.REASON_EXIT_SELF -> "EXIT_SELF"
      ApplicationExitInfo.REASON_FREEZER -> "FREEZER"
      ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "INITIALIZATION_FAILURE"
      ApplicationExitInfo.REASON_LOW_MEMORY -> "LOW_MEMORY"
      ApplicationExitInfo.REASON_OTHER -> "OTHER"
      ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE -> "PACKAGE_STATE_CHANGE"
      ApplicationExitInfo.REASON_PACKAGE_UPDATED -> "PACKAGE_UPDATED"
      ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "PERMISSION_CHANGE"
      ApplicationExitInfo.REASON_SIGNALED -> "SIGNALED"
      ApplicationExitInfo.REASON_USER_REQUESTED -> "USER_REQUESTED"
      ApplicationExitInfo.REASON_USER_STOPPED -> "USER_STOPPED"
      else -> "UNKNOWN_$reason"
    }
  }

  private fun prefs(context: Context): SharedPreferences {
    return context.applicationContext
      .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
  }
}
