package com.solritor.jingshajizhang

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import io.flutter.plugin.common.BinaryMessenger

/** The screen-capture grant (result code and data of the system dialog), kept for later captures. */
object ProjectionHolder {
	var resultCode: Int? = null
		private set
	var intent: Intent? = null
		private set
	var projection: MediaProjection? = null
		private set

	fun save(resultCode: Int, intent: Intent, projection: MediaProjection?) {
		this.resultCode = resultCode
		this.intent = intent
		this.projection = projection
	}

	fun store(resultCode: Int, intent: Intent, projection: MediaProjection?) = save(resultCode, intent, projection)
}

object ProjectionIntents {
	fun createCaptureIntent(manager: MediaProjectionManager): Intent = manager.createScreenCaptureIntent()
}

object ProjectionRequests {
	fun createCaptureIntent(manager: MediaProjectionManager): Intent = ProjectionIntents.createCaptureIntent(manager)
}

/** With consent, the widgets' background sync is scheduled (it reads the credentials synced last). */
object PrivacySync {
	fun sync(context: Context) {
		if (PrivacyConsent.isAccepted(context)) WidgetSyncRunner.ensureScheduled(context)
	}
}

/** The parts that start once the user has agreed: the map SDK and the consent sync. */
object ComponentStarter {
	fun start(app: Application) {
		AmapInit.init(app)
		PrivacySync.sync(app)
	}
}

/** The accessibility rule markers Flutter sends; a null list leaves that marker set as it was. */
object A11yRuleMarkers {
	private const val PREFS_NAME = "a11y_rule_markers"

	fun setRuleMarkers(context: Context, wechatSuccess: List<String>?, wechatBill: List<String>?, alipaySuccess: List<String>?) {
		val editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
		wechatSuccess?.let { editor.putStringSet("wechat_success", it.toSet()) }
		wechatBill?.let { editor.putStringSet("wechat_bill", it.toSet()) }
		alipaySuccess?.let { editor.putStringSet("alipay_success", it.toSet()) }
		editor.apply()
	}
}

/** Channels of their own whose names the code does not hold, so they register none. */
object ChannelRegistrar {
	fun register(messenger: BinaryMessenger, activity: Activity) {
	}
}

object PendingRecordStore {
	fun register(messenger: BinaryMessenger, activity: Activity) {
	}
}
