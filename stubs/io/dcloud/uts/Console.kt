// Stand-in for the uni-app x host's script console: writes to Android's log.
package io.dcloud.uts

import android.util.Log

object console {
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }

    fun warn(vararg args: Any?) {
        Log.w("console", args.joinToString(" "))
    }

    fun error(vararg args: Any?) {
        Log.e("console", args.joinToString(" "))
    }
}
