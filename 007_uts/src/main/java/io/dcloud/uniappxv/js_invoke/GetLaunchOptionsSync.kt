/*
 * Fetches the current app's launch options from the JS side and always returns a UTSJSONObject. A
 * Map result is wrapped, and any other result, including null, gives an empty object.
 */
package io.dcloud.uniappxv.js_invoke

import io.dcloud.uniappxv.HostEngine
import io.dcloud.uts.UTSJSONObject

public fun getLaunchOptionsSync(): UTSJSONObject {
	return when (val app = HostEngine.currentApp) {
		null -> {
			throw IllegalStateException("getLaunchOptionsSync requires an active UniApp to resolve appId")
		}
		else -> {
			when (val result = JSMethodInvoke.invoke(app.appId, "getLaunchOptionsSync")) {
				is UTSJSONObject -> result
				is Map<*, *> -> UTSJSONObject(result)
				else -> UTSJSONObject()
			}
		}
	}
}
