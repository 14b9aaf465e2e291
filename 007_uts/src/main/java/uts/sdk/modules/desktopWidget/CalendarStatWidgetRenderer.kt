/*
 * Turns the stored snapshot JSON into a CalendarStatWidgetSnapshotData. Whenever the input is
 * absent, of another version, out of range or malformed, it falls back to the current month with
 * no days. Entries are read leniently: missing fields get defaults and bad entries are skipped.
 */
package uts.sdk.modules.desktopWidget

import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject

/**
 * 月历统计小组件：解析快照 JSON
 */
internal object CalendarStatWidgetRenderer {

    /**
     * 快照格式（version=1）：
     * ```json
     * {"version":1,"year":2025,"month":6,"items":[{"day":1,"income":0,"expense":45.5}]}
     * ```
     * 也兼容 `days` 字段名。
     */
    fun parseSnapshot(json: String?): CalendarStatWidgetSnapshotData {
        if (json.isNullOrBlank()) return emptySnapshot()
        return try {
            val root = JSONObject(json)
            val version = root.optInt("version", -1)
            // Only version 1 is accepted; a missing version reads as -1 and is rejected.
            if (version != 1) return emptySnapshot()
            val year = root.optInt("year", 0)
            val month = root.optInt("month", 0)
            if (year <= 0 || month !in 1..12) return emptySnapshot()
            // items takes precedence; days is read only when items is absent or not an array.
            val rawDays = root.optJSONArray("items")
                ?: root.optJSONArray("days")
                ?: JSONArray()
            val days = mutableListOf<CalendarStatDayData>()
            for (i in 0 until rawDays.length()) {
                val item = rawDays.optJSONObject(i) ?: continue
                val day = item.optInt("day", -1)
                // Non-object entries and days outside 1..31 are dropped. Missing amounts become
                // 0.0, which drawCalendar does not print.
                if (day !in 1..31) continue
                days.add(
                    CalendarStatDayData(
                        day = day,
                        income = item.optDouble("income", 0.0),
                        expense = item.optDouble("expense", 0.0)
                    )
                )
            }
            CalendarStatWidgetSnapshotData(year = year, month = month, days = days)
        } catch (e: Exception) {
            // Any parse error, including invalid JSON, gives the empty snapshot instead of
            // throwing.
            emptySnapshot()
        }
    }

    private fun emptySnapshot(): CalendarStatWidgetSnapshotData {
        val cal = Calendar.getInstance()
        return CalendarStatWidgetSnapshotData(
            year = cal.get(Calendar.YEAR),
            month = cal.get(Calendar.MONTH) + 1,
            days = emptyList()
        )
    }
}
