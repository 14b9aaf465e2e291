/*
 * Bridges the app layer to the home-screen widgets: it validates and stores credentials, snapshot
 * JSON and the VIP flag, then asks the matching widget family to redraw. Every public entry point
 * works on the application context and reports success as a Boolean or JSON string, catching
 * exceptions and logging only the exception's class name. Snapshot updates all pass through one
 * parser that checks the version before a family-specific writer stores the snapshot and any VIP
 * value. Installed-widget detection decides whether credential sync also schedules background
 * work, and the self-check exercises renderers, resources, manifest receivers, preferences and
 * WorkManager in one call.
 */
package uts.sdk.modules.desktopWidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.work.WorkManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 桌面小组件的原生桥接：快照写入、凭据同步、VIP 状态与自检。
 */
class DesktopWidgetAndroidNative private constructor() {
	companion object {
		private const val TAG = "DesktopWidgetNative"
		private const val SELF_CHECK_PREFS = "desktop_widget_self_check"
		private const val SELF_CHECK_KEY = "commit_probe"
		private const val COUNTDOWN_PREFS = "countdown_widget_prefs"
		private const val COUNTDOWN_SNAPSHOT_KEY = "countdown_widget_snapshot"
		private const val BUDGET_PREFS = "budget_widget_prefs"
		private const val BUDGET_SNAPSHOT_KEY = "budget_widget_snapshot"
		private const val CALENDAR_PREFS = "calendar_stat_widget_prefs"
		private const val CALENDAR_SNAPSHOT_KEY = "calendar_stat_widget_snapshot"

		/**
		 * The seven providers that receiverSelfCheck looks up in the package manager; the list
		 * size is what the self-check reports as receiverCount.
		 */
		private val receiverClasses: List<Class<out AppWidgetProvider>> =
			listOf(
				CountdownWidgetProvider::class.java,
				CountdownWidgetMediumProvider::class.java,
				BudgetWidgetProvider::class.java,
				IncomeExpenditureWidgetProvider::class.java,
				IncomeExpenditureWidgetMediumProvider::class.java,
				IncomeExpenditureCountdownWidgetLargeProvider::class.java,
				CalendarStatWidgetLargeProvider::class.java
			)

		@JvmStatic
		fun syncCredentialContext(
			context: Context,
			token: String,
			env: String,
			apiBaseUrl: String,
			clientSecret: String
		): Boolean {
			// The trimmed token decides both checks below: a non-empty token needs a non-blank
			// base URL, while an empty token skips that check and is still passed to
			// saveCredentials.
			val normalizedToken = token.trim()
			if (normalizedToken.isNotEmpty() && apiBaseUrl.isBlank()) {
				return false
			}
			return try {
				val saved = WidgetCredentialsStore.saveCredentials(
					context.applicationContext,
					normalizedToken,
					env,
					apiBaseUrl,
					clientSecret
				)
				// Background sync is scheduled only when the save succeeded, the token is
				// non-empty and at least one widget instance is currently placed, so credentials
				// saved with no widgets on screen schedule nothing.
				if (saved && normalizedToken.isNotEmpty() && hasAnyInstalledFamily(context.applicationContext)) {
					WidgetBackgroundSyncScheduler.scheduleAll(context.applicationContext)
				}
				saved
			} catch (exception: Exception) {
				Log.w(TAG, "credential sync failed type=${exception.javaClass.simpleName}")
				false
			}
		}

		@JvmStatic
		fun updateCountdownSnapshot(context: Context, snapshotJson: String): Boolean {
			// The snapshot and the VIP value are both written even if the first write fails, but
			// the widgets reload only when both writes succeed, and the result is their AND.
			return updateSnapshot(context, snapshotJson) { appContext, root ->
				val saved = CountdownWidgetProvider.saveSnapshot(appContext, root.toString())
				val vipSaved = saveSnapshotVipIfPresent(appContext, root)
				if (saved && vipSaved) {
					CountdownWidgetProvider.reloadAll(appContext)
				}
				saved && vipSaved
			}
		}

		@JvmStatic
		fun updateBudgetSnapshot(context: Context, snapshotJson: String): Boolean {
			return updateSnapshot(context, snapshotJson) { appContext, root ->
				val saved = BudgetWidgetProvider.saveSnapshot(appContext, root.toString())
				val vipSaved = saveSnapshotVipIfPresent(appContext, root)
				if (saved && vipSaved) {
					BudgetWidgetProvider.reloadAll(appContext)
				}
				saved && vipSaved
			}
		}

		@JvmStatic
		fun updateIncomeExpenditureSnapshot(context: Context, snapshotJson: String): Boolean {
			return updateSnapshot(context, snapshotJson) { appContext, root ->
				val saved = IncomeExpenditureWidgetBridge.saveSnapshot(appContext, root.toString())
				val vipSaved = saveSnapshotVipIfPresent(appContext, root)
				if (saved && vipSaved) {
					IncomeExpenditureWidgetBridge.reloadAll(appContext)
				}
				saved && vipSaved
			}
		}

		@JvmStatic
		fun updateCalendarStatSnapshot(context: Context, snapshotJson: String): Boolean {
			return updateSnapshot(context, snapshotJson) { appContext, root ->
				val saved = CalendarStatWidgetLargeProvider.saveSnapshot(appContext, root.toString())
				val vipSaved = saveSnapshotVipIfPresent(appContext, root)
				if (saved && vipSaved) {
					CalendarStatWidgetLargeProvider.reloadAll(appContext)
				}
				saved && vipSaved
			}
		}

		@JvmStatic
		fun updateVipStatus(context: Context, isVip: Boolean): Boolean {
			val appContext = context.applicationContext
			return try {
				// A failed VIP write returns before any reload, so widgets keep showing the old
				// state.
				if (!AppWidgetVipGate.saveIsVip(appContext, isVip)) {
					return false
				}
				// Only families that already hold a stored snapshot are reloaded, so a family with
				// nothing stored is not redrawn just because VIP changed.
				if (CountdownWidgetProvider.hasSnapshot(appContext)) CountdownWidgetProvider.reloadAll(appContext)
				if (BudgetWidgetProvider.hasSnapshot(appContext)) BudgetWidgetProvider.reloadAll(appContext)
				if (IncomeExpenditureWidgetBridge.hasSnapshot(appContext)) IncomeExpenditureWidgetBridge.reloadAll(appContext)
				if (CalendarStatWidgetLargeProvider.hasSnapshot(appContext)) CalendarStatWidgetLargeProvider.reloadAll(appContext)
				true
			} catch (exception: Exception) {
				Log.w(TAG, "VIP sync failed type=${exception.javaClass.simpleName}")
				false
			}
		}

		@JvmStatic
		fun clearAllSnapshots(context: Context): Boolean {
			val appContext = context.applicationContext
			return try {
				// 每个快照都要尝试删除，不因前一个失败而跳过
				val countdownRemoved = removePreference(appContext, COUNTDOWN_PREFS, COUNTDOWN_SNAPSHOT_KEY)
				val budgetRemoved = removePreference(appContext, BUDGET_PREFS, BUDGET_SNAPSHOT_KEY)
				val incomeRemoved = removePreference(appContext, "income_expenditure_widget_prefs",
					"income_expenditure_widget_snapshot")
				val calendarRemoved = removePreference(appContext, CALENDAR_PREFS, CALENDAR_SNAPSHOT_KEY)
				// Reload runs after all four removals even when some failed, and the result is
				// true only if every removal committed.
				WidgetReloadCoordinator.reloadAll(appContext)
				countdownRemoved && budgetRemoved && incomeRemoved && calendarRemoved
			} catch (exception: Exception) {
				Log.w(TAG, "snapshot clear failed type=${exception.javaClass.simpleName}")
				false
			}
		}

		@JvmStatic
		fun reloadAllWidgets(context: Context): Boolean {
			return try {
				WidgetReloadCoordinator.reloadAll(context.applicationContext)
				true
			} catch (exception: Exception) {
				Log.w(TAG, "widget reload failed type=${exception.javaClass.simpleName}")
				false
			}
		}

		@JvmStatic
		fun getInstalledFamiliesJson(context: Context): String {
			val appContext = context.applicationContext
			// The large combined provider counts toward both countdown and income, so one placed
			// instance of it alone yields
			// {"countdown":true,"budget":false,"income":true,"calendar":false}.
			val countdown = hasWidgets(appContext, CountdownWidgetProvider::class.java) ||
				hasWidgets(appContext, CountdownWidgetMediumProvider::class.java) ||
				hasWidgets(appContext, IncomeExpenditureCountdownWidgetLargeProvider::class.java)
			val budget = hasWidgets(appContext, BudgetWidgetProvider::class.java)
			val income = hasWidgets(appContext, IncomeExpenditureWidgetProvider::class.java) ||
				hasWidgets(appContext, IncomeExpenditureWidgetMediumProvider::class.java) ||
				hasWidgets(appContext, IncomeExpenditureCountdownWidgetLargeProvider::class.java)
			val calendar = hasWidgets(appContext, CalendarStatWidgetLargeProvider::class.java)
			return JSONObject()
				.put("countdown", countdown)
				.put("budget", budget)
				.put("income", income)
				.put("calendar", calendar)
				.toString()
		}

		@JvmStatic
		@Throws(JSONException::class)
		fun runNativeSelfCheck(context: Context): String {
			// Created outside the try so the catch branch can still return a JSON object, with ok
			// false and the exception's class name.
			val result = JSONObject()
			return try {
				val appContext = context.applicationContext
				val renderers = rendererSelfCheck()
				val resources = resourceSelfCheck()
				val receivers = receiverSelfCheck(appContext)
				val preferences = preferencesSelfCheck(appContext)
				// WorkManager counts as usable when getInstance returns without throwing; the
				// instance itself is not kept.
				val workManager = try {
					WorkManager.getInstance(appContext)
					true
				} catch (_: Exception) {
					false
				}
				// ok is the AND of the five checks, and each check is also reported on its own so
				// a caller can see which one failed.
				result
					.put("ok", renderers && resources && receivers && preferences && workManager)
					.put("renderers", renderers)
					.put("resources", resources)
					.put("receivers", receivers)
					.put("preferencesCommit", preferences)
					.put("workManager", workManager)
					.put("receiverCount", receiverClasses.size)
					.toString()
			} catch (exception: Exception) {
				result
					.put("ok", false)
					.put("error", exception.javaClass.simpleName)
					.toString()
			}
		}

		private fun hasWidgets(
			context: Context,
			providerClass: Class<out AppWidgetProvider>
		): Boolean {
			return try {
				// Only ids greater than zero count as placed widgets; any failure querying the
				// manager is treated as none placed.
				AppWidgetManager.getInstance(context)
					.getAppWidgetIds(ComponentName(context, providerClass))
					.any { widgetId -> widgetId > 0 }
			} catch (_: Exception) {
				false
			}
		}

		@Throws(JSONException::class)
		private fun hasAnyInstalledFamily(context: Context): Boolean {
			// Reuses the same detection as getInstalledFamiliesJson by parsing its output, so both
			// always agree on which families are present.
			val installed = JSONObject(getInstalledFamiliesJson(context))
			return installed.optBoolean("countdown") ||
				installed.optBoolean("budget") ||
				installed.optBoolean("income") ||
				installed.optBoolean("calendar")
		}

		private fun updateSnapshot(
			context: Context,
			snapshotJson: String,
			writer: (Context, JSONObject) -> Boolean
		): Boolean {
			// Blank input is rejected before parsing; after parsing, a missing version reads as
			// -1, so {"items":[]} and {"version":2} both return false without calling the writer.
			if (snapshotJson.isBlank()) {
				return false
			}
			return try {
				val root = JSONObject(snapshotJson)
				if (root.optInt("version", -1) != 1) {
					return false
				}
				writer(context.applicationContext, root)
			} catch (exception: Exception) {
				Log.w(TAG, "snapshot update failed type=${exception.javaClass.simpleName}")
				false
			}
		}

		private fun saveSnapshotVipIfPresent(context: Context, root: JSONObject): Boolean {
			// An absent or JSON-null isVip leaves the stored flag untouched and counts as success;
			// a non-boolean value such as the string "true" makes the whole snapshot update report
			// failure.
			if (!root.has("isVip") || root.isNull("isVip")) {
				return true
			}
			val value = root.opt("isVip")
			if (value !is Boolean) {
				return false
			}
			return AppWidgetVipGate.saveIsVip(context, value)
		}

		private fun removePreference(context: Context, prefsName: String, key: String): Boolean {
			// commit writes synchronously and returns whether the write reached storage; removing
			// a key that was never set still commits.
			return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
				.edit()
				.remove(key)
				.commit()
		}

		@Throws(JSONException::class)
		private fun rendererSelfCheck(): Boolean {
			// The dates come from the current clock with a fixed US locale, so the sample
			// snapshots parse the same on any device language.
			val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
			val timestamp = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(Date())
			val countdown = JSONObject()
				.put("version", 1)
				.put("items", JSONArray().put(
					JSONObject()
						.put("id", "self-check")
						.put("title", "自检")
						.put("remark", "")
						.put("targetDate", today)
						.put("remainingDays", 0)
				))
				.toString()
			val budget = JSONObject()
				.put("version", 1)
				.put("items", JSONArray().put(
					JSONObject()
						.put("id", "self-check")
						.put("categoryName", "自检")
						.put("progressPercent", 85.0)
				))
				.toString()
			val income = JSONObject()
				.put("version", 1)
				.put("todayIncome", 12.34)
				.put("todayExpense", 5.67)
				.put("updatedAt", timestamp)
				.put("items", JSONArray().put(
					JSONObject()
						.put("id", "self-check")
						.put("name", "自检")
						.put("amount", 12.34)
						.put("recordType", "income")
				))
				.toString()
			// Each sample must parse to exactly one item, the income summary amount 12.34 must
			// format with a leading plus sign and currency prefix, and an ISO timestamp with six
			// fractional digits and an offset must parse to non-null.
			return CountdownWidgetRenderer.parseSnapshot(countdown).items.size == 1 &&
				BudgetWidgetRenderer.parseSnapshot(budget).items.size == 1 &&
				IncomeExpenditureWidgetRenderer.parseSnapshot(income).items.size == 1 &&
				IncomeExpenditureWidgetRenderer.formatSummaryAmount(12.34, true) == "+\u00A512.34" &&
				WidgetDateUtils.parseIsoDate("2026-08-13T03:23:00.123456+08:00") != null
		}

		private fun resourceSelfCheck(): Boolean {
			// Passes only when every listed layout, widget-info XML and drawable id is nonzero.
			return listOf(
				R.layout.countdown_widget_large,
				R.layout.countdown_widget_medium,
				R.layout.budget_widget,
				R.layout.income_expenditure_widget,
				R.layout.income_expenditure_widget_medium,
				R.layout.income_expenditure_countdown_widget_large,
				R.layout.calendar_stat_widget_large,
				R.xml.countdown_widget_info,
				R.xml.countdown_widget_medium_info,
				R.xml.budget_widget_info,
				R.xml.income_expenditure_widget_info,
				R.xml.income_expenditure_widget_medium_info,
				R.xml.income_expenditure_countdown_widget_large_info,
				R.xml.calendar_stat_widget_large_info,
				R.drawable.widget_vip_lock
			).all { resourceId -> resourceId != 0 }
		}

		private fun receiverSelfCheck(context: Context): Boolean {
			// getReceiverInfo throws when a provider is not declared as a receiver, and all stops
			// at the first such class.
			return receiverClasses.all { providerClass ->
				try {
					context.packageManager.getReceiverInfo(
						ComponentName(context, providerClass),
						0
					)
					true
				} catch (_: Exception) {
					false
				}
			}
		}

		private fun preferencesSelfCheck(context: Context): Boolean {
			// Writes, reads back, removes and then confirms the probe key is gone, so a passing
			// run leaves the self-check preferences without that key.
			val key = SELF_CHECK_KEY
			val preferences: SharedPreferences = context.getSharedPreferences(SELF_CHECK_PREFS, Context.MODE_PRIVATE)
			val written = preferences.edit().putBoolean(key, true).commit()
			val read = preferences.getBoolean(key, false)
			val removed = preferences.edit().remove(key).commit()
			return written && read && removed && !preferences.contains(key)
		}
	}
}
