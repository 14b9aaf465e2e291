/*
 * Renders a checkbox-group container as either a view element or a native view and fills it only
 * with the default slot, with no reactive fields of its own. Both renderers keep the same order:
 * build the root through a factory, create the slot, then return the root.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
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

class UniCheckboxGroupComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : UniSharedDataComponent(scope, options) {

    override fun get_filename(): String = "uni_modules/uni-form/components/checkbox-group/checkbox-group.uvue"
    override fun _renderKotlinElement(): Any? {
        val _ctx = this.get_page()
        val reactivity = get__elementVueReactivity()
        // The root view element is tagged checkbox-group; true reaches createViewElement only when
        // _flatten equals 1.
        val _createElementV1 = elementFactory(_ctx, { _ctx ->
            val _element = _ctx.createViewElement(_flatten != 0 && _flatten == 1)
            _element.setCustomTagName("checkbox-group")
            _element
        }, true)
        val _view0 = _createElementV1() as UniElement
        setElementInsertionState(_view0, null)
        createElementSlot(_ctx, "default", null as Map<*, *>?)
        return _view0
    }

    override fun _renderNativeView(): Any? {
        val _ctx = this.get_page()
        val reactivity = get__nativeViewVueReactivity()
        val _createElementV1 = nativeViewFactory(_ctx, { _ctx -> arrayOf<UniNativeBaseView?>(_ctx.createNativeView(_flatten != 0 && _flatten == 1)) }, true)
        // The factory returns an array that holds one native view, and index 0 is that root.
        val _view0 = (_createElementV1() as Array<UniNativeBaseView>)[0]
        createNativeViewSlot(_ctx, "default", null as Map<*, *>?)
        return _view0
    }
}
