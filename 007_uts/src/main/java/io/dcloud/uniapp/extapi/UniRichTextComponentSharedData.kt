/*
 * Holds the reactive state of a rich-text component and renders it either as Kotlin elements or as
 * native views. Each field has a getter that records the read with the given VueReactivity before
 * returning it. _setData assigns a field by key, queues jobs for that key and sets that field's
 * bit in flag0. Both render methods branch on a: if it is true they build a view plus a fallback
 * component taken from b, and if not they build a rich-text element or view. In the native
 * rich-text branch, the flag0 bits decide which of g, i, j, k and l are pushed to the view.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniNativeRichTextNativeView
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.renderNativeViewEffect
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniRichTextComponentSharedData: UniSharedDataComponent {

    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): super(scope, options) {
    }

    /**
     * Returns a fixed path to the component's .uvue source.
     */
    override fun get_filename(): String {
        return "uni_modules/uni-rich-text/components/rich-text/rich-text.uvue";
    }

    /**
     * Chooses the branch in both render methods: true gives the view plus the fallback component,
     * false gives the rich-text element or view.
     */
    var a: Boolean = false
    /**
     * The track call comes before the return, so a render or effect that reads a here is
     * registered as depending on key "a".
     */
    fun get_a(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "a")
        return this.a
    }


    
    /**
     * Nullable, and passed unchanged to the fallback component calls in both render paths.
     */
    var b: UniSharedDataComponent? = null
    fun get_b(reactivity: VueReactivity): UniSharedDataComponent? {
        reactivity.track(this, TrackOpTypes.GET, "b")
        return this.b
    }


    
    /**
     * Sent to html() on the native rich-text view; its dirty bit in flag0 is 0x40.
     */
    var g: String = ""
    fun get_g(reactivity: VueReactivity): String {
        reactivity.track(this, TrackOpTypes.GET, "g")
        return this.g
    }


    
    /**
     * Sent to userSelect(); its dirty bit is 0x100.
     */
    var i: Boolean = false
    fun get_i(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "i")
        return this.i
    }


    
    /**
     * Sent to selectionHandleColor() after toInt(), so a Double such as 2.7 arrives as 2; its
     * dirty bit is 0x200.
     */
    var j: Number = 0
    fun get_j(reactivity: VueReactivity): Number {
        reactivity.track(this, TrackOpTypes.GET, "j")
        return this.j
    }


    
    /**
     * Sent to selectionBackgroundColor() after toInt(); its dirty bit is 0x400.
     */
    var k: Number = 0
    fun get_k(reactivity: VueReactivity): Number {
        reactivity.track(this, TrackOpTypes.GET, "k")
        return this.k
    }


    
    /**
     * Sent to disableSplitScreenRender(); its dirty bit is 0x800.
     */
    var l: Boolean = false
    fun get_l(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "l")
        return this.l
    }


    @Suppress("UNCHECKED_CAST")
    override fun _setData(key: String, value: Any?) {
        // Keys other than these seven are ignored. A wrongly typed value, or null for any key
        // except "b", makes the cast throw before anything is queued or flagged.
        when (key) {
            "a" -> {
                this.a = value as Boolean
                this._queueJobs("a")
                val flag0 = this.get_flag0()
                // Bits are ORed into flag0, so earlier marks are kept; for example, setting "a"
                // and then "g" from zero leaves 0x41.
                this.set_flag0(flag0 or 0x1)
            }
            "b" -> {
                this.b = value as UniSharedDataComponent?
                this._queueJobs("b")
                val flag0 = this.get_flag0()
                this.set_flag0(flag0 or 0x2)
            }
            "g" -> {
                this.g = value as String
                this._queueJobs("g")
                val flag0 = this.get_flag0()
                this.set_flag0(flag0 or 0x40)
            }
            "i" -> {
                this.i = value as Boolean
                this._queueJobs("i")
                val flag0 = this.get_flag0()
                this.set_flag0(flag0 or 0x100)
            }
            "j" -> {
                this.j = value as Number
                this._queueJobs("j")
                val flag0 = this.get_flag0()
                this.set_flag0(flag0 or 0x200)
            }
            "k" -> {
                this.k = value as Number
                this._queueJobs("k")
                val flag0 = this.get_flag0()
                this.set_flag0(flag0 or 0x400)
            }
            "l" -> {
                this.l = value as Boolean
                this._queueJobs("l")
                val flag0 = this.get_flag0()
                this.set_flag0(flag0 or 0x800)
            }
        }
    }

    override fun _renderKotlinElement(): Any? {
        val elementPage = this.get_page()
        val elementVueReactivity = get__elementVueReactivity()
        // Only a flatten value of 1 passes true to createViewElement. Any other value passes
        // false.
        val elementFactory_1 = elementFactory(elementPage, { page -> page.createViewElement(this.get_flatten() != 0 && this.get_flatten() == 1) }, true)
        // Used only when a is false. Unlike the native path, this path sets none of the rich-text
        // properties.
        val elementFactory_2 = elementFactory(elementPage, { page -> page.createRichTextNativeElement() }, true)
        // a is read through elementVueReactivity, so a change to a is tracked by this render.
        return createElementIf(elementPage, { this.get_a(elementVueReactivity) }, {
            val elem0 = elementFactory_1()
            setElementInsertionState(elem0, null)
            // b is read through the same reactivity object, so a change to b is tracked as well.
            val fallbackComponent_0 = this.get_b(elementVueReactivity)
            createElementComponentWithFallback(elementPage, fallbackComponent_0)
            return@createElementIf elem0
        }, {
            return@createElementIf elementFactory_2()
        })
    }

    override fun _renderNativeView(): Any? {
        val nativePage = this.get_page()
        val nativeViewVueReactivity = get__nativeViewVueReactivity()
        // Uses the same flatten rule as the element path. The view is wrapped in an array and read
        // back at index 0.
        val nativeFactory_2 = nativeViewFactory(nativePage, { page -> arrayOf(page.createNativeView(this.get_flatten() != 0 && this.get_flatten() == 1)) }, true)
        val nativeFactory_3 = nativeViewFactory(nativePage, { page -> arrayOf(page.createNativeRichTextNativeView()) }, true)
        return createNativeViewIf(nativePage, { this.get_a(nativeViewVueReactivity) }, {
            // Unlike the element path, no insertion state is set before the fallback component is
            // created.
            val view0 = nativeFactory_2()[0]
            val fallbackComponent_0 = this.get_b(nativeViewVueReactivity)
            createNativeViewComponentWithFallback(nativePage, fallbackComponent_0)
            return@createNativeViewIf view0
        }, {
            // The casts below depend on createNativeRichTextNativeView returning a
            // UniNativeRichTextNativeView.
            val view0 = nativeFactory_3()[0]
            // Apply a property when forced or marked dirty; otherwise still read it so tracking stays in place
            renderNativeViewEffect({ forceAll ->
                if (forceAll || this.get_flag0() and 0x40 != 0) {
                    ((view0) as UniNativeRichTextNativeView).html(this.get_g(nativeViewVueReactivity))
                } else {
                    this.get_g(nativeViewVueReactivity)
                }
                if (forceAll || this.get_flag0() and 0x100 != 0) {
                    ((view0) as UniNativeRichTextNativeView).userSelect(this.get_i(nativeViewVueReactivity))
                } else {
                    this.get_i(nativeViewVueReactivity)
                }
                // For example, with flag0 at 0x200 and forceAll false, only selectionHandleColor
                // is called among the five properties. The others are only read.
                if (forceAll || this.get_flag0() and 0x200 != 0) {
                    ((view0) as UniNativeRichTextNativeView).selectionHandleColor(this.get_j(nativeViewVueReactivity).toInt())
                } else {
                    this.get_j(nativeViewVueReactivity)
                }
                if (forceAll || this.get_flag0() and 0x400 != 0) {
                    ((view0) as UniNativeRichTextNativeView).selectionBackgroundColor(this.get_k(nativeViewVueReactivity).toInt())
                } else {
                    this.get_k(nativeViewVueReactivity)
                }
                if (forceAll || this.get_flag0() and 0x800 != 0) {
                    ((view0) as UniNativeRichTextNativeView).disableSplitScreenRender(this.get_l(nativeViewVueReactivity))
                } else {
                    this.get_l(nativeViewVueReactivity)
                }
            })
            // The same view0 is returned, and the effect keeps updating it.
            return@createNativeViewIf view0
        })
    }
}
