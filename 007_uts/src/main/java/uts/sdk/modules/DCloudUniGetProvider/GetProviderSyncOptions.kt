/*
 * Input to getProviderSync, carrying only the service name to look up.
 */
package uts.sdk.modules.DCloudUniGetProvider

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

@Suppress("UNCHECKED_CAST", "USELESS_CAST")
open class GetProviderSyncOptions(
	@JsonNotNull
	open var service: String
) : UTSObject()
