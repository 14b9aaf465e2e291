package uts.sdk.modules.DCloudUniMakePhoneCall

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSObject

open class MakePhoneCallOptions(
    @JsonNotNull
    open var phoneNumber: String,
    open var success: ((res: MakePhoneCallSuccess) -> Unit)? = null,
    open var fail: ((res: IMakePhoneCallError) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class MakePhoneCallSuccess(open var errMsg: String = "makePhoneCall:ok") : UTSObject()

interface IMakePhoneCallError : IUniError

open class MakePhoneCallFailImpl(errMsg: String) : UniError(errMsg), IMakePhoneCallError {
    init {
        errSubject = "uni-makePhoneCall"
    }
}

/** Opens the dialer with the number filled in; placing the call is left to the user. */
fun makePhoneCall(options: MakePhoneCallOptions) {
    val activity = UTSAndroid.getUniActivity()
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + options.phoneNumber))
    val res: Any = try {
        if (activity != null) activity.startActivity(intent)
        else UTSAndroid.getAppContext()!!.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        MakePhoneCallSuccess().also { options.success?.invoke(it) }
    } catch (e: ActivityNotFoundException) {
        MakePhoneCallFailImpl("makePhoneCall:fail no dialer").also { options.fail?.invoke(it) }
    }
    options.complete?.invoke(res)
}
