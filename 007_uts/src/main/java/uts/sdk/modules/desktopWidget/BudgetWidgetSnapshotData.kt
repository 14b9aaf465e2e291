/*
 * Input to the views builder; monthTimeProgress is read as a fraction there, since it is
 * multiplied by 100.
 */
package uts.sdk.modules.desktopWidget

data class BudgetWidgetSnapshotData(
    val monthTimeProgress: Double,
    val items: List<BudgetWidgetItemData>,
)
