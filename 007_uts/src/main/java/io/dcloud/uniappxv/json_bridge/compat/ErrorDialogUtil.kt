/*
 * Builds an error dialog that shows the given message. Its "Details" button opens detailLink
 * through an ACTION_VIEW intent, and its "Ignore" button only dismisses the dialog.
 */
package io.dcloud.uniappxv.json_bridge.compat

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

object ErrorDialogUtil {
    private fun openLink(activity: Activity, url: String, dialog: DialogInterface, which: Int) {
        // If starting the activity throws, for example because no app handles the URL, the error
        // is swallowed, so tapping the button never crashes.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (t: Throwable) {
            // ignore
        }
    }

    @JvmStatic
    fun getLossDialog(act: Activity?, errorInfo: String, detailLink: String, appId: String): Dialog {
        checkNotNull(act)
        return AlertDialog.Builder(act)
            .setTitle("HTML5+ Runtime")
            .setMessage(errorInfo)
            .setPositiveButton("Details") { dialog, which -> openLink(act, detailLink, dialog, which) }
            .setNegativeButton("Ignore", null)
            .create()
    }
}
