/*
 * Turns the stored countdown JSON into widget item data, capped by layout and tolerant of missing
 * fields. A null or blank string, or any parse error, yields an empty list.
 */
package uts.sdk.modules.desktopWidget

import org.json.JSONArray
import org.json.JSONObject

object CountdownWidgetRenderer {
  private const val MAX_ITEMS_LARGE = 7

  fun parseSnapshot(
    json: String?,
    layout: CountdownWidgetLayout = CountdownWidgetLayout.LARGE,
  ): CountdownWidgetSnapshotData {
    if (json.isNullOrBlank()) return CountdownWidgetSnapshotData(emptyList())

    val maxItems = when (layout) {
      CountdownWidgetLayout.MEDIUM -> AppWidgetOemPolicy.countdownMediumMaxItems()
      else -> MAX_ITEMS_LARGE
    }

    return try {
      val root = JSONObject(json)
      val arr = root.optJSONArray("items") ?: JSONArray()
      val items = mutableListOf<CountdownWidgetItemData>()
      // The cap applies to raw entries. With 10 entries and a cap of 7, only indices 0 to 6 are
      // read, and a non-object entry among them is skipped, which leaves fewer than 7 items.
      val take = minOf(arr.length(), maxItems)
      for (i in 0 until take) {
        val item = arr.optJSONObject(i) ?: continue
        val targetDate = item.optString("targetDate") ?: ""
        items.add(
          CountdownWidgetItemData(
            id = item.optString("id", i.toString()),
            title = item.optString("title").ifBlank { "未命名倒数日" },
            remark = (item.optString("remark") ?: "").trim(),
            remainingDays = WidgetDateUtils.remainingDaysFromTargetDate(
              targetDate,
              item.optInt("remainingDays", 0),
            ),
            targetDate = targetDate,
          ),
        )
      }
      CountdownWidgetSnapshotData(items = items)
    } catch (_: Exception) {
      CountdownWidgetSnapshotData(emptyList())
    }
  }
}
