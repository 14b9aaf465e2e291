/*
 * Error passed to getProvider's fail callback; its message is looked up by code in
 * ProviderUniErrors, empty when unknown.
 */
package uts.sdk.modules.DCloudUniGetProvider

import io.dcloud.uniapp.UniError

@Suppress("UNCHECKED_CAST", "USELESS_CAST")
open class GetProviderFailImpl__1 : UniError, IGetProviderFail {
	@Suppress("UNCHECKED_CAST", "USELESS_CAST")
	constructor(errCode: Number) : super() {
		this.errSubject = ProviderUniErrorSubject;
		this.errCode = errCode;
		this.errMsg = ProviderUniErrors.get(errCode) ?: "";
	}
}
