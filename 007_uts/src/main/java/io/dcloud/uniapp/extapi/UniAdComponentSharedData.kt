/*
 * Supplies the two render paths for the ad component's shared data. _renderKotlinElement builds
 * one native view element on the page, and _renderNativeView builds one custom native view. Each
 * passes a page-builder lambda to the runtime factory and invokes the returned function right
 * away. No tracked fields are declared here, so neither builder reads reactive state.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory

class UniAdComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    /**
     * Fixed template path that get_filename returns for every instance of this component.
     */
    private val _filename: String = "uni_modules/uni-ad-dom2/components/ad/ad.uvue"
    override fun get_filename(): String {
        return this._filename
    }
    override fun _renderKotlinElement(): Any? {
        val _page_ = this.get_page()
        val _elementVueReactivity_ = get__elementVueReactivity()
        return elementFactory(_page_, {
            _p: UniPage -> _p.createNativeViewElement()
        }, true).invoke() as UniElement
    }
    override fun _renderNativeView(): Any? {
        val _page_ = this.get_page()
        val _nativeViewVueReactivity_ = get__nativeViewVueReactivity()
        return (nativeViewFactory(_page_, {
            _p: UniPage ->
            arrayOf<UniNativeBaseView>(_p.createNativeCustomView())
        }, true).invoke() as Array<UniNativeBaseView>)[0]
    }
}
