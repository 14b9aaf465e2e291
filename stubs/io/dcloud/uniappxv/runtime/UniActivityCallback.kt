// Stand-in for the uni-app x host's activity callbacks: what a module registers with UTSAndroid.onActivityCallback (results; lifecycle by page route).
package io.dcloud.uniappxv.runtime

import android.content.Intent

open class UniActivityParams

open class UniActivityCallback {
    open fun onActivityResult(params: UniActivityParams, requestCode: Int, resultCode: Int, data: Intent?) {
    }
}

/** A page's part of its activity's lifecycle, registered for the page's route. */
open class UniActivityLifeCycleCallback {
    open fun onStart(params: UniActivityParams) {
    }

    open fun onResume(params: UniActivityParams) {
    }

    open fun onPause(params: UniActivityParams) {
    }

    open fun onStop(params: UniActivityParams) {
    }

    open fun onDestroy(params: UniActivityParams) {
    }
}
