/*
 * Renders the sticky-header component, which holds no reactive data of its own, as a root
 * container for its default slot. The element path creates a view tagged "sticky-header" and
 * inserts the default slot into it. The native path creates a single view with position(1) and
 * zIndex(1) and inserts the same slot.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniStickyHeaderComponentSharedData: UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {
    }

    override fun get_filename(): String {
        return _filename
    }

    private val _filename: String = "uni_modules/uni-list-view/components/sticky-header/sticky-header.uvue"

    override fun _renderKotlinElement(): Any? {
        val page = get_page()
        get__elementVueReactivity()
        val rootFactory = elementFactory(page, createFn@{ page: UniPage ->
            val root = page.createViewElement(this.get_flatten() != 0 && this.get_flatten() == 1)
            root.setCustomTagName("sticky-header")
            return@createFn root
        }, true)
        val rootElement = rootFactory() as UniElement
        // The insertion state is set to the root before createElementSlot, so the default slot
        // content is inserted into the sticky-header view.
        setElementInsertionState(rootElement, null)
        createElementSlot(page, "default", null)
        return rootElement
    }

    override fun _renderNativeView(): Any? {
        val page = get_page()
        get__nativeViewVueReactivity()
        val rootViewFactory = nativeViewFactory(page, function@{ page: UniPage ->
            val rootView = page.createNativeView(if (this.get_flatten() != 0) { (this.get_flatten() == 1) } else false)
            rootView.position(1)
            rootView.zIndex(1)
            val `$nativeViews` = arrayOf<UniNativeBaseView>(
				rootView
            )
            return@function `$nativeViews`
        }, true)
        // Only one view is built, so index 0 is the root returned below.
        val views = rootViewFactory() as Array<UniNativeBaseView>
        val rootView = views[0]
        createNativeViewSlot(page, "default", null)
        return rootView
    }
}
