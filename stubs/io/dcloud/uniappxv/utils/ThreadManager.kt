// Stand-in for the uni-app x host's thread manager: the UI thread is the main looper's.
package io.dcloud.uniappxv.utils

import android.os.Handler
import android.os.Looper

object ThreadManager {
    fun isUIThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** The queue of the host's native renderer; here the UI thread's. */
    fun runOnNativeMainQueue(task: Runnable) = runOnUI(task)

    fun runOnUI(task: Runnable) {
        if (isUIThread()) task.run() else Handler(Looper.getMainLooper()).post(task)
    }
}
