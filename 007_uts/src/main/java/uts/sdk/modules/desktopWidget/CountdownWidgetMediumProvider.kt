/*
 * Widget provider for the medium countdown layout. Every redraw goes through
 * CountdownWidgetProvider.updateWidget with MEDIUM, so rendering, sizing and fallback stay in one
 * place.
 */
package uts.sdk.modules.desktopWidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle

class CountdownWidgetMediumProvider : AppWidgetProvider() {
  override fun onUpdate(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetIds: IntArray,
  ) {
    for (id in appWidgetIds) {
      CountdownWidgetProvider.updateWidget(context, appWidgetManager, id, CountdownWidgetLayout.MEDIUM)
    }
    // Called once per batch, after all listed ids are drawn, and not on options changes.
    WidgetBackgroundSyncScheduler.scheduleImmediate(context)
  }

  override fun onAppWidgetOptionsChanged(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int,
    newOptions: Bundle,
  ) {
    CountdownWidgetProvider.updateWidget(context, appWidgetManager, appWidgetId, CountdownWidgetLayout.MEDIUM)
  }
}
