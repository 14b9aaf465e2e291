/*
 * Turns the stored budget snapshot JSON into display data and computes how far the current month
 * has elapsed. Missing, blank or unparseable JSON gives an empty item list instead of an
 * exception. Month progress is always computed from the clock and is never read from the JSON.
 */
package uts.sdk.modules.desktopWidget

import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject

object BudgetWidgetRenderer {

    fun parseSnapshot(json: String?): BudgetWidgetSnapshotData {
        if (json.isNullOrBlank()) {
            return BudgetWidgetSnapshotData(
                monthTimeProgress = currentMonthTimeProgress(),
                items = emptyList()
            )
        }
        return try {
            val obj = JSONObject(json)
            val timeProgress = currentMonthTimeProgress().coerceIn(0.0, 1.0)
            val rawItems = obj.optJSONArray("items") ?: JSONArray()
            val maxItems = AppWidgetOemPolicy.budgetMaxItems()
            val items = mutableListOf<BudgetWidgetItemData>()
            // Only the first maxItems raw entries are examined, and a skipped entry is not
            // replaced by a later one. For example, with a limit of 4 and an unnamed entry at
            // index 1, only three items result.
            val limit = minOf(rawItems.length(), maxItems)
            for (i in 0 until limit) {
                val item = rawItems.optJSONObject(i) ?: continue
                val name = item.optString("categoryName").trim()
                if (name.isEmpty()) continue
                items.add(
                    BudgetWidgetItemData(
                        id = item.optString("id", i.toString()),
                        categoryName = name,
                        progressPercent = item.optDouble("progressPercent", 0.0),
                        iconPath = item.optString("iconPath").trim().ifEmpty { null },
                        iconId = item.optString("iconId").trim().ifEmpty { null },
                        iconPngBase64 = item.optString("iconPngBase64").trim().ifEmpty { null }
                    )
                )
            }
            BudgetWidgetSnapshotData(
                monthTimeProgress = timeProgress,
                items = items
            )
        } catch (_: Exception) {
            BudgetWidgetSnapshotData(
                monthTimeProgress = currentMonthTimeProgress(),
                items = emptyList()
            )
        }
    }

    fun currentMonthTimeProgress(): Double {
        val calendar = Calendar.getInstance()
        // Moves the calendar to local midnight on day 1 of this month. Milliseconds are cleared on
        // the next line because this set call leaves them unchanged.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val start = calendar.timeInMillis
        calendar.add(Calendar.MONTH, 1)
        val end = calendar.timeInMillis
        // Month length varies, so the total comes from the two month boundaries. For example, noon
        // on the 16th of a 30-day month gives 15.5/30, about 0.52.
        val total = end - start
        if (total <= 0L) return 0.0
        return ((System.currentTimeMillis() - start).toDouble() / total.toDouble()).coerceIn(0.0, 1.0)
    }
}
