// Stand-in for the uni-app x host's Android context holder: app context, the uni activity and its listeners.
package io.dcloud.uts

import android.app.Activity
import android.content.Context

object UTSAndroid {
    private var context: Context? = null
    private var activity: Activity? = null
    private val resumeListeners = ArrayList<() -> Unit>()

    @get:JvmName("appContextValue")
    val appContext: Context?
        get() = context

    @get:JvmName("uniActivityValue")
    val uniActivity: Activity?
        get() = activity

    fun getAppContext(): Context? = context

    fun getUniActivity(): Activity? = activity

    fun setAppContext(value: Context) {
        context = value
    }

    fun setUniActivity(value: Activity?) {
        activity = value
    }

    fun onAppActivityResume(listener: () -> Unit) {
        resumeListeners.add(listener)
    }

    fun dispatchActivityResume() {
        resumeListeners.toList().forEach { it() }
    }
}
