package uts.sdk.modules.DCloudUniPrompt

import android.widget.Toast
import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSObject
import io.dcloud.uts.setTimeout

open class ShowToastOptions(
    open var title: String,
    open var icon: String? = null,
    open var image: String? = null,
    open var mask: Boolean? = null,
    open var duration: Number? = null,
    open var position: String? = null,
    open var success: ((res: ShowToastSuccess) -> Unit)? = null,
    open var fail: ((res: IPromptError) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class HideToastOptions(
    open var allType: Boolean? = null,
    open var success: ((res: HideToastSuccess) -> Unit)? = null,
    open var fail: ((res: IPromptError) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class ShowToastSuccess(open var errMsg: String = "showToast:ok") : UTSObject()

interface IPromptError : IUniError

/** The toast on screen, which a new toast replaces and hideToast cancels. */
private var lastToast: Toast? = null

/** Shows the title as a toast for the given duration (1500 ms by default). */
val showToast = fun(options: ShowToastOptions) {
    lastToast?.cancel()
    val toast = Toast.makeText(UTSAndroid.getAppContext(), options.title, Toast.LENGTH_LONG)
    lastToast = toast
    toast.show()
    setTimeout({ toast.cancel() }, options.duration ?: 1500)
    val res = ShowToastSuccess()
    options.success?.invoke(res)
    options.complete?.invoke(res)
}

val hideToast = fun(options: HideToastOptions?) {
    lastToast?.cancel()
    lastToast = null
    val res = HideToastSuccess("hideToast:ok")
    options?.success?.invoke(res)
    options?.complete?.invoke(res)
}
