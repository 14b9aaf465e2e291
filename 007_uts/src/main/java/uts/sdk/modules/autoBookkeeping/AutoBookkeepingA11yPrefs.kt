package uts.sdk.modules.autoBookkeeping

import android.content.Context

/** Which payment apps the accessibility watch follows, and whether it watches at all. */
object AutoBookkeepingA11yPrefs {
	private const val PREFERENCES_NAME = "auto_bookkeeping_a11y_prefs"
	private const val KEY_WATCH = "watch_enabled"
	private val SCENES = listOf("wechat", "alipay", "unionpay")
	private val SCENE_PACKAGES = mapOf(
		"com.tencent.mm" to "wechat",
		"com.eg.android.AlipayGphone" to "alipay",
		"com.unionpay" to "unionpay"
	)

	private fun prefs(context: Context) =
		context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

	fun getScenes(context: Context): Map<String, Boolean> {
		val p = prefs(context)
		return SCENES.associateWith { p.getBoolean("scene_$it", true) }
	}

	/** Unknown scene names are refused. */
	fun setScene(context: Context, scene: String, enabled: Boolean): Boolean {
		if (!SCENES.contains(scene)) return false
		return prefs(context).edit().putBoolean("scene_$scene", enabled).commit()
	}

	/** True for a watched payment app whose scene is on. */
	fun isPackageEnabled(context: Context, packageName: String): Boolean {
		val scene = SCENE_PACKAGES[packageName] ?: return false
		return getScenes(context)[scene] == true
	}

	fun isWatchEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_WATCH, true)

	fun setWatchEnabled(context: Context, enabled: Boolean): Boolean =
		prefs(context).edit().putBoolean(KEY_WATCH, enabled).commit()
}
