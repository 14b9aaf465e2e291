/*
 * Holds the progress component's reactive data and renders it either as a Kotlin element tree or
 * as a native view. The boolean a decides whether a text child is created, and the string c is the
 * text put into it. Both are read through tracked getters and written through _setData, which
 * queues jobs for the key and ORs bit 1 for a or bit 4 for c into flag0. The element path builds a
 * progress view around two nested plain views, then sets up a conditional text element whose
 * effect copies c into its text. The native path creates three native views and a conditional text
 * view and returns the first view.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.__elementVueReactivity
import io.dcloud.uniappxv.vue.__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

class UniProgressComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : UniSharedDataComponent(scope, options) {
    override fun get_filename(): String {
        return _filename
    }
    fun `get_a`(__vueReactivity: VueReactivity): Boolean {
        __vueReactivity.track(target = this, opType = TrackOpTypes.GET, key = "a")
        return this.a
    }
    fun `get_c`(__vueReactivity: VueReactivity): String {
        __vueReactivity.track(target = this, opType = TrackOpTypes.GET, key = "c")
        return this.c
    }
    /**
     * c uses bit 4, the bit of the third key letter, and the render effect tests exactly that bit.
     * Changing it here would stop the text from updating. Unknown keys are ignored, and a value of
     * the wrong type or null fails the cast.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.a = value as Boolean
                _queueJobs("a")
                set_flag0(get_flag0() or 1)
            }
            "c" -> {
                this.c = value as String
                _queueJobs("c")
                set_flag0(get_flag0() or 4)
            }
        }
    }
    override fun _renderKotlinElement(): Any? {
        val _ctx = get_page()
        val _vueReactivity = __elementVueReactivity
        val _componentVue = this
        // No useCache and no invoke here. The factory is kept as a function and called only inside
        // the conditional's second function, so the text element is built only in that branch.
        val _e0 = elementFactory<UniElement>(_ctx, function = {
            return@elementFactory it.createTextElement(false)
        })
        // Builds progress > view > view. The outer view's flatten flag is true only when
        // get_flatten() returns 1, and the two inner views always get false.
        val _e4 = elementFactory<UniElement>(_ctx, function = {
            val _e1 = it.createViewElement(get_flatten() != 0 && get_flatten() == 1)
            _e1.setCustomTagName("progress")
            val _e2 = it.createViewElement(false)
            val _e3 = it.createViewElement(false)
            _e2.appendChild(_e3)
            _e1.appendChild(_e2)
            return@elementFactory _e1
        }, useCache = true).invoke()
        childElement(childElement(_e4))
        setElementInsertionState(_e4, null)
        // The condition reads a through the tracked getter, so the conditional depends on a.
        val _if0 = createElementIf(_ctx, function = {
            return@createElementIf `get_a`(_vueReactivity)
        }, function2 = {
            val _e0 = _e0.invoke()
            val _e0_1 = childElement(_e0)
            renderElementEffect(function = {
                if (it || (_componentVue.get_flag0() and 4) != 0) {
                    // The text is rewritten when the effect's boolean argument is true or when bit
                    // 4 of flag0 is set. For example, flag0 = 5 has bit 4 set, while flag0 = 1
                    // does not.
                    val _res0 = `get_c`(_vueReactivity)
                    setElementText(_e0_1, _res0)
                } else {
                    // read c anyway so the effect keeps tracking it
                    `get_c`(_vueReactivity)
                }
                return@renderElementEffect 
            })
            return@createElementIf _e0 as UniElement
        })
        return _e4
    }
    override fun _renderNativeView(): Any? {
        val _ctx = this.get_page()
        val _vueReactivity = __nativeViewVueReactivity
        val _nativeView0 = nativeViewFactory<UniNativeBaseView>(_ctx, function = {
            return@nativeViewFactory arrayOf<UniNativeBaseView>(it.createNativeTextView(false))
        })
        // One call creates all three views in order. Index 0 gets the flatten flag, and indexes 1
        // and 2 get false.
        val _nativeView2 = nativeViewFactory<UniNativeBaseView>(_ctx, function = {
            return@nativeViewFactory arrayOf<UniNativeBaseView>(it.createNativeView(get_flatten() != 0 && get_flatten() == 1), it.createNativeView(false), it.createNativeView(false))
        }, useCache = true).invoke()
        val _nativeView0_1 = _nativeView2[0]
        val _nativeView1 = _nativeView2[1]
        val _nativeView2_1 = _nativeView2[2]
        // Mirrors the element path: the text view comes from the uncached factory above and is
        // created only inside the branch, which depends on a.
        val _if1 = createNativeViewIf(_ctx, function = {
            return@createNativeViewIf `get_a`(_vueReactivity)
        }, function2 = {
            val _nativeView0 = _nativeView0.invoke()
            val _nativeView0_1 = _nativeView0[0]
            return@createNativeViewIf _nativeView0_1
        })
        // Returns the outer progress view, index 0 of the array.
        return _nativeView0_1
    }
    /**
     * The default is false, and c starts as an empty string. Writing a or c directly skips
     * _queueJobs and the flag bit.
     */
    var a: Boolean = false

    private val _filename: String = "uni_modules/uni-progress/components/progress/progress.uvue"

    var c: String = ""

}
