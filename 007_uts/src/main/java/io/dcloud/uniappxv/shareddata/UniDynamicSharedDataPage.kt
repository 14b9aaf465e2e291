/*
 * Page-level counterpart of the dynamic component: a UniSharedDataPage whose fields, flags, text
 * layouts and render output come from a UniDynamicSharedDataState built from dynamicOptions. The
 * constructor passes pageIdOrScope and the converted options to the base page, then stores the
 * options, creates the state and prepares field keys, in that order. Field writes queue jobs under
 * the cached decimal key only when the state reports a change, and the two native hooks forward
 * this page to UniSharedDataPageNatives.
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

class UniDynamicSharedDataPage : UniSharedDataPage, IUniDynamicSharedData {
	private val dynamicState: UniDynamicSharedDataState
	/**
	 * Created from this page on the first resolve call and reused for later calls.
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
	val dynamicOptions: UniDynamicSharedDataComponentOptions

	@Throws(CharacterCodingException::class)
	constructor(pageIdOrScope: Any, dynamicOptions: UniDynamicSharedDataComponentOptions) : super(
		pageIdOrScope,
		dynamicOptions.toSharedDataComponentOptions()
	) {
		// The state is built after the base constructor has run, and field keys are prepared from
		// its class definition, so _setData can look up any field id below fieldCount, capped at
		// 65536.
		this.dynamicOptions = dynamicOptions
		this.dynamicState = UniDynamicSharedDataState(this, dynamicStateOptions(dynamicOptions))
		ensureUniDynamicSharedDataFieldKeys(this.dynamicState.classDefinition.fieldCount)
	}

	override val reactiveTrackTarget: Any
		get() = this

	override val flatten: Int
		get() = _flatten

	override fun resolveKotlinElementHostBindings(): ITemplateRenderKotlinElementHostBindings {
		return kotlinElementHostBindings
	}

	override fun resolveNativeViewHostBindings(): ITemplateRenderNativeViewHostBindings {
		return nativeViewHostBindings
	}

	override fun resolveTextLayoutHostBindings(): ITemplateRenderTextLayoutHostBindings {
		return textLayoutHostBindings
	}

	fun _setData(fieldId: Int, value: Any?) {
		if (this.dynamicState.setField(fieldId, value)) {
			// The key lookup splits the id into a 256-entry chunk and an offset: fieldId 513 gives
			// chunk 2, offset 1, and the key "513".
			this._queueJobs(uniDynamicSharedDataFieldKeyChunks[fieldId ushr 8]!!.get(fieldId and 0xff))
		}
	}

	override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
		val textLayout = this.dynamicState.createTextLayout(fid, eid, nodeId)
		if (textLayout != null) {
			return
		}
		// Reached only when the state returned null, which means it has no text-layout metadata
		// for the given ids.
		throw IllegalStateException("Dynamic textLayout metadata not found: fid=$fid, eid=$eid, nodeId=$nodeId")
	}

	override fun _renderKotlinElement(): Any? {
		return normalizeTemplateRenderElementBlock(this.dynamicState.renderKotlinElement())
	}

	override fun _renderNativeView(): Any? {
		return normalizeTemplateRenderNativeViewBlock(this.dynamicState.renderNativeView())
	}

	override fun _resetFlags() {
		super._resetFlags()
		this.dynamicState.resetFlags()
	}

	override fun getField(fieldId: Int): Any? {
		return this.dynamicState.getField(fieldId)
	}

	override fun getFlag(flagGroupId: Int): Int {
		return this.dynamicState.getFlag(flagGroupId)
	}

	override fun nativeFlushJobsNative() = UniSharedDataPageNatives.flushJobsNative(this)

	override fun nativeRenderNative() = UniSharedDataPageNatives.renderNative(this)
}
