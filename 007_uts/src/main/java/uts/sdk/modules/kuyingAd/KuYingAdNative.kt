/*
 * Drives the ad SDKs from the main thread: public entry points, ad listener callbacks and timeouts
 * all run there through onMain or mainHandler. Initialization starts SDMSDK and then the AT SDK,
 * and locks the appId on success. The splash and reward flows each keep one current session
 * numbered by a generation counter. Listener callbacks and timeouts look the session up by
 * generation, so callbacks for replaced sessions are dropped. Each session reaches finishSplash or
 * finishReward at most once; that call clears timeouts, releases the ad and reports one final
 * event.
 */
package uts.sdk.modules.kuyingAd

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATAdSourceStatusListener
import com.anythink.core.api.ATSDK
import com.anythink.core.api.ATShowConfig
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import com.smartdigimkt.sdk.api.SDMInitConfig
import com.smartdigimkt.sdk.api.SDMSDK

import io.dcloud.uts.toString

import kotlin.jvm.JvmStatic

import org.json.JSONObject

/**
 * Has a private constructor, so it cannot be created from outside; state and entry points live in
 * the companion object.
 */
class KuYingAdNative private constructor() {
	companion object {
		/**
		 * Event names sent as the first callback argument; the script adapters treat only error
		 * and timeout as failures.
		 */
		private const val EVENT_LOADED = "loaded"
		private const val EVENT_SHOW = "show"
		private const val EVENT_CLOSE = "close"
		private const val EVENT_CLICK = "click"
		private const val EVENT_SKIP = "skip"
		private const val EVENT_TIMEOUT = "timeout"
		private const val EVENT_ERROR = "error"
		private const val EVENT_REWARD = "reward"
		/**
		 * Upper bound for every timeout passed through normalizeTimeout or showTimeout.
		 */
		private const val MAX_TIMEOUT_MS = 15000L
		// 开屏需要等页面获得窗口焦点后再展示；以下为等待重试的次数上限与间隔。
		private const val SPLASH_FOREGROUND_RETRY_LIMIT = 25
		/**
		 * 25 retries at 200 ms give roughly 5 seconds of waiting before the flow proceeds anyway.
		 */
		private const val SPLASH_FOREGROUND_RETRY_DELAY_MS = 200L

		// 主线程 Handler：切回主线程、前台等待重试与各类超时调度
		private val mainHandler = Handler(Looper.getMainLooper())

		// 初始化代际：新请求替换旧请求后，旧请求迟到的回调会因为代际不一致而丢弃
		private var initGeneration = 0L
		// 当前未完成的 SDK 初始化会话
		private var currentInit: InitSession? = null
		// 当前已初始化的 appId；当前版本不支持进程内切换应用标识
		private var initializedAppId: String? = null
		/**
		 * Set before the first sdk.init call, so init runs at most once per process even if it
		 * throws; later requests only call start.
		 */
		private var sdkInitCalled = false
		// 塔库 AT SDK 是下游广告加载 / 展示依赖的组件，只启动一次
		private var atSdkStarted = false

		// 开屏广告代际：每次发起加载自增；事件 / 超时回调比对代际丢弃陈旧回调
		private var splashGeneration = 0L
		// 开屏请求票据：cancel / destroy 时自增，用于丢弃前台等待期间已被取消的重试。
		private var splashRequestTicket = 0L
		// 当前广告加载会话
		private var currentSplash: SplashSession? = null

		// 激励视频（RewardVideo）代际：与开屏各自计数，互不影响
		private var rewardGeneration = 0L
		// 当前激励视频会话
		private var currentReward: RewardSession? = null

		@JvmStatic
		fun initialize(
			context: Context,
			appId: String,
			appKey: String,
			debug: Boolean,
			timeoutMs: Number,
			callback: (Boolean /* ok */, String /* errorCode */, String /* errorMessage */, String /* sdkVersion */) -> Unit
		) {
			// Running on the main thread keeps the generation checks and currentInit updates in
			// step with the SDK callbacks, which also go through onMain.
			onMain {
				val timeoutDouble = timeoutMs.toDouble()
				// isBlank is used, so ids made only of whitespace fail too.
				if (appId.isBlank() || appKey.isBlank() || timeoutDouble <= 0) {
					callback(false, "invalid_config", "初始化参数无效", sdkVersion())
					return@onMain
				}
				if (initializedAppId == appId) {
					// 已初始化的应用幂等返回，并确保塔库 AT SDK 已启动。
					ensureTakuAtSdk(context.applicationContext, appId, appKey)
					callback(true, "ok", "酷盈 SDK 已初始化", sdkVersion())
					return@onMain
				}
				// A different appId after a successful init is refused; the lock is set only in
				// finishInit on success.
				if (initializedAppId != null) {
					callback(false, "app_id_mismatch", "酷盈 SDK 不支持进程内切换 appId", sdkVersion())
					return@onMain
				}
				// 新的初始化请求替换尚未完成的旧请求。
				currentInit?.let { finishInit(it, false, "cancelled", "新的初始化请求已替换旧请求") }
				// The generation tags this session. The timeout and SDK callbacks compare it with
				// currentInit, so a replaced request cannot finish the newer one.
				initGeneration++
				val session = InitSession(initGeneration, appId, callback)
				currentInit = session
				val initTimeoutTask = Runnable {
					val active = currentInit ?: return@Runnable
					if (active.generation != session.generation) {
						return@Runnable
					}
					finishInit(active, false, "init_timeout", "酷盈 SDK 初始化超时")
				}
				session.timeoutTask = initTimeoutTask
				// Example: a timeoutMs of 30000 is clamped to 15000, so the request fails with
				// init_timeout after 15 seconds if start has not answered.
				mainHandler.postDelayed(initTimeoutTask, normalizeTimeout(timeoutDouble))
				try {
					val sdk = SDMSDK.getInstance()
					// 初始化前先收紧 SDK 设置：关闭调试、深度激励与运行进程读取，拒绝上送部分设备信息。
					SDMSDK.setDeepRewardEnabled(false)
					sdk.getSetting().apply {
						setDebug(false)
						setPersonalizedAdStatus(2)
						setEnableGetRunningAppProcesses(false)
						deniedUploadDeviceInfo("imei", "mac", "imsi", "wifi_name", "bld_serial")
					}
					// SDK init 在进程内只调用一次，之后的请求只重新 start。
					if (!sdkInitCalled) {
						sdkInitCalled = true
						sdk.init(context.applicationContext, SDMInitConfig.Builder(appId, appKey).build())
					}
					// start is called on every accepted request. Its success or fail answer is
					// used only if this session is still the current one and not yet finished.
					sdk.start(object : SDMSDK.InitCallBack {
						override fun success() {
							onMain {
								val active = currentInit ?: return@onMain
								if (active.generation != session.generation) {
									return@onMain
								}
								// 塔库 AT SDK 在 SDK 初始化成功后启动。
								val atStarted = ensureTakuAtSdk(context.applicationContext, appId, appKey)
								// If the AT SDK fails to start, initializedAppId stays unset, so a
								// later initialize can retry; that retry calls only start.
								if (!atStarted) {
									finishInit(active, false, "at_init_failed", "塔库 AT SDK 初始化失败")
									return@onMain
								}
								finishInit(active, true, "ok", "酷盈 SDK 初始化成功")
							}
						}

						override fun fail(errorMessage: String?) {
							onMain {
								val active = currentInit ?: return@onMain
								if (active.generation != session.generation) {
									return@onMain
								}
								finishInit(active, false, "init_failed", errorMessage ?: "酷盈 SDK 初始化失败")
							}
						}
					})
				} catch (t: Throwable) {
					// A throw during SDK setup fails this session right away; finishInit also
					// cancels its pending timeout.
					finishInit(session, false, "init_exception", t.message ?: "酷盈 SDK 初始化异常")
				}
			}
		}

		// 开屏广告：预加载（只加载不展示）。上报 loaded 后挂起，实现方可调用 showPreloaded 展示
		@JvmStatic
		fun preload(
			activity: Activity,
			placementId: String,
			userId: String,
			timeoutMs: Number,
			callback: (String /* event */, String /* errorCode */, String /* message */, Boolean /* shown */, String /* placementId */, Int /* nativeCode */, String /* adExtraJson */) -> Unit
		) {
			// PRELOAD mode skips the focus wait in startLoad and stops after the loaded event.
			onMain {
				startLoad(activity, placementId, userId, timeoutMs.toDouble(), SplashMode.PRELOAD, callback)
			}
		}

		// 开屏广告：展示预加载。仅当当前代际已预加载就绪时生效，复用同一次请求同时换挂本次的超时与回调
		@JvmStatic
		fun showPreloaded(
			activity: Activity,
			timeoutMs: Number,
			callback: (String /* event */, String /* errorCode */, String /* message */, Boolean /* shown */, String /* placementId */, Int /* nativeCode */, String /* adExtraJson */) -> Unit
		) {
			onMain {
				val session = currentSplash
				// Requires a loaded PRELOAD session. A session still loading, or one in
				// LOAD_AND_SHOW mode, is reported as not_preloaded with its placementId.
				if (session == null || !session.loaded || session.mode != SplashMode.PRELOAD) {
					callback(EVENT_ERROR, "not_preloaded", "没有可展示的预加载开屏广告", false, session?.placementId ?: "", 0, "")
					return@onMain
				}
				if (session.showStarted) {
					callback(EVENT_ERROR, "already_showing", "开屏广告正在展示", session.shown, session.placementId, 0, "")
					return@onMain
				}
				// 换挂回调；预加载时的 Activity 已变化或不可用则结束会话。
				session.callback = callback
				// The Activity must be the same instance the ad was created with. Because the
				// callback was swapped just before, the activity_changed failure goes to this
				// call's callback.
				if (session.activityRef.get() !== activity || !isActivityUsable(activity)) {
					finishSplash(session, EVENT_ERROR, "activity_changed", "预加载后 Activity 已变化")
					return@onMain
				}
				// The load timeout was cleared when the ad loaded, so showSession schedules the
				// only timeout for this phase.
				showSession(session, timeoutMs.toDouble())
			}
		}

		// 开屏广告：直接加载并展示
		@JvmStatic
		fun loadAndShow(
			activity: Activity,
			placementId: String,
			userId: String,
			timeoutMs: Number,
			callback: (String /* event */, String /* errorCode */, String /* message */, Boolean /* shown */, String /* placementId */, Int /* nativeCode */, String /* adExtraJson */) -> Unit
		) {
			onMain {
				startLoad(activity, placementId, userId, timeoutMs.toDouble(), SplashMode.LOAD_AND_SHOW, callback)
			}
		}

		@JvmStatic
		fun cancel() {
			onMain {
				// Bumping the ticket makes any startLoad retry still waiting for window focus
				// return early.
				splashRequestTicket++
				currentSplash?.let { finishSplash(it, EVENT_ERROR, "cancelled", "开屏流程已取消") }
			}
		}

		@JvmStatic
		fun destroy() {
			onMain {
				// Same ticket bump as cancel.
				splashRequestTicket++
				currentSplash?.let { finishSplash(it, EVENT_ERROR, "destroyed", "开屏广告已销毁") }
			}
		}

		@JvmStatic
		fun loadAndShowReward(
			activity: Activity,
			placementId: String,
			userId: String,
			timeoutMs: Number,
			callback: (String /* event */, String /* errorCode */, String /* message */, Boolean /* shown */, Boolean /* rewarded */, String /* placementId */, Int /* nativeCode */, String /* adExtraJson */) -> Unit
		) {
			onMain {
				startRewardLoad(activity, placementId, userId, timeoutMs.toDouble(), callback)
			}
		}

		@JvmStatic
		fun cancelReward() {
			onMain {
				// Reward has no ticket because its load never waits for focus.
				currentReward?.let { finishReward(it, EVENT_ERROR, "cancelled", "激励视频流程已取消") }
			}
		}

		@JvmStatic
		fun destroyReward() {
			onMain {
				currentReward?.let { finishReward(it, EVENT_ERROR, "destroyed", "激励视频广告已销毁") }
			}
		}

		// 开屏广告发起加载。LOAD_AND_SHOW 模式先等待页面获得焦点（有次数上限，达到上限后照常加载），
		// 等待期间 ticket 变化则放弃本次请求。
		private fun startLoad(
			activity: Activity,
			placementId: String,
			userId: String,
			timeoutMs: Double,
			mode: SplashMode,
			callback: (String, String, String, Boolean, String, Int, String) -> Unit,
			foregroundRetryCount: Int = 0,
			requestTicket: Long = splashRequestTicket
		) {
			// requestTicket is captured at the first call and passed to each retry. A cancel or
			// destroy in between changes splashRequestTicket, and the retry stops here silently.
			if (requestTicket != splashRequestTicket) {
				return
			}
			// Splash needs a completed initialize; before that, every request fails with
			// not_initialized.
			if (initializedAppId == null) {
				callback(EVENT_ERROR, "not_initialized", "酷盈 SDK 尚未初始化", false, placementId, 0, "")
				return
			}
			if (!isActivityUsable(activity) || placementId.isBlank() || timeoutMs <= 0) {
				callback(EVENT_ERROR, "invalid_config", "开屏参数无效", false, placementId, 0, "")
				return
			}
			// Example: while the window lacks focus, the call retries every 200 ms. After 25
			// retries, foregroundRetryCount reaches the limit and loading starts anyway. PRELOAD
			// never waits here.
			if (mode == SplashMode.LOAD_AND_SHOW && !activity.hasWindowFocus() && foregroundRetryCount < SPLASH_FOREGROUND_RETRY_LIMIT) {
				mainHandler.postDelayed({
					startLoad(activity, placementId, userId, timeoutMs, mode, callback, foregroundRetryCount + 1, requestTicket)
				}, SPLASH_FOREGROUND_RETRY_DELAY_MS)
				return
			}
			// 新请求替换旧请求，不允许两个开屏并发。
			currentSplash?.let { finishSplash(it, EVENT_ERROR, "cancelled", "新的开屏请求已替换旧请求") }
			splashGeneration++
			val session = SplashSession(splashGeneration, activity, placementId, userId, mode, timeoutMs, callback)
			currentSplash = session
			try {
				// The clamped value is both the AT load timeout and the local load timeout
				// scheduled below; for example, 20000 becomes 15000.
				val atTimeoutMs = normalizeTimeout(timeoutMs).toInt()
				// The listener gets only the generation, not the session, so every callback looks
				// up the current session again and ignores stale ones.
				session.ad = ATSplashAd(activity, placementId, splashListener(session.generation), atTimeoutMs)
				session.ad.setAdSourceStatusListener(atSplashSourceListener(session))
				if (userId.isNotBlank()) {
					session.ad.setLocalExtra(hashMapOf<String, Any>("user_id" to userId))
				}
				// Scheduled before loadAd, so a load that never reports back still ends with
				// load_timeout.
				scheduleSplashTimeout(session, atTimeoutMs.toLong(), "load_timeout", "开屏广告加载超时")
				session.ad.loadAd()
			} catch (t: Throwable) {
				// A construction or load failure ends the new session, which also clears the
				// timeout just scheduled.
				finishSplash(session, EVENT_ERROR, "load_exception", t.message ?: "开屏广告加载异常")
			}
		}

		// 开屏广告展示。先等待页面获得焦点（有次数上限，达到上限后照常展示），再挂全屏容器展示。
		private fun showSession(session: SplashSession, timeoutMs: Double, foregroundRetryCount: Int = 0) {
			// Returns quietly for a replaced, finished or already showing session, which also
			// stops pending focus retries.
			if (!isCurrent(session) || session.showStarted) {
				return
			}
			val activity = session.activityRef.get()
			if (activity == null || !isActivityUsable(activity)) {
				finishSplash(session, EVENT_ERROR, "activity_unavailable", "展示时 Activity 不可用")
				return
			}
			// Same focus wait as startLoad: up to 25 retries of 200 ms, then the ad is shown
			// anyway.
			if (!activity.hasWindowFocus() && foregroundRetryCount < SPLASH_FOREGROUND_RETRY_LIMIT) {
				mainHandler.postDelayed({ showSession(session, timeoutMs, foregroundRetryCount + 1) }, SPLASH_FOREGROUND_RETRY_DELAY_MS)
				return
			}
			try {
				if (!session.ad.isAdReady()) {
					finishSplash(session, EVENT_ERROR, "not_ready", "开屏广告尚未就绪")
					return
				}
				// showStarted 防止重复展示。
				session.showStarted = true
				val window = activity.window
				// 展示前保存窗口属性快照，结束时恢复。
				val attrs = WindowManager.LayoutParams()
				attrs.copyFrom(window.attributes)
				session.windowAttributes = attrs
				// Example: a timeoutMs of 1000 gives 6000, which is raised to the 8000 floor;
				// 12000 gives 17000, which is capped at 15000. On expiry, the session ends with a
				// timeout event.
				scheduleSplashTimeout(session, showTimeout(timeoutMs), "timeout", "等待开屏广告关闭超时", EVENT_TIMEOUT)
				val showConfig = ATShowConfig.Builder()
					.scenarioId("")
					.apply {
						if (session.userId.isNotBlank()) {
							// The splash show passes userId through the same JSON builder as the
							// reward show.
							showCustomExt(rewardShowCustomExt(session.userId))
						}
					}
					.build()
				// The overlay from attachOverlay is the container the ad is shown in; finishSplash
				// removes it.
				session.ad.show(activity, attachOverlay(session, activity), null, showConfig)
			} catch (t: Throwable) {
				finishSplash(session, EVENT_ERROR, "show_exception", t.message ?: "开屏广告展示异常")
			}
		}

		/**
		 * Every source-level bidding and load step refreshes the cached ad info JSON, so the final
		 * event carries the latest ad source details.
		 */
		private fun atSplashSourceListener(session: SplashSession): ATAdSourceStatusListener = object : ATAdSourceStatusListener {
			override fun onAdSourceBiddingAttempt(adInfo: ATAdInfo) {
				cacheSplashExtra(session, adInfo)
			}

			override fun onAdSourceBiddingFilled(adInfo: ATAdInfo) {
				cacheSplashExtra(session, adInfo)
			}

			override fun onAdSourceBiddingFail(adInfo: ATAdInfo, error: AdError) {
				cacheSplashExtra(session, adInfo)
			}

			override fun onAdSourceAttempt(adInfo: ATAdInfo) {
				cacheSplashExtra(session, adInfo)
			}

			override fun onAdSourceLoadFilled(adInfo: ATAdInfo) {
				cacheSplashExtra(session, adInfo)
			}

			override fun onAdSourceLoadFail(adInfo: ATAdInfo, error: AdError) {
				cacheSplashExtra(session, adInfo)
			}
		}

		/**
		 * Each callback moves to the main thread and looks up the session by generation, so
		 * callbacks for a replaced or finished session do nothing.
		 */
		private fun splashListener(generation: Long): ATSplashAdListener = object : ATSplashAdListener {
			override fun onAdLoaded(isTimeout: Boolean) {
				onMain {
					val session = currentSession(generation) ?: return@onMain
					if (isTimeout) {
						// 加载完成但已超时，按加载超时结束。
						finishSplash(session, EVENT_TIMEOUT, "load_timeout", "开屏广告加载超时")
						return@onMain
					}
					// Keeps a repeated loaded callback from reporting twice.
					if (session.loaded) {
						return@onMain
					}
					session.loaded = true
					// Once the load timeout is cleared here, a PRELOAD session has no timeout
					// until showPreloaded schedules one.
					clearSplashTimeout(session)
					if (session.mode == SplashMode.PRELOAD) {
						// 预加载：上报 loaded 后不展示，挂起等待 showPreloaded。
						val callback = session.callback
						// The preload callback is dropped after it delivers loaded. Later events
						// such as cancel or destroy reach only a callback set by showPreloaded.
						session.callback = null
						callback?.invoke(EVENT_LOADED, "ok", "开屏广告加载成功", false, session.placementId, 0, splashAdExtraJson(session))
						return@onMain
					}
					// LOAD_AND_SHOW reports loaded through emitSplash and keeps its callback for
					// the show and close events.
					emitSplash(session, EVENT_LOADED, "ok", "开屏广告加载成功")
					if (!isCurrent(session)) {
						// loaded 回调中会话可能已被结束。
						return@onMain
					}
					// 加载成功后自动展示
					showSession(session, session.timeoutMs)
				}
			}

			override fun onAdLoadTimeout() {
				onMain {
					val session = currentSession(generation) ?: return@onMain
					finishSplash(session, EVENT_TIMEOUT, "load_timeout", "开屏广告加载超时")
				}
			}

			// Load failures carry the AT error text, and the error's numeric code as nativeCode.
			override fun onNoAdError(error: AdError) {
				onMain {
					val session = currentSession(generation) ?: return@onMain
					finishSplash(
						session,
						EVENT_ERROR,
						"load_fail",
						atErrorText(error, "开屏广告加载失败"),
						atNativeCode(error)
					)
				}
			}

			override fun onAdShow(adInfo: ATAdInfo) {
				onMain {
					val session = currentSession(generation) ?: return@onMain
					// Show is reported once; shown then stays true in every later event for this
					// session.
					if (session.shown) {
						return@onMain
					}
					session.shown = true
					cacheSplashExtra(session, adInfo)
					emitSplash(session, EVENT_SHOW, "ok", "开屏广告展示成功")
				}
			}

			override fun onAdClick(adInfo: ATAdInfo) {
				onMain {
					val session = currentSession(generation) ?: return@onMain
					cacheSplashExtra(session, adInfo)
					emitSplash(session, EVENT_CLICK, "ok", "开屏广告已点击")
				}
			}

			override fun onAdDismiss(adInfo: ATAdInfo, splashAdExtraInfo: ATSplashAdExtraInfo?) {
				onMain {
					val session = currentSession(generation) ?: return@onMain
					cacheSplashExtra(session, adInfo)
					// Missing extra info counts as 0 and falls into the close branch.
					val dismissType = splashAdExtraInfo?.dismissType ?: 0
					// 99：展示失败；2：跳过；其余按关闭处理
					when (dismissType) {
						// The show failure reports dismissType 99 as its native code.
						99 ->
							finishSplash(session, EVENT_ERROR, "show_fail", "开屏广告展示失败", dismissType)
						2 ->
							finishSplash(session, EVENT_SKIP, "ok", "开屏广告已跳过")
						else ->
							finishSplash(session, EVENT_CLOSE, "ok", "开屏广告已关闭")
					}
				}
			}
		}

		// 塔库激励视频发起加载，加载成功后立即展示。
		private fun startRewardLoad(
			activity: Activity,
			placementId: String,
			userId: String,
			timeoutMs: Double,
			callback: (String, String, String, Boolean, Boolean, String, Int, String) -> Unit
		) {
			if (initializedAppId == null) {
				callback(EVENT_ERROR, "not_initialized", "酷盈 SDK 尚未初始化", false, false, placementId, 0, "")
				return
			}
			// Unlike splash, a blank userId is rejected here, and there is no focus wait.
			if (!isActivityUsable(activity) || placementId.isBlank() || userId.isBlank() || timeoutMs <= 0) {
				callback(EVENT_ERROR, "invalid_config", "激励视频参数无效", false, false, placementId, 0, "")
				return
			}
			// 激励视频只持有一个会话；新的 load 替换旧会话，旧会话迟到的回调因代际不一致被丢弃。
			currentReward?.let { finishReward(it, EVENT_ERROR, "cancelled", "新的激励视频请求已替换旧请求") }
			rewardGeneration++
			val session = RewardSession(rewardGeneration, activity, placementId, userId, timeoutMs, callback)
			currentReward = session
			try {
				// The reward ad is created without a timeout argument. The load deadline comes
				// from the local timeout below, clamped the same way as for splash.
				session.ad = ATRewardVideoAd(activity, placementId)
				session.ad.setAdListener(atRewardListener(session.generation))
				session.ad.setAdSourceStatusListener(atRewardSourceListener(session))
				// userId is always attached here because the checks above require it to be
				// non-blank.
				session.ad.setLocalExtra(hashMapOf<String, Any>("user_id" to userId))
				scheduleRewardTimeout(session, normalizeTimeout(timeoutMs), "load_timeout", "激励视频加载超时")
				session.ad.load(activity)
			} catch (t: Throwable) {
				finishReward(session, EVENT_ERROR, "load_exception", t.message ?: "激励视频加载异常")
			}
		}

		// 激励视频展示。展示前校验 Activity 可用，showStarted 防止重复展示。
		internal fun showRewardSession(session: RewardSession) {
			if (!isCurrent(session) || session.showStarted) {
				return
			}
			val activity = session.activityRef.get()
			if (activity == null || !isActivityUsable(activity)) {
				finishReward(session, EVENT_ERROR, "activity_unavailable", "展示时 Activity 不可用")
				return
			}
			try {
				if (!session.ad.isAdReady()) {
					finishReward(session, EVENT_ERROR, "not_ready", "激励视频尚未就绪")
					return
				}
				session.showStarted = true
				// Once showing starts, the load timeout is cleared and no show timeout is set. The
				// session then ends through the ad's own callbacks, cancelReward, destroyReward or
				// a newer load.
				clearRewardTimeout(session)
				val showConfig = ATShowConfig.Builder()
					.scenarioId("")
					.showCustomExt(rewardShowCustomExt(session.userId))
					.build()
				session.ad.show(activity, showConfig)
			} catch (t: Throwable) {
				finishReward(session, EVENT_ERROR, "show_exception", t.message ?: "激励视频展示异常")
			}
		}

		/**
		 * Same ad info caching as the splash source listener.
		 */
		private fun atRewardSourceListener(session: RewardSession): ATAdSourceStatusListener = object : ATAdSourceStatusListener {
			override fun onAdSourceBiddingAttempt(adInfo: ATAdInfo) {
				cacheRewardExtra(session, adInfo)
			}

			override fun onAdSourceBiddingFilled(adInfo: ATAdInfo) {
				cacheRewardExtra(session, adInfo)
			}

			override fun onAdSourceBiddingFail(adInfo: ATAdInfo, error: AdError) {
				cacheRewardExtra(session, adInfo)
			}

			override fun onAdSourceAttempt(adInfo: ATAdInfo) {
				cacheRewardExtra(session, adInfo)
			}

			override fun onAdSourceLoadFilled(adInfo: ATAdInfo) {
				cacheRewardExtra(session, adInfo)
			}

			override fun onAdSourceLoadFail(adInfo: ATAdInfo, error: AdError) {
				cacheRewardExtra(session, adInfo)
			}
		}

		// 塔库激励视频内部状态监听。
		private fun atRewardListener(generation: Long): ATRewardVideoListener = object : ATRewardVideoListener {
			// Loaded is handled once. Because this callback has no ad info argument, the top ad
			// info is read from checkAdStatus; the ad is then shown right away.
			override fun onRewardedVideoAdLoaded() {
				onMain {
					val session = currentRewardSession(generation) ?: return@onMain
					if (session.loaded) return@onMain
					session.loaded = true
					clearRewardTimeout(session)
					val adInfo = session.ad.checkAdStatus()?.getATTopAdInfo()
					cacheRewardExtra(session, adInfo)
					emitReward(session, EVENT_LOADED, "ok", "激励视频加载成功", rewardAdExtraJson(session))
					// The callback run by emitReward may end the session, so the check is repeated
					// before showing.
					if (!isCurrent(session)) return@onMain
					showRewardSession(session)
				}
			}

			override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo) {
				onMain {
					val session = currentRewardSession(generation) ?: return@onMain
					if (session.shown) return@onMain
					session.shown = true
					cacheRewardExtra(session, adInfo)
					emitReward(session, EVENT_SHOW, "ok", "激励视频开始播放", rewardAdExtraJson(session))
				}
			}

			// Play end only refreshes the cached ad info; no event is emitted.
			override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo) {
				onMain {
					val session = currentRewardSession(generation) ?: return@onMain
					cacheRewardExtra(session, adInfo)
				}
			}

