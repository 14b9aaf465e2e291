/*
 * Options for getProvider: the service name to query, plus optional success, fail and complete
 * callbacks that getProvider invokes.
 */
package uts.sdk.modules.DCloudUniGetProvider

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

@Suppress("UNCHECKED_CAST", "USELESS_CAST")
open class GetProviderOptions(
	@JsonNotNull
	open var service: String,
	open var success: ((res: GetProviderSuccess) -> Unit)? = null,
	open var fail: ((err: IGetProviderFail) -> Unit)? = null,
	open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()
