/*
 * One income or expense row shown in a widget, with optional icon sources.
 */
package uts.sdk.modules.desktopWidget

data class IncomeExpenditureWidgetItemData(
    val id: String,
    val name: String,
    val amount: Double,
    val recordType: String,
    val iconPngBase64: String?,
    val iconPath: String?,
    val iconId: String?
)
