package uts.sdk.modules.DCloudUniOauth

import io.dcloud.uniapp.IUniError
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UniProvider

open class LoginOptions(
    var provider: String? = null,
    var scopes: Any? = null,
    var timeout: Number? = null,
    var onlyAuthorize: Boolean? = null,
    var success: ((res: LoginSuccess) -> Unit)? = null,
    var fail: ((err: IOauthFail) -> Unit)? = null,
    var complete: ((res: Any) -> Unit)? = null,
) : UTSObject()

open class GetUserInfoOptions(
    var provider: String? = null,
    var withCredentials: Boolean? = null,
    var lang: String? = null,
    var timeout: Number? = null,
    var success: ((res: GetUserInfoSuccess) -> Unit)? = null,
    var fail: ((err: IUniError) -> Unit)? = null,
    var complete: ((res: Any) -> Unit)? = null,
) : UTSObject()

interface IOauthFail : IUniError

/** A sign-in service provider, found through the host's provider table. */
interface UniOAuthProvider : UniProvider {
    fun login(options: LoginOptions)
    fun getUserInfo(options: GetUserInfoOptions)
}

/** The signed-in user's public profile (no provider here fills it). */
open class UserInfo : UTSObject()

/** What Apple sign-in adds to a login (no provider here fills it). */
open class AppleLoginAppleInfo : UTSObject()
