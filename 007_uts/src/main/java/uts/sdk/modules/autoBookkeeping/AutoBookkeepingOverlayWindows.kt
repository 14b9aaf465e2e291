/*
 * Picks the window manager and window type for overlays. It prefers the accessibility service's
 * overlay when overlayService() returns one, and otherwise builds an application overlay from the
 * given context. canShowOverlay and resolve make the same service check, so whenever the service
 * is present both succeed without consulting the draw-over-apps permission.
 */
package uts.sdk.modules.autoBookkeeping

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.WindowManager

object AutoBookkeepingOverlayWindows {
  data class Host(
    val windowManager: WindowManager,
    val type: Int,
    val fromA11y: Boolean,
  )

  fun canShowOverlay(fallbackCtx: Context): Boolean {
    val svc = AutoBookkeepingAccessibilityService.overlayService()
    if (svc != null) return true
    return Settings.canDrawOverlays(fallbackCtx.getApplicationContext())
  }

  fun resolve(fallbackCtx: Context): Host {
    val svc = AutoBookkeepingAccessibilityService.overlayService()
    if (svc != null) {
      val wm = svc.getSystemService(Context.WINDOW_SERVICE) as WindowManager
      return Host(
        windowManager = wm,
        type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
        fromA11y = true,
      )
    }
    return applicationHost(fallbackCtx)
  }

  fun applicationHost(ctx: Context): Host {
    val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, while older releases
    // fall back to the deprecated TYPE_PHONE.
    val type: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    } else {
      @Suppress("DEPRECATION")
      WindowManager.LayoutParams.TYPE_PHONE
    }
    return Host(windowManager = wm, type = type, fromA11y = false)
  }
}
