/*
 * Holds one pending initialize request. terminal lets only the first finish report, and
 * timeoutTask is its pending timeout.
 */
package uts.sdk.modules.kuyingAd

import java.util.concurrent.atomic.AtomicBoolean

internal class InitSession(
	val generation: Long,
	val appId: String,
	val callback: (
		success: Boolean,
		code: String,
		message: String,
		sdkVersion: String,
	) -> Unit,
) {
	val terminal = AtomicBoolean(false)
	var timeoutTask: Runnable? = null
}
