package uts.sdk.modules.DCloudUniShowLoading

import io.dcloud.uniapp.IUniError
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSObject

interface ShowLoadingSuccess {
    var errMsg: String
}

interface ShowLoadingFail : IUniError

interface HideLoadingSuccess {
    var errMsg: String
}

interface HideLoadingFail : IUniError

/** With no loadingPage, hideLoading closes every loading dialog of the top page. */
open class HideLoadingOptions(
    open var loadingPage: UniPage? = null,
    open var success: ((res: HideLoadingSuccess) -> Unit)? = null,
    open var fail: ((res: HideLoadingFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()
