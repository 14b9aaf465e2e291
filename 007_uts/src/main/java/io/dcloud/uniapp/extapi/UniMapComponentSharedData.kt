/*
 * Builds the map component in two forms: an element tree from _renderKotlinElement and a native
 * view tree from _renderNativeView. Both paths build their nodes through page-bound factories, and
 * both pass the same flag derived from get_flatten(). The element path creates a custom native
 * element "Map" with one native-view element child and registers it with childElement. The native
 * path builds two views but returns only the first one.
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

class UniMapComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    override fun get_filename(): String {
        return "uni_modules/uni-map-tencent/components/map/map.uvue"
    }
    override fun _renderKotlinElement(): Any {
        val _page = get_page()
        val _vueReactivity = get__elementVueReactivity()
        val _factory = elementFactory(_page, { _page: UniPage ->
            var _element = _page.createCustomNativeElement("Map", get_flatten() != 0 && get_flatten() == 1)
            _element.appendChild(_page.createNativeViewElement())
            _element
        }, true)
        // This cast holds because the builder above returns the custom element after appending its
        // child.
        val _element = _factory.invoke() as UniElement
        childElement(_element)
        return _element
    }
    override fun _renderNativeView(): Any {
        val _page = get_page()
        val _vueReactivity = get__nativeViewVueReactivity()
        // The array order is fixed: index 0 is the plain native view and index 1 is the custom
        // view, and the lines below read them by position.
        val _factory = nativeViewFactory(_page, { _page: UniPage -> arrayOf(_page.createNativeView(get_flatten() != 0 && get_flatten() == 1), _page.createNativeCustomView()) }, true)
        val _views = _factory.invoke() as Array<UniNativeBaseView>
        val _view = _views[0]
        val _customView = _views[1]
        // Only the outer view at index 0 is handed back as the render result.
        return _view
    }
    private val _filename: String = "uni_modules/uni-map-tencent/components/map/map.uvue"
}
