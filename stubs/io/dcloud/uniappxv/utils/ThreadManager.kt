// Stand-in for the uni-app x host's thread manager: the UI thread is the main looper's.
package io.dcloud.uniappxv.utils

import android.os.Handler
import android.os.Looper

object ThreadManager {
    fun isUIThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    fun runOnUI(task: Runnable) {
        if (isUIThread()) task.run() else Handler(Looper.getMainLooper()).post(task)
    }

    /** The host's element, DOM and native main-queue lanes are posted to the main looper here, in call order. */
    fun runOnElement(task: Runnable) {
        Handler(Looper.getMainLooper()).post(task)
    }

    fun runOnDom(task: Runnable) = runOnElement(task)

    fun runOnNativeMainQueue(task: Runnable) = runOnElement(task)
}
