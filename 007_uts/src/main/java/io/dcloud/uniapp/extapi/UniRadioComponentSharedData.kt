/*
 * Holds the four values a radio component renders and builds the matching element tree or native
 * view tree from them. Two of the values are Booleans, a and e, and two are Strings, d and h. Each
 * value is written through _setData, which stores it, queues jobs under its key and sets its own
 * bit in flag0. Each getter records a reactive read of its key. Both render methods first pick a
 * layout on a, and then on e inside the second layout. The Kotlin element path keeps its text in
 * step with d or h through render effects that consult the flag bits.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity

class UniRadioComponentSharedData: UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): super(scope, options) {
    }
    override fun get_filename(): String = "uni_modules/uni-form/components/radio/radio.uvue"
    @Suppress("NAME_SHADOWING")
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }
    var a: Boolean = false
    @Suppress("NAME_SHADOWING")
    fun get_h(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "h")
        return h
    }
    var h: String = ""
    @Suppress("NAME_SHADOWING")
    fun get_d(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "d")
        return d
    }
    var d: String = ""
    @Suppress("NAME_SHADOWING")
    fun get_e(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "e")
        return e
    }
    var e: Boolean = false
    /**
     * Unknown keys fall through the when and change nothing. A known key's value is cast to its
     * field's type, so a wrong type or null throws before anything is stored. Each key ORs a
     * distinct bit into flag0: a sets 0x1, d sets 0x8, e sets 0x10 and h sets 0x80. For example, a
     * flag0 of 0 becomes 0x88 after d and h are set.
     */
    override fun _setData(key: String, value: Any?) {
        when(key) {
            "a" -> {
                a = value as Boolean
                _queueJobs("a")
                set_flag0(get_flag0() or 0x1)
            }
            "h" -> {
                h = value as String
                _queueJobs("h")
                set_flag0(get_flag0() or 0x80)
            }
            "d" -> {
                d = value as String
                _queueJobs("d")
                set_flag0(get_flag0() or 0x8)
            }
            "e" -> {
                e = value as Boolean
                _queueJobs("e")
                set_flag0(get_flag0() or 0x10)
            }
        }
    }
    override fun _renderKotlinElement(): Any {
        val _ctx = this.get_page()
        val r = _elementVueReactivity
        // _e0 builds a text element tagged radio for the branch taken when a is true. Its flag is
        // true only when get_flatten() returns 1, because compareTo(1) == 0 already implies
        // compareTo(0) != 0. The same test recurs in every factory below.
        val _e0 = elementFactory(_ctx, { currentPage: UniPage ->
            val _e0 = currentPage.createTextElement(this.get_flatten().compareTo(0) != 0 && this.get_flatten().compareTo(1) == 0)
            _e0.setCustomTagName("radio")
            _e0
        }, true)
        val _e1 = elementFactory(_ctx, { currentPage: UniPage ->
            val _e0 = currentPage.createTextElement(false)
            _e0
        })
        val _e2 = elementFactory(_ctx, { currentPage: UniPage ->
            val _e0 = currentPage.createViewElement(this.get_flatten().compareTo(0) != 0 && this.get_flatten().compareTo(1) == 0)
            _e0.setCustomTagName("radio")
            _e0.appendChild(currentPage.createTextElement(false))
            _e0
        }, true)
        // Chooses the layout on get_a(r). True gives the text element whose child shows d. False
        // gives the view from _e2, whose content depends on e.
        return createElementIf(_ctx, { ->
            this.get_a(r)
        }, { ->
            val _e3 = _e0()
            val _e4 = _e3.childElement()
            renderElementEffect({ force: Boolean ->
                if (force.compareTo(false) == 0 && this.get_flag0() and 0x8 == 0) {
                    this.get_d(r)
                    return@renderElementEffect
                }
                _e4.setElementText(this.get_d(r))
            })
            _e3
        }, { ->
            val _e3 = _e2()
            val _e4 = _e3.childElement()
            _e3.setElementInsertionState(null)
            // When e is true, the default slot goes inside a fresh text element from _e1.
            // Otherwise the slot is created directly at the current insertion point.
            createElementIf(_ctx, { ->
                this.get_e(r)
            }, { ->
                val _e5 = _e1()
                _e5.setElementInsertionState(null)
                createElementSlot(_ctx, "default", null)
                _e5
            }, { ->
                createElementSlot(_ctx, "default", null)
            })
            val _e5 = _e4.childElement()
            renderElementEffect({ force: Boolean ->
                if (force.compareTo(false) == 0 && this.get_flag0() and 0x80 == 0) {
                    this.get_h(r)
                    return@renderElementEffect
                }
                _e5.setElementText(this.get_h(r))
            })
            _e3
        })
    }
    /**
     * Makes the same choice on a and then e, but from native views. It sets no text from d or h
     * and installs no render effects. Each branch returns the first view in its factory's array.
     */
    override fun _renderNativeView(): Any {
        val _ctx = this.get_page()
        val r = _nativeViewVueReactivity
        val _e0 = nativeViewFactory(_ctx, { currentPage: UniPage ->
            arrayOf(currentPage.createNativeTextView(this.get_flatten().compareTo(0) != 0 && this.get_flatten().compareTo(1) == 0))
        }, true)
        val _e1 = nativeViewFactory(_ctx, { currentPage: UniPage ->
            arrayOf(currentPage.createNativeTextView(false))
        })
        val _e2 = nativeViewFactory(_ctx, { currentPage: UniPage ->
            arrayOf(currentPage.createNativeView(this.get_flatten().compareTo(0) != 0 && this.get_flatten().compareTo(1) == 0), currentPage.createNativeTextView(false))
        }, true)
        return createNativeViewIf(_ctx, { ->
            this.get_a(r)
        }, { ->
            val _e3 = _e0()
            _e3[0]
        }, { ->
            val _e3 = _e2()
            _e3[0]
            _e3[1]
            createNativeViewIf(_ctx, { ->
                this.get_e(r)
            }, { ->
                val _e4 = _e1()
                createNativeViewSlot(_ctx, "default", null)
                _e4[0]
            }, { ->
                createNativeViewSlot(_ctx, "default", null)
            })
            _e3[0]
        })
    }
}
