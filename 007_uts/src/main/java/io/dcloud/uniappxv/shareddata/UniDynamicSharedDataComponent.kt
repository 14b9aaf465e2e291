/*
 * Component-level shared data whose fields, flags, text layouts and render output all come from
 * one UniDynamicSharedDataState built from dynamicOptions when the instance is constructed. The
 * base component gets the same options converted by toSharedDataComponentOptions. The state is
 * created before init, so field keys are prepared there. Writes queue jobs under the cached
 * decimal key only when the state reports a change.
 */
package io.dcloud.uniappxv.shareddata

import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderKotlinElementHostBindings
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderNativeViewHostBindings
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderTextLayoutHostBindings
import io.dcloud.uniappxv.vue.dynamic.IUniDynamicSharedData
import io.dcloud.uniappxv.vue.dynamic.UniDynamicSharedDataState
import io.dcloud.uniappxv.vue.dynamic_adapter.createTemplateRenderKotlinElementHostBindings
import io.dcloud.uniappxv.vue.dynamic_adapter.createTemplateRenderNativeViewHostBindings
import io.dcloud.uniappxv.vue.dynamic_adapter.createTemplateRenderTextLayoutHostBindings
import io.dcloud.uniappxv.vue.dynamic_adapter.normalizeTemplateRenderElementBlock
import io.dcloud.uniappxv.vue.dynamic_adapter.normalizeTemplateRenderNativeViewBlock
import java.nio.charset.CharacterCodingException

open class UniDynamicSharedDataComponent @Throws(CharacterCodingException::class) constructor(
	override var _scope: UniSharedDataPage?,
	val dynamicOptions: UniDynamicSharedDataComponentOptions
) : UniSharedDataComponent(
	_scope,
	dynamicOptions.toSharedDataComponentOptions()
), IUniDynamicSharedData {
	/**
	 * Must stay above the init block: Kotlin runs property initializers and init blocks in source
	 * order, so init can read classDefinition only from a state that is already built.
	 */
	private val dynamicState: UniDynamicSharedDataState = UniDynamicSharedDataState(this, dynamicStateOptions(dynamicOptions))
	/**
	 * Each binding is created from this instance on its first resolve call, and the same object is
	 * returned after that.
	 */
	private val kotlinElementHostBindings by lazy {
		createTemplateRenderKotlinElementHostBindings(this)
	}
	private val nativeViewHostBindings by lazy {
		createTemplateRenderNativeViewHostBindings(this)
	}
	private val textLayoutHostBindings by lazy {
		createTemplateRenderTextLayoutHostBindings(this)
	}

	init {
		ensureUniDynamicSharedDataFieldKeys(dynamicState.classDefinition.fieldCount)
	}

	override val reactiveTrackTarget: Any
		get() = this

	override fun resolveKotlinElementHostBindings(): ITemplateRenderKotlinElementHostBindings {
		return kotlinElementHostBindings
	}

	override fun resolveNativeViewHostBindings(): ITemplateRenderNativeViewHostBindings {
		return nativeViewHostBindings
	}

	override fun resolveTextLayoutHostBindings(): ITemplateRenderTextLayoutHostBindings {
		return textLayoutHostBindings
	}

	/**
	 * The created layout is not kept here; a null result means the state has no metadata for this
	 * fid/eid/nodeId triple, and that is raised as an exception.
	 */
	override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
		val textLayout = dynamicState.createTextLayout(fid, eid, nodeId)
		if (textLayout != null) {
			return
		}
		throw IllegalStateException("Dynamic textLayout metadata not found: fid=$fid, eid=$eid, nodeId=$nodeId")
	}

	override fun _renderKotlinElement(): Any? {
		return normalizeTemplateRenderElementBlock(dynamicState.renderKotlinElement())
	}

	override fun _renderNativeView(): Any? {
		return normalizeTemplateRenderNativeViewBlock(dynamicState.renderNativeView())
	}

	override fun _resetFlags() {
		super._resetFlags()
		dynamicState.resetFlags()
	}

	open fun _setData(fieldId: Int, value: Any?) {
		if (dynamicState.setField(fieldId, value)) {
			// For fieldId 300 the lookup gives chunk 1, offset 44, and the key string "300".
			this._queueJobs(uniDynamicSharedDataFieldKeyChunks[fieldId ushr 8]!!.get(fieldId and 0xff))
		}
	}

	override fun getField(fieldId: Int): Any? {
		return dynamicState.getField(fieldId)
	}

	override fun getFlag(flagGroupId: Int): Int {
		return dynamicState.getFlag(flagGroupId)
	}

	override val flatten: Int
		get() = _flatten

}
