/*
 * Stores the widget sync credentials in a private SharedPreferences file. Saving writes all four
 * values trimmed, or removes all four when the token is blank, and commits synchronously. The
 * readers trim stored values and turn blank ones into null. hasCredentials requires both a token
 * and a base URL.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context

internal object WidgetCredentialsStore {
	private const val PREFS_NAME = "desktop_widget_credentials"
	private const val KEY_ACCESS_TOKEN = "access_token"

	private const val KEY_ENV = "env"
	private const val KEY_API_BASE_URL = "api_base_url"
	private const val KEY_CLIENT_SECRET = "client_secret"

	fun saveCredentials(
		context: Context,
		accessToken: String,
		env: String,
		apiBaseUrl: String,
		clientSecret: String,
	): Boolean {
		val normalizedToken = accessToken.trim()
		val editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
		// A blank token clears every key, so the other values never remain without a token. For
		// example, a token of "  " trims to empty and removes all four keys.
		if (normalizedToken.isEmpty()) {
			editor.remove(KEY_ACCESS_TOKEN)
			editor.remove(KEY_ENV)
			editor.remove(KEY_API_BASE_URL)
			editor.remove(KEY_CLIENT_SECRET)
		} else {
			editor.putString(KEY_ACCESS_TOKEN, normalizedToken)
			editor.putString(KEY_ENV, env.trim())
			editor.putString(KEY_API_BASE_URL, apiBaseUrl.trim())
			editor.putString(KEY_CLIENT_SECRET, clientSecret.trim())
		}
		// commit writes synchronously and returns whether the write was persisted, which becomes
		// this method's result.
		return editor.commit()
	}

	/**
	 * Clearing reuses the blank-token path of saveCredentials.
	 */
	fun clearCredentials(context: Context): Boolean = saveCredentials(context, "", "", "", "")

	/**
	 * Returns null both when the key is missing and when the stored value is only whitespace.
	 */
	fun readAccessToken(context: Context): String? {
		val stored = context
			.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
			.getString(KEY_ACCESS_TOKEN, null)
			?.trim()
			?.takeIf { it.isNotEmpty() }
		return stored
	}

	fun readApiBaseUrl(context: Context): String? = context
		.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
		.getString(KEY_API_BASE_URL, null)
		?.trim()
		?.takeIf { it.isNotEmpty() }

	/**
	 * The env and client secret values are not checked here. A token and a base URL alone count as
	 * having credentials.
	 */
	fun hasCredentials(context: Context): Boolean = readAccessToken(context) != null &&
		readApiBaseUrl(context) != null
}
