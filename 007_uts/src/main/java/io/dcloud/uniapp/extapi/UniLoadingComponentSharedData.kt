/*
 * Renders the loading component as a single node with no fields or effects. The element path
 * returns one custom "loading" element, flattened only when get_flatten() is 1. The native path
 * creates one custom view with no flatten argument and returns it as the root.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory

internal class UniLoadingComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    override fun get_filename(): String = "uni_modules/uni-loading/components/loading/loading.uvue"
    override fun _renderKotlinElement(): Any? { 
        val page = get_page()
        val r = get__elementVueReactivity()
        return elementFactory(page, { page -> page.createCustomNativeElement("loading", get_flatten() != 0 && get_flatten() == 1) }, true).invoke() as UniElement
     }

    override fun _renderNativeView(): Any? {
        val page = get_page()
        val r = get__nativeViewVueReactivity()
        val (n0_loading) = nativeViewFactory(page, { page -> arrayOf(
            page.createNativeCustomView()
        ) }, true).invoke() as Array<UniNativeBaseView>
        return n0_loading
     }
}
