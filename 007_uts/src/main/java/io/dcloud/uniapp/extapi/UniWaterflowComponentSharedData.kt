/*
 * Holds the waterflow component's properties as plain fields, each tied to a one-letter key.
 * _setData stores an incoming value, queues jobs under that key and sets one bit in flag0. Each
 * get_ method records a reactive GET on the same key. _renderNativeView builds a native scroll
 * view and a plain view, then registers an effect. On its first run the effect pushes every
 * property to the scroll view; after that it pushes only properties whose flag0 bit is set, but
 * still reads the rest. _renderKotlinElement builds an element tree with the same three named
 * slots instead.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeScrollView
import io.dcloud.uniappxv.runtime.UniNativeScrollViewOptions
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderNativeViewEffect
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniWaterflowComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    override fun get_filename(): String = "uni_modules/uni-waterflow/components/waterflow/waterflow.uvue"
    /**
     * Every field starts at zero or false. It changes when _setData receives its key, so the
     * native view shows these defaults until values arrive.
     */
    var scrollTop: Number = 0
    var showScrollbar: Boolean = false
    var scrollWithAnimation: Boolean = false
    var type: Int = 0
    var bounces: Boolean = false
    var androidOverScroll: Boolean = false
    var upperThreshold: Number = 0
    var lowerThreshold: Number = 0
    var scrollLeft: Number = 0
    var refresherEnabled: Boolean = false
    var refresherThreshold: Number = 0
    var refresherMaxDragDistance: Number = 0
    var refresherBackground: Number = 0
    var refresherTriggered: Boolean = false
    var associativeContainer: Int = 0
    var refresherDefaultStyle: Int = 0
    var androidScrollbarDraggable: Boolean = false
    /**
     * Each case casts the value with an unchecked `as`, so a value of the wrong type, or a null
     * for these non-null fields, throws ClassCastException or NullPointerException. Keys not
     * listed fall through and are ignored. For example, after "a" then "d", flag0 goes from 1 to 1
     * or 8 = 9.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.scrollTop = value as Number
                this._queueJobs("a")
                // The `or` keeps the bits of earlier keys, and repeating the same key leaves its
                // bit set without changing anything else.
                this.set_flag0(this.get_flag0().or(1))
            }
            "b" -> {
                this.showScrollbar = value as Boolean
                this._queueJobs("b")
                this.set_flag0(this.get_flag0().or(2))
            }
            "c" -> {
                this.scrollWithAnimation = value as Boolean
                this._queueJobs("c")
                this.set_flag0(this.get_flag0().or(4))
            }
            "d" -> {
                this.type = value as Int
                this._queueJobs("d")
                this.set_flag0(this.get_flag0().or(8))
            }
            "e" -> {
                this.bounces = value as Boolean
                this._queueJobs("e")
                this.set_flag0(this.get_flag0().or(16))
            }
            "f" -> {
                this.androidOverScroll = value as Boolean
                this._queueJobs("f")
                this.set_flag0(this.get_flag0().or(32))
            }
            "g" -> {
                this.upperThreshold = value as Number
                this._queueJobs("g")
                this.set_flag0(this.get_flag0().or(64))
            }
            "h" -> {
                this.lowerThreshold = value as Number
                this._queueJobs("h")
                this.set_flag0(this.get_flag0().or(128))
            }
            "i" -> {
                this.scrollLeft = value as Number
                this._queueJobs("i")
                this.set_flag0(this.get_flag0().or(256))
            }
            "j" -> {
                this.refresherEnabled = value as Boolean
                this._queueJobs("j")
                this.set_flag0(this.get_flag0().or(512))
            }
            "k" -> {
                this.refresherThreshold = value as Number
                this._queueJobs("k")
                this.set_flag0(this.get_flag0().or(1024))
            }
            "l" -> {
                this.refresherMaxDragDistance = value as Number
                this._queueJobs("l")
                this.set_flag0(this.get_flag0().or(2048))
            }
            "m" -> {
                this.refresherBackground = value as Number
                this._queueJobs("m")
                this.set_flag0(this.get_flag0().or(4096))
            }
            "n" -> {
                this.refresherTriggered = value as Boolean
                this._queueJobs("n")
                this.set_flag0(this.get_flag0().or(8192))
            }
            "o" -> {
                this.associativeContainer = value as Int
                this._queueJobs("o")
                this.set_flag0(this.get_flag0().or(16384))
            }
            "q" -> {
                this.refresherDefaultStyle = value as Int
                this._queueJobs("q")
                // This bit, 65536, must match the bit that _renderNativeView tests for
                // refresherDefaultStyle. If the two differ, later changes to this property would
                // be read but never applied.
                this.set_flag0(this.get_flag0().or(65536))
            }
            "r" -> {
                this.androidScrollbarDraggable = value as Boolean
                this._queueJobs("r")
                this.set_flag0(this.get_flag0().or(131072))
            }
        }
    }
    /**
     * Each getter tracks the same letter that _setData uses for its field. An effect that calls
     * the getter therefore depends on that key, and the two letters must stay in step.
     */
    fun get_scrollTop(__vueReactivity: VueReactivity): Number {
        __vueReactivity.track(this, TrackOpTypes.GET, "a")
        return this.scrollTop
    }
    fun get_showScrollbar(__vueReactivity: VueReactivity): Boolean {
        __vueReactivity.track(this, TrackOpTypes.GET, "b")
        return this.showScrollbar
    }
    fun get_scrollWithAnimation(__vueReactivity: VueReactivity): Boolean {
        __vueReactivity.track(this, TrackOpTypes.GET, "c")
        return this.scrollWithAnimation
    }
    fun get_type(__vueReactivity: VueReactivity): Int {
        __vueReactivity.track(this, TrackOpTypes.GET, "d")
        return this.type
    }
    fun get_bounces(__vueReactivity: VueReactivity): Boolean {
        __vueReactivity.track(this, TrackOpTypes.GET, "e")
        return this.bounces
    }
    fun get_androidOverScroll(__vueReactivity: VueReactivity): Boolean {
        __vueReactivity.track(this, TrackOpTypes.GET, "f")
        return this.androidOverScroll
    }
    fun get_upperThreshold(__vueReactivity: VueReactivity): Number {
        __vueReactivity.track(this, TrackOpTypes.GET, "g")
        return this.upperThreshold
    }
    fun get_lowerThreshold(__vueReactivity: VueReactivity): Number {
        __vueReactivity.track(this, TrackOpTypes.GET, "h")
        return this.lowerThreshold
    }
    fun get_scrollLeft(__vueReactivity: VueReactivity): Number {
        __vueReactivity.track(this, TrackOpTypes.GET, "i")
        return this.scrollLeft
    }
    fun get_refresherEnabled(__vueReactivity: VueReactivity): Boolean {
        __vueReactivity.track(this, TrackOpTypes.GET, "j")
        return this.refresherEnabled
    }
    fun get_refresherThreshold(__vueReactivity: VueReactivity): Number {
        __vueReactivity.track(this, TrackOpTypes.GET, "k")
        return this.refresherThreshold
    }
    fun get_refresherMaxDragDistance(__vueReactivity: VueReactivity): Number {
        __vueReactivity.track(this, TrackOpTypes.GET, "l")
        return this.refresherMaxDragDistance
    }
    fun get_refresherBackground(__vueReactivity: VueReactivity): Number {
        __vueReactivity.track(this, TrackOpTypes.GET, "m")
        return this.refresherBackground
    }
    fun get_refresherTriggered(__vueReactivity: VueReactivity): Boolean {
        __vueReactivity.track(this, TrackOpTypes.GET, "n")
        return this.refresherTriggered
    }
    fun get_associativeContainer(__vueReactivity: VueReactivity): Int {
        __vueReactivity.track(this, TrackOpTypes.GET, "o")
        return this.associativeContainer
    }
    fun get_refresherDefaultStyle(__vueReactivity: VueReactivity): Int {
        __vueReactivity.track(this, TrackOpTypes.GET, "q")
        return this.refresherDefaultStyle
    }
    fun get_androidScrollbarDraggable(__vueReactivity: VueReactivity): Boolean {
        __vueReactivity.track(this, TrackOpTypes.GET, "r")
        return this.androidScrollbarDraggable
    }
    /**
     * Builds the native view tree and returns the scroll view as its root. The reactive effect
     * keeps the scroll view's properties in step with the fields above.
     */
    override fun _renderNativeView(): Any {
        val __page = this.get_page()
        // This may be null. Every getter call below unwraps it with !!, so a null here throws
        // NullPointerException as soon as the effect runs.
        val __vueReactivity: VueReactivity? = get__nativeViewVueReactivity()
        // The factory returns the views in a fixed order: index 0 is the scroll view created with
        // options (1, false), and index 1 is a plain native view. The two assignments below depend
        // on that order.
        val nativeViews = nativeViewFactory(__page, { __page: UniPage ->
            arrayOf<UniNativeBaseView>(__page.createNativeScrollView(UniNativeScrollViewOptions(1, false)), __page.createNativeView(false))
        }, true).invoke()
        val scrollView: UniNativeBaseView = nativeViews[0]
        val slot: UniNativeBaseView = nativeViews[1]
        // Unchanged properties are still read so the effect keeps tracking them.
        renderNativeViewEffect({ isInit ->
            if (!isInit && this.get_flag0().and(1) == 0) {
                this.get_scrollTop(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).scrollTop(this.get_scrollTop(__vueReactivity!!))
            }
            if (!isInit && this.get_flag0().and(2) == 0) {
                this.get_showScrollbar(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).showScrollbar(this.get_showScrollbar(__vueReactivity!!))
            }
            if (!isInit && this.get_flag0().and(4) == 0) {
                this.get_scrollWithAnimation(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).scrollWithAnimation(this.get_scrollWithAnimation(__vueReactivity!!))
            }
            if (!isInit && this.get_flag0().and(8) == 0) {
                this.get_type(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).type(this.get_type(__vueReactivity!!))
            }
            if (!isInit && this.get_flag0().and(16) == 0) {
                this.get_bounces(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).bounces(this.get_bounces(__vueReactivity!!))
            }
            if (!isInit && this.get_flag0().and(32) == 0) {
                this.get_androidOverScroll(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).androidOverScroll(this.get_androidOverScroll(__vueReactivity!!))
            }
            if (!isInit && this.get_flag0().and(64) == 0) {
                this.get_upperThreshold(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).upperThreshold(this.get_upperThreshold(__vueReactivity!!))
            }
            if (!isInit && this.get_flag0().and(128) == 0) {
                this.get_lowerThreshold(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).lowerThreshold(this.get_lowerThreshold(__vueReactivity!!))
            }
            if (!isInit && this.get_flag0().and(256) == 0) {
                this.get_scrollLeft(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).scrollLeft(this.get_scrollLeft(__vueReactivity!!))
            }
            if (!isInit && this.get_flag0().and(512) == 0) {
                this.get_refresherEnabled(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).refresherEnabled(this.get_refresherEnabled(__vueReactivity!!))
            }
            if (!isInit && this.get_flag0().and(1024) == 0) {
                this.get_refresherThreshold(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).refresherThreshold(this.get_refresherThreshold(__vueReactivity!!))
            }
            if (!isInit && this.get_flag0().and(2048) == 0) {
                this.get_refresherMaxDragDistance(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).refresherMaxDragDistance(this.get_refresherMaxDragDistance(__vueReactivity!!))
            }
            if (!isInit && this.get_flag0().and(4096) == 0) {
                this.get_refresherBackground(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).refresherBackground(this.get_refresherBackground(__vueReactivity!!).toInt())
            }
            if (!isInit && this.get_flag0().and(8192) == 0) {
                this.get_refresherTriggered(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).refresherTriggered(this.get_refresherTriggered(__vueReactivity!!))
            }
            if (!isInit && this.get_flag0().and(16384) == 0) {
                this.get_associativeContainer(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).associativeContainer(this.get_associativeContainer(__vueReactivity!!))
            }
            if (!isInit && this.get_flag0().and(65536) == 0) {
                this.get_refresherDefaultStyle(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).refresherDefaultStyle(this.get_refresherDefaultStyle(__vueReactivity!!))
            }
            if (!isInit && this.get_flag0().and(131072) == 0) {
                this.get_androidScrollbarDraggable(__vueReactivity!!)
            } else {
                (scrollView as UniNativeScrollView).androidScrollbarDraggable(this.get_androidScrollbarDraggable(__vueReactivity!!))
            }
        })
        // The three named slots are created after the effect has been registered: default,
        // refresher and load-more, in that order.
        createNativeViewSlot(__page, "default", null)
        createNativeViewSlot(__page, "refresher", null)
        createNativeViewSlot(__page, "load-more", null)
        return scrollView
    }
    /**
     * Builds the element-tree form of the component. It returns a scroll-view element whose custom
     * tag name is "waterflow".
     */
    override fun _renderKotlinElement(): Any {
        val __page = this.get_page()
        get__elementVueReactivity()
        val scrollView: UniElement
        val slot: UniElement
        scrollView = elementFactory(__page, { __page: UniPage ->
            run {
                val __scrollView = __page.createScrollViewElement()
                __scrollView.setCustomTagName("waterflow")
                // The children are added in a fixed order, an empty comment node first and a view
                // element second. The lookups through childElement below run over this layout.
                __scrollView.appendChild(__page.createComment(""))
                __scrollView.appendChild(__page.createViewElement(false))
                return@run __scrollView
            }
        }, true).invoke()
        slot = scrollView.childElement()
        slot.nextElement()
        // The default slot is created while the insertion state points at slot. The insertion
        // state is reset to null before refresher and before load-more, so those two slots are
        // created with no insertion element set.
        scrollView.setElementInsertionState(slot)
        createElementSlot(__page, "default", null)
        scrollView.setElementInsertionState(null)
        createElementSlot(__page, "refresher", null)
        scrollView.setElementInsertionState(null)
        createElementSlot(__page, "load-more", null)
        return scrollView
    }
}
