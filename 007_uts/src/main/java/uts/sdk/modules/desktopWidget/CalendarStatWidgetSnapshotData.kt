package uts.sdk.modules.desktopWidget

// ---------------------------------------------------------------------------
// 月历统计小组件（快照：某月的逐日收支）
// ---------------------------------------------------------------------------

data class CalendarStatWidgetSnapshotData(
    val year: Int,
    val month: Int,
    val days: List<CalendarStatDayData>
)
