package uts.sdk.modules.DCloudUniExit

import android.os.Process
import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSObject
import io.dcloud.uts.setTimeout

open class ExitOptions(
    open var success: ((res: ExitSuccess) -> Unit)? = null,
    open var fail: ((res: IExitError) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class ExitSuccess(open var errMsg: String = "exit:ok") : UTSObject()

interface IExitError : IUniError

open class ExitFailImpl(errMsg: String) : UniError(errMsg), IExitError {
    init {
        errSubject = "uni-exit"
    }
}

/** Finishes the app's activities, then ends its process once they have closed. */
fun exit(options: ExitOptions?) {
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        val err = ExitFailImpl("exit:fail activity is null")
        options?.fail?.invoke(err)
        options?.complete?.invoke(err)
        return
    }
    activity.finishAffinity()
    val res = ExitSuccess()
    options?.success?.invoke(res)
    options?.complete?.invoke(res)
    setTimeout({ Process.killProcess(Process.myPid()) }, 100)
}
