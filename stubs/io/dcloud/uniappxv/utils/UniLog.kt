// Stand-in for the uni-app x host's log: writes to Android's log.
package io.dcloud.uniappxv.utils

import android.util.Log

object UniLog {
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun e(tag: String, message: String, error: Throwable? = null) {
        Log.e(tag, message, error)
    }
}
