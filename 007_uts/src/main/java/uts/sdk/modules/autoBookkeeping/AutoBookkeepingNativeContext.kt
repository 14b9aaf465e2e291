package uts.sdk.modules.autoBookkeeping

import android.content.Context

/**
 * What the app hands to the native side for recognition: credentials, the accounting target and
 * location, VIP state, AI consent and the signed-in user. Kept in preferences, written with commit().
 */
object AutoBookkeepingNativeContext {
	private const val PREFERENCES_NAME = "auto_bookkeeping_native_context"

	data class CredentialContext(
		val token: String,
		val env: String,
		val apiBaseUrl: String,
		val clientSecret: String
	) {
		fun isUsable(): Boolean = token.isNotBlank() && apiBaseUrl.isNotBlank() && clientSecret.isNotBlank()
	}

	data class AccountingContext(
		val assetId: Int,
		val accSummaryId: Int,
		val province: String,
		val city: String,
		val longitude: String,
		val latitude: String
	)

	private fun prefs(context: Context) =
		context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

	fun credentialContext(context: Context): CredentialContext {
		val p = prefs(context)
		return CredentialContext(
			p.getString("token", "") ?: "",
			p.getString("env", "") ?: "",
			p.getString("api_base_url", "") ?: "",
			p.getString("client_secret", "") ?: ""
		)
	}

	fun accountingContext(context: Context): AccountingContext {
		val p = prefs(context)
		return AccountingContext(
			p.getInt("asset_id", 0),
			p.getInt("acc_summary_id", 0),
			p.getString("province", "") ?: "",
			p.getString("city", "") ?: "",
			p.getString("longitude", "") ?: "",
			p.getString("latitude", "") ?: ""
		)
	}

	fun isVip(context: Context): Boolean = prefs(context).getBoolean("vip", false)

	fun syncCredentialContext(context: Context, token: String, env: String, apiBaseUrl: String, clientSecret: String): Boolean =
		prefs(context).edit()
			.putString("token", token.trim())
			.putString("env", env.trim())
			.putString("api_base_url", apiBaseUrl.trim().trimEnd('/'))
			.putString("client_secret", clientSecret)
			.commit()

	/** A negative summary id keeps the stored one. */
	fun syncAccountingContext(
		context: Context,
		assetId: Int,
		accSummaryId: Int,
		province: String,
		city: String,
		longitude: String,
		latitude: String
	): Boolean {
		val editor = prefs(context).edit()
			.putInt("asset_id", assetId)
			.putString("province", province)
			.putString("city", city)
			.putString("longitude", longitude)
			.putString("latitude", latitude)
		if (accSummaryId >= 0) editor.putInt("acc_summary_id", accSummaryId)
		return editor.commit()
	}

	fun syncAiDataSharingAgreed(context: Context, agreed: Boolean): Boolean =
		prefs(context).edit().putBoolean("ai_data_sharing_agreed", agreed).commit()

	fun syncVipStatus(context: Context, vip: Boolean): Boolean = prefs(context).edit().putBoolean("vip", vip).commit()

	/** Another signed-in user starts with no recorded bills of the previous one. */
	fun syncUserScope(context: Context, userId: String): Boolean {
		val id = userId.trim()
		val previous = prefs(context).getString("user_id", "") ?: ""
		if (previous.isNotEmpty() && id != previous) AutoBookkeepingBillDeduper.clearAll(context.applicationContext)
		return prefs(context).edit().putString("user_id", id).commit()
	}

	fun clearContext(context: Context): Boolean = prefs(context).edit().clear().commit()
}
