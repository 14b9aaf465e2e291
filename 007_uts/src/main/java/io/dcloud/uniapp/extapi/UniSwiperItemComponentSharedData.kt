/*
 * Renders the swiper-item tree in two forms, a Kotlin element tree and a native view tree, and
 * both forms branch on the boolean field `a`. When get_a returns true, an inner plain view node is
 * created and the "default" slot is created inside that branch. When it returns false, only the
 * slot is created, with no wrapper. get_a records a GET of "a" through the given reactivity object
 * before returning it. _setData is the write side: for key "a" it stores the value, queues jobs
 * under "a" and sets bit 1 of _flag0, and it ignores every other key.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.__elementVueReactivity
import io.dcloud.uniappxv.vue.__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniSwiperItemComponentSharedData : UniSharedDataComponent {
	constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope = scope, options = options) {}
	override fun get_filename(): String = "uni_modules/uni-swiper/components/swiper-item/swiper-item.uvue"
	/**
	 * Starts as false, so until _setData delivers "a" the condition takes the branch without the
	 * wrapper node.
	 */
	var a: Boolean = false
	fun get_a(r: VueReactivity): Boolean {
		r.track(this, TrackOpTypes.GET, "a")
		return a
	}
	override fun _setData(key: String, value: Any?) {
		when (key) {
			"a" -> {
				// A null or non-Boolean value makes this cast throw before any job is queued or
				// flag set.
				a = value as Boolean
				_queueJobs("a")
				// The OR keeps bits already set in _flag0, so earlier pending changes are not
				// lost.
				_flag0 = _flag0 or 1
			}
		}
	}
	override fun _renderKotlinElement(): Any? {
		val page = _page
		val `$reactive` = __elementVueReactivity
		val create_element_node = elementFactory(page, { it -> it.createViewElement(false) })
		// The flag passed to createViewElement is true only when _flatten equals 1, since the `!=
		// 0` test adds nothing. This factory call differs from the node factory by the trailing
		// `true`.
		val create_element_root = elementFactory(page, { it -> val content = it.createViewElement(_flatten != 0 && _flatten == 1); content.setCustomTagName("swiper-item"); content.visibility(1); content }, true)
		val element = create_element_root()
		// The insertion state is set on the root with a null second argument before the
		// conditional runs. Inside the true branch it is moved to the new node before the slot is
		// created.
		setElementInsertionState(element, null)
		// For example, with a = true the result is root → view node → default slot, and with a =
		// false the default slot is created without the view node.
		createElementIf(page, { get_a(`$reactive`) }, { val node = create_element_node(); setElementInsertionState(node, null); createElementSlot(page, "default", null); node }, { createElementSlot(page, "default", null) })
		return element
	}
	override fun _renderNativeView(): Any? {
		val page = _page
		val `$reactive` = __nativeViewVueReactivity
		val create_native_view_node = nativeViewFactory(page, { it -> val content = it.createNativeView(false); arrayOf(content) })
		val create_native_view_root = nativeViewFactory(page, { it -> val content = it.createNativeView(_flatten != 0 && _flatten == 1); content.position(1); arrayOf(content) }, true)
		val view = create_native_view_root()[0]
		// Unlike the element path, no insertion state is set, and the node from the factory's
		// array at index 0 is returned from the true branch.
		createNativeViewIf(page, { get_a(`$reactive`) }, { val node = create_native_view_node()[0]; createNativeViewSlot(page, "default", null); node }, { createNativeViewSlot(page, "default", null) })
		return view
	}
}
