/*
 * Fetches the current app's page list from the JS side and keeps only the JSAble entries that
 * findPageByJSAble resolves to a UniPage.
 */
package io.dcloud.uniappxv.js_invoke

import io.dcloud.uniappxv.HostEngine
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSArray

public fun getCurrentPages(): UTSArray<UniPage> {
	return when (val app = HostEngine.currentApp) {
		null -> {
			throw IllegalStateException("getCurrentPages requires an active UniApp to resolve appId")
		}
		else -> {
			val assemblyId = app.appId
			val pages = JSMethodInvoke.invoke(assemblyId, "getCurrentPages")
			if (pages != null && pages is Array<*>) {
				UTSArray<UniPage>().apply {
					pages.forEach { page ->
						if (page is JSAble) {
							findPageByJSAble(assemblyId, page)?.let { add(it) }
						}
					}
				}
			} else {
				// A null or non-array result gives an empty list instead of an error.
				UTSArray()
			}
		}
	}
}
