package uts.sdk.modules.autoBookkeeping

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Hand-off between the native capture pipeline and the app: the single capture in flight, the
 * "record updated" flag, the record waiting to be edited, a deep link and the last edit snapshot.
 * Flags are persisted; take* consumes, peek* does not. Listeners run on the main thread.
 */
object AutoBookkeepingNativeCoordinator {
	private const val PREFERENCES_NAME = "auto_bookkeeping_coordinator"
	private const val KEY_RECORD_UPDATED = "record_updated"
	private const val KEY_EDIT_ID = "pending_edit_acc_detail_id"
	private const val KEY_EDIT_TYPE = "pending_edit_transaction_type"
	private const val KEY_EDIT_SUMMARY = "pending_edit_acc_summary_id"
	private const val KEY_DEEP_LINK = "pending_deep_link"
	private const val KEY_LAST_SNAPSHOT = "last_successful_edit_snapshot"

	private val lock = Any()
	private var lastToken = 0L
	private var activeToken = 0L
	private val mainHandler = Handler(Looper.getMainLooper())
	@Volatile
	private var recordUpdatedListener: (() -> Unit)? = null
	@Volatile
	private var pendingRecordEditListener: (() -> Unit)? = null

	private fun prefs(context: Context) =
		context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

	/** A new token, or 0 while another capture holds one. */
	fun tryReserveCapturePreparation(): Long = synchronized(lock) {
		if (activeToken != 0L) return 0L
		lastToken += 1
		activeToken = lastToken
		activeToken
	}

	/** Only the holder's token frees the slot; 0 and stale tokens are ignored. */
	fun releaseCapturePreparation(token: Long) {
		synchronized(lock) {
			if (token != 0L && token == activeToken) activeToken = 0L
		}
	}

	fun markRecordUpdated(context: Context) {
		prefs(context).edit().putBoolean(KEY_RECORD_UPDATED, true).commit()
		post(recordUpdatedListener)
	}

	fun peekRecordUpdated(context: Context): Boolean = prefs(context).getBoolean(KEY_RECORD_UPDATED, false)

	fun takeRecordUpdated(context: Context): Boolean {
		val updated = peekRecordUpdated(context)
		if (updated) prefs(context).edit().remove(KEY_RECORD_UPDATED).commit()
		return updated
	}

	fun setPendingRecordEdit(context: Context, accDetailId: String, transactionType: Int, accSummaryId: Int) {
		prefs(context).edit()
			.putString(KEY_EDIT_ID, accDetailId)
			.putInt(KEY_EDIT_TYPE, transactionType)
			.putInt(KEY_EDIT_SUMMARY, accSummaryId)
			.commit()
		post(pendingRecordEditListener)
	}

	fun peekPendingRecordEditAccDetailId(context: Context): String = prefs(context).getString(KEY_EDIT_ID, "") ?: ""

	fun peekPendingRecordEditTransactionType(context: Context): Int = prefs(context).getInt(KEY_EDIT_TYPE, 0)

	fun peekPendingRecordEditAccSummaryId(context: Context): Int = prefs(context).getInt(KEY_EDIT_SUMMARY, 0)

	fun takePendingRecordEditAccDetailId(context: Context): String {
		val id = peekPendingRecordEditAccDetailId(context)
		prefs(context).edit().remove(KEY_EDIT_ID).remove(KEY_EDIT_TYPE).remove(KEY_EDIT_SUMMARY).commit()
		return id
	}

	fun setPendingDeepLink(context: Context, link: String) {
		prefs(context).edit().putString(KEY_DEEP_LINK, link).commit()
	}

	fun takePendingDeepLink(context: Context): String {
		val link = prefs(context).getString(KEY_DEEP_LINK, "") ?: ""
		if (link.isNotEmpty()) prefs(context).edit().remove(KEY_DEEP_LINK).commit()
		return link
	}

	fun saveLastSuccessfulEditSnapshot(context: Context, json: String) {
		prefs(context).edit().putString(KEY_LAST_SNAPSHOT, json).commit()
	}

	fun peekLastSuccessfulEditSnapshot(context: Context): String = prefs(context).getString(KEY_LAST_SNAPSHOT, "") ?: ""

	fun releaseConfirmedForAccDetailId(context: Context, accDetailId: String): Boolean =
		AutoBookkeepingBillDeduper.releaseConfirmedForAccDetailId(context.applicationContext, accDetailId)

	fun setRecordUpdatedListener(listener: () -> Unit) {
		recordUpdatedListener = listener
	}

	fun setPendingRecordEditListener(listener: () -> Unit) {
		pendingRecordEditListener = listener
	}

	private fun post(listener: (() -> Unit)?) {
		listener ?: return
		mainHandler.post { runCatching { listener.invoke() } }
	}
}
