/*
 * Holds the bindable state of a video component and renders it in two forms from that state: as an
 * element tree in _renderKotlinElement and as flat arrays of native views in _renderNativeView.
 * Values arrive by key through _setData, which casts and stores each one, queues jobs for that key
 * and sets one dirty bit in flag0, _flag1 or _flag2; _resetFlags clears all three. Each get_
 * accessor registers a GET dependency on the VueReactivity it is given before it returns its
 * field. Because of that, conditions and effects built during rendering are tied to the fields
 * they read. Text effects check the dirty bits to decide which nodes to rewrite.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeImageView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.*
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

/**
 * Shared-data component for one video instance. The scope page and options are passed straight to
 * the base class, and the page is later read back through get_page() when rendering.
 */
class UniVideoComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {

        /**
         * Each field is written only through the matching branch of _setData, which casts the
         * incoming value to the field's type, and is read through its get_ accessor. Booleans
         * mostly gate conditional blocks, and Strings mostly feed text nodes. The defaults (false,
         * empty, 0, null) apply until the first _setData call for that key.
         */
        var a : Boolean = false
        /**
         * b and g are nullable components. get_b is passed to createElementComponentWithFallback
         * and createNativeViewComponentWithFallback, and get_g is passed to createElementComponent
         * and createNativeViewComponent. A null stored here reaches those calls unchanged.
         */
        var b : UniSharedDataComponent? = null
        var c : Boolean = false
        var d : String = ""
        var e : Int = 0
        var f : Boolean = false
        var g : UniSharedDataComponent? = null
        var h : Boolean = false
        var i : String = ""
        var n : String = ""
        var o : Boolean = false
        var p : Boolean = false
        var q : Boolean = false
        var s : String = ""
        var t : Boolean = false
        var v : String = ""
        var w : Boolean = false
        var y : String = ""
        var z : Boolean = false
        var ab : String = ""
        var ac : Boolean = false
        var ad : String = ""
        var ae : Boolean = false
        var bd : Boolean = false
        var be : Boolean = false
        var bf : String = ""
        var bk : Boolean = false
        var bl : Boolean = false
        var bm : String = ""
        var bn : Boolean = false
        var bo : String = ""
        var ba : Boolean = false
        var bb : String = ""
        var at : Boolean = false
        var au : String = ""
        var bt : Boolean = false
        var bv : String = ""
        var bw : String = ""

