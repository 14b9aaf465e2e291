package io.dcloud.uniappxv.shareddata

import io.dcloud.uniappxv.vue.dynamic.UniDynamicSharedDataStateOptions
import io.dcloud.uniappxv.vue.dynamic_adapter.requireUniDynamicSharedDataLoadBundleBytes
import io.dcloud.uniappxv.vue.dynamic_adapter.requireUniDynamicSharedDataStyleHostFactory

/** The component options of a bundle-driven shared data, plus the bundle and class it renders. */
class UniDynamicSharedDataComponentOptions(
	val bundleKey: String,
	val sharedDataClassId: Int,
	val vueId: Int = 0,
	val flatten: Int = 0,
	val nativePtr: Long = 0L,
) {
	fun toSharedDataComponentOptions(): UniSharedDataComponentOptions =
		UniSharedDataComponentOptions(vueId = vueId, flatten = flatten, nativePtr = nativePtr)
}

/** State options with the registered bundle loader and style host; throws while either is unregistered. */
internal fun dynamicStateOptions(options: UniDynamicSharedDataComponentOptions): UniDynamicSharedDataStateOptions =
	UniDynamicSharedDataStateOptions(
		bundleKey = options.bundleKey,
		sharedDataClassId = options.sharedDataClassId,
		loadBundleBytes = requireUniDynamicSharedDataLoadBundleBytes(),
		styleHostFactory = requireUniDynamicSharedDataStyleHostFactory(),
	)
