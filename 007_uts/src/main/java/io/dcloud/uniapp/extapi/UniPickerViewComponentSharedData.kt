/*
 * Describes the picker-view component and builds its view in two forms, a Kotlin element tree and
 * a native view. Both paths create one container through a factory with useCache set and open a
 * "default" slot on the page context for child content. The flatten flag passed to the container
 * is true only when get_flatten() returns 1. The class declares no reactive fields, so neither
 * path registers an effect.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.__elementVueReactivity
import io.dcloud.uniappxv.vue.__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniPickerViewComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : UniSharedDataComponent(scope, options) {
    override fun get_filename(): String {
        return _filename
    }
    override fun _renderKotlinElement(): Any? {
        val _ctx = get_page()
        val _vueReactivity = __elementVueReactivity
        // The factory builds a generic view element and tags it as picker-view. It is called with
        // useCache = true and invoked at once, so a cached element may come back instead of a new
        // one.
        val _e0 = elementFactory<UniElement>(_ctx, function = {
            val _e = it.createViewElement(get_flatten() != 0 && get_flatten() == 1)
            _e.setCustomTagName("picker-view")
            return@elementFactory _e
        }, useCache = true).invoke()
        // This runs before createElementSlot, so _e0, with a null anchor, is the insertion state
        // when the default slot is created.
        setElementInsertionState(_e0, null)
        createElementSlot(_ctx, "default", null)
        return _e0
    }
    override fun _renderNativeView(): Any? {
        val _ctx = this.get_page()
        val _vueReactivity = __nativeViewVueReactivity
        // The factory has to return an array; it creates a single native view, and only index 0 is
        // taken.
        val _nativeView = nativeViewFactory<UniNativeBaseView>(_ctx, function = {
            return@nativeViewFactory arrayOf<UniNativeBaseView>(it.createNativeView(get_flatten() != 0 && get_flatten() == 1))
        }, useCache = true).invoke()[0]
        createNativeViewSlot(_ctx, "default", null)
        return _nativeView
    }
    /**
     * This is the template path that get_filename returns for this component.
     */
    private val _filename: String = "uni_modules/uni-form/components/picker-view/picker-view.uvue"
}
