/*
 * Renders a list item as a single view element tagged "list-item" or as a native view, each
 * flattened when _flatten is 1. The default slot's content follows it. Only the native path sets a
 * position value.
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

class UniListItemComponentSharedData: UniSharedDataComponent {

    override fun get_filename(): String = "uni_modules/uni-list-view/components/list-item/list-item.uvue"

    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): super(scope, options) {
    }
    
    override fun _renderKotlinElement(): Any {
        val _ctx = this._page;
        val r = _elementVueReactivity
        val factory = elementFactory(_ctx, { _ctx ->
            val _el = _ctx.createViewElement(this._flatten == 1)
            _el.setCustomTagName("list-item")
            _el
        }, true)
        val _el = factory() as UniElement
        // Must come before createElementSlot so that the slot's content is inserted under _el.
        setElementInsertionState(_el, null)
        createElementSlot(_ctx, "default", null)
        return _el
    }

    override fun _renderNativeView(): Any {
        val _ctx = this._page;
        val r = _nativeViewVueReactivity
        val factory = nativeViewFactory(_ctx, { _ctx ->
            val _view = _ctx.createNativeView(this._flatten == 1)
            // Called inside the factory, so each native view it returns already has position(1)
            // applied; the element path makes no such call.
            _view.position(1)
            arrayOf<UniNativeBaseView>(_view)
        }, true)
        val _results = factory()
        val _nativeView = _results[0]
        // The root view is taken from the factory's array before the slot is created, and that
        // root is what this method returns.
        createNativeViewSlot(_ctx, "default", null)
        return _nativeView
    }

}
