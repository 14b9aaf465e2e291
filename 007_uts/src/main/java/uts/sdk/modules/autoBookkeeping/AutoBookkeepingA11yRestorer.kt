package uts.sdk.modules.autoBookkeeping

import android.content.Context
import android.provider.Settings

/**
 * Reads whether the system setting lists this app's accessibility service, and turns it back on
 * after an app update turned it off (a write that needs WRITE_SECURE_SETTINGS).
 */
object AutoBookkeepingA11yRestorer {
	private const val PREFERENCES_NAME = "auto_bookkeeping_a11y_restore"
	/** The package's lastUpdateTime when the service was last seen on. */
	private const val KEY_ON_AT_UPDATE = "on_at_update"

	fun component(context: Context): String =
		"${context.packageName}/${AutoBookkeepingAccessibilityService::class.java.name}"

	fun isSettingEnabled(context: Context): Boolean {
		val list = runCatching {
			Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
		}.getOrNull()
		return AutoBookkeepingA11yServiceList.contains(list, component(context))
	}

	/**
	 * True only when the service was on before an app update, is off now and the setting could be
	 * written. Off with no newer update is the user's choice: it is forgotten.
	 */
	fun restoreAfterUpdateIfNeeded(context: Context): Boolean {
		val appContext = context.applicationContext
		val prefs = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
		val updated = appContext.packageManager.getPackageInfo(appContext.packageName, 0).lastUpdateTime
		if (isSettingEnabled(appContext)) {
			prefs.edit().putLong(KEY_ON_AT_UPDATE, updated).commit()
			return false
		}
		if (updated <= prefs.getLong(KEY_ON_AT_UPDATE, Long.MAX_VALUE)) {
			prefs.edit().remove(KEY_ON_AT_UPDATE).commit()
			return false
		}
		return runCatching {
			val resolver = appContext.contentResolver
			val list = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
			Settings.Secure.putString(
				resolver,
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				AutoBookkeepingA11yServiceList.append(list, component(appContext))
			)
			Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
			isSettingEnabled(appContext)
		}.getOrDefault(false)
	}
}
