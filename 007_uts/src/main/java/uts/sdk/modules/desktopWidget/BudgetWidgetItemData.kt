/*
 * Holds one budget category row parsed from snapshot JSON, with optional icon sources.
 */
package uts.sdk.modules.desktopWidget

data class BudgetWidgetItemData(
    val id: String,
    val categoryName: String,
    val progressPercent: Double,
    val iconPath: String?,
    val iconId: String?,
    val iconPngBase64: String?
)
