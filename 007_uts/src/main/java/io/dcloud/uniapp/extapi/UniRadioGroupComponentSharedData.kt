/*
 * Renders a radio group as a single container whose content is the default slot. It has no data
 * fields and no effects of its own. Both render paths build one view and return it, and the
 * element path tags that view radio-group.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity

class UniRadioGroupComponentSharedData: UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): super(scope, options) {
    }
    override fun get_filename(): String = "uni_modules/uni-form/components/radio-group/radio-group.uvue"
    override fun _renderKotlinElement(): Any {
        val _ctx = this.get_page()
        val r = _elementVueReactivity
        // The factory is invoked at once, so _e0 is the element itself rather than a builder. Its
        // flag is true only when get_flatten() returns 1.
        val _e0 = elementFactory(_ctx, { currentPage: UniPage ->
            val _e0 = currentPage.createViewElement(this.get_flatten().compareTo(0) != 0 && this.get_flatten().compareTo(1) == 0)
            _e0.setCustomTagName("radio-group")
            _e0
        }, true)()
        _e0.setElementInsertionState(null)
        createElementSlot(_ctx, "default", null)
        return _e0
    }
    override fun _renderNativeView(): Any {
        val _ctx = this.get_page()
        val r = _nativeViewVueReactivity
        // The native factory is also invoked at once. It returns an array holding a single view,
        // and that first entry is returned after the default slot is created.
        val _e0 = nativeViewFactory(_ctx, { currentPage: UniPage ->
            arrayOf(currentPage.createNativeView(this.get_flatten().compareTo(0) != 0 && this.get_flatten().compareTo(1) == 0))
        }, true)()
        _e0[0]
        createNativeViewSlot(_ctx, "default", null)
        return _e0[0]
    }
}
