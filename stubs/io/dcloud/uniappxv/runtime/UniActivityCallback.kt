// Stand-in for the uni-app x host's activity callbacks: what a module registers with UTSAndroid.onActivityCallback.
package io.dcloud.uniappxv.runtime

import android.content.Intent

open class UniActivityParams

open class UniActivityCallback {
    open fun onActivityResult(params: UniActivityParams, requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
