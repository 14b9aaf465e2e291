/*
 * Single entry point the midnight worker uses to refresh four widget kinds in sequence. An
 * exception from one stops the later ones.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context

/** 依次调用各小组件的 reloadAll 进行刷新。 */
object WidgetReloadCoordinator {
	fun reloadAll(context: Context) {
		CountdownWidgetProvider.reloadAll(context)
		BudgetWidgetProvider.reloadAll(context)
		IncomeExpenditureWidgetBridge.reloadAll(context)
		CalendarStatWidgetLargeProvider.reloadAll(context)
	}
}
