/*
 * Bundles the state of one splash-ad request, like RewardSession but also holding a mode, an
 * overlay view and window attributes; it has no logic beyond hasAd.
 */
package uts.sdk.modules.kuyingAd

import android.app.Activity
import android.view.WindowManager
import android.widget.FrameLayout
import com.anythink.splashad.api.ATSplashAd
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal class SplashSession(
    val generation: Long,
    activity: Activity,
    val placementId: String,
    val userId: String,
    val mode: SplashMode,
    val timeoutMs: Double,
    var callback: ((String, String, String, Boolean, String, Int, String) -> Unit)?
) {
    /**
     * Weak reference, so the Activity can be collected; get() may return null.
     */
    val activityRef = WeakReference(activity)
    val terminal = AtomicBoolean(false)
    lateinit var ad: ATSplashAd

    var loaded = false
    var showStarted = false
    var shown = false
    var overlay: FrameLayout? = null
    var windowAttributes: WindowManager.LayoutParams? = null
    var latestExtraJson = ""
    var timeoutTask: Runnable? = null

    /**
     * Reading ad before it is assigned throws, so check this first.
     */
    fun hasAd(): Boolean = this::ad.isInitialized
}
