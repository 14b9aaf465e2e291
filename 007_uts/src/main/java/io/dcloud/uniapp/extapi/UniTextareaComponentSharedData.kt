/*
 * Renders a textarea whose root is a custom native "textarea" element holding a container with a
 * comment and a native-view element. A conditional text node is driven by two fields: `a` decides
 * whether the node is created and `d` supplies its text. _setData stores each value, queues a job
 * under its key and sets a bit of _flag0, 1 for "a" and 8 for "d". The native path builds the
 * root, container and custom view in one array and adds a text view only while `a` is true,
 * without writing text to it.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.__elementVueReactivity
import io.dcloud.uniappxv.vue.__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

class UniTextareaComponentSharedData : UniSharedDataComponent {
	constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope = scope, options = options) {}
	override fun get_filename(): String = "uni_modules/uni-form/components/textarea/textarea.uvue"
	var a: Boolean = false
	fun get_a(r: VueReactivity): Boolean {
		r.track(this, TrackOpTypes.GET, "a")
		return a
	}
	/**
	 * Empty by default, so the text node shows nothing until "d" arrives.
	 */
	var d: String = ""
	fun get_d(r: VueReactivity): String {
		r.track(this, TrackOpTypes.GET, "d")
		return d
	}
	override fun _setData(key: String, value: Any?) {
		when (key) {
			"a" -> {
				a = value as Boolean
				_queueJobs("a")
				_flag0 = _flag0 or 1
			}
			"d" -> {
				d = value as String
				_queueJobs("d")
				// Bit 8 is the bit the render effect tests to decide whether to rewrite the text.
				_flag0 = _flag0 or 8
			}
		}
	}
	override fun _renderKotlinElement(): Any? {
		val page = _page
		val `$reactive` = __elementVueReactivity
		val create_element_node = elementFactory(page, { it -> it.createTextElement(false) })
		// The built tree is content → container → [comment, native view element], and only the
		// content's flag depends on _flatten.
		val create_element_root = elementFactory(page, { it -> val content = it.createCustomNativeElement("textarea", _flatten != 0 && _flatten == 1); val container = it.createViewElement(false); container.appendChild(it.createComment("")); container.appendChild(it.createNativeViewElement()); content.appendChild(container); content }, true)
		val element = create_element_root()
		// The container is taken as the root's first child and the comment as the container's
		// first child. Both are then passed to setElementInsertionState before the conditional
		// runs.
		val container = childElement(element)
		val comment = childElement(container)
		nextElement(comment)
		setElementInsertionState(container, comment)
		createElementIf(page, { get_a(`$reactive`) }, {
			val node = create_element_node()
			// For example, with _flag0 = 9, 9 and 8 gives 8, so the text is rewritten. With _flag0
			// = 1, 1 and 8 gives 0, so "d" is only read.
			val textNode = childElement(node)
			// The text is only written on the first run or when "d" has changed; otherwise it is just read for tracking.
			renderElementEffect({ isFirst: Boolean -> if (!isFirst && (_flag0 and 8) == 0) { get_d(`$reactive`) } else { setElementText(textNode, get_d(`$reactive`)) } })
			node
		})
		return element
	}
	override fun _renderNativeView(): Any? {
		val page = _page
		val `$reactive` = __nativeViewVueReactivity
		val create_native_view_node = nativeViewFactory(page, { it -> arrayOf(it.createNativeTextView(false)) })
		// The array order fixes the indices read below: 0 is the root, 1 the container and 2 the
		// custom view.
		val create_native_view_root = nativeViewFactory(page, { it -> arrayOf<UniNativeBaseView>(it.createNativeView(_flatten != 0 && _flatten == 1), it.createNativeView(false), it.createNativeCustomView()) }, true)
		val views = create_native_view_root()
		val view = views[0]
		val container = views[1]
		val customView = views[2]
		// There is no false branch here, and nothing in this path passes `d` to the text view.
		createNativeViewIf(page, { get_a(`$reactive`) }, { create_native_view_node()[0] })
		return view
	}
}
