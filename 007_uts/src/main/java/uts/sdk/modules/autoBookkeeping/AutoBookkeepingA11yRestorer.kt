package uts.sdk.modules.autoBookkeeping

import android.content.Context
import android.provider.Settings

/**
 * Reads whether the system setting lists this app's accessibility service, and turns it back on
 * after an app update turned it off (a write that needs WRITE_SECURE_SETTINGS).
 */
object AutoBookkeepingA11yRestorer {
	private const val PREFERENCES_NAME = "auto_bookkeeping_a11y_restore"
	private const val KEY_WAS_ENABLED = "was_enabled"

	fun component(context: Context): String =
		"${context.packageName}/${AutoBookkeepingAccessibilityService::class.java.name}"

	fun isSettingEnabled(context: Context): Boolean {
		val list = runCatching {
			Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
		}.getOrNull()
		return AutoBookkeepingA11yServiceList.contains(list, component(context))
	}

	/** True only when the service was on before, is off now and the setting could be written. */
	fun restoreAfterUpdateIfNeeded(context: Context): Boolean {
		val appContext = context.applicationContext
		val prefs = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
		if (isSettingEnabled(appContext)) {
			prefs.edit().putBoolean(KEY_WAS_ENABLED, true).commit()
			return false
		}
		if (!prefs.getBoolean(KEY_WAS_ENABLED, false)) return false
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
