package uts.sdk.modules.appMoveToBackground

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper

/**
 * 多次 [Activity.moveTaskToBack]，步间留出等待，必要时启动 HOME。
 */
internal class AppMoveToBackgroundNative private constructor() {
    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
        private const val START_DELAY_MS = 48L
        private const val RETRY_MS = 160L
        /** 首次 move 后隔此时间再检查，若又回到前台则再 move 一次 */
        private const val YANK_WATCH_MS = 480L
        private const val MAX_TRIES = 5
        private var generation = 0

        @JvmStatic
        fun move(activity: Activity) {
            // Each call bumps the generation, so steps queued by an earlier call stop at the token
            // check.
            generation++
            val token = generation
            mainHandler.postDelayed({
                step(activity, token, 0, false)
            }, START_DELAY_MS)
        }

        private fun step(activity: Activity, token: Int, attempt: Int, sawBackground: Boolean) {
            if (token != generation) return
            if (activity.isDestroyed) return

            val focused = activity.hasWindowFocus()
            if (activity.isFinishing && !focused) {
                return
            }
            // Without focus the app counts as backgrounded; it is rechecked once after 480 ms in
            // case it returns to front.
            if (!focused) {
                if (!sawBackground) {
                    mainHandler.postDelayed({ step(activity, token, attempt, true) }, YANK_WATCH_MS)
                }
                return
            }

            val moved = moveTask(activity)
            // After the first successful move, wait 480 ms, then move again if focus came back.
            if (moved && !sawBackground) {
                mainHandler.postDelayed({ step(activity, token, attempt, true) }, YANK_WATCH_MS)
                return
            }

            if (moved) {
                // After 5 retries that keep regaining focus, fall back to launching HOME.
                if (attempt >= MAX_TRIES) {
                    mainHandler.postDelayed({
                        if (token == generation && !activity.isDestroyed && activity.hasWindowFocus()) {
                            startHome(activity)
                        }
                    }, RETRY_MS)
                    return
                }
                mainHandler.postDelayed({
                    if (token == generation && !activity.isDestroyed && activity.hasWindowFocus()) {
                        step(activity, token, attempt + 1, false)
                    }
                }, RETRY_MS)
                return
            }

            // A failed move launches HOME on attempt 2 and on the last; retrying ends after
            // attempt 5.
            if (attempt == 2 || attempt >= MAX_TRIES) {
                startHome(activity)
            }
            if (attempt >= MAX_TRIES) return
            mainHandler.postDelayed({ step(activity, token, attempt + 1, false) }, RETRY_MS)
        }

        private fun moveTask(activity: Activity): Boolean {
            return try {
                // moveTaskToBack(false) only acts for the task root; otherwise the move runs with
                // nonRoot true.
                if (activity.isTaskRoot && activity.moveTaskToBack(false)) {
                    true
                } else {
                    activity.moveTaskToBack(true)
                }
            } catch (_: RuntimeException) {
                false
            }
        }

        private fun startHome(activity: Activity) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
            } catch (_: RuntimeException) {
                // ignore
            }
        }
    }
}
