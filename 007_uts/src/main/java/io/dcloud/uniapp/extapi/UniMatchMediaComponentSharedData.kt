/*
 * Renders the match-media component as a plain view tagged "match-media" that has a single default
 * slot. Each render path creates its root through a factory bound to the current page, with the
 * flatten flag true only when get_flatten() returns 1. The element path first sets the new element
 * as the insertion state and then creates the "default" slot. The native path creates one native
 * view and then its "default" slot. Neither path declares any reactive data.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniMatchMediaComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    override fun get_filename(): String {
        return "uni_modules/uni-match-media/components/match-media/match-media.uvue"
    }
    override fun _renderKotlinElement(): Any {
        val _page = get_page()
        val _vueReactivity = get__elementVueReactivity()
        // The custom tag name is set so the generic view element reports itself as match-media.
        val _factory = elementFactory(_page, { _page: UniPage -> val _element = _page.createViewElement(get_flatten() != 0 && get_flatten() == 1)
        _element.setCustomTagName("match-media")
        _element }, true)
        val _element = _factory.invoke() as UniElement
        // This must come before createElementSlot below, so that slot creation runs with this
        // element as the insertion state.
        setElementInsertionState(_element, null)
        createElementSlot(_page, "default", null)
        return _element
    }
    override fun _renderNativeView(): Any {
        val _page = get_page()
        val _vueReactivity = get__nativeViewVueReactivity()
        // The array holds a single view, which is why only index 0 is read below.
        val _factory = nativeViewFactory(_page, { _page: UniPage -> arrayOf(_page.createNativeView(get_flatten() != 0 && get_flatten() == 1)) }, true)
        val _views = _factory.invoke() as Array<UniNativeBaseView>
        val _view = _views[0]
        createNativeViewSlot(_page, "default", null)
        return _view
    }
    private val _filename: String = "uni_modules/uni-match-media/components/match-media/match-media.uvue"
}
