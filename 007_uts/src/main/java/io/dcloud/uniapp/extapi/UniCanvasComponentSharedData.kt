/*
 * Renders the canvas component as a single custom native element named canvas in element mode, or
 * as a single custom native view in native mode. Each builder passes a page lambda to the runtime
 * factory and invokes the returned function right away. The native path wraps its one view in an
 * array and takes index 0.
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

class UniCanvasComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    private val _filename: String = "uni_modules/uni-canvas-dom2/components/canvas/canvas.uvue"
    override fun get_filename(): String {
        return this._filename
    }
    override fun _renderKotlinElement(): Any? {
        val _page_ = this.get_page()
        val _elementVueReactivity_ = get__elementVueReactivity()
        return elementFactory(_page_, {
            _p: UniPage ->
            _p.createCustomNativeElement("canvas", (if (this.get_flatten() == 0) false else if (this.get_flatten() == 1) true else null) ?: false)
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
