/*
 * Renders the web-view component in one of two forms: a single native custom view, or a custom
 * native element tagged "web-view". It keeps no property fields and registers no reactive effect.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory

class UniWebViewComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    override fun get_filename(): String = "uni_modules/uni-web-view/components/web-view/web-view.uvue"
    override fun _renderNativeView(): Any {
        val __page = this.get_page()
        get__nativeViewVueReactivity()
        // The factory returns a one-element array, and only index 0 is taken.
        val customView: UniNativeBaseView = nativeViewFactory(__page, { __page: UniPage ->
            arrayOf<UniNativeBaseView>(__page.createNativeCustomView())
        }, true).invoke()[0]
        return customView
    }
    override fun _renderKotlinElement(): Any {
        val __page = this.get_page()
        get__elementVueReactivity()
        val elementCustomNode = elementFactory(__page, { __page: UniPage ->
            val __elementCustomNode = __page.createCustomNativeElement("web-view", this.get_flatten() != 0 && this.get_flatten() == 1)
            __elementCustomNode
        }, true).invoke()

        return elementCustomNode
    }
}