    /**
     * Extra dirty-bit words for keys whose bits live outside flag0. _flag1 holds ae, at, au, ba,
     * bb, bd, be and bf, and _flag2 holds bk, bl, bm, bn, bo, bt, bv and bw. Bits accumulate by OR
     * until _resetFlags zeroes them.
     */
    var _flag1: Int = 0
    var _flag2: Int = 0
    /**
     * Returns a constant path string that is the same for every instance.
     */
    override fun get_filename(): String {
        return "uni_modules/uni-video/components/video/video.uvue"
    }
    /**
     * Every get_ accessor follows this shape. It calls track(this, GET, key) with the field's own
     * name as the key, then returns the field. Reading a field directly instead skips the
     * tracking, so a condition or effect that bypassed the accessor would not re-run when _setData
     * changes that key.
     */
    fun get_a(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "a")
        return a
    }
    fun get_b(__reactivity: VueReactivity): UniSharedDataComponent? {
        __reactivity.track(this, TrackOpTypes.GET, "b")
        return b
    }
    fun get_c(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "c")
        return c
    }
    fun get_d(__reactivity: VueReactivity): String {
        __reactivity.track(this, TrackOpTypes.GET, "d")
        return d
    }
    fun get_e(__reactivity: VueReactivity): Int {
        __reactivity.track(this, TrackOpTypes.GET, "e")
        return e
    }
    fun get_f(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "f")
        return f
    }
    fun get_g(__reactivity: VueReactivity): UniSharedDataComponent? {
        __reactivity.track(this, TrackOpTypes.GET, "g")
        return g
    }
    fun get_h(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "h")
        return h
    }
    fun get_i(__reactivity: VueReactivity): String {
        __reactivity.track(this, TrackOpTypes.GET, "i")
        return i
    }
    fun get_n(__reactivity: VueReactivity): String {
        __reactivity.track(this, TrackOpTypes.GET, "n")
        return n
    }
    fun get_o(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "o")
        return o
    }
    fun get_p(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "p")
        return p
    }
    fun get_q(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "q")
        return q
    }
    fun get_s(__reactivity: VueReactivity): String {
        __reactivity.track(this, TrackOpTypes.GET, "s")
        return s
    }
    fun get_t(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "t")
        return t
    }
    fun get_v(__reactivity: VueReactivity): String {
        __reactivity.track(this, TrackOpTypes.GET, "v")
        return v
    }
    fun get_w(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "w")
        return w
    }
    fun get_y(__reactivity: VueReactivity): String {
        __reactivity.track(this, TrackOpTypes.GET, "y")
        return y
    }
    fun get_z(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "z")
        return z
    }
    fun get_ab(__reactivity: VueReactivity): String {
        __reactivity.track(this, TrackOpTypes.GET, "ab")
        return ab
    }
    fun get_ac(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "ac")
        return ac
    }
    fun get_ad(__reactivity: VueReactivity): String {
        __reactivity.track(this, TrackOpTypes.GET, "ad")
        return ad
    }
    fun get_ae(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "ae")
        return ae
    }
    fun get_bd(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "bd")
        return bd
    }
    fun get_be(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "be")
        return be
    }
    fun get_bf(__reactivity: VueReactivity): String {
        __reactivity.track(this, TrackOpTypes.GET, "bf")
        return bf
    }
    fun get_bk(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "bk")
        return bk
    }
    fun get_bl(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "bl")
        return bl
    }
    fun get_bm(__reactivity: VueReactivity): String {
        __reactivity.track(this, TrackOpTypes.GET, "bm")
        return bm
    }
    fun get_bn(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "bn")
        return bn
    }
    fun get_bo(__reactivity: VueReactivity): String {
        __reactivity.track(this, TrackOpTypes.GET, "bo")
        return bo
    }
    fun get_ba(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "ba")
        return ba
    }
    fun get_bb(__reactivity: VueReactivity): String {
        __reactivity.track(this, TrackOpTypes.GET, "bb")
        return bb
    }
    fun get_at(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "at")
        return at
    }
    fun get_au(__reactivity: VueReactivity): String {
        __reactivity.track(this, TrackOpTypes.GET, "au")
        return au
    }
    fun get_bt(__reactivity: VueReactivity): Boolean {
        __reactivity.track(this, TrackOpTypes.GET, "bt")
        return bt
    }
    fun get_bv(__reactivity: VueReactivity): String {
        __reactivity.track(this, TrackOpTypes.GET, "bv")
        return bv
    }
    fun get_bw(__reactivity: VueReactivity): String {
        __reactivity.track(this, TrackOpTypes.GET, "bw")
        return bw
    }
    /**
     * Dispatches on the key name. For each known key it stores the value, then calls _queueJobs
     * with the key, then ORs a bit into one of the flag words. A key not listed falls through the
     * when without any effect, because there is no else branch. A value of the wrong runtime type
     * makes the cast throw ClassCastException before anything is stored or queued.
     */
    override fun _setData(__key: String, __value: Any?) {
        when (__key) {
            "a" -> {
                // A null value also fails here, because the cast targets the non-null Boolean
                // type. Only b and g use nullable casts.
                this.a = __value as Boolean
                this._queueJobs(__key)
                // flag0 is read and written through get_flag0 and set_flag0 rather than a field.
                // For example, setting "a" then "d" leaves flag0 at 0x1 or 0x8 = 0x9.
                this.set_flag0(this.get_flag0() or 0x1)
            }
            "b" -> {
                // The nullable cast lets null through, so b can be cleared. Any non-component
                // value throws.
                this.b = __value as UniSharedDataComponent?
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x2)
            }
            "c" -> {
                this.c = __value as Boolean
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x4)
            }
            "d" -> {
                this.d = __value as String
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x8)
            }
            "e" -> {
                // The cast to Int fails for any other boxed number type, such as a Long.
                this.e = __value as Int
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x10)
            }
            "f" -> {
                this.f = __value as Boolean
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x20)
            }
            "g" -> {
                this.g = __value as UniSharedDataComponent?
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x40)
            }
            "h" -> {
                this.h = __value as Boolean
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x80)
            }
            "i" -> {
                this.i = __value as String
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x100)
            }
            "n" -> {
                this.n = __value as String
                this._queueJobs(__key)
                // 0x2000 is the bit the n text effect in _renderKotlinElement tests. Any change to
                // this value must be mirrored there.
                this.set_flag0(this.get_flag0() or 0x2000)
            }
            "o" -> {
                this.o = __value as Boolean
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x4000)
            }
            "p" -> {
                this.p = __value as Boolean
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x8000)
            }
            "q" -> {
                this.q = __value as Boolean
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x10000)
            }
            "s" -> {
                this.s = __value as String
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x40000)
            }
            "t" -> {
                this.t = __value as Boolean
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x80000)
            }
            "v" -> {
                this.v = __value as String
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x200000)
            }
            "w" -> {
                this.w = __value as Boolean
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x400000)
            }
            "y" -> {
                this.y = __value as String
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x1000000)
            }
            "z" -> {
                this.z = __value as Boolean
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x2000000)
            }
            "ab" -> {
                this.ab = __value as String
                this._queueJobs(__key)
                // 0x8000000 is tested by the z-branch text effect that writes ab. 0x20000000 (ad)
                // and 0x40000 (s) follow the same pairing.
                this.set_flag0(this.get_flag0() or 0x8000000)
            }
            "ac" -> {
                this.ac = __value as Boolean
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x10000000)
            }
            "ad" -> {
                this.ad = __value as String
                this._queueJobs(__key)
                this.set_flag0(this.get_flag0() or 0x20000000)
            }
            "ae" -> {
                this.ae = __value as Boolean
                this._queueJobs(__key)
                // From ae onward, bits go into _flag1, which is a plain field and is updated
                // directly, unlike flag0.
                this._flag1 = this._flag1 or 0x1
            }
            "at" -> {
                this.at = __value as Boolean
                this._queueJobs(__key)
                this._flag1 = this._flag1 or 0x4000
            }
            "au" -> {
                this.au = __value as String
                this._queueJobs(__key)
                // 0x8000 in _flag1 is what the at-branch effect checks before rewriting the au
                // text.
                this._flag1 = this._flag1 or 0x8000
            }
            "ba" -> {
                this.ba = __value as Boolean
                this._queueJobs(__key)
                this._flag1 = this._flag1 or 0x200000
            }
            "bb" -> {
                this.bb = __value as String
                this._queueJobs(__key)
                this._flag1 = this._flag1 or 0x400000
            }
            "bd" -> {
                this.bd = __value as Boolean
                this._queueJobs(__key)
                this._flag1 = this._flag1 or 0x1000000
            }
            "be" -> {
                this.be = __value as Boolean
                this._queueJobs(__key)
                this._flag1 = this._flag1 or 0x2000000
            }
            "bf" -> {
                this.bf = __value as String
                this._queueJobs(__key)
                this._flag1 = this._flag1 or 0x4000000
            }
            "bk" -> {
                this.bk = __value as Boolean
                this._queueJobs(__key)
                // From bk onward, bits go into _flag2. The bv and bw bits below (0x1000, 0x2000)
                // are tested by the bt-branch effect.
                this._flag2 = this._flag2 or 0x2
            }
            "bl" -> {
                this.bl = __value as Boolean
                this._queueJobs(__key)
                this._flag2 = this._flag2 or 0x4
            }
            "bm" -> {
                this.bm = __value as String
                this._queueJobs(__key)
                this._flag2 = this._flag2 or 0x8
            }
            "bn" -> {
                this.bn = __value as Boolean
                this._queueJobs(__key)
                this._flag2 = this._flag2 or 0x10
            }
            "bo" -> {
                this.bo = __value as String
                this._queueJobs(__key)
                this._flag2 = this._flag2 or 0x20
            }
            "bt" -> {
                this.bt = __value as Boolean
                this._queueJobs(__key)
                this._flag2 = this._flag2 or 0x400
            }
            "bv" -> {
                this.bv = __value as String
                this._queueJobs(__key)
                this._flag2 = this._flag2 or 0x1000
            }
            "bw" -> {
                this.bw = __value as String
                this._queueJobs(__key)
                this._flag2 = this._flag2 or 0x2000
            }
        }
    }
    /**
     * Zeroes all three dirty words at once. Until this runs, every effect keeps seeing earlier
     * changes as dirty and will rewrite those texts again on each run.
     */
    override fun _resetFlags() {
        this.set_flag0(0)
        this._flag1 = 0
        this._flag2 = 0
    }
    /**
     * Builds the element tree. It first defines twelve template builders, wraps them with
     * elementFactory, instantiates only the root immediately, and walks the root to find anchor
     * nodes. It then attaches eight conditional blocks, each inserted at its own anchor, and
     * finally the default slot. The root element is returned.
     */
    override fun _renderKotlinElement(): Any {
        // context initialization
        val __context: UniPage = this.get_page()
        val __reactivity: VueReactivity = get__elementVueReactivity()
        // Each __fN lambda builds one detached subtree and returns its top element. The nesting
        // built here is what the later childElement/nextElement walks depend on, so reordering
        // appendChild calls would make those walks land on the wrong nodes.
        val __f1: (UniPage) -> UniElement = { page ->
            page.createViewElement(false)
        }
        val __f2: (UniPage) -> UniElement = { page ->
            page.createImageElement(false)
        }
        // Shape: view > view > view > [view > text, view > text]. The h branch reaches the two
        // text elements by descending three levels and then stepping sideways.
        val __f3: (UniPage) -> UniElement = { page ->
            val pos1 = page.createViewElement(false)
            val pos2 = page.createViewElement(false)
            val pos3 = page.createViewElement(false)
            val pos4 = page.createViewElement(false)
            val pos5 = page.createTextElement(false)
            pos4.appendChild(pos5)
            pos3.appendChild(pos4)
            val pos6 = page.createViewElement(false)
            val pos7 = page.createTextElement(false)
            pos6.appendChild(pos7)
            pos3.appendChild(pos6)
            pos2.appendChild(pos3)
            pos1.appendChild(pos2)
            pos1
        }
        // A view wrapping one text element, reused by every branch that shows a single line of
        // text (z, ac, at, q, t, w).
        val __f4: (UniPage) -> UniElement = { page ->
            val pos1 = page.createViewElement(false)
            val pos2 = page.createTextElement(false)
            pos1.appendChild(pos2)
            pos1
        }
        // Shape: view > view > [view(true) > two view(true), view > view > view]. Only the three
        // middle nodes are created with true.
        val __f5: (UniPage) -> UniElement = { page ->
            val pos1 = page.createViewElement(false)
            val pos2 = page.createViewElement(false)
            val pos3 = page.createViewElement(true)
            val pos4 = page.createViewElement(true)
            pos3.appendChild(pos4)
            val pos5 = page.createViewElement(true)
            pos3.appendChild(pos5)
            pos2.appendChild(pos3)
            val pos6 = page.createViewElement(false)
            val pos7 = page.createViewElement(false)
            val pos8 = page.createViewElement(false)
            pos7.appendChild(pos8)
            pos6.appendChild(pos7)
            pos2.appendChild(pos6)
            pos1.appendChild(pos2)
            pos1
        }
        val __f6: (UniPage) -> UniElement = { page ->
            val pos1 = page.createViewElement(false)
            val pos2 = page.createViewElement(false)
            val pos3 = page.createViewElement(false)
            pos2.appendChild(pos3)
            pos1.appendChild(pos2)
            pos1
        }
        val __f7: (UniPage) -> UniElement = { page ->
            page.createViewElement(false)
        }
        val __f8: (UniPage) -> UniElement = { page ->
            page.createTextElement(false)
        }
        val __f9: (UniPage) -> UniElement = { page ->
            val pos1 = page.createViewElement(false)
            val pos2 = page.createTextElement(false)
            pos1.appendChild(pos2)
            val pos3 = page.createViewElement(false)
            pos1.appendChild(pos3)
            pos1
        }
        // The comment node between the two views serves as the insertion anchor for the bl/bn
        // chain in the bk branch.
        val __f10: (UniPage) -> UniElement = { page ->
            val pos1 = page.createViewElement(false)
            val pos2 = page.createComment("")
            pos1.appendChild(pos2)
            val pos3 = page.createViewElement(false)
            pos1.appendChild(pos3)
            pos1
        }
        val __f11: (UniPage) -> UniElement = { page ->
            val pos1 = page.createViewElement(false)
            val pos2 = page.createViewElement(false)
            val pos3 = page.createTextElement(false)
            pos2.appendChild(pos3)
            val pos4 = page.createTextElement(false)
            pos2.appendChild(pos4)
            pos1.appendChild(pos2)
            pos1
        }
        // Root template: a custom native "video" element > one view whose children are a comment,
        // a native view, seven comments and a final view. The flatten argument is true only when
        // get_flatten() returns exactly 1; for example, 0 and 2 both give false, because the != 0
        // test adds nothing beyond == 1.
        val __f12: (UniPage) -> UniElement = { page ->
            val pos1 = page.createCustomNativeElement("video", this.get_flatten() != 0 && this.get_flatten() == 1)
            val pos2 = page.createViewElement(false)
            val pos3 = page.createComment("")
            pos2.appendChild(pos3)
            val pos4 = page.createNativeViewElement()
            pos2.appendChild(pos4)
            val pos5 = page.createComment("")
            pos2.appendChild(pos5)
            val pos6 = page.createComment("")
            pos2.appendChild(pos6)
            val pos7 = page.createComment("")
            pos2.appendChild(pos7)
            val pos8 = page.createComment("")
            pos2.appendChild(pos8)
            val pos9 = page.createComment("")
            pos2.appendChild(pos9)
            val pos10 = page.createComment("")
            pos2.appendChild(pos10)
            val pos11 = page.createComment("")
            pos2.appendChild(pos11)
            val pos12 = page.createViewElement(false)
            pos2.appendChild(pos12)
            pos1.appendChild(pos2)
            pos1
        }
        // The wrapped factories are invoked lazily, once per activation of the branch that uses
        // them, so each branch gets a fresh subtree.
        val pos1 = __context.elementFactory(__f1)
        val pos2 = __context.elementFactory(__f2)
        val pos3 = __context.elementFactory(__f3)
        val pos4 = __context.elementFactory(__f4)
        val pos5 = __context.elementFactory(__f5)
        val pos6 = __context.elementFactory(__f6)
        val pos7 = __context.elementFactory(__f7)
        val pos8 = __context.elementFactory(__f8)
        val pos9 = __context.elementFactory(__f9)
        val pos10 = __context.elementFactory(__f10)
        val pos11 = __context.elementFactory(__f11)
        // Only the root factory gets the true argument and is invoked at once. Its result is the
        // tree that is returned.
        val pos13 = __context.elementFactory(__f12, true)()
        // pos14 is the view under the root, and pos15 is its first child, the leading comment.
        val pos14 = childElement(pos13)
        val pos15 = childElement(pos14)
        // Two steps from pos15 pass over the native view and land on the second comment. The
        // native view itself is never used as an anchor.
        val pos16 = nextElement(nextElement(pos15))
        // pos17 through pos22 are the remaining six comments in order, and pos23 is the trailing
        // view. That gives eight comment anchors for the eight top-level blocks, plus one
        // container for the default slot.
        val pos17 = nextElement(pos16)
        val pos18 = nextElement(pos17)
        val pos19 = nextElement(pos18)
        val pos20 = nextElement(pos19)
        val pos21 = nextElement(pos20)
        val pos22 = nextElement(pos21)
        val pos23 = nextElement(pos22)

        // @generate-jsx-start
        setElementInsertionState(pos14, pos15)
        // The condition lambda reads a through the tracked accessor, so the block is shown or
        // removed when a changes. The content lambda builds a fresh view from __f1.
        __context.createElementIf(
            {this.get_a(__reactivity)},
            { ->
            val pos25 = pos1()
            // A null anchor for the insertion state applies to the component created inside the
            // freshly built view pos25, not to pos14.
            setElementInsertionState(pos25, null)
            __context.createElementComponentWithFallback(this.get_b(__reactivity), )
            pos25
        }
            ,
        )
        // Each top-level block resets the insertion state to pos14 with its own comment anchor.
        // Without this, a block would be inserted at the previous block's position.
        setElementInsertionState(pos14, pos16)
        __context.createElementIf(
            {this.get_c(__reactivity)},
            { ->
            pos2()
        }
            ,
        )
        // When f is true, the g component is created directly at anchor pos17, without a wrapping
        // view.
        setElementInsertionState(pos14, pos17)
        __context.createElementIf(
            {this.get_f(__reactivity)},
            { ->
            createElementComponent(this.get_g(__reactivity), )
        }
            ,
        )
        setElementInsertionState(pos14, pos18)
        __context.createElementIf(
            {this.get_h(__reactivity)},
            { ->
            val pos25 = pos3()
            // pos26 is the first inner view of the __f3 tree. pos27 is its text element, and pos28
            // is the text element inside the next view.
            val pos26 = childElement(childElement(childElement(pos25)))
            val pos27 = childElement(pos26)
            val pos28 = childElement(nextElement(pos26))
            // i is written once when the branch is built and is not wrapped in an effect. A later
            // change to i therefore shows only after the h branch is rebuilt.
            setElementText(childElement(pos27), this.get_i(__reactivity))
            val pos29 = childElement(pos28)
            // The effect rewrites the n text only when forced or when bit 0x2000 is set. Otherwise
            // it still calls get_n, which keeps n tracked so the effect runs again on the next
            // change.
            renderElementEffect({  forceUpdate ->
                if (forceUpdate || ((this.get_flag0() and 0x2000) != 0)) {
                setElementText(pos29, this.get_n(__reactivity))
                } else {
                    this.get_n(__reactivity)
                }
            })
            pos25
        }
            ,
        )
        setElementInsertionState(pos14, pos19)
        __context.createElementIf(
            {this.get_o(__reactivity)},
            { ->
            val pos25 = pos7()
            setElementInsertionState(pos25, null)
            __context.createElementIf(
                {this.get_p(__reactivity)},
                { ->
                val pos27 = pos6()
                // pos28 is the middle view and pos29 the innermost view of the __f6 tree. The z,
                // ac, ae and at blocks go into pos29, and the q, t and w blocks go into pos28.
                val pos28 = childElement(pos27)
                val pos29 = childElement(pos28)
                // The insertion state is set to pos29 with a null anchor before each sibling
                // block, because each createElementIf call relies on the state that precedes it.
                setElementInsertionState(pos29, null)
                __context.createElementIf(
                    {this.get_z(__reactivity)},
                    { ->
                    val pos30 = pos4()
                    // Two steps down from the __f4 view reach the node under its text element,
                    // which the effect below rewrites.
                    val pos31 = childElement(childElement(pos30))
                    renderElementEffect({  forceUpdate ->
                        if (forceUpdate || ((this.get_flag0() and 0x8000000) != 0)) {
                        setElementText(pos31, this.get_ab(__reactivity))
                        } else {
                            this.get_ab(__reactivity)
                        }
                    })
                    pos30
                }
                    ,
                )
                setElementInsertionState(pos29, null)
                __context.createElementIf(
                    {this.get_ac(__reactivity)},
                    { ->
                    val pos30 = pos4()
                    val pos31 = childElement(childElement(pos30))
                    renderElementEffect({  forceUpdate ->
                        if (forceUpdate || ((this.get_flag0() and 0x20000000) != 0)) {
                        setElementText(pos31, this.get_ad(__reactivity))
                        } else {
                            this.get_ad(__reactivity)
                        }
                    })
                    pos30
                }
                    ,
                )
                setElementInsertionState(pos29, null)
                __context.createElementIf(
                    {this.get_ae(__reactivity)},
                    { ->
                    val pos30 = pos5()
                    // The ae branch uses the __f5 template and binds no data, so only ae itself
                    // decides whether this subtree exists.
                    val pos31 = childElement(childElement(pos30))
                    nextElement(childElement(pos31))
                    childElement(childElement(nextElement(pos31)))
                    pos30
                }
                    ,
                )
                setElementInsertionState(pos29, null)
                __context.createElementIf(
                    {this.get_at(__reactivity)},
                    { ->
                    val pos30 = pos4()
                    val pos31 = childElement(childElement(pos30))
                    // This effect checks _flag1, not flag0, because au's bit 0x8000 is stored
                    // there.
                    renderElementEffect({  forceUpdate ->
                        if (forceUpdate || ((this._flag1 and 0x8000) != 0)) {
                        setElementText(pos31, this.get_au(__reactivity))
                        } else {
                            this.get_au(__reactivity)
                        }
                    })
                    pos30
                }
                    ,
                )
                // q, t and w go into the middle view pos28, so they sit beside the innermost view
                // pos29 rather than inside it.
                setElementInsertionState(pos28, null)
                __context.createElementIf(
                    {this.get_q(__reactivity)},
                    { ->
                    val pos30 = pos4()
                    val pos31 = childElement(childElement(pos30))
                    renderElementEffect({  forceUpdate ->
                        if (forceUpdate || ((this.get_flag0() and 0x40000) != 0)) {
                        setElementText(pos31, this.get_s(__reactivity))
                        } else {
                            this.get_s(__reactivity)
                        }
                    })
                    pos30
                }
                    ,
                )
                setElementInsertionState(pos28, null)
                __context.createElementIf(
                    {this.get_t(__reactivity)},
                    { ->
                    val pos30 = pos4()
                    val pos31 = childElement(childElement(pos30))
                    renderElementEffect({  forceUpdate ->
                        if (forceUpdate || ((this.get_flag0() and 0x200000) != 0)) {
                        setElementText(pos31, this.get_v(__reactivity))
                        } else {
                            this.get_v(__reactivity)
                        }
                    })
                    pos30
                }
                    ,
                )
                setElementInsertionState(pos28, null)
                __context.createElementIf(
                    {this.get_w(__reactivity)},
                    { ->
                    val pos30 = pos4()
                    val pos31 = childElement(childElement(pos30))
                    renderElementEffect({  forceUpdate ->
                        if (forceUpdate || ((this.get_flag0() and 0x1000000) != 0)) {
                        setElementText(pos31, this.get_y(__reactivity))
                        } else {
                            this.get_y(__reactivity)
                        }
                    })
                    pos30
                }
                    ,
                )
                pos27
            }
                ,
            )
            setElementInsertionState(pos25, null)
            // The "controls" slot is created after the p block inside the same view, with a null
            // anchor.
            __context.createElementSlot("controls", null)
            pos25
        }
            ,
        )
        setElementInsertionState(pos14, pos20)
        __context.createElementIf(
            {this.get_ba(__reactivity)},
            { ->
            val pos25 = pos8()
            // The bb text is set once when the branch is built and has no effect watching the
            // 0x400000 bit.
            setElementText(childElement(pos25), this.get_bb(__reactivity))
            pos25
        }
            ,
        )
        setElementInsertionState(pos14, pos21)
        __context.createElementIf(
            {this.get_bd(__reactivity)},
            { ->
            val pos25 = pos7()
            setElementInsertionState(pos25, null)
            __context.createElementIf(
                {this.get_be(__reactivity)},
                { ->
                val pos26 = pos9()
                val pos27 = childElement(pos26)
                nextElement(pos27)
                // bf is written once into the __f9 text element when the be branch is built.
                setElementText(childElement(pos27), this.get_bf(__reactivity))
                pos26
            }
                ,
            )
            setElementInsertionState(pos25, null)
            __context.createElementIf(
                {this.get_bk(__reactivity)},
                { ->
                val pos26 = pos10()
                val pos27 = childElement(pos26)
                nextElement(pos27)
                // Anchors the bl/bn chain before the comment node inside the __f10 view, so its
                // output lands ahead of the trailing view.
                setElementInsertionState(pos26, pos27)
                // Two-branch if: the second lambda runs when bl is false and nests another if on
                // bn. For example, bl=false and bn=true shows bo, while bl=false and bn=false
                // shows nothing. When bl is true, bm wins regardless of bn.
                __context.createElementIf(
                    {this.get_bl(__reactivity)},
                    { ->
                    val pos28 = pos8()
                    setElementText(childElement(pos28), this.get_bm(__reactivity))
                    pos28
                },
                    { ->
                    __context.createElementIf(
                        {this.get_bn(__reactivity)},
                        { ->
                        val pos28 = pos8()
                        setElementText(childElement(pos28), this.get_bo(__reactivity))
                        pos28
                    }
                        ,
                    )
                }
                    ,
                )
                pos26
            }
                ,
            )
            pos25
        }
            ,
        )
        setElementInsertionState(pos14, pos22)
        __context.createElementIf(
            {this.get_bt(__reactivity)},
            { ->
            val pos25 = pos11()
            // pos26 and pos27 are the two text elements inside the inner view of __f11, and pos28
            // and pos29 are the nodes under them.
            val pos26 = childElement(childElement(pos25))
            val pos27 = nextElement(pos26)
            val pos28 = childElement(pos26)
            val pos29 = childElement(pos27)
            // The two bits are tested independently. If only bw changed (0x2000), the bv text is
            // left alone but still read to stay tracked. With bw = "12", the second node becomes
            // "/ 12".
            renderElementEffect({  forceUpdate ->
                if (forceUpdate || ((this._flag2 and 0x1000) != 0)) {
                setElementText(pos28, this.get_bv(__reactivity))
                } else {
                    this.get_bv(__reactivity)
                }
                if (forceUpdate || ((this._flag2 and 0x2000) != 0)) {
                setElementText(pos29, "/ " + this.get_bw(__reactivity))
                } else {
                    this.get_bw(__reactivity)
                }
            })
            pos25
        }
            ,
        )
        // The default slot goes into the trailing view pos23, after all the conditional anchors.
        setElementInsertionState(pos23, null)
        __context.createElementSlot("default", null)
        // @generate-jsx-end
        return pos13
    }
    /**
     * Builds the native-view form of the same structure. Each template returns its views as a flat
     * array in creation order, with text elements becoming native text views and comments omitted.
     * Blocks are attached through createNativeViewIf without insertion anchors. Only the image
     * branch binds data through an effect. The first view of the root array is returned.
     */
    override fun _renderNativeView(): Any {
        // context initialization
        val __context: UniPage = this.get_page()
        val __reactivity: VueReactivity = get__nativeViewVueReactivity()
        // The array order matches the element-tree template, so index 0 is always that template's
        // outer view, which each branch returns.
        val __f1: (UniPage) -> Array<UniNativeBaseView> = { page ->
            val pos1 = page.createNativeView(false)
            arrayOf(pos1)
        }
        val __f2: (UniPage) -> Array<UniNativeBaseView> = { page ->
            val pos1 = page.createNativeImageView(false)
            arrayOf(pos1)
        }
        val __f3: (UniPage) -> Array<UniNativeBaseView> = { page ->
            val pos1 = page.createNativeView(false)
            val pos2 = page.createNativeView(false)
            val pos3 = page.createNativeView(false)
            val pos4 = page.createNativeView(false)
            val pos5 = page.createNativeTextView(false)
            val pos6 = page.createNativeView(false)
            val pos7 = page.createNativeTextView(false)
            arrayOf(pos1, pos2, pos3, pos4, pos5, pos6, pos7)
        }
        val __f4: (UniPage) -> Array<UniNativeBaseView> = { page ->
            val pos1 = page.createNativeView(false)
            val pos2 = page.createNativeTextView(false)
            arrayOf(pos1, pos2)
        }
        val __f5: (UniPage) -> Array<UniNativeBaseView> = { page ->
            val pos1 = page.createNativeView(false)
            val pos2 = page.createNativeView(false)
            val pos3 = page.createNativeView(true)
            val pos4 = page.createNativeView(true)
            val pos5 = page.createNativeView(true)
            val pos6 = page.createNativeView(false)
            val pos7 = page.createNativeView(false)
            val pos8 = page.createNativeView(false)
            arrayOf(pos1, pos2, pos3, pos4, pos5, pos6, pos7, pos8)
        }
        val __f6: (UniPage) -> Array<UniNativeBaseView> = { page ->
            val pos1 = page.createNativeView(false)
            val pos2 = page.createNativeView(false)
            val pos3 = page.createNativeView(false)
            arrayOf(pos1, pos2, pos3)
        }
        val __f7: (UniPage) -> Array<UniNativeBaseView> = { page ->
            val pos1 = page.createNativeView(false)
            arrayOf(pos1)
        }
        val __f8: (UniPage) -> Array<UniNativeBaseView> = { page ->
            val pos1 = page.createNativeTextView(false)
            arrayOf(pos1)
        }
        val __f9: (UniPage) -> Array<UniNativeBaseView> = { page ->
            val pos1 = page.createNativeView(false)
            val pos2 = page.createNativeTextView(false)
            val pos3 = page.createNativeView(false)
            arrayOf(pos1, pos2, pos3)
        }
        // Two views only: the comment node of the element-tree __f10 has no native counterpart.
        val __f10: (UniPage) -> Array<UniNativeBaseView> = { page ->
            val pos1 = page.createNativeView(false)
            val pos2 = page.createNativeView(false)
            arrayOf(pos1, pos2)
        }
        val __f11: (UniPage) -> Array<UniNativeBaseView> = { page ->
            val pos1 = page.createNativeView(false)
            val pos2 = page.createNativeView(false)
            val pos3 = page.createNativeTextView(false)
            val pos4 = page.createNativeTextView(false)
            arrayOf(pos1, pos2, pos3, pos4)
        }
        // Root views in order: outer view (flatten is true only when get_flatten() is 1), wrapper
        // view, custom native view and trailing view. pos14 at index 0 is what the method returns.
        val __f12: (UniPage) -> Array<UniNativeBaseView> = { page ->
            val pos1 = page.createNativeView(this.get_flatten() != 0 && this.get_flatten() == 1)
            val pos2 = page.createNativeView(false)
            val pos3 = page.createNativeCustomView()
            val pos4 = page.createNativeView(false)
            arrayOf(pos1, pos2, pos3, pos4)
        }
        val pos1 = __context.nativeViewFactory(__f1)
        val pos2 = __context.nativeViewFactory(__f2)
        val pos3 = __context.nativeViewFactory(__f3)
        val pos4 = __context.nativeViewFactory(__f4)
        val pos5 = __context.nativeViewFactory(__f5)
        val pos6 = __context.nativeViewFactory(__f6)
        val pos7 = __context.nativeViewFactory(__f7)
        val pos8 = __context.nativeViewFactory(__f8)
        val pos9 = __context.nativeViewFactory(__f9)
        val pos10 = __context.nativeViewFactory(__f10)
        val pos11 = __context.nativeViewFactory(__f11)
        // As in the element tree, only the root factory is invoked immediately; the others run
        // when their branch activates.
        val pos13 = __context.nativeViewFactory(__f12, true)()
        val pos14 = pos13[0] as UniNativeBaseView
        val pos15 = pos13[1] as UniNativeBaseView
        val pos16 = pos13[2] as UniNativeBaseView
        val pos17 = pos13[3] as UniNativeBaseView

        // @generate-jsx-start
        __context.createNativeViewIf(
            {this.get_a(__reactivity)},
            { ->
            val pos25 = pos1()
            val pos26 = pos25[0] as UniNativeBaseView
            __context.createNativeViewComponentWithFallback(this.get_b(__reactivity), )
            pos26
        }
            ,
        )
        // The c branch is the only one here that binds data. It creates a native image view and
        // drives its src and mode from d and e.
        __context.createNativeViewIf(
            {this.get_c(__reactivity)},
            { ->
            val pos25 = pos2()
            val pos26 = pos25[0] as UniNativeBaseView
            (pos26 as UniNativeImageView).fadeShow(false)
            // src is reapplied when forced or when bit 0x8 (d) is set, and mode when forced or bit
            // 0x10 (e). For example, after only d changes, src is updated while e is just read to
            // stay tracked.
            renderNativeViewEffect({  forceUpdate ->
                if (forceUpdate || ((this.get_flag0() and 0x8) != 0)) {
                                    (pos26 as UniNativeImageView).src(this.get_d(__reactivity))
                                } else {
                                    this.get_d(__reactivity)
                                }
                if (forceUpdate || ((this.get_flag0() and 0x10) != 0)) {
                                    (pos26 as UniNativeImageView).mode(this.get_e(__reactivity))
                                } else {
                                    this.get_e(__reactivity)
                                }
            })
            pos26
        }
            ,
        )
        // When f is true, g's native view is created directly, matching the element-tree branch.
        __context.createNativeViewIf(
            {this.get_f(__reactivity)},
            { ->
            createNativeViewComponent(this.get_g(__reactivity), )
        }
            ,
        )
        __context.createNativeViewIf(
            {this.get_h(__reactivity)},
            { ->
            val pos25 = pos3()
            val pos26 = pos25[0] as UniNativeBaseView
            val pos27 = pos25[1] as UniNativeBaseView
            val pos28 = pos25[2] as UniNativeBaseView
            val pos29 = pos25[3] as UniNativeBaseView
            val pos30 = pos25[4] as UniNativeBaseView
            val pos31 = pos25[5] as UniNativeBaseView
            val pos32 = pos25[6] as UniNativeBaseView
            pos26
        }
            ,
        )
        // Nested like the element tree: o shows a view, p adds the __f6 views, and z, ac, ae, at,
        // q, t and w each add their own views. The controls slot follows.
        __context.createNativeViewIf(
            {this.get_o(__reactivity)},
            { ->
            val pos25 = pos7()
            val pos26 = pos25[0] as UniNativeBaseView
            __context.createNativeViewIf(
                {this.get_p(__reactivity)},
                { ->
                val pos30 = pos6()
                val pos31 = pos30[0] as UniNativeBaseView
                val pos32 = pos30[1] as UniNativeBaseView
                val pos33 = pos30[2] as UniNativeBaseView
                __context.createNativeViewIf(
                    {this.get_z(__reactivity)},
                    { ->
                    val pos45 = pos4()
                    val pos46 = pos45[0] as UniNativeBaseView
                    val pos47 = pos45[1] as UniNativeBaseView
                    pos46
                }
                )
                __context.createNativeViewIf(
                    {this.get_ac(__reactivity)},
                    { ->
                    val pos45 = pos4()
                    val pos46 = pos45[0] as UniNativeBaseView
                    val pos47 = pos45[1] as UniNativeBaseView
                    pos46
                }
                )
                __context.createNativeViewIf(
                    {this.get_ae(__reactivity)},
                    { ->
                    val pos45 = pos5()
                    val pos46 = pos45[0] as UniNativeBaseView
                    val pos47 = pos45[1] as UniNativeBaseView
                    val pos48 = pos45[2] as UniNativeBaseView
                    val pos49 = pos45[3] as UniNativeBaseView
                    val pos50 = pos45[4] as UniNativeBaseView
                    val pos51 = pos45[5] as UniNativeBaseView
                    val pos52 = pos45[6] as UniNativeBaseView
                    val pos53 = pos45[7] as UniNativeBaseView
                    pos46
                }
                )
                __context.createNativeViewIf(
                    {this.get_at(__reactivity)},
                    { ->
                    val pos45 = pos4()
                    val pos46 = pos45[0] as UniNativeBaseView
                    val pos47 = pos45[1] as UniNativeBaseView
                    pos46
                }
                )
                __context.createNativeViewIf(
                    {this.get_q(__reactivity)},
                    { ->
                    val pos45 = pos4()
                    val pos46 = pos45[0] as UniNativeBaseView
                    val pos47 = pos45[1] as UniNativeBaseView
                    pos46
                }
                )
                __context.createNativeViewIf(
                    {this.get_t(__reactivity)},
                    { ->
                    val pos45 = pos4()
                    val pos46 = pos45[0] as UniNativeBaseView
                    val pos47 = pos45[1] as UniNativeBaseView
                    pos46
                }
                )
                __context.createNativeViewIf(
                    {this.get_w(__reactivity)},
                    { ->
                    val pos45 = pos4()
                    val pos46 = pos45[0] as UniNativeBaseView
                    val pos47 = pos45[1] as UniNativeBaseView
                    pos46
                }
                )
                pos31
            }
            )
            // The controls slot is created after the p block, in the same order as in
            // _renderKotlinElement.
            __context.createNativeViewSlot("controls", null)
            pos26
        }
        )
        __context.createNativeViewIf(
            {this.get_ba(__reactivity)},
            { ->
            val pos25 = pos8()
            val pos26 = pos25[0] as UniNativeBaseView
            pos26
        }
            ,
        )
        __context.createNativeViewIf(
            {this.get_bd(__reactivity)},
            { ->
            val pos25 = pos7()
            val pos26 = pos25[0] as UniNativeBaseView
            __context.createNativeViewIf(
                {this.get_be(__reactivity)},
                { ->
                val pos30 = pos9()
                val pos31 = pos30[0] as UniNativeBaseView
                val pos32 = pos30[1] as UniNativeBaseView
                val pos33 = pos30[2] as UniNativeBaseView
                pos31
            }
            )
            __context.createNativeViewIf(
                {this.get_bk(__reactivity)},
                { ->
                val pos35 = pos10()
                val pos36 = pos35[0] as UniNativeBaseView
                val pos37 = pos35[1] as UniNativeBaseView
                // The same if/else-if chain as the element tree: bl selects the first text view,
                // otherwise bn decides, and with both false nothing is created. Each branch takes
                // index 0 of a fresh __f8 array.
                __context.createNativeViewIf(
                    {this.get_bl(__reactivity)},
                    { ->
                    pos8()[0]
                },
                    { ->
                    __context.createNativeViewIf(
                        {this.get_bn(__reactivity)},
                        { ->
                        pos8()[0]
                    }
                    )
                }
                )
                pos36
            }
            )
            pos26
        }
            ,
        )
        // The bt branch creates the __f11 views, with two native text views at indexes 2 and 3,
        // and returns the outer view.
        __context.createNativeViewIf(
            {this.get_bt(__reactivity)},
            { ->
            val pos25 = pos11()
            val pos26 = pos25[0] as UniNativeBaseView
            val pos27 = pos25[1] as UniNativeBaseView
            val pos28 = pos25[2] as UniNativeBaseView
            val pos29 = pos25[3] as UniNativeBaseView
            pos26
        }
            ,
        )
        // The default slot is created last, after every conditional block.
        __context.createNativeViewSlot("default", null)
        // @generate-jsx-end
        return pos14
    }
}
