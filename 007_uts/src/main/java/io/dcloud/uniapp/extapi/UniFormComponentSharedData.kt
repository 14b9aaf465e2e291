/*
 * Renders a form as one view that hosts the default slot, for both Kotlin elements and native
 * views, and the Kotlin element carries the custom tag name "form". No fields are held and no
 * shared data is read, so rendering depends only on the page and get_flatten().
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

class UniFormComponentSharedData constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : UniSharedDataComponent(scope, options) {
    override fun get_filename(): String =
        "uni_modules/uni-form/components/form/form.uvue"
    override fun _renderKotlinElement(): Any {
        val `$page` = this.get_page()
        get__elementVueReactivity()
        // The flatten argument is true only when get_flatten() returns 1, so 0 or 2 give false.
        val viewFactory = elementFactory (`$page`, { `$page`: UniPage ->`$page`.createViewElement(!(this.get_flatten() == 0) && this.get_flatten() == 1).apply{
            this.setCustomTagName("form")
        } }, true)
        val root = viewFactory()
        setElementInsertionState(root, null)
        // The slot is created after setElementInsertionState has been called with the root.
        createElementSlot(`$page`, "default", null)
        return root
    }
    override fun _renderNativeView(): Any {
        val `$page` = this.get_page()
        get__nativeViewVueReactivity()
        val viewFactory = nativeViewFactory (`$page`, { `$page`: UniPage -> arrayOf(`$page`.createNativeView(!(this.get_flatten() == 0) && this.get_flatten() == 1)) }, true)
        // The root is the first view of the array that the factory returns.
        val root = viewFactory()[0]
        createNativeViewSlot(`$page`, "default", null)
        return root
    }
}
