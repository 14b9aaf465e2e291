/*
 * Stores a membership flag in private preferences and uses it to gate widgets. Non-members see an
 * overlay view whose tap opens a member-center deep link. Members get the overlay hidden and no
 * click target on it. bindOverlay and bindMemberCenterIntent both read the same stored flag, so
 * both agree for one widget build.
 */
package uts.sdk.modules.desktopWidget

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews

object AppWidgetVipGate {
    private const val PREFS_NAME = "widget_common_prefs"
    private const val KEY_IS_VIP = "is_vip"

    /**
     * commit writes synchronously and returns whether the write succeeded, so a widget refresh
     * made right after sees the new value.
     */
    fun saveIsVip(context: Context, isVip: Boolean): Boolean {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_IS_VIP, isVip)
            .commit()
    }

    fun isVip(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A flag that was never saved counts as member, so the overlay stays hidden until a value
        // is stored.
        if (!prefs.contains(KEY_IS_VIP)) {
            return true
        }
        return prefs.getBoolean(KEY_IS_VIP, false)
    }

    fun bindOverlay(views: RemoteViews, context: Context) {
        bindOverlay(views, isVip(context))
    }

    fun bindOverlay(views: RemoteViews, isVip: Boolean) {
        // Any exception here is swallowed, and the widget update continues without the visibility
        // change.
        try {
            views.setViewVisibility(
                R.id.vipOverlayRoot,
                if (isVip) View.GONE else View.VISIBLE
            )
        } catch (_: Exception) {
        }
    }

    fun launchMemberCenter(context: Context) {
        try {
            context.startActivity(memberCenterIntent(context))
        } catch (_: Exception) {
        }
    }

    private fun memberCenterIntent(context: Context): Intent {
        return WidgetDeepLink.intent(context, "jingshajizhang://member_center")
    }

    fun bindMemberCenterIntent(context: Context, views: RemoteViews, requestCode: Int) {
        // Members get no click handler on the overlay. The requestCode keeps this PendingIntent
        // apart from others, for example 101 for the budget overlay and 1 for that widget's root
        // click.
        if (isVip(context)) {
            return
        }
        try {
            val intent = memberCenterIntent(context)
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            val pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags)
            views.setOnClickPendingIntent(R.id.vipOverlayRoot, pendingIntent)
        } catch (_: Exception) {
        }
    }
}
