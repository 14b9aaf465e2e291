/*
 * Fetches countdown reminders and recent income/expense records from a remote API and saves them
 * as JSON snapshots for home-screen widgets. syncAll checks for stored credentials, reads which
 * widget families are installed, and runs the sync for each family that needs one. Each sync calls
 * getJson with a bearer token, checks the body's code field, reshapes the payload and persists it.
 * Countdown data goes to its own SharedPreferences key, and income data goes through
 * IncomeExpenditureWidgetBridge. The HTTP call blocks the calling thread for up to the 15-second
 * connect and read timeouts.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context
import android.util.Log
import io.dcloud.uts.toString_number_nullable
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

object WidgetServerSync {
    private const val TAG = "WidgetServerSync"

    private const val COUNTDOWN_PREFS = "countdown_widget_prefs"
    private const val COUNTDOWN_SNAPSHOT_KEY = "countdown_widget_snapshot"

    /**
     * Returns true when at least one family's snapshot was saved, and false when credentials are
     * missing or every attempted sync failed.
     */
    fun syncAll(context: Context): Boolean {
	        if (!WidgetCredentialsStore.hasCredentials(context)) {
            Log.d(TAG, "skip sync: no credentials")
            return false
        }
        val installedJson = JSONObject(DesktopWidgetAndroidNative.getInstalledFamiliesJson(context))
        var hasCountdown = installedJson.optBoolean("countdown")
        var hasIncome = installedJson.optBoolean("income")
        // optBoolean yields false for missing keys too, so an empty or unknown installed list
        // syncs both families and a newly added widget has data.
        if (!hasCountdown && !hasIncome) {
            Log.d(TAG, "installed families empty, still sync countdown+income for first add")
            hasCountdown = true
            hasIncome = true
        }

        var success = false
        if (hasCountdown) {
            // The sync call sits left of `|| success` so it always runs; with the operands
            // swapped, the income sync would be skipped once countdown had succeeded.
            success = syncCountdownSnapshot(context) || success
        }
        if (hasIncome) {
            success = syncIncomeExpenditureSnapshot(context) || success
        }
        return success
    }

    private fun syncCountdownSnapshot(context: Context): Boolean {
        return try {
            val json = getJson(context, "/app-api/reminder/queryReminderList") ?: return false
            // The body's own code must be 200 even after an HTTP 2xx, and a missing code reads as
            // -1, so the sync fails.
            if (json.optInt("code", -1) != 200) return false
            val data = json.optJSONArray("data") ?: JSONArray()
            val items = buildCountdownItems(data, System.currentTimeMillis())
            val snapshot = JSONObject()
                .put("items", items)
                .put("isVip", AppWidgetVipGate.isVip(context))
                .put("updatedAt", isoNow())
                .put("version", 1)
                .put("raw", items.toString())
            // commit writes synchronously and returns whether the write succeeded, and that
            // becomes this method's result.
            context.getSharedPreferences(COUNTDOWN_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(COUNTDOWN_SNAPSHOT_KEY, snapshot.toString())
                .commit()
        } catch (e: Exception) {
            Log.w(TAG, "syncCountdown failed", e)
            false
        }
    }

    private fun syncIncomeExpenditureSnapshot(context: Context): Boolean {
        return try {
            val json = getJson(context, "/app-api/main/queryRecentTransactionRecords") ?: return false
            if (json.optInt("code", -1) != 200) return false
            val root = json.optJSONObject("data") ?: JSONObject()
            // Both totals are made non-negative regardless of the sign the server sends.
            val todayIncome = kotlin.math.abs(root.optDouble("incomeSum", 0.0))
            val todayExpense = kotlin.math.abs(root.optDouble("expenseSum", 0.0))
            val records = root.optJSONArray("records") ?: JSONArray()
            val parsedRecords = mutableListOf<ParsedIncomeRow>()
            for (i in 0 until records.length()) {
                val record = records.optJSONObject(i) ?: continue
                val name = record.optString("labelName").trim()
                if (name.isEmpty()) continue
                val amount = record.optDouble("amount", 0.0)
                // Rows with zero or negative amounts are dropped, so a row's sign never marks its
                // type; the classifier decides that below.
                if (amount <= 0.0) continue
                // Accepts a numeric value or a numeric string; anything else becomes 0, which
                // sorts such rows last among the recent records.
                val transactionDate = when (val raw = record.opt("transactionDate")) {
                    is Number -> raw.toLong()
                    is String -> raw.trim().toLongOrNull() ?: 0L
                    else -> 0L
                }
                val iconId = record.optString("iconId").trim().ifEmpty { null }
	                // The id is accDetailId rendered by toString_number_nullable(10), falling back
	                // to the label name when that field is absent.
	                val id = record.opt("accDetailId")?.toString_number_nullable(10) ?: name
	                parsedRecords.add(
	                    ParsedIncomeRow(
	                        id = id,
	                        name = name,
	                        amount = amount,
	                        transactionDate = transactionDate,
	                        iconId = iconId,
	                        explicitType = IncomeExpenditureRecordClassifier.explicitRecordType(record),
	                    )
	                )
            }
	            // Amounts and explicit types go in as parallel lists in parsedRecords order, and
	            // the result is read back by index, so it must hold one entry per row in that same
	            // order.
	            val recordTypes = IncomeExpenditureRecordClassifier.classify(
	                parsedRecords.map { it.amount },
	                parsedRecords.map { it.explicitType },
	                todayExpense,
	                todayIncome,
	            )
	            val recordsWithTypes = parsedRecords.mapIndexed { index, row ->
	                row.copy(recordType = recordTypes[index])
	            }
	            // Sorting happens only after classification so the indexes above still match; the
	            // six newest rows are kept.
	            val recentRecords = recordsWithTypes
	                .sortedByDescending { it.transactionDate }
	                .take(6)
	            val itemsJson = JSONArray()
	            recentRecords.forEach { record ->
	                val obj = JSONObject()
	                    .put("id", record.id)
	                    .put("name", record.name)
	                    .put("amount", record.amount)
	                    .put("recordType", record.recordType)
	                    .put("transactionDate", record.transactionDate)
	                // The iconId key is left out entirely when the record had none.
	                if (!record.iconId.isNullOrEmpty()) {
	                    obj.put("iconId", record.iconId)
	                }
	                itemsJson.put(obj)
	            }
            val snapshot = JSONObject()
                .put("todayIncome", todayIncome)
                .put("todayExpense", todayExpense)
                .put("items", itemsJson)
                .put("isVip", AppWidgetVipGate.isVip(context))
                .put("updatedAt", isoNow())
                .put("version", 1)
            // Whatever saveSnapshot returns becomes this method's result.
            IncomeExpenditureWidgetBridge.saveSnapshot(context, snapshot.toString())
        } catch (e: Exception) {
            Log.w(TAG, "syncIncomeExpenditure failed", e)
            false
        }
    }

    /**
     * Keeps reminders that have a non-empty date and zero or more remaining days, orders them by
     * target date and returns at most seven.
     */
    private fun buildCountdownItems(data: JSONArray, nowMs: Long): JSONArray {
        val candidates = mutableListOf<JSONObject>()
        for (i in 0 until data.length()) {
            val reminder = data.optJSONObject(i) ?: continue
            val item = reminder.optString("item").trim().ifEmpty { "未命名倒数日" }
            val date = reminder.optString("date").trim()
            if (date.isEmpty()) continue
            // A remainingDates value from the server wins; an absent or explicit-null value falls
            // back to computing from the date relative to nowMs.
            val remaining = if (reminder.has("remainingDates") && !reminder.isNull("remainingDates")) {
                reminder.optInt("remainingDates", 0)
            } else {
                WidgetDateUtils.remainingDaysFromTargetDate(date, referenceMs = nowMs)
            }
            if (remaining < 0) continue
            // The array index is used as the id when reminderId is missing.
            val id = reminder.opt("reminderId")?.toString_number_nullable(10) ?: i.toString()
            candidates.add(
                JSONObject()
                    .put("id", id)
                    .put("title", item)
                    .put("remark", reminder.optString("remark").trim())
                    .put("targetDate", date)
                    .put("date", date)
                    .put("remainingDays", remaining)
                    .put("isOverdue", false)
            )
        }
        // Unparseable dates map to Long.MAX_VALUE and sort to the end. The sort is stable, so
        // equal dates keep server order.
        candidates.sortWith { a, b ->
            val da = WidgetDateUtils.parseTargetDate(a.optString("targetDate"))?.time ?: Long.MAX_VALUE
            val db = WidgetDateUtils.parseTargetDate(b.optString("targetDate"))?.time ?: Long.MAX_VALUE
            da.compareTo(db)
        }
        val out = JSONArray()
        candidates.take(7).forEach { out.put(it) }
        return out
    }

    /**
     * Returns null when the token or base URL is missing or the status is outside 2xx; network or
     * JSON parse errors throw to the caller's catch.
     */
    private fun getJson(context: Context, path: String): JSONObject? {
        val token = WidgetCredentialsStore.readAccessToken(context) ?: return null
        val baseUrl = WidgetCredentialsStore.readApiBaseUrl(context) ?: return null
        // Trailing slashes are trimmed so a base ending in "/" joined with a path starting "/"
        // yields a single slash.
        val url = URL(baseUrl.trimEnd('/') + path)
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 15_000
            readTimeout = 15_000
            setRequestProperty("Authorization", "Bearer $token")
            setRequestProperty("Accept", "application/json")
        }
        return try {
            val code = conn.responseCode
            // On failure the error stream is read to drain the body; it may be null, which orEmpty
            // turns into "".
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.use { BufferedReader(InputStreamReader(it)).readText() }.orEmpty()
            if (code !in 200..299) {
                Log.w(TAG, "HTTP $code path=$path")
                return null
            }
            JSONObject(text)
        } finally {
            conn.disconnect()
        }
    }

    private fun isoNow(): String {
        // Z gives the device's default offset without a colon, such as +0800, after millisecond
        // precision.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        format.timeZone = TimeZone.getDefault()
        return format.format(Date())
    }

	    /**
	     * recordType starts as "expense" and is replaced per row through copy once the classifier
	     * has run.
	     */
	    data class ParsedIncomeRow(
	        val id: String,
	        val name: String,
	        val amount: Double,
	        val transactionDate: Long,
	        val iconId: String?,
	        val explicitType: String?,
	        val recordType: String = "expense",
	    )
}
