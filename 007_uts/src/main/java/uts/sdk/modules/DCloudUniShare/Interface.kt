package uts.sdk.modules.DCloudUniShare

import io.dcloud.uniapp.IUniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UniProvider

open class ShareOptions(
    var provider: String? = null,
    type: Number? = null,
    var title: String? = null,
    var scene: String? = null,
    var summary: String? = null,
    var href: String? = null,
    var imageUrl: String? = null,
    var mediaUrl: String? = null,
    var miniProgram: ShareMiniProgramShareOptions? = null,
    var openCustomerServiceChat: Boolean? = null,
    var corpid: String? = null,
    var customerUrl: String? = null,
    var success: ((res: ShareSuccess) -> Unit)? = null,
    var fail: ((err: IShareFail) -> Unit)? = null,
    var complete: ((res: Any?) -> Unit)? = null,
) : UTSObject() {
    /** Type 0 (a web page) when none is given. */
    @JsonNotNull
    var type: Number = type ?: 0
}

open class ShareMiniProgramShareOptions(
    var id: String? = null,
    var path: String? = null,
    var type: Number? = null,
    var webUrl: String? = null,
) : UTSObject()

open class ShareSuccess : UTSObject()

interface IShareFail : IUniError

/** A share service provider, found through the host's provider table. */
interface UniShareProvider : UniProvider {
    fun share(options: ShareOptions)
}
