/*
 * Holds the reactive data for the verifyWebPage page and renders it either as native views or as a
 * Kotlin element tree. `_setData` stores an incoming value into `a`, `e` or `g`, queues jobs under
 * that field's name and sets that field's bit in `_flag0`. Each `get_` method records a GET on the
 * field with the given `VueReactivity` before returning it, so render code that reads through them
 * registers a dependency. `_renderKotlinElement` builds the tree, creates the component held in
 * `a`, and registers an effect that writes `e` and `g` into two text positions, skipping writes
 * whose flag bit is clear.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

class UniVerifyWebPagePageSharedData(scope: Any, options: UniSharedDataComponentOptions): UniSharedDataPage(scope, options) {
    /**
     * Component handed to both render paths through `get_a`, which is what creates it on the page.
     */
    var a: UniSharedDataComponent? = null
    override fun get_filename(): String = "uni_modules/uni-verify/pages/verifyWebPage/verifyWebPage.uvue"
    /**
     * Text for the first cell of the element tree; `g` feeds the second cell.
     */
    var e: String = ""
    var g: String = ""
    fun get_a(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }
    fun get_e(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "e")
        return this.e
    }
    fun get_g(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "g")
        return this.g
    }
    /**
     * Unknown keys are ignored. `a` accepts null, but a null or non-String value for `e` or `g`
     * throws `ClassCastException`. For example, starting from `_flag0` = 0, setting "e" and then
     * "g" leaves `_flag0` = 0x50.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.a = value as UniSharedDataComponent?
                this._queueJobs("a")
                this.`_flag0` = this.`_flag0` or 0x1
            }
            "e" -> {
                this.e = value as String
                this._queueJobs("e")
                this.`_flag0` = this.`_flag0` or 0x10
            }
            "g" -> {
                this.g = value as String
                this._queueJobs("g")
                this.`_flag0` = this.`_flag0` or 0x40
            }
        }
    }
    override fun _renderNativeView(): Any? {
        var __page = this.`_page`
        var _reactivity = `_nativeViewVueReactivity`
        // Seven native views are created in a fixed order, and only the first is returned. The
        // root is flattened only when `_flatten` is 1, because the `!= 0` test adds nothing to `==
        // 1`.
        val vchilds = nativeViewFactory(__page, { lambdaPage: UniPage ->
            arrayOf(lambdaPage.createNativeView(`_flatten` != 0 && `_flatten` == 1), lambdaPage.createNativeView(false), lambdaPage.createNativeView(false), lambdaPage.createNativeView(false), lambdaPage.createNativeTextView(false), lambdaPage.createNativeView(false), lambdaPage.createNativeTextView(false))
        }, true)() as Array<UniNativeBaseView>
        val vchild0 = vchilds[0]
        val vchild1 = vchilds[1]
        val vchild2 = vchilds[2]
        val vchild3 = vchilds[3]
        val vchild4 = vchilds[4]
        val vchild5 = vchilds[5]
        val vchild6 = vchilds[6]
        // Reading `a` through `get_a` tracks it against the native-view reactivity.
        createNativeViewComponentWithFallback(__page, this.get_a(_reactivity))
        return vchild0
    }
    override fun _renderKotlinElement(): Any? {
        var __page = this.`_page`
        var _reactivity = `_elementVueReactivity`
        // Builds the fixed shape root > container > row > two cells, each holding one text
        // element; the lookups below depend on this shape.
        val vchild0 = elementFactory(__page, { lambdaPage: UniPage ->
            val rootView = lambdaPage.createViewElement(`_flatten` != 0 && `_flatten` == 1)
            var container = lambdaPage.createViewElement(false)
            var row = lambdaPage.createViewElement(false)
            run {
                var cell = lambdaPage.createViewElement(false);
                cell.appendChild(lambdaPage.createTextElement(false))
                row.appendChild(cell)
                var secondCell = lambdaPage.createViewElement(false);
                secondCell.appendChild(lambdaPage.createTextElement(false))
                row.appendChild(secondCell)
            }
            container.appendChild(row)
            rootView.appendChild(container)
            rootView
        }, true)() as UniElement
        val vchild1 = childElement(vchild0)
        // Reaches the first cell through the row. `vchild4` then starts from the next element
        // after that cell, so `vchild3` and `vchild4` sit at the same depth in the two cells.
        val vchild2 = childElement(childElement(vchild1))
        val vchild3 = childElement(vchild2)
        val vchild4 = childElement(nextElement(vchild2))
        // The insertion state is set on the container just before the component from `a` is
        // created, so the ordering of these two calls matters.
        setElementInsertionState(vchild1, null)
        createElementComponentWithFallback(__page, this.get_a(_reactivity))
        // These two positions, one level below `vchild3` and `vchild4`, are where the effect
        // writes `e` and `g`.
        val vchild5 = childElement(vchild3)
        val vchild6 = childElement(vchild4)
        renderElementEffect({ _fullUpdate: Boolean ->
            // Text is rewritten on a full update or when its field is marked dirty; otherwise it is only read so the dependency stays tracked.
            if (_fullUpdate || (this.`_flag0` and 0x10) != 0) {
                setElementText(vchild5, this.get_e(_reactivity))
            } else {
                this.get_e(_reactivity)
            }
            // Uses bit 0x40 for `g`. For example, on a non-full update with `_flag0` = 0x10, only
            // `vchild5` is rewritten and `g` is just read.
            if (_fullUpdate || (this.`_flag0` and 0x40) != 0) {
                setElementText(vchild6, this.get_g(_reactivity))
            } else {
                this.get_g(_reactivity)
            }
        })
        // Returns the root element, just as the native path returns its first view.
        return vchild0
    }
}
