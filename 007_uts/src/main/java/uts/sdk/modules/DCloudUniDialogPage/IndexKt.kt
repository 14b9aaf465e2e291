/*
 * Connects openDialogPage and closeDialogPage to the native calls. Each native outcome becomes a
 * typed result that goes first to success or fail and then, as the same object, to complete.
 */
@file:JvmName("IndexKt")

package uts.sdk.modules.DCloudUniDialogPage

import io.dcloud.uniapp.extapi.nativeCloseDialogPage
import io.dcloud.uniapp.extapi.nativeOpenDialogPage
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.Map

public val openDialogPage = fun(options: OpenDialogPageOptions): UniPage? {
	return nativeOpenDialogPage(
		options,
		fun() {
			val result = OpenDialogPageSuccessImpl()
			options.success?.invoke(result)
			options.complete?.invoke(result)
		}, fun(map: Map<String, Any>) {
			// The native failure map must hold a String under errMsg, because a missing key or a
			// value of another type makes this cast throw.
			val result = OpenDialogPageFailImpl(map["errMsg"] as String)
			options.fail?.invoke(result)
			options.complete?.invoke(result)
		}) as UniPage?
}

/**
 * options may be null, so each callback is reached through ?. and a null options object runs no
 * callbacks.
 */
public val closeDialogPage = fun(options: CloseDialogPageOptions?) {
	nativeCloseDialogPage(
		options,
		fun() {
			val result = CloseDialogPageSuccessImpl()
			options?.success?.invoke(result)
			options?.complete?.invoke(result)
		}, fun(map: Map<String, Any>) {
			val result = CloseDialogPageFailImpl(map["errMsg"] as String)
			options?.fail?.invoke(result)
			options?.complete?.invoke(result)
		});
}