			// rewarded stays true for the rest of the session, so the closing event also reports
			// it.
			override fun onReward(adInfo: ATAdInfo) {
				onMain {
					val session = currentRewardSession(generation) ?: return@onMain
					session.rewarded = true
					cacheRewardExtra(session, adInfo)
					emitReward(session, EVENT_REWARD, "ok", "激励视频已达成发奖条件", rewardAdExtraJson(session))
				}
			}

			override fun onRewardedVideoAdPlayFailed(error: AdError, adInfo: ATAdInfo) {
				onMain {
					val session = currentRewardSession(generation) ?: return@onMain
					cacheRewardExtra(session, adInfo)
					finishReward(
						session,
						EVENT_ERROR,
						"show_fail",
						atErrorText(error, "激励视频播放失败"),
						atNativeCode(error)
					)
				}
			}

			override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo) {
				onMain {
					val session = currentRewardSession(generation) ?: return@onMain
					cacheRewardExtra(session, adInfo)
					emitReward(session, EVENT_CLICK, "ok", "激励视频已点击", rewardAdExtraJson(session))
				}
			}

			override fun onRewardedVideoAdFailed(error: AdError) {
				onMain {
					val session = currentRewardSession(generation) ?: return@onMain
					finishReward(
						session,
						EVENT_ERROR,
						"load_fail",
						atErrorText(error, "激励视频加载失败"),
						atNativeCode(error)
					)
				}
			}

			// Close ends the session with a non-error event; rewarded tells the caller whether the
			// reward condition was met.
			override fun onRewardedVideoAdClosed(adInfo: ATAdInfo) {
				onMain {
					val session = currentRewardSession(generation) ?: return@onMain
					cacheRewardExtra(session, adInfo)
					finishReward(session, EVENT_CLOSE, "ok", "激励视频已关闭")
				}
			}
		}

		// =====================================================================
		// SDK 初始化辅助：塔库 AT SDK 启动（下游广告加载 / 展示依赖）
		// =====================================================================

		// 保证塔库 AT SDK 只启动一次，幂等可重复调用。
		// 失败返回 false，由调用方决定初始化结论。
		private fun ensureTakuAtSdk(context: Context, appId: String, appKey: String): Boolean {
			if (atSdkStarted) {
				return true
			}
			if (appId.isBlank() || appKey.isBlank()) {
				return false
			}
			try {
				ATSDK.init(context.applicationContext, appId, appKey)
				ATSDK.setGDPRUploadDataLevel(context.applicationContext, 1)
				ATSDK.deniedUploadDeviceInfo("imei", "mac", "imsi", "wifi_name", "bld_serial")
				ATSDK.start()
				// The flag is set only after start returns, so a throw leaves it false and the
				// next call tries the whole sequence again.
				atSdkStarted = true
				return true
			} catch (_: Throwable) {
				return false
			}
		}

		// =====================================================================
		// 事件分发
		// =====================================================================

		// 开屏业务事件分发前校验代际，丢弃已取消 / 替换会话的迟到回调。
		// adExtraJson 为空时取会话缓存或广告状态中的广告信息。
		internal fun emitSplash(session: SplashSession, event: String, code: String, message: String, adExtraJson: String = "") {
			if (!isCurrent(session)) {
				return
			}
			val effectiveAdExtraJson = if (adExtraJson.isBlank()) splashAdExtraJson(session) else adExtraJson
			// Events sent before the end always carry nativeCode 0.
			session.callback?.invoke(event, code, message, session.shown, session.placementId, 0, effectiveAdExtraJson)
		}

		// 以终态原子写入保证一个开屏会话只出现一个结果事件。
		private fun finishSplash(session: SplashSession, event: String, code: String, message: String, nativeCode: Int = 0, adExtraJson: String = "") {
			if (!session.terminal.compareAndSet(false, true)) {
				return
			}
			clearSplashTimeout(session)
			// The callback is taken and cleared before cleanup and invoked last. A new request
			// started from inside the callback therefore finds currentSplash already cleared.
			val callback = session.callback
			session.callback = null
			// Computed before destroySplashAd, while the ad can still be queried for its status.
			val effectiveAdExtraJson = if (adExtraJson.isBlank()) splashAdExtraJson(session) else adExtraJson
			// 结束时恢复窗口属性、销毁广告并移除 overlay，避免污染宿主后续界面。
			restoreWindow(session)
			destroySplashAd(session)
			detachOverlay(session)
			// Clears currentSplash only if it still points at this session, so finishing a
			// replaced session leaves the newer one in place.
			if (currentSplash?.generation == session.generation) {
				currentSplash = null
			}
			callback?.invoke(event, code, message, session.shown, session.placementId, nativeCode, effectiveAdExtraJson)
		}

		/**
		 * Unlike emitSplash, a blank adExtraJson is passed on as is; every reward caller supplies
		 * rewardAdExtraJson itself.
		 */
		internal fun emitReward(session: RewardSession, event: String, code: String, message: String, adExtraJson: String = "") {
			if (!isCurrent(session)) {
				return
			}
			session.callback?.invoke(event, code, message, session.shown, session.rewarded, session.placementId, 0, adExtraJson)
		}

		/**
		 * Same single-finish rule and callback ordering as finishSplash, without the window or
		 * overlay cleanup.
		 */
		private fun finishReward(session: RewardSession, event: String, code: String, message: String, nativeCode: Int = 0, adExtraJson: String = "") {
			if (!session.terminal.compareAndSet(false, true)) {
				return
			}
			clearRewardTimeout(session)
			val callback = session.callback
			session.callback = null
			val effectiveAdExtraJson = if (adExtraJson.isNotBlank()) adExtraJson else rewardAdExtraJson(session)
			destroyRewardAd(session)
			if (currentReward?.generation == session.generation) {
				currentReward = null
			}
			callback?.invoke(event, code, message, session.shown, session.rewarded, session.placementId, nativeCode, effectiveAdExtraJson)
		}

		/**
		 * Takes the first non-blank source: the JSON cached from listener callbacks, then the ad's
		 * current top ad info, then a minimal object holding adunit_id. Example: with no cache, no
		 * ad and placementId p1, the result is {"adunit_id":"p1"}; a blank placementId gives an
		 * empty string.
		 */
		internal fun splashAdExtraJson(session: SplashSession): String {
			if (session.latestExtraJson.isNotBlank()) {
				return session.latestExtraJson
			}
			if (session.hasAd()) {
				val adInfo = session.ad.checkAdStatus()?.getATTopAdInfo()
				val extraJson = TakuAtAdInfoReflect.toExtraJson(adInfo)
				if (extraJson.isNotBlank()) {
					return extraJson
				}
			}
			val root = JSONObject()
			putIfAbsent(root, "adunit_id", session.placementId)
			return jsonOrEmpty(root)
		}

		/**
		 * Same fallback order as splashAdExtraJson.
		 */
		internal fun rewardAdExtraJson(session: RewardSession): String {
			if (session.latestExtraJson.isNotBlank()) {
				return session.latestExtraJson
			}
			if (session.hasAd()) {
				val adInfo = session.ad.checkAdStatus()?.getATTopAdInfo()
				val extraJson = TakuAtAdInfoReflect.toExtraJson(adInfo)
				if (extraJson.isNotBlank()) {
					return extraJson
				}
			}
			val root = JSONObject()
			putIfAbsent(root, "adunit_id", session.placementId)
			return jsonOrEmpty(root)
		}

		/**
		 * Ignores info for a replaced or finished session, and never overwrites the cache with a
		 * blank result.
		 */
		internal fun cacheSplashExtra(session: SplashSession, adInfo: ATAdInfo?) {
			if (!isCurrent(session)) {
				return
			}
			val extraJson = TakuAtAdInfoReflect.toExtraJson(adInfo)
			if (extraJson.isNotBlank()) {
				session.latestExtraJson = extraJson
			}
		}

		internal fun cacheRewardExtra(session: RewardSession, adInfo: ATAdInfo?) {
			if (!isCurrent(session)) {
				return
			}
			val extraJson = TakuAtAdInfoReflect.toExtraJson(adInfo)
			if (extraJson.isNotBlank()) {
				session.latestExtraJson = extraJson
			}
		}

		// 通过 ShowConfig.showCustomExt 透传 userId。
		private fun rewardShowCustomExt(userId: String): String {
			return try {
				JSONObject().put("userId", userId).toString()
			} catch (_: Throwable) {
				""
			}
		}

		/**
		 * An empty object becomes an empty string, so callers can test the result with isBlank.
		 */
		private fun jsonOrEmpty(root: JSONObject): String =
			if (root.length() == 0) "" else root.toString()

		/**
		 * Skips null values, existing keys and blank strings. Floats are stored as doubles, and
		 * other types go through the toString(10) extension.
		 */
		private fun putIfAbsent(root: JSONObject, key: String, value: Any?) {
			if (value == null || root.has(key)) {
				return
			}
			try {
				when (value) {
					is Boolean -> root.put(key, value)
					is Int -> root.put(key, value)
					is Long -> root.put(key, value)
					is Double -> root.put(key, value)
					is Float -> root.put(key, value.toDouble())
					is String -> if (value.isNotBlank()) root.put(key, value)
					else -> root.put(key, value.toString(10))
				}
			} catch (_: Throwable) {
				// 单个字段写入失败时忽略。
			}
		}

		// =====================================================================
		// 会话管控：超时调度 / 终态 / 找会话 / 展示浮层 / 窗口态 / 广告清理 / sdkVersion / 错误与超时归一
		// =====================================================================

		private fun scheduleSplashTimeout(
			session: SplashSession,
			delayMs: Long,
			code: String,
			message: String,
			event: String = EVENT_TIMEOUT
		) {
			// Keeps one timeout per session by cancelling any earlier one first. The task looks
			// the session up again by generation, so it does nothing once the session is replaced
			// or finished.
			clearSplashTimeout(session)
			val task = Runnable {
				val active = currentSession(session.generation) ?: return@Runnable
				finishSplash(active, event, code, message)
			}
			session.timeoutTask = task
			mainHandler.postDelayed(task, delayMs)
		}

		internal fun clearSplashTimeout(session: SplashSession) {
			session.timeoutTask?.let { mainHandler.removeCallbacks(it) }
			session.timeoutTask = null
		}

		/**
		 * Reward timeouts always end with the timeout event.
		 */
		private fun scheduleRewardTimeout(session: RewardSession, delayMs: Long, code: String, message: String) {
			clearRewardTimeout(session)
			val task = Runnable {
				val active = currentRewardSession(session.generation) ?: return@Runnable
				finishReward(active, EVENT_TIMEOUT, code, message)
			}
			session.timeoutTask = task
			mainHandler.postDelayed(task, delayMs)
		}

		internal fun clearRewardTimeout(session: RewardSession) {
			session.timeoutTask?.let { mainHandler.removeCallbacks(it) }
			session.timeoutTask = null
		}

		internal fun finishInit(session: InitSession, success: Boolean, code: String, message: String) {
			// 原子 false->true：超时与完成回调先后到达时仅放行首个调用。
			if (!session.terminal.compareAndSet(false, true)) {
				return
			}
			session.timeoutTask?.let { mainHandler.removeCallbacks(it) }
			session.timeoutTask = null
			if (success) {
				// 进程内只允许一个 appId：首次成功初始化后锁定。
				initializedAppId = session.appId
			}
			if (currentInit?.generation == session.generation) {
				currentInit = null
			}
			// The callback runs after the appId lock and currentInit are updated, so code it
			// triggers sees the new state.
			session.callback(success, code, message, sdkVersion())
		}

		/**
		 * Returns null for a stale generation or a finished session; splash listener callbacks and
		 * timeouts check this before acting.
		 */
		internal fun currentSession(generation: Long): SplashSession? {
			val session = currentSplash
			if (session == null || session.generation != generation || session.terminal.get()) {
				return null
			}
			return session
		}

		internal fun currentRewardSession(generation: Long): RewardSession? {
			val session = currentReward
			if (session == null || session.generation != generation || session.terminal.get()) {
				return null
			}
			return session
		}

		/**
		 * Used where the session object is held directly: its generation must match
		 * currentSplash's, and it must not be finished.
		 */
		private fun isCurrent(session: SplashSession): Boolean {
			val current = currentSplash
			return current?.generation == session.generation && !session.terminal.get()
		}

		private fun isCurrent(session: RewardSession): Boolean {
			val current = currentReward
			return current?.generation == session.generation && !session.terminal.get()
		}

		private fun isActivityUsable(activity: Activity?): Boolean =
			activity != null && !activity.isFinishing && !activity.isDestroyed

		// 在宿主 Activity 的 DecorView 上挂一层全屏 FrameLayout 承载广告 view。重复调用复用同一容器并置顶。
		private fun attachOverlay(session: SplashSession, activity: Activity): FrameLayout {
			val decorView = activity.window.decorView as ViewGroup
			session.overlay?.let {
				decorView.bringChildToFront(it)
				return it
			}
			val overlay = FrameLayout(activity).apply {
				layoutParams = FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT
				)
				// 占满屏幕并拦截点击，避免穿透到宿主页面。
				isClickable = true
				setBackgroundColor(android.graphics.Color.BLACK)
				// 抬到 DecorView 顶部，保证广告可见。
				elevation = 1_000_000f
			}
			decorView.addView(overlay)
			// bringChildToFront moves the overlay to the end of the DecorView's children, so it
			// draws over the page content.
			decorView.bringChildToFront(overlay)
			session.overlay = overlay
			return overlay
		}

		private fun detachOverlay(session: SplashSession) {
			val overlay = session.overlay ?: return
			// Cleared from the session before removal, so a second call does nothing.
			session.overlay = null
			(overlay.parent as? ViewGroup)?.let { parent ->
				try {
					parent.removeView(overlay)
				} catch (_: Throwable) {
					// 移除失败时忽略。
				}
			}
		}

		// 结束时恢复展示前保存的窗口属性。
		private fun restoreWindow(session: SplashSession) {
			val activity = session.activityRef.get()
			val attrs = session.windowAttributes
			// Attributes are written back only to a live Activity; the snapshot is dropped either
			// way.
			if (activity != null && isActivityUsable(activity) && attrs != null) {
				try {
					activity.window.attributes = attrs
				} catch (_: Throwable) {
					// 恢复失败时忽略。
				}
			}
			session.windowAttributes = null
		}

		private fun destroySplashAd(session: SplashSession) {
			if (!session.hasAd()) {
				return
			}
			try {
				// Listeners are detached before destroyAd; any callbacks that still arrive are
				// dropped by the generation checks.
				session.ad.setAdListener(null)
				session.ad.setAdSourceStatusListener(null)
				session.ad.destroyAd()
			} catch (_: Throwable) {
				// SDK 销毁异常不影响宿主通知与反馈。
			}
			session.activityRef.clear()
		}

		private fun destroyRewardAd(session: RewardSession) {
			if (!session.hasAd()) {
				return
			}
			try {
				session.ad.setAdListener(null)
				session.ad.setAdSourceStatusListener(null)
				session.ad.destroyAd()
			} catch (_: Throwable) {
			}
			session.activityRef.clear()
		}

		/**
		 * Any SDK failure yields an empty version string instead of an exception.
		 */
		private fun sdkVersion(): String =
			try {
				SDMSDK.getInstance().getSDKVersion().orEmpty()
			} catch (_: Throwable) {
				""
			}
		/**
		 * Prefers the full error info, then the description, each trimmed, then the fallback.
		 * Example: blank full info with desc "no fill" returns "no fill".
		 */
		internal fun atErrorText(error: AdError?, fallback: String): String {
			val fullErrorInfo = error?.fullErrorInfo?.trim().orEmpty()
			if (fullErrorInfo.isNotEmpty()) {
				return fullErrorInfo
			}
			val desc = error?.desc?.trim().orEmpty()
			if (desc.isNotEmpty()) {
				return desc
			}
			return fallback
		}

		/**
		 * Example: a code of " 4001 " becomes 4001; a non-numeric or missing code becomes 0.
		 */
		internal fun atNativeCode(error: AdError?): Int =
			error?.code?.trim()?.toIntOrNull() ?: 0

		/**
		 * Example: 0.5 truncates to 0 and is raised to 1; 30000 is capped at 15000.
		 */
		private fun normalizeTimeout(timeoutMs: Double): Long =
			timeoutMs.toLong().coerceIn(1L, MAX_TIMEOUT_MS)

		/**
		 * Adds 5000 ms of slack and keeps the result between 8000 and 15000.
		 */
		private fun showTimeout(timeoutMs: Double): Long =
			(timeoutMs.toLong() + 5000L).coerceIn(8000L, MAX_TIMEOUT_MS)

		/**
		 * Runs the block inline on the main thread and posts it otherwise, so the block may run
		 * after this call returns.
		 */
		internal fun onMain(block: () -> Unit) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				block()
			} else {
				mainHandler.post(block)
			}
		}
	}
}
