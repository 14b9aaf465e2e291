package uts.sdk.modules.kuyingAd

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class KuYingAdNative {
	companion object {
		@Volatile
		private var preloadCallback: (
			status: String,
			code: String,
			message: String,
			shown: Boolean,
			placementId: String,
			nativeCode: Int,
			adExtraJson: String,
		) -> Unit = { _, _, _, _, _, _, _ -> }

		@Volatile
		private var rewardCallback: (
			status: String,
			code: String,
			message: String,
			shown: Boolean,
			rewarded: Boolean,
			placementId: String,
			nativeCode: Int,
			adExtraJson: String,
		) -> Unit = { _, _, _, _, _, _, _, _ -> }

		private var activeAppId = ""
		private val mainHandler = Handler(Looper.getMainLooper())
		private val activityBridge: Any = object : KxsActivityLifecycleBridge.Bridge {
			override fun onResumed(activity: Activity) {
				KuYingSplashAdNativeBridge.onResumed(activity)
			}

			override fun onPaused(activity: Activity) {
				KuYingSplashAdNativeBridge.onPaused(activity)
			}

			override fun onDestroyed(activity: Activity) {
				KuYingSplashAdNativeBridge.onDestroyed(activity)
			}
		}
		private val rewardActivityBridge = KuYingRewardAdNativeBridge.bridge
		private var session: InitSession? = null
		private val sequence = AtomicLong(0L)
		@Volatile
		private var appContext: Context? = null
		@Volatile
		private var activityBridgeRegistered = false
		@Volatile
		private var preloadInFlight = AtomicBoolean(false)

		fun initialize(
			context: Context,
			appId: String,
			appKey: String,
			debug: Boolean,
			timeoutMs: Number,
			callback: (success: Boolean, code: String, message: String, sdkVersion: String) -> Unit,
		) {
			appContext = context.getApplicationContext()
			// Each call gets a higher generation and replaces session, while an older session's
			// own timer can still finish that older session.
			val current = InitSession(sequence.incrementAndGet(), appId, callback)
			session = current
			// The timer is armed before the init call, so a call that never returns still reports
			// "timeout". toLong drops any fraction, for example 1500.9 becomes 1500.
			scheduleTimeout(current, timeoutMs.toLong())
			
			val initSuccess = Kuying.getInstance().init(context, appId, appKey, debug,null)
			if (!initSuccess) {
				// Only clear session if no newer initialize has replaced it.
				if (session === current) session = null
				finishInit(current, false, "initialization_failed", "KuYing 初始化失败", "")
				return
			}
			activeAppId = appId
			// The lifecycle bridge is installed only after a successful init, and only the first
			// time.
			installActivityLifecycleBridge()
			finishInit(
				current,
				true,
				"initialized",
				"KuYing 初始化成功",
				KuyingSdkVersionText,
			)
		}

		/**
		 * Preloads a splash ad in the background so it can be shown later
		 * by an explicit call.
		 */
		fun preload(
			activity: Activity,
			placementId: String,
			userId: String,
			timeoutMs: Number,
			callback: (
				status: String,
				code: String,
				message: String,
				shown: Boolean,
				placementId: String,
				nativeCode: Int,
				adExtraJson: String,
			) -> Unit,
		) {
			// The callback is stored before the bridge call, and the stored value is what gets
			// passed on.
			preloadCallback = callback
			preloadInFlight.set(false)
			KuYingSplashAdNativeBridge.preload(
				activity,
				placementId,
				userId,
				timeoutMs,
				preloadCallback,
			)
		}

		fun showPreloaded(
			activity: Activity,
			timeoutMs: Number,
			callback: (
				status: String,
				code: String,
				message: String,
				shown: Boolean,
				placementId: String,
				nativeCode: Int,
				adExtraJson: String,
			) -> Unit,
		) {
			// This function always reports ad_show_unsupported_on_android synchronously and
			// ignores its other arguments. loadAndShow behaves the same way.
			callback("error", "ad_show_unsupported_on_android", "当前广告物料不支持全屏开屏展示", false, "", 0, "")
			return
		}

		fun loadAndShow(
			activity: Activity,
			placementId: String,
			userId: String,
			timeoutMs: Number,
			callback: (
				status: String,
				code: String,
				message: String,
				shown: Boolean,
				placementId: String,
				nativeCode: Int,
				adExtraJson: String,
			) -> Unit,
		) {
			callback("error", "ad_show_unsupported_on_android", "当前广告物料不支持全屏开屏展示", false, "", 0, "")
			return
		}

		fun cancel() {
			preloadInFlight.set(false)
			KuYingSplashAdNativeBridge.cancel()
		}

		fun destroy() {
			preloadInFlight.set(false)
			KuYingSplashAdNativeBridge.destroy()
		}

		fun loadAndShowReward(
			activity: Activity,
			placementId: String,
			userId: String,
			timeoutMs: Number,
			callback: (
				status: String,
				code: String,
				message: String,
				shown: Boolean,
				rewarded: Boolean,
				placementId: String,
				nativeCode: Int,
				adExtraJson: String,
			) -> Unit,
		) {
			rewardCallback = callback
			activity.getApplication()?.registerActivityLifecycleCallbacks(rewardActivityBridge)
			KuYingRewardAdNativeBridge.loadAndShow(
				activity,
				placementId,
				userId,
				timeoutMs,
				rewardCallback,
			)
		}

		fun cancelReward() {
			KuYingRewardAdNativeBridge.cancel()
		}

		fun destroyReward() {
			KuYingRewardAdNativeBridge.destroy()
		}

		private fun scheduleTimeout(current: InitSession, timeoutMs: Long) {
			// This task must not clear a session that a later initialize installed.
			val task = Runnable {
				if (session === current) session = null
				finishInit(current, false, "timeout", "KuYing 初始化超时", "")
			}
			current.timeoutTask = task
			mainHandler.postDelayed(task, timeoutMs)
		}

		private fun finishInit(
			current: InitSession,
			success: Boolean,
			code: String,
			message: String,
			version: String,
		) {
			// Success, failure and timeout race here, and compareAndSet lets only the first
			// through. Removing the timer stops a later timeout from even running.
			if (!current.terminal.compareAndSet(false, true)) return
			current.timeoutTask?.let { mainHandler.removeCallbacks(it) }
			current.callback(success, code, message, version)
		}

		private fun installActivityLifecycleBridge() {
			if (activityBridgeRegistered) return
			KxsActivityLifecycleBridge.addBridge(activityBridge as KxsActivityLifecycleBridge.Bridge)
			activityBridgeRegistered = true
		}
	}
}
