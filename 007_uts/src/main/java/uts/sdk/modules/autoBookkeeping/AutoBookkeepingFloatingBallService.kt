package uts.sdk.modules.autoBookkeeping

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.IBinder
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import kotlin.math.abs

/**
 * The draggable floating ball: a tap captures the screen through the prepared projection session,
 * or asks for capture permission first. Not a foreground service.
 */
class AutoBookkeepingFloatingBallService : Service() {
	companion object {
		private const val PREFERENCES_NAME = "auto_bookkeeping_float_ball"
		private const val KEY_USER_ENABLED = "user_enabled"
		private const val KEY_CLICK_COUNT = "poc_click_count"
		private const val BALL_SIZE_PX = 144

		@Volatile
		private var running = false

		private fun prefs(context: Context) =
			context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

		fun start(context: Context): Boolean {
			prefs(context).edit().putBoolean(KEY_USER_ENABLED, true).commit()
			return runCatching {
				context.startService(Intent(context, AutoBookkeepingFloatingBallService::class.java)) != null
			}.getOrDefault(false)
		}

		fun stop(context: Context): Boolean {
			prefs(context).edit().putBoolean(KEY_USER_ENABLED, false).commit()
			runCatching { context.stopService(Intent(context, AutoBookkeepingFloatingBallService::class.java)) }
			return true
		}

		fun isRunning(): Boolean = running

		fun isFloatBallUserEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_USER_ENABLED, false)

		fun getPocClickCount(context: Context): Int = prefs(context).getInt(KEY_CLICK_COUNT, 0)
	}

	private var ball: View? = null
	private var windowManager: WindowManager? = null

	override fun onBind(intent: Intent?): IBinder? = null

	override fun onCreate() {
		super.onCreate()
		running = true
		showBall()
	}

	override fun onDestroy() {
		running = false
		ball?.let { view -> runCatching { windowManager?.removeView(view) } }
		ball = null
		super.onDestroy()
	}

	private fun showBall() {
		val host = AutoBookkeepingOverlayWindows.applicationHost(this)
		val params = WindowManager.LayoutParams(
			BALL_SIZE_PX, BALL_SIZE_PX, host.type,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
		).apply {
			gravity = Gravity.TOP or Gravity.START
			x = 0
			y = 600
		}
		val view = TextView(this).apply {
			text = "记账"
			gravity = Gravity.CENTER
			setTextColor(Color.WHITE)
			background = GradientDrawable().apply {
				shape = GradientDrawable.OVAL
				setColor(Color.rgb(0x1E, 0x88, 0xE5))
			}
			setOnClickListener { onBallClick() }
			setOnTouchListener(DragListener(host.windowManager, params))
		}
		runCatching {
			host.windowManager.addView(view, params)
			ball = view
			windowManager = host.windowManager
		}
	}

	private fun onBallClick() {
		val p = prefs(this)
		p.edit().putInt(KEY_CLICK_COUNT, p.getInt(KEY_CLICK_COUNT, 0) + 1).commit()
		if (AutoBookkeepingMediaProjectionSession.isPrepared()) {
			AutoBookkeepingMediaProjectionSession.capture(this)
		} else {
			AutoBookkeepingCapturePermissionActivity.start(this, true)
		}
	}

	/** Moves the ball with the finger; a touch that hardly moved is a click. */
	private class DragListener(private val wm: WindowManager, private val params: WindowManager.LayoutParams) : View.OnTouchListener {
		private var downX = 0f
		private var downY = 0f
		private var startX = 0
		private var startY = 0

		override fun onTouch(v: View, event: MotionEvent): Boolean {
			when (event.actionMasked) {
				MotionEvent.ACTION_DOWN -> {
					downX = event.rawX
					downY = event.rawY
					startX = params.x
					startY = params.y
				}
				MotionEvent.ACTION_MOVE -> {
					params.x = startX + (event.rawX - downX).toInt()
					params.y = startY + (event.rawY - downY).toInt()
					runCatching { wm.updateViewLayout(v, params) }
				}
				MotionEvent.ACTION_UP -> if (abs(event.rawX - downX) < 10 && abs(event.rawY - downY) < 10) v.performClick()
			}
			return true
		}
	}
}
