/*
 * Handles the broadcast Android sends to this app after its own package is upgraded in place. It
 * logs a stability snapshot, then runs the probe reset, the accessibility restore and the
 * notification cleanup and refresh in that order.
 */
package uts.sdk.modules.autoBookkeeping

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** 同包升级完成后重挂无障碍。 */
class AutoBookkeepingPackageReplacedReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    val ctx = context ?: return
    // A null intent or any other action is ignored.
    if (intent?.action != Intent.ACTION_MY_PACKAGE_REPLACED) {
      return
    }
    val appCtx = ctx.getApplicationContext()
    AutoBookkeepingNativeHttpLogger.logStability(
      appCtx,
      "收到 PACKAGE_REPLACED，尝试恢复无障碍 ${AutoBookkeepingAndroidNative.stabilitySnapshot(appCtx)}"
    )
    AutoBookkeepingLocalTextProbe.resetAfterRecover(appCtx, "package_replaced")
    AutoBookkeepingA11yRestorer.restoreAfterUpdateIfNeeded(appCtx)
    AutoBookkeepingStatusNotifications.purgeFloatBallLegacyNotifications(appCtx)
    AutoBookkeepingStatusNotifications.refreshAutoBookkeeping(appCtx)
  }
}
