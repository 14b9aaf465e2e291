// Stand-in for the uni-app x host's page activity: the launcher, UTSAndroid's uni activity, its page on the page stack; takes jingshajizhang:// links.
package io.dcloud.uniappxv

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import io.dcloud.uts.UTSAndroid

open class UniAppActivity : Activity() {
    /** The page this activity shows, on the host's page stack while the activity lives. */
    val page = ActivityPage(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UTSAndroid.setUniActivity(this)
        ActivityPage.stack.add(page)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        UTSAndroid.dispatchActivityLifeCycle(page.route) { callback, params -> callback.onStart(params) }
    }

    override fun onResume() {
        super.onResume()
        UTSAndroid.setUniActivity(this)
        UTSAndroid.dispatchActivityResume()
        UTSAndroid.dispatchActivityLifeCycle(page.route) { callback, params -> callback.onResume(params) }
    }

    override fun onPause() {
        UTSAndroid.dispatchActivityLifeCycle(page.route) { callback, params -> callback.onPause(params) }
        super.onPause()
    }

    override fun onStop() {
        UTSAndroid.dispatchActivityLifeCycle(page.route) { callback, params -> callback.onStop(params) }
        super.onStop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        UTSAndroid.dispatchPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UTSAndroid.dispatchActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        UTSAndroid.dispatchActivityLifeCycle(page.route) { callback, params -> callback.onDestroy(params) }
        if (UTSAndroid.getUniActivity() === this) UTSAndroid.setUniActivity(null)
        page.destroy()
        super.onDestroy()
    }
}
