/*
 * Builds a fixed switch structure with no component data. The element path makes a root element
 * tagged "switch" and appends one plain view element to it. The native path creates the root
 * native view and a second native view in a single factory call. The class declares no fields and
 * does not override _setData, so neither render reads reactive state.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.__elementVueReactivity
import io.dcloud.uniappxv.vue.__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory

class UniSwitchComponentSharedData : UniSharedDataComponent {
	constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope = scope, options = options) {}
	override fun get_filename(): String = "uni_modules/uni-form/components/switch/switch.uvue"
	override fun _renderKotlinElement(): Any? {
		val page = _page
		val `$reactive` = __elementVueReactivity
		// The root is created flattened only when _flatten equals 1, and the child view is never
		// flattened.
		val create_element_node = elementFactory(page, { it -> val content = it.createViewElement(_flatten != 0 && _flatten == 1); content.setCustomTagName("switch"); content.appendChild(it.createViewElement(false)); content }, true)
		val element = create_element_node()
		childElement(element)
		return element
	}
	override fun _renderNativeView(): Any? {
		val page = _page
		val `$reactive` = __nativeViewVueReactivity
		// Index 0 is the root and index 1 the inner view, which mirrors the element path's root
		// and child. Only index 0 is returned.
		val create_native_view_root = nativeViewFactory(page, { it -> arrayOf(it.createNativeView(_flatten != 0 && _flatten == 1), it.createNativeView(false)) }, true)
		val views = create_native_view_root()
		val view = views[0]
		val child = views[1]
		return view
	}
}
