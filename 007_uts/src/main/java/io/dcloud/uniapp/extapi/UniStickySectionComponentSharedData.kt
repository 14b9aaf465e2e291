/*
 * builds the sticky-section component's view tree in two forms, a UniElement tree and an array of
 * native views. Each render method passes a builder lambda to a page factory, calls the result to
 * create the nodes, then picks nodes out by position and opens a "default" slot for child content.
 * Both methods create three views: a root that alone may be flattened, followed by two unflattened
 * views.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniStickySectionComponentSharedData: UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options)

    override fun get_filename(): String = "uni_modules/uni-list-view/components/sticky-section/sticky-section.uvue"

    override fun _renderKotlinElement(): Any {
        val page = _page
        val reactivity = _elementVueReactivity
        // the lambda only builds the shape root > wrapper > inner view; the childElement walk
        // below depends on this nesting, so changing the appends means changing that walk too.
        @Suppress("NAME_SHADOWING") val _renderKotlinElement = @Suppress("USELESS_CAST") (elementFactory(page, fun (page: UniPage): UniElement {
            // the root view is flattened only when _flatten is 1
            val element = page.createViewElement(_flatten != 0 && _flatten == 1);
            element.setCustomTagName("sticky-section");
            val fileWrapper = page.createViewElement(false);
            fileWrapper.appendChild(page.createViewElement(false));
            element.appendChild(fileWrapper);
            return element
        }, true))
        val element = @Suppress("USELESS_CAST") _renderKotlinElement() as UniElement
        // childElement goes one level down, so from the root it reaches the wrapper, the only
        // child appended to the root.
        val fileWrapper = element.childElement()
        fileWrapper.childElement()
        // the insertion state is set on the wrapper immediately before the default slot is
        // created; the swiper file does the same before each of its slots.
        fileWrapper.setElementInsertionState(null)
        page.createElementSlot("default", null)
        // the root is returned, not the wrapper, so the caller gets the whole tree with the slot
        // inside it.
        return element
    }
    override fun _renderNativeView(): Any {
        val page = _page
        val reactivity = _nativeViewVueReactivity
        @Suppress("NAME_SHADOWING") val _renderNativeView = @Suppress("USELESS_CAST") (nativeViewFactory(page, fun (page: UniPage): Array<UniNativeBaseView> {
            return arrayOf(page.createNativeView(_flatten != 0 && _flatten == 1), page.createNativeView(false), page.createNativeView(false))
        }, true))
        val nativeViewArray = @Suppress("USELESS_CAST") _renderNativeView() as Array<UniNativeBaseView>
        // views are picked by array position, so the order of the arrayOf call decides that index
        // 0, the root that may be flattened, is the returned view.
        val default = nativeViewArray[0]
        val default0 = nativeViewArray[1]
        val fileWrapper = nativeViewArray[2]
        page.createNativeViewSlot("default", null)
        return default
    }
}
