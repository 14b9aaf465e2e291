/*
 * Result given to getProvider's success callback: the queried service, each provider's id, and the
 * provider objects in the same order.
 */
package uts.sdk.modules.DCloudUniGetProvider

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UniProvider

@Suppress("UNCHECKED_CAST", "USELESS_CAST")
open class GetProviderSuccess(
	@JsonNotNull
	open var service: String,
	@JsonNotNull
	open var provider: UTSArray<String>,
	@JsonNotNull
	open var providers: UTSArray<UniProvider>
) : UTSObject()
