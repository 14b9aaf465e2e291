/*
 * Renders the editor component as one view, tagged "editor" in the Kotlin element path, and
 * creates the child component held in a with a fallback. a is a nullable UniSharedDataComponent
 * that only _setData sets, queuing jobs for a and setting bit 1 of flag0. Each render method reads
 * a once through get_a, so the read is tracked by its own VueReactivity, and passes the value
 * straight on, null included.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback

class UniEditorComponentSharedData constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : UniSharedDataComponent(scope, options) {
    /**
     * Stays null until _setData stores a component, and null may also be stored.
     */
    var a: UniSharedDataComponent? = null
    override fun get_filename(): String =
        "uni_modules/uni-editor/components/editor/editor.uvue"
    fun get_a(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }
    @Suppress("UNCHECKED_CAST")
    override fun _setData(key: String, value: Any?) {
        if ("a" == key) {
            // A nullable cast: null is accepted, but a value that is not a UniSharedDataComponent
            // throws ClassCastException.
            a = value as UniSharedDataComponent?
            this._queueJobs("a")
            this.set_flag0(this.get_flag0() or 1)
            return
        }
    }
    override fun _renderKotlinElement(): Any {
        val `$page` = this.get_page()
        val `$reactive` = get__elementVueReactivity()
        // The flatten argument is true only when get_flatten() returns 1.
        val viewFactory = elementFactory (`$page`, { `$page`: UniPage ->`$page`.createViewElement(!(this.get_flatten() == 0) && this.get_flatten() == 1).apply{
            this.setCustomTagName("editor")
        } }, true)
        val root = viewFactory()
        setElementInsertionState(root, null)
        createElementComponentWithFallback(`$page`, this.get_a(`$reactive`))
        return root
    }
    override fun _renderNativeView(): Any {
        val `$page` = this.get_page()
        val `$reactive` = get__nativeViewVueReactivity()
        val viewFactory = nativeViewFactory (`$page`, { `$page`: UniPage -> arrayOf(`$page`.createNativeView(!(this.get_flatten() == 0) && this.get_flatten() == 1)) }, true)
        // Only the first native view of the factory's array is used as the root.
        val root = viewFactory()[0]
        createNativeViewComponentWithFallback(`$page`, this.get_a(`$reactive`))
        return root
    }
}
