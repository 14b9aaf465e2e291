package uts.sdk.modules.autoBookkeeping

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle

/**
 * A transparent hop that asks the system for screen capture and hands a grant to the projection
 * service; a refusal marks the session denied.
 */
class AutoBookkeepingCapturePermissionActivity : Activity() {
	companion object {
		private const val EXTRA_CAPTURE_AFTER_GRANT = "auto_bookkeeping_capture_after_grant"
		private const val REQUEST_SCREEN_CAPTURE = 72105

		fun start(context: Context, captureAfterGrant: Boolean): Boolean = runCatching {
			context.startActivity(
				Intent(context, AutoBookkeepingCapturePermissionActivity::class.java)
					.putExtra(EXTRA_CAPTURE_AFTER_GRANT, captureAfterGrant)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
			)
			true
		}.getOrDefault(false)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (savedInstanceState != null) return
		AutoBookkeepingMediaProjectionSession.markRequesting()
		val started = runCatching {
			val manager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
			startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE)
		}.isSuccess
		if (!started) {
			AutoBookkeepingMediaProjectionSession.markError()
			finishQuietly()
		}
	}

	@Deprecated("Deprecated in Java")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode != REQUEST_SCREEN_CAPTURE) return
		if (resultCode == RESULT_OK && data != null) {
			val captureAfterGrant = intent.getBooleanExtra(EXTRA_CAPTURE_AFTER_GRANT, false)
			if (!AutoBookkeepingMediaProjectionService.start(this, resultCode, data, captureAfterGrant)) {
				AutoBookkeepingMediaProjectionSession.markError()
			}
		} else {
			AutoBookkeepingMediaProjectionSession.markDenied()
		}
		finishQuietly()
	}

	@Suppress("DEPRECATION")
	private fun finishQuietly() {
		finish()
		overridePendingTransition(0, 0)
	}
}
