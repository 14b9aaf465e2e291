/*
 * Shared data whose field values and flags live in a UniDynamicSharedDataState that is set up
 * after construction, either by the options constructor or by a later configureDynamicState call.
 * Until that happens, getFlag reports 0 and _resetFlags resets only the base flags, while _setData
 * and getField throw through requireDynamicState.
 */
package io.dcloud.uniappxv.shareddata

import io.dcloud.uniappxv.vue.dynamic.IUniDynamicSharedData
import io.dcloud.uniappxv.vue.dynamic.UniDynamicSharedDataState
import io.dcloud.uniappxv.vue.dynamic.UniDynamicSharedDataStateOptions
import io.dcloud.uniappxv.vue.dynamic_adapter.requireUniDynamicSharedDataLoadBundleBytes
import io.dcloud.uniappxv.vue.dynamic_adapter.requireUniDynamicSharedDataStyleHostFactory
import java.nio.charset.CharacterCodingException

open class UniDynamicSharedData : UniSharedData, IUniDynamicSharedData {
	private var dynamicState: UniDynamicSharedDataState? = null
	override var _scope: UniSharedDataPage? = null

	/**
	 * Leaves the state unconfigured and the scope null.
	 */
	constructor() : this(null)

	@Throws(CharacterCodingException::class)
	constructor(scope: UniSharedDataPage?, dynamicOptions: UniDynamicSharedDataComponentOptions) : this(scope) {
		configureDynamicState(dynamicOptions.bundleKey, dynamicOptions.sharedDataClassId)
	}

	constructor(scope: UniSharedDataPage?) : super(scope) {
		this._scope = scope
	}

	override val reactiveTrackTarget: Any
		get() = this

	open fun _setData(fieldId: Int, value: Any?) {
		val state = requireDynamicState()
		// Jobs are queued only when setField reports true; fieldId 300 maps to chunk 1, offset 44,
		// and so to the key "300".
		if (state.setField(fieldId, value)) {
			this._queueJobs(uniDynamicSharedDataFieldKeyChunks[fieldId ushr 8]!!.get(fieldId and 0xff))
		}
	}

	override fun _resetFlags() {
		super._resetFlags()
		dynamicState?.resetFlags()
	}

	@Throws(CharacterCodingException::class)
	fun configureDynamicState(bundleKey: String, sharedDataClassId: Int) {
		dynamicState = UniDynamicSharedDataState(
			this,
			UniDynamicSharedDataStateOptions(
				bundleKey = bundleKey,
				sharedDataClassId = sharedDataClassId,
				loadBundleBytes = requireUniDynamicSharedDataLoadBundleBytes(),
				styleHostFactory = requireUniDynamicSharedDataStyleHostFactory()
			)
		)
		val state = requireDynamicState()
		ensureUniDynamicSharedDataFieldKeys(state.classDefinition.fieldCount)
	}

	fun requireDynamicState(): UniDynamicSharedDataState {
		return requireNotNull(dynamicState) { "UniDynamicSharedData state is not configured." }
	}

	override fun getField(fieldId: Int): Any? {
		return requireDynamicState().getField(fieldId)
	}

	override fun getFlag(flagGroupId: Int): Int {
		return dynamicState?.getFlag(flagGroupId) ?: 0
	}

}
