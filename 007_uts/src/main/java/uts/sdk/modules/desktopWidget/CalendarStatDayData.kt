/*
 * Holds one day's income and expense totals, keyed by its day of the month.
 */
package uts.sdk.modules.desktopWidget

data class CalendarStatDayData(
    val day: Int,
    val income: Double,
    val expense: Double
)
