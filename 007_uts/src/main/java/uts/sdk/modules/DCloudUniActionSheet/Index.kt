package uts.sdk.modules.DCloudUniActionSheet

import android.app.AlertDialog
import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/** Where the sheet points on a large screen; phones show it at the bottom. */
open class Popover(
    open var top: Number,
    open var left: Number,
    open var width: Number,
    open var height: Number
) : UTSObject()

open class ShowActionSheetOptions(
    open var title: String? = null,
    open var alertText: String? = null,
    open var itemList: UTSArray<String>,
    open var itemColor: String? = null,
    open var popover: Popover? = null,
    open var titleColor: String? = null,
    open var cancelText: String? = null,
    open var cancelColor: String? = null,
    open var backgroundColor: String? = null,
    open var success: ((res: ShowActionSheetSuccess) -> Unit)? = null,
    open var fail: ((res: ShowActionSheetFail) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

interface ShowActionSheetSuccess {
    var tapIndex: Number
    var errMsg: String
}

interface ShowActionSheetFail : IUniError

open class ShowActionSheetSuccessImpl(override var tapIndex: Number, override var errMsg: String = "showActionSheet:ok") : UTSObject(), ShowActionSheetSuccess

open class ShowActionSheetFailImpl(errMsg: String = "showActionSheet:fail cancel", errCode: Number = 4) : UniError(errMsg), ShowActionSheetFail {
    init {
        this.errCode = errCode
        errSubject = "uni-actionSheet"
    }
}

/** The sheet on screen, which hideActionSheet cancels. */
private var shownSheet: AlertDialog? = null

/** Lists the items in a dialog: a tap answers its index, the cancel button or a cancel fails. */
fun showActionSheet(options: ShowActionSheetOptions) {
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        val err = ShowActionSheetFailImpl("showActionSheet:fail no activity")
        options.fail?.invoke(err)
        options.complete?.invoke(err)
        return
    }
    val cancel = { _: Any? ->
        val err = ShowActionSheetFailImpl()
        options.fail?.invoke(err)
        options.complete?.invoke(err)
    }
    shownSheet = AlertDialog.Builder(activity)
        .setTitle(options.title ?: options.alertText)
        .setItems(options.itemList.toTypedArray()) { _, which ->
            val res = ShowActionSheetSuccessImpl(which)
            options.success?.invoke(res)
            options.complete?.invoke(res)
        }
        .setNegativeButton(options.cancelText ?: activity.getString(android.R.string.cancel)) { _, _ -> cancel(null) }
        .setOnCancelListener { cancel(it) }
        .show()
}

/** Cancels the sheet while it shows, which its caller hears as a cancel. */
fun hideActionSheet() {
    shownSheet?.takeIf { it.isShowing }?.cancel()
    shownSheet = null
}
