/*
 * Holds today's income and expense totals and the parsed widget rows.
 */
package uts.sdk.modules.desktopWidget

data class IncomeExpenditureWidgetSnapshotData(
	val todayIncome: Double,
	val todayExpense: Double,
	val items: List<IncomeExpenditureWidgetItemData>,
)
