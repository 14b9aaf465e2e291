/*
 * Builds a VIEW intent for the URI, limited to this app's package and flagged NEW_TASK so it can
 * start from a non-activity context.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context
import android.content.Intent
import android.net.Uri

object WidgetDeepLink {
	fun intent(context: Context, uri: String): Intent {
		return Intent(Intent.ACTION_VIEW, Uri.parse(uri))
			.setPackage(context.packageName)
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
	}
}
