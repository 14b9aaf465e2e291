// Stand-in for the uni-app x host's script timers, on the main looper.
package io.dcloud.uts

import android.os.Handler
import android.os.Looper

private val timerHandler by lazy { Handler(Looper.getMainLooper()) }
private var nextTimerId = 1

/** Runs [callback] once after [timeout] milliseconds; returns the timer's id. */
fun setTimeout(callback: () -> Unit, timeout: Number): Number {
    timerHandler.postDelayed(callback, timeout.toLong())
    return nextTimerId++
}
