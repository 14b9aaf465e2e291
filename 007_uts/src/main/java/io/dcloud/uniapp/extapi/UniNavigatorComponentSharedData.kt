/*
 * Renders the navigator component as either a text node or a view node, both tagged "navigator",
 * with the choice made by the reactive field a. _setData is the write path for a: it stores the
 * value, queues jobs under key "a" and sets bit 0 of flag0. Both render methods build both
 * factories up front and then call an if-helper. The helper's condition reads a through get_a, so
 * the read is tracked, and the matching branch then builds its node and a "default" slot. The
 * element path and the native path mirror each other branch for branch.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniNavigatorComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    override fun get_filename(): String {
        return "uni_modules/uni-navigator/components/navigator/navigator.uvue"
    }
    /**
     * True selects the text branch in both render paths; the default false selects the view
     * branch.
     */
    var a: Boolean = false
    // Reads `a` and records the access with the given reactivity tracker.
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }
    override fun _setData(key: String, value: Any?) {
        // Only the key "a" is handled, and any other key is ignored.
        when (key) {
            "a" -> {
                // The value must be a non-null Boolean, or this cast throws before jobs are queued
                // or flags change.
                a = value as Boolean
                _queueJobs("a")
                // This ORs in bit 0 and leaves the other bits unchanged; for example, flag0 0b100
                // becomes 0b101, and a bit that is already set stays set.
                set_flag0(get_flag0().or(0b1))
            }
        }
    }
    override fun _renderKotlinElement(): Any {
        val _page = get_page()
        val _vueReactivity = get__elementVueReactivity()
        val _builder0 = { _page: UniPage -> val _element = _page.createTextElement(get_flatten() != 0 && get_flatten() == 1)
        _element.setCustomTagName("navigator")
        _element }
        val _builder1 = { _page: UniPage -> val _element = _page.createViewElement(get_flatten() != 0 && get_flatten() == 1)
        _element.setCustomTagName("navigator")
        _element }
        // Both factories are created before the condition is read, so each branch only has to
        // invoke its own factory.
        val _elementFactory0 = elementFactory(_page, _builder0, true)
        val _elementFactory1 = elementFactory(_page, _builder1, true)
        // The first builder runs when get_a returns true and produces the text element; the second
        // runs when it returns false and produces the view element. Each branch sets its element
        // as the insertion state before creating its slot.
        return createElementIf(_page, { -> get_a(_vueReactivity) }, { -> val _element = _elementFactory0.invoke() as UniElement;setElementInsertionState(_element, null)
        createElementSlot(_page, "default", null)
        _element }, { -> val _element = _elementFactory1.invoke() as UniElement;setElementInsertionState(_element, null)
        createElementSlot(_page, "default", null)
        _element })
    }
    override fun _renderNativeView(): Any {
        val _page = get_page()
        val _vueReactivity = get__nativeViewVueReactivity()
        val _builder0 = { _page: UniPage -> arrayOf(_page.createNativeTextView(get_flatten() != 0 && get_flatten() == 1)) }
        val _builder1 = { _page: UniPage -> arrayOf(_page.createNativeView(get_flatten() != 0 && get_flatten() == 1)) }
        val _nativeViewFactory0 = nativeViewFactory(_page, _builder0, true)
        val _nativeViewFactory1 = nativeViewFactory(_page, _builder1, true)
        // Same condition as the element path: true picks the native text view and false picks the
        // plain native view, and each branch takes index 0 of its one-view array.
        return createNativeViewIf(_page, { -> get_a(_vueReactivity) }, { -> val _view = (_nativeViewFactory0.invoke() as Array<UniNativeBaseView>)[0]
        createNativeViewSlot(_page, "default", null)
        _view }, { -> val _view = (_nativeViewFactory1.invoke() as Array<UniNativeBaseView>)[0]
        createNativeViewSlot(_page, "default", null)
        _view })
    }
    private val _filename: String = "uni_modules/uni-navigator/components/navigator/navigator.uvue"
}
