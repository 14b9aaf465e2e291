package uts.sdk.modules.desktopWidget

// ---------------------------------------------------------------------------
// 数据模型
// ---------------------------------------------------------------------------

data class CountdownWidgetItemData(
    val id: String,
    val title: String,
    val remark: String,
    val remainingDays: Int,
    val targetDate: String
)
