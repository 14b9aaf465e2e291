// Stand-in for the uni-app x host's pages: an activity page and a dialog page, with their fullscreen element.
package io.dcloud.uniappxv

import android.app.Activity
import android.app.Dialog

open class ActivityPage(val activity: Activity?) {
    var fullscreenElement: UniBaseElement? = null
    var fullscreen = false
        private set

    fun setFullscreenMode(on: Boolean) {
        fullscreen = on
    }
}

open class DialogPage(activity: Activity?, val dialog: Dialog?) : ActivityPage(activity)
