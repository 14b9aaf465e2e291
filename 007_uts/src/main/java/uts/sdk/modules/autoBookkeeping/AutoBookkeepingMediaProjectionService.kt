package uts.sdk.modules.autoBookkeeping

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder

/**
 * The foreground service that holds a granted screen-capture session. It goes to the foreground
 * first (Android 14 requires it before the projection is taken), then hands the projection to
 * [AutoBookkeepingMediaProjectionSession]. Its notification uses the module's watch channel.
 */
class AutoBookkeepingMediaProjectionService : Service() {
	companion object {
		const val EXTRA_RESULT_CODE = "auto_bookkeeping_result_code"
		const val EXTRA_RESULT_DATA = "auto_bookkeeping_result_data"
		const val EXTRA_CAPTURE_AFTER_GRANT = "auto_bookkeeping_capture_after_grant"
		private const val CHANNEL_ID = "auto_bookkeeping_watch"
		private const val NOTIFICATION_ID = 72104

		/** How a grant becomes a projection; the system's manager unless a test sets another. */
		@JvmStatic
		var projectionFactory: (Context, Int, Intent) -> MediaProjection? = { context, resultCode, data ->
			(context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager).getMediaProjection(resultCode, data)
		}

		fun start(context: Context, resultCode: Int, data: Intent, captureAfterGrant: Boolean): Boolean = runCatching {
			val intent = Intent(context, AutoBookkeepingMediaProjectionService::class.java)
				.putExtra(EXTRA_RESULT_CODE, resultCode)
				.putExtra(EXTRA_RESULT_DATA, data)
				.putExtra(EXTRA_CAPTURE_AFTER_GRANT, captureAfterGrant)
			if (Build.VERSION.SDK_INT >= 26) context.startForegroundService(intent) else context.startService(intent)
			true
		}.getOrDefault(false)
	}

	override fun onBind(intent: Intent?): IBinder? = null

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		startInForeground()
		val resultCode = intent?.getIntExtra(EXTRA_RESULT_CODE, 0) ?: 0
		@Suppress("DEPRECATION")
		val data = intent?.getParcelableExtra<Intent>(EXTRA_RESULT_DATA)
		val projection = if (data == null) null else runCatching { projectionFactory(this, resultCode, data) }.getOrNull()
		if (projection == null) {
			AutoBookkeepingMediaProjectionSession.markError()
			stopProjectionService()
			return START_NOT_STICKY
		}
		AutoBookkeepingMediaProjectionSession.install(this, projection, this, intent?.getBooleanExtra(EXTRA_CAPTURE_AFTER_GRANT, false) == true)
		return START_NOT_STICKY
	}

	private fun startInForeground() {
		AutoBookkeepingStatusNotifications.ensureChannels(this)
		if (Build.VERSION.SDK_INT >= 29) {
			startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
		} else {
			startForeground(NOTIFICATION_ID, buildNotification())
		}
	}

	private fun buildNotification(): Notification {
		val builder = if (Build.VERSION.SDK_INT >= 26) Notification.Builder(this, CHANNEL_ID) else @Suppress("DEPRECATION") Notification.Builder(this)
		val text = if (AutoBookkeepingMediaProjectionSession.isPrepared()) "屏幕捕获已就绪，点悬浮球即可记账" else "正在准备屏幕捕获"
		return builder
			.setSmallIcon(applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_menu_camera)
			.setContentTitle("鲸鲨记账-自动记账")
			.setContentText(text)
			.setOngoing(true)
			.build()
	}

	fun refreshForegroundNotification() {
		val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
		runCatching { manager.notify(NOTIFICATION_ID, buildNotification()) }
	}

	fun stopProjectionService() {
		if (Build.VERSION.SDK_INT >= 24) stopForeground(STOP_FOREGROUND_REMOVE) else @Suppress("DEPRECATION") stopForeground(true)
		stopSelf()
	}

	override fun onDestroy() {
		AutoBookkeepingMediaProjectionSession.onServiceDestroyed(this)
		super.onDestroy()
	}
}
