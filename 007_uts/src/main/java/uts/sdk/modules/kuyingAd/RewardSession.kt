/*
 * Bundles the state of one rewarded-ad request: ids, timeout, callback, the ad object and progress
 * flags, with no logic beyond hasAd.
 */
package uts.sdk.modules.kuyingAd

import android.app.Activity
import com.anythink.rewardvideo.api.ATRewardVideoAd
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal class RewardSession(
    val generation: Long,
    activity: Activity,
    val placementId: String,
    val userId: String,
    val timeoutMs: Double,
    var callback: ((String, String, String, Boolean, Boolean, String, Int, String) -> Unit)?
) {
    /**
     * Weak, so the session does not keep the Activity alive; get() may return null.
     */
    val activityRef = WeakReference(activity)
    val terminal = AtomicBoolean(false)
    lateinit var ad: ATRewardVideoAd
    var loaded = false
    var showStarted = false
    var shown = false
    var rewarded = false
    var latestExtraJson = ""
    var timeoutTask: Runnable? = null
    /**
     * Because ad is lateinit, read it only after this returns true.
     */
    fun hasAd(): Boolean = this::ad.isInitialized
}
