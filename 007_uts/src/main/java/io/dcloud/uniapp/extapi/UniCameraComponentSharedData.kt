/*
 * Renders the camera component in one of two modes. In element mode it builds a custom native
 * element named camera that wraps one native view element with a fixed id. In native mode it
 * builds a native view paired with a custom native view. Both builders go through the page
 * factories and return the outer node. No tracked fields are declared, so the output depends only
 * on flatten at build time.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory

class UniCameraComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    private val _filename: String = "uni_modules/uni-camera/components/camera/camera.uvue"
    override fun get_filename(): String {
        return this._filename
    }
    override fun _renderKotlinElement(): Any? {
        val _page_ = this.get_page()
        val _elementVueReactivity_ = get__elementVueReactivity()
        var __fn_0: (p: UniPage) -> UniElement = f@{
            _p: UniPage ->
            val _ele = _p.createCustomNativeElement("camera", (if (this.get_flatten() == 0) false else if (this.get_flatten() == 1) true else null) ?: false)
            val _childElement = _p.createNativeViewElement()
            // The id string is constant, so every camera instance's inner element carries the same
            // id.
            _childElement.setId("uni-camera-bW5hdGl2ZS1jYW1lcmE=")
            _ele.appendChild(_childElement)
            return@f _ele
        }
        val _renderElementFunction1: Function0<Any?> = elementFactory(_page_, __fn_0, true);
        return run f@{
            val _view_ = _renderElementFunction1.invoke() as UniElement
            val _view2 = childElement(_view_);
            return@f _view_
        }
    }
    override fun _renderNativeView(): Any? {
        val _page_ = this.get_page()
        val _nativeViewVueReactivity_ = get__nativeViewVueReactivity()
        var __fn_0: (p: UniPage) -> Array<UniNativeBaseView> = f@{
            _p: UniPage ->
            return@f arrayOf(_p.createNativeView((if (this.get_flatten() == 0) false else if (this.get_flatten() == 1) true else null) ?: false), _p.createNativeCustomView())
        }
        val _renderNativeViewFunction3: Function0<Any?> = nativeViewFactory(_page_, __fn_0, true);
        return run f@{
            val _nativeView_ = _renderNativeViewFunction3.invoke() as Array<UniNativeBaseView>
            val _nativeView4 = _nativeView_[0]
            val _nativeView5 = _nativeView_[1]
            return@f _nativeView4
        }
    }
}
