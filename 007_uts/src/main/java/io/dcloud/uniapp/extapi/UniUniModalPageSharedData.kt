/*
 * Holds a page's shared data fields and builds its view tree in two forms: Kotlin elements and
 * native views. Values arrive through _setData, which stores each one, queues its jobs and sets
 * that key's bit in flag0. Render conditions and effects read the fields through tracking getters,
 * so a change made through _setData reruns whatever read that key. Both render methods first build
 * a fixed skeleton, then attach conditional blocks gated by a, c, e, h and l. _createTextLayout
 * caps line counts for three specific text nodes.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeScrollViewOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.__elementVueReactivity
import io.dcloud.uniappxv.vue.__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

/**
 * Writing a field directly does not call _queueJobs or touch flag0, so only a write through
 * _setData reaches the reactive machinery here.
 */
class UniUniModalPageSharedData : UniSharedDataPage {
    /**
     * Passes scope and options unchanged to UniSharedDataPage and adds no setup of its own.
     */
    constructor(scope: Any, options: UniSharedDataComponentOptions): super(scope, options) {
    }

    private val _filename: String = "uni_modules/uni-modal/pages/uniModal/uniModal.uvue"
    override fun get_filename(): String {
        return _filename
    }

    // Data fields are named after the short keys used by _setData and reactive tracking.
    var a: Boolean = false
    /**
     * Each get_x records a GET dependency on this object and key before returning the field. Any
     * condition or effect that reads through it is then tied to that key.
     */
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }
    var b: String = ""
    fun get_b(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "b")
        return this.b
    }
    var c: Boolean = false
    fun get_c(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "c")
        return this.c
    }
    /**
     * d is the one nullable field, and it is handed as-is to the component-with-fallback creators.
     */
    var d: UniSharedDataComponent? = null
    fun get_d(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "d")
        return this.d
    }
    var e: Boolean = false
    fun get_e(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "e")
        return this.e
    }
    var g: String = ""
    fun get_g(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "g")
        return this.g
    }
    var h: Boolean = false
    fun get_h(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "h")
        return this.h
    }
    var k: String = ""
    fun get_k(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "k")
        return this.k
    }
    var l: Boolean = false
    fun get_l(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "l")
        return this.l
    }
    var s: String = ""
    fun get_s(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "s")
        return this.s
    }
    // Stores the value for the key, queues its jobs and marks the key's dirty bit in flag0.
    override fun _setData(key: String, value: Any?) {
        // Bits per key: a=1, b=2, c=4, d=8, e=16, g=64, h=128, k=1024, l=2048, s=262144. For
        // example, setting "k" then "s" adds 1024|262144 = 263168 to flag0. A key not listed falls
        // through and is ignored. A value of the wrong type makes the cast throw before anything
        // is stored or queued.
        when (key) {
            "a" -> {
                this.a = value as Boolean
                this._queueJobs("a")
                // OR keeps bits that are already set, so several keys can be dirty together.
                // Nothing in this method clears them.
                this.set_flag0(this.get_flag0().or(1))
                return
            }
            "b" -> {
                this.b = value as String
                this._queueJobs("b")
                this.set_flag0(this.get_flag0().or(2))
                return
            }
            "c" -> {
                this.c = value as Boolean
                this._queueJobs("c")
                this.set_flag0(this.get_flag0().or(4))
                return
            }
            "d" -> {
                // Unlike the other branches, this cast accepts null.
                this.d = value as UniSharedDataComponent?
                this._queueJobs("d")
                this.set_flag0(this.get_flag0().or(8))
                return
            }
            "e" -> {
                this.e = value as Boolean
                this._queueJobs("e")
                this.set_flag0(this.get_flag0().or(16))
                return
            }
            "g" -> {
                this.g = value as String
                this._queueJobs("g")
                this.set_flag0(this.get_flag0().or(64))
                return
            }
            "h" -> {
                this.h = value as Boolean
                this._queueJobs("h")
                this.set_flag0(this.get_flag0().or(128))
                return
            }
            "k" -> {
                this.k = value as String
                this._queueJobs("k")
                this.set_flag0(this.get_flag0().or(1024))
                return
            }
            "l" -> {
                this.l = value as Boolean
                this._queueJobs("l")
                this.set_flag0(this.get_flag0().or(2048))
                return
            }
            "s" -> {
                this.s = value as String
                this._queueJobs("s")
                this.set_flag0(this.get_flag0().or(262144))
                return
            }
        }
    }
    /**
     * Only these three (fid, eid) pairs get a layout: the first allows 2 lines and the other two
     * allow 1. Any other pair creates no layout at all.
     */
    override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
        if (fid == 0 && eid == 0) {
            this.get_page().createTextLayout(nodeId).setMaxLines(2)
        } else if (fid == 2 && eid == 1) {
            this.get_page().createTextLayout(nodeId).setMaxLines(1)
        } else if (fid == 4 && eid == 8) {
            this.get_page().createTextLayout(nodeId).setMaxLines(1)
        }
    }
    override fun _renderKotlinElement(): Any? {
        val __ins = this
        val __globalThis = __ins
        val __page = this.get_page()
        val __vueReactivity = __elementVueReactivity
        // Each factory returns a builder that is called later to make a fresh subtree. Blocks 1 to
        // 4 are built on demand inside their conditional branches.
        val reactiveTmp1 = elementFactory(__page, { val element = it.createTextElement(false)
            element })
        val reactiveTmp2 = elementFactory(__page, { val element = it.createScrollViewElement()
            element.appendChild(it.createTextElement(false))
            element })
        val reactiveTmp3 = elementFactory(__page, { val element = it.createViewElement(false)
            element.appendChild(it.createTextElement(false))
            element })
        val reactiveTmp4 = elementFactory(__page, { val element = it.createViewElement(false)
            element })
        // The root view is created flattened only when get_flatten() returns 1. Below it, a view
        // holds a view that in turn holds three views plus a view with two comment placeholders
        // and a text-bearing view.
        val reactiveTmp5 = elementFactory(__page, { val element = it.createViewElement(__globalThis.get_flatten() != 0 && __globalThis.get_flatten() == 1)
            val element1 = it.createViewElement(false)
            val element2 = it.createViewElement(false)
            element2.appendChild(it.createViewElement(false))
            element2.appendChild(it.createViewElement(false))
            element2.appendChild(it.createViewElement(false))
            val element3 = it.createViewElement(false)
            element3.appendChild(it.createComment(""))
            element3.appendChild(it.createComment(""))
            val element4 = it.createViewElement(false)
            element4.appendChild(it.createTextElement(false))
            element3.appendChild(element4)
            element2.appendChild(element3)
            element1.appendChild(element2)
            element.appendChild(element1)
            element }, true)
        // These child/next walks must follow the exact shape built in reactiveTmp5. If the
        // skeleton changes, the anchors used below change too.
        val fixedElements = reactiveTmp5() as UniElement
        val e0 = fixedElements.childElement().childElement().childElement()
        val e1 = e0.nextElement()
        val e2 = e1.nextElement().nextElement()
        val e3 = e2.childElement()
        val e4 = e3.nextElement()
        val e5 = e4.nextElement().childElement()
        // Each conditional block is inserted according to the insertion state set right before it,
        // so every set call has to stay directly ahead of its createElementIf.
        e0.setElementInsertionState(null)
        // Because the condition reads a through its getter, a change to a through _setData
        // re-evaluates it and adds or removes the text block.
        createElementIf(__page, { return@createElementIf __globalThis.get_a(__vueReactivity) }, {
            val cre = reactiveTmp1() as UniElement
            val e0 = cre.childElement()
            // Text is rewritten on init or when its dirty bit is set; otherwise it is only read to keep tracking.
            renderElementEffect { isInit: Boolean ->
                if (!isInit && (__globalThis.get_flag0() and 2) == 0) {
                    __globalThis.get_b(__vueReactivity)
                } else {
                    e0.setElementText(__globalThis.get_b(__vueReactivity))
                }
            }
            cre
        })
        e1.setElementInsertionState(null)
        // When c is true, the component held in d is rendered. Otherwise the else branch tests e,
        // and if e is also false nothing is shown here.
        createElementIf(__page, { return@createElementIf __globalThis.get_c(__vueReactivity) }, {
            createElementComponentWithFallback(__page, __globalThis.get_d(__vueReactivity))
        }, {
            // The nested block shows the scroll view with its text only while c is false and e is
            // true.
            createElementIf(__page, { return@createElementIf __globalThis.get_e(__vueReactivity) }, {
                val cre = reactiveTmp2() as UniElement
                val e0 = cre.childElement().childElement()
                renderElementEffect { isInit: Boolean ->
                    if (!isInit && (__globalThis.get_flag0() and 64) == 0) {
                        __globalThis.get_g(__vueReactivity)
                    } else {
                        e0.setElementText(__globalThis.get_g(__vueReactivity))
                    }
                }
                cre
            })
        })
        // Both the h block and the l block go into e2. h is anchored at e3 and l at e4, which
        // keeps their relative order.
        e2.setElementInsertionState(e3)
        createElementIf(__page, { return@createElementIf __globalThis.get_h(__vueReactivity) }, {
            val cre = reactiveTmp3() as UniElement
            val e0 = cre.childElement().childElement()
            renderElementEffect { isInit: Boolean ->
                if (!isInit && (__globalThis.get_flag0() and 1024) == 0) {
                    __globalThis.get_k(__vueReactivity)
                } else {
                    e0.setElementText(__globalThis.get_k(__vueReactivity))
                }
            }
            cre
        })
        e2.setElementInsertionState(e4)
        // The l block is a bare view with no text or effect, so l only controls whether it is
        // present.
        createElementIf(__page, { return@createElementIf __globalThis.get_l(__vueReactivity) }, {
            reactiveTmp4() as UniElement
        })
        val e6 = e5.childElement()
        // The text for s lives in the fixed skeleton rather than a conditional block. This effect
        // runs at render time with isInit true and after that rewrites only when bit 262144 is
        // set.
        renderElementEffect { isInit: Boolean ->
            if (!isInit && (__globalThis.get_flag0() and 262144) == 0) {
                __globalThis.get_s(__vueReactivity)
            } else {
                e6.setElementText(__globalThis.get_s(__vueReactivity))
            }
        }
        // Returns the skeleton root, and the conditional blocks are attached inside it.
        return fixedElements
    }
    /**
     * Builds the native counterpart using the same conditions (a, c with d, e, h, l). It sets no
     * text, registers no render effects and sets no insertion state.
     */
    override fun _renderNativeView(): Any? {
        val __ins = this
        val __globalThis = __ins
        val __page = this.get_page()
        val __VueReactivity = __nativeViewVueReactivity
        val reactiveTmp1 = nativeViewFactory(__page, { arrayOf<UniNativeBaseView>(it.createNativeTextView(false)) })
        // The scroll view is created with its scrollbar shown, and a text view is created
        // alongside it in the same array.
        val reactiveTmp2 = nativeViewFactory(__page, { val v1 = it.createNativeScrollView(UniNativeScrollViewOptions(1, false))
            v1.showScrollbar(true)
            arrayOf<UniNativeBaseView>(v1, it.createNativeTextView(false)) })
        val reactiveTmp3 = nativeViewFactory(__page, { arrayOf<UniNativeBaseView>(it.createNativeView(false), it.createNativeTextView(false)) })
        val reactiveTmp4 = nativeViewFactory(__page, { arrayOf<UniNativeBaseView>(it.createNativeView(false)) })
        // Builds nine views in one flat array: the first is flattened when get_flatten() is 1,
        // followed by seven plain views and one text view. The array is returned as a single fixed
        // group.
        val reactiveTmp5 = nativeViewFactory(__page, { arrayOf<UniNativeBaseView>(it.createNativeView(__globalThis.get_flatten() != 0 && __globalThis.get_flatten() == 1), it.createNativeView(false), it.createNativeView(false), it.createNativeView(false), it.createNativeView(false), it.createNativeView(false), it.createNativeView(false), it.createNativeView(false), it.createNativeTextView(false)) }, true)
        val fixedNativeViews = reactiveTmp5() as Array<UniNativeBaseView>
        val rRenderedNativeView0 = fixedNativeViews[0]
        val e0 = fixedNativeViews[1]
        val e1 = fixedNativeViews[2]
        val e2 = fixedNativeViews[3]
        val e3 = fixedNativeViews[4]
        val e4 = fixedNativeViews[5]
        val e5 = fixedNativeViews[6]
        val e6 = fixedNativeViews[7]
        val e7 = fixedNativeViews[8]
        // Each block returns only the first view of its array. Extra views such as the text view
        // of reactiveTmp3 are created with it but not returned.
        createNativeViewIf(__page, { return@createNativeViewIf __globalThis.get_a(__VueReactivity) }, {
            val cre = reactiveTmp1() as Array<UniNativeBaseView>
            val rRenderedNativeView0 = cre[0]
            rRenderedNativeView0
        })
        createNativeViewIf(__page, { return@createNativeViewIf __globalThis.get_c(__VueReactivity) }, {
            createNativeViewComponentWithFallback(__page, __globalThis.get_d(__VueReactivity))
        }, {
            createNativeViewIf(__page, { return@createNativeViewIf __globalThis.get_e(__VueReactivity) }, {
                val cre = reactiveTmp2() as Array<UniNativeBaseView>
                val rRenderedNativeView0_1 = cre[0]
                val rRenderedNativeView1 = cre[1]
                rRenderedNativeView0_1
            })
        })
        createNativeViewIf(__page, { return@createNativeViewIf __globalThis.get_h(__VueReactivity) }, {
            val cre = reactiveTmp3() as Array<UniNativeBaseView>
            val rRenderedNativeView0_2 = cre[0]
            val rRenderedNativeView1_1 = cre[1]
            rRenderedNativeView0_2
        })
        createNativeViewIf(__page, { return@createNativeViewIf __globalThis.get_l(__VueReactivity) }, {
            val cre = reactiveTmp4() as Array<UniNativeBaseView>
            val rRenderedNativeView0_3 = cre[0]
            rRenderedNativeView0_3
        })
        // The caller receives only the first skeleton view, the one whose flattening depends on
        // get_flatten().
        return rRenderedNativeView0
    }
}
