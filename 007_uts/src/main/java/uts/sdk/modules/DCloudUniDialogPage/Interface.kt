package uts.sdk.modules.DCloudUniDialogPage

import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.extapi.AsyncApiResult
import io.dcloud.uniapp.extapi.AsyncApiSuccessResult
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSObject

interface OpenDialogPageSuccess : AsyncApiSuccessResult

interface OpenDialogPageFail : IUniError, AsyncApiResult

interface CloseDialogPageFail : IUniError, AsyncApiResult

/** With no dialogPage, closeDialogPage closes every dialog page of the top page. */
open class CloseDialogPageOptions(
    open var dialogPage: UniPage? = null,
    open var animationType: String? = null,
    open var animationDuration: Number? = null,
    open var success: ((res: AsyncApiSuccessResult) -> Unit)? = null,
    open var fail: ((res: CloseDialogPageFail) -> Unit)? = null,
    open var complete: ((res: AsyncApiResult) -> Unit)? = null
) : UTSObject()
