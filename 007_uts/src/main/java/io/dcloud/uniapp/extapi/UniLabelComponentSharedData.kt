/*
 * Renders a label component as a single view element or native view, created flattened when
 * _flatten is 1, and adds the default slot's content after it. The class holds no data of its own,
 * so neither path reads tracked state.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniLabelComponentSharedData: UniSharedDataComponent {

    override fun get_filename(): String = "uni_modules/uni-form/components/label/label.uvue"

    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): super(scope, options) {
    }

    override fun _renderKotlinElement(): Any? {
        val _ctx = this._page;
        val r = _elementVueReactivity
        val factory = elementFactory(_ctx, { _ctx ->
            val _el = _ctx.createViewElement(this._flatten == 1)
            // The tag name is set inside the factory, so each element the factory produces already
            // carries "label".
            _el.setCustomTagName("label")
            _el
        }, true);
        val _el = factory() as UniElement
        // Must precede createElementSlot so that the slot's content is inserted under _el.
        setElementInsertionState(_el, null)

        createElementSlot(_ctx, "default", null)
        return _el
    }

    override fun _renderNativeView(): Any? {
        val _ctx = this._page;
        val r = _nativeViewVueReactivity
        val factory = nativeViewFactory(_ctx, { _ctx ->
            arrayOf<UniNativeBaseView>(_ctx.createNativeView(this._flatten == 1))
        }, true);
        val _results = factory()
        val _nativeView = _results[0]

        // Only the first view from the factory is returned; the default slot's native views are
        // created after it.
        createNativeViewSlot(_ctx, "default", null)
        return _nativeView
    }

}
