/*
 * Result of getProviderSync: the service name, each provider's id and the provider objects; both
 * lists are empty for unsupported services.
 */
package uts.sdk.modules.DCloudUniGetProvider

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UniProvider

@Suppress("UNCHECKED_CAST", "USELESS_CAST")
open class GetProviderSyncSuccess(
	@JsonNotNull
	open var service: String,
	@JsonNotNull
	open var providerIds: UTSArray<String>,
	@JsonNotNull
	open var providerObjects: UTSArray<UniProvider>
) : UTSObject()
