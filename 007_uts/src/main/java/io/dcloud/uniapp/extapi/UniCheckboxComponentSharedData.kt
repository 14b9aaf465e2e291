/*
 * Holds four reactive values for a checkbox component and renders them either as an element tree
 * or as native views. Each get_ accessor records a GET on its key with the given VueReactivity
 * before returning the field. _setData stores a new value, queues jobs under the same key and ORs
 * a bit for that key into flag0. The element renderer picks one of two branches from a, then
 * writes text from d or h inside effects that check those flag0 bits.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

class UniCheckboxComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : UniSharedDataComponent(scope, options) {

    override fun get_filename(): String = "uni_modules/uni-form/components/checkbox/checkbox.uvue"
    /**
     * Each field is read through its get_ method so the read is tracked; writing a field directly
     * skips the _queueJobs call and the flag0 bit that _setData adds.
     */
    var a: Boolean = false
    var d: String = ""
    var e: Boolean = false
    var h: String = ""

    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }
    fun get_d(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "d")
        return d
    }
    fun get_e(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "e")
        return e
    }
    fun get_h(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "h")
        return h
    }
    /**
     * An unknown key matches no branch and changes nothing; for a known key, a null or wrongly
     * typed value makes the cast throw before any job is queued or bit set. The bits are a 1, d 8,
     * e 16 and h 128, so setting d and then h ORs 8 or 128 = 136 into flag0.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                a = value as Boolean
                this._queueJobs("a")
                this.set_flag0(this.get_flag0() or 1)
            }
            "d" -> {
                d = value as String
                this._queueJobs("d")
                this.set_flag0(this.get_flag0() or 8)
            }
            "e" -> {
                e = value as Boolean
                this._queueJobs("e")
                this.set_flag0(this.get_flag0() or 16)
            }
            "h" -> {
                h = value as String
                this._queueJobs("h")
                this.set_flag0(this.get_flag0() or 128)
            }
        }
    }
    override fun _renderKotlinElement(): Any? {
        val _ctx = this.get_page()
        val reactivity = get__elementVueReactivity()
        // Factory for the branch taken when a is true: one text element tagged checkbox, with true
        // passed to createTextElement only when _flatten equals 1.
        val _createElementV1 = elementFactory(_ctx, { _ctx ->
            val _element = _ctx.createTextElement(_flatten != 0 && _flatten == 1)
            _element.setCustomTagName("checkbox")
            _element
        }, true)
        val _createElementV2 = elementFactory(_ctx, { _ctx -> _ctx.createTextElement(false) })
        // Factory for the other branch: a view element tagged checkbox that already holds one text
        // child, which childElement reaches later.
        val _createElementV3 = elementFactory(_ctx, { _ctx ->
            val _element = _ctx.createViewElement(_flatten != 0 && _flatten == 1)
            _element.setCustomTagName("checkbox")
            _element.appendChild(_ctx.createTextElement(false))
            _element
        }, true)
        // The condition reads a through get_a, so a is tracked as a dependency; true yields the
        // single text element, false the view with its nested content.
        return createElementIf(_ctx, { get_a(reactivity) }, {
            val _view0 = _createElementV1() as UniElement
            val _view1 = childElement(_view0)
            renderElementEffect({ hydrating ->
                if (hydrating || (this.get_flag0() and 8) != 0) {
                    setElementText(_view1, get_d(reactivity))
                } else {
                    // still read the value so the effect keeps tracking it
                    get_d(reactivity)
                }
            })
            _view0
        }, {
            val _view2 = _createElementV3() as UniElement
            val _view3 = childElement(_view2)
            setElementInsertionState(_view2, null)
            // Inside the false branch, e decides whether the default slot is wrapped in its own
            // text element or created directly.
            createElementIf(_ctx, { get_e(reactivity) }, {
                val _view4 = _createElementV2() as UniElement
                setElementInsertionState(_view4, null)
                createElementSlot(_ctx, "default", null as Map<*, *>?)
                _view4
            }, {
                createElementSlot(_ctx, "default", null as Map<*, *>?)
            })
            val _view5 = childElement(_view3)
            renderElementEffect({ hydrating ->
                if (hydrating || (this.get_flag0() and 128) != 0) {
                    setElementText(_view5, get_h(reactivity))
                } else {
                    // still read the value so the effect keeps tracking it
                    get_h(reactivity)
                }
            })
            _view2
        })
    }

    override fun _renderNativeView(): Any? {
        val _ctx = this.get_page()
        val reactivity = get__nativeViewVueReactivity()
        val _createElementV1 = nativeViewFactory(_ctx, { _ctx -> arrayOf<UniNativeBaseView?>(_ctx.createNativeTextView(_flatten != 0 && _flatten == 1)) }, true)
        val _createElementV2 = nativeViewFactory(_ctx, { _ctx -> arrayOf<UniNativeBaseView?>(_ctx.createNativeTextView(false)) })
        val _createElementV3 = nativeViewFactory(_ctx, { _ctx -> arrayOf<UniNativeBaseView?>(_ctx.createNativeView(_flatten != 0 && _flatten == 1), _ctx.createNativeTextView(false)) }, true)
        // Follows the element renderer's structure, but each factory returns an array of native
        // views: index 0 is the root, and the false branch's array also carries a text view at
        // index 1.
        return createNativeViewIf(_ctx, { get_a(reactivity) }, {
            val _view0 = (_createElementV1() as Array<UniNativeBaseView>)[0]
            _view0
        }, {
            val _createArray0 = _createElementV3() as Array<UniNativeBaseView>
            val _view1 = _createArray0[0]
            val _view2 = _createArray0[1]
            createNativeViewIf(_ctx, { get_e(reactivity) }, {
                val _view3 = (_createElementV2() as Array<UniNativeBaseView>)[0]
                createNativeViewSlot(_ctx, "default", null as Map<*, *>?)
                _view3
            }, {
                createNativeViewSlot(_ctx, "default", null as Map<*, *>?)
            })
            _view1
        })
    }
}
