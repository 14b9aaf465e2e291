/*
 * Renders a flow-item as one view that hosts the default slot, in both the Kotlin element path and
 * the native view path. The Kotlin element is tagged "flow-item", and the native view is given
 * position(1). The class holds no data of its own and does not override _setData, so rendering
 * reads nothing reactive and depends only on the page and get_flatten().
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewSlot

class UniFlowItemComponentSharedData constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : UniSharedDataComponent(scope, options) {
    override fun get_filename(): String =
        "uni_modules/uni-waterflow/components/flow-item/flow-item.uvue"
    override fun _renderKotlinElement(): Any {
        val `$page` = this.get_page()
        get__elementVueReactivity()
        // The flatten argument is true only for get_flatten() == 1, so 0 and 2 both give false.
        val viewFactory = elementFactory (`$page`, { `$page`: UniPage ->`$page`.createViewElement(!(this.get_flatten() == 0) && this.get_flatten() == 1).apply{
            this.setCustomTagName("flow-item")
        } }, true)
        val root = viewFactory()
        setElementInsertionState(root, null)
        // The default slot is created only after setElementInsertionState has been called with the
        // root, with null as the third argument.
        createElementSlot(`$page`, "default", null)
        return root
    }
    override fun _renderNativeView(): Any {
        val `$page` = this.get_page()
        get__nativeViewVueReactivity()
        val viewFactory = nativeViewFactory (`$page`, { `$page`: UniPage ->
            val view = `$page`.createNativeView(!(this.get_flatten() == 0) && this.get_flatten() == 1)
            // position(1) is applied only in the native path; the Kotlin element gets just the tag
            // name.
            view.position(1)
            arrayOf(view)
        }, true)
        // Only the first view of the factory's array becomes the root.
        val root = viewFactory()[0]
        createNativeViewSlot(`$page`, "default", null)
        return root
    }
}
