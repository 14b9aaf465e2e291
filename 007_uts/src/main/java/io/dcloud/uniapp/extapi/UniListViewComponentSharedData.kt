/*
 * Holds the property values of a list-view component and renders them as a Kotlin element tree or
 * as a native view tree. Values arrive through _setData, which stores each one in its
 * single-letter field, queues jobs for that key and sets a matching bit in flag0. In
 * _renderNativeView, an effect reads flag0 to decide which values to push to the native scroll
 * view. Every value is read through a get_ method, which records a GET on a VueReactivity, so the
 * effect stays linked to each key whether or not it pushes that value. Both render methods build
 * the same shape: a root scroll view with three child views, plus header, default, footer and
 * refresher slots.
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
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.renderNativeViewEffect
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniListViewComponentSharedData : UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {
    }
    
    /**
     * Returns a fixed template path; nothing else in this class reads it.
     */
    override fun get_filename(): String = "uni_modules/uni-list-view/components/list-view/list-view.uvue"
    // scrollTop of the native scroll view
    var a: Number = 0;
    /**
     * Each get_ method follows this pattern: it calls r.track with this object, GET and the
     * field's own key before returning the field, so whichever reactivity is passed in sees the
     * read.
     */
    fun get_a(r: VueReactivity): Number {
        r.track(this, TrackOpTypes.GET, "a");
        return this.a;
    }
    // showScrollbar
    var b: Boolean = false;
    fun get_b(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "b");
        return this.b;
    }
    // scrollWithAnimation
    var c: Boolean = false;
    fun get_c(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "c");
        return this.c;
    }
    // type
    var d: Int = 0;
    fun get_d(r: VueReactivity): Int {
        r.track(this, TrackOpTypes.GET, "d");
        return this.d;
    }
    // bounces
    var e: Boolean = false;
    fun get_e(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "e");
        return this.e;
    }
    // androidOverScroll
    var f: Boolean = false;
    fun get_f(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "f");
        return this.f;
    }
    // upperThreshold
    var g: Number = 0;
    fun get_g(r: VueReactivity): Number {
        r.track(this, TrackOpTypes.GET, "g");
        return this.g;
    }
    // lowerThreshold
    var h: Number = 0;
    fun get_h(r: VueReactivity): Number {
        r.track(this, TrackOpTypes.GET, "h");
        return this.h;
    }
    // scrollLeft
    var i: Number = 0;
    fun get_i(r: VueReactivity): Number {
        r.track(this, TrackOpTypes.GET, "i");
        return this.i;
    }
    // refresherEnabled
    var j: Boolean = false;
    fun get_j(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "j");
        return this.j;
    }
    // refresherThreshold
    var k: Number = 0;
    fun get_k(r: VueReactivity): Number {
        r.track(this, TrackOpTypes.GET, "k");
        return this.k;
    }
    // refresherMaxDragDistance
    var l: Number = 0;
    fun get_l(r: VueReactivity): Number {
        r.track(this, TrackOpTypes.GET, "l");
        return this.l;
    }
    // refresherBackground
    var m: Number = 0;
    /**
     * m is stored as a Number, but _renderNativeView converts it with toInt() before passing it
     * on, so a value such as 1.9 reaches the scroll view as 1.
     */
    fun get_m(r: VueReactivity): Number {
        r.track(this, TrackOpTypes.GET, "m");
        return this.m;
    }
    // refresherTriggered
    var n: Boolean = false;
    fun get_n(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "n");
        return this.n;
    }
    // associativeContainer
    var o: Int = 0;
    fun get_o(r: VueReactivity): Int {
        r.track(this, TrackOpTypes.GET, "o");
        return this.o;
    }
    // refresherDefaultStyle
    var q: Int = 0;
    fun get_q(r: VueReactivity): Int {
        r.track(this, TrackOpTypes.GET, "q");
        return this.q;
    }
    // androidScrollbarDraggable
    var r: Boolean = false;
    fun get_r(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "r");
        return this.r;
    }
    /**
     * Each key casts value to its field's exact type, stores it, calls _queueJobs with the key and
     * ORs that key's bit into flag0. A key that matches no branch does nothing, and a null or
     * wrongly typed value makes the cast throw before anything is stored.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.a = value as Number;
                _queueJobs("a")
                // OR only adds bits, so setting the same key twice leaves flag0 unchanged the
                // second time. For example, flag0 0x200 becomes 0x201 after "a" is set.
                this.set_flag0(this.get_flag0().or(0b1));
            }
            "b" -> {
                this.b = value as Boolean;
                _queueJobs("b")
                this.set_flag0(this.get_flag0().or(0b10));
            }
            "c" -> {
                this.c = value as Boolean;
                _queueJobs("c")
                this.set_flag0(this.get_flag0().or(0b100));
            }
            "d" -> {
                // The cast is to Int, not Number, so a Double or Long value throws here even
                // though other Number fields would accept it. The same applies to "o" and "q".
                this.d = value as Int;
                _queueJobs("d")
                this.set_flag0(this.get_flag0().or(0b1000));
            }
            "e" -> {
                this.e = value as Boolean;
                _queueJobs("e")
                this.set_flag0(this.get_flag0().or(0b10000));
            }
            "f" -> {
                this.f = value as Boolean;
                _queueJobs("f")
                this.set_flag0(this.get_flag0().or(0b100000));
            }
            "g" -> {
                this.g = value as Number;
                _queueJobs("g")
                this.set_flag0(this.get_flag0().or(0b1000000));
            }
            "h" -> {
                this.h = value as Number;
                _queueJobs("h")
                this.set_flag0(this.get_flag0().or(0b10000000));
            }
            "i" -> {
                this.i = value as Number;
                _queueJobs("i")
                // 0x100 is the next bit after 0b10000000; the masks switch from binary to hex but
                // keep one bit per key.
                this.set_flag0(this.get_flag0().or(0x100));
            }
            "j" -> {
                this.j = value as Boolean;
                _queueJobs("j")
                this.set_flag0(this.get_flag0().or(0x200));
            }
            "k" -> {
                this.k = value as Number;
                _queueJobs("k")
                this.set_flag0(this.get_flag0().or(0x400));
            }
            "l" -> {
                this.l = value as Number;
                _queueJobs("l")
                this.set_flag0(this.get_flag0().or(0x800));
            }
            "m" -> {
                this.m = value as Number;
                _queueJobs("m")
                this.set_flag0(this.get_flag0().or(0x1000));
            }
            "n" -> {
                this.n = value as Boolean;
                _queueJobs("n")
                this.set_flag0(this.get_flag0().or(0x2000));
            }
            "o" -> {
                this.o = value as Int;
                _queueJobs("o")
                this.set_flag0(this.get_flag0().or(0x4000));
            }
            "q" -> {
                this.q = value as Int;
                _queueJobs("q")
                // This mask must match the one tested for q in _renderNativeView; if a bit changes
                // here and not there, the effect pushes the wrong property or never pushes this
                // one.
                this.set_flag0(this.get_flag0().or(0x10000));
            }
            "r" -> {
                this.r = value as Boolean;
                _queueJobs("r")
                this.set_flag0(this.get_flag0().or(0x20000));
            }
        }
    }
    /**
     * Builds the element template once through elementFactory. It then walks the returned tree to
     * get references to the children, and points each slot at its container.
     */
    override fun _renderKotlinElement(): Any {
        val `$page` = this.get_page();
        // The returned reactivity is not kept, because no getter is read while building this tree.
        get__elementVueReactivity();
        val `el0` = elementFactory(`$page`, { `$page`: UniPage -> 
            val `el0` = `$page`.createScrollViewElement();
            `el0`.setCustomTagName("list-view");
            val `el1` = `$page`.createViewElement(false);
            `el0`.appendChild(`el1`);
            val `el2` = `$page`.createViewElement(false);
            val `el3` = `$page`.createViewElement(false);
            `el2`.appendChild(`el3`);
            `el0`.appendChild(`el2`);
            val `el4` = `$page`.createViewElement(false);
            `el0`.appendChild(`el4`);
            `el0`;
        }, true).invoke() as UniElement;
        // The walk follows the build order exactly: first child el1, its sibling el2, el2's child,
        // then el2's sibling el4. Reordering the appendChild calls above would hand the slots to
        // the wrong views.
        val `el1` = childElement(`el0`);
        val `el2` = nextElement(`el1`);
        childElement(`el2`);
        val `el4` = nextElement(`el2`);
        // Each setElementInsertionState call picks the parent for the createElementSlot call after
        // it, so every pair must stay in order. header goes into el1, default into el2, footer
        // into el4 and refresher into the root el0.
        setElementInsertionState(`el1`, null);
        createElementSlot(`$page`, "header", null);
        setElementInsertionState(`el2`, null);
        createElementSlot(`$page`, "default", null);
        setElementInsertionState(`el4`, null);
        createElementSlot(`$page`, "footer", null);
        setElementInsertionState(`el0`, null);
        createElementSlot(`$page`, "refresher", null);
        return `el0`;
    }
    /**
     * Creates five native views through nativeViewFactory. Only the first, a native scroll view,
     * receives properties, and it is the view this method returns.
     */
    override fun _renderNativeView(): Any {
        val `$page` = this.get_page();
        val `$vr` = get__nativeViewVueReactivity();
        // Destructuring takes the five array elements in order, so el0 is always the scroll view
        // cast below.
        val (`el0`, `el1`, `el2`, `el3`, `el4`) = nativeViewFactory(`$page`, { `$page`: UniPage -> 
            arrayOf<UniNativeBaseView>(
                `$page`.createNativeScrollView(UniNativeScrollViewOptions(1, false)),
                `$page`.createNativeView(false),
                `$page`.createNativeView(false),
                `$page`.createNativeView(false),
                `$page`.createNativeView(false)
            );
        }, true).invoke() as Array<UniNativeBaseView>;
        // Pushes each property to the scroll view on the first run or when its flag is set;
        // otherwise the getter is still read so the dependency stays tracked.
        renderNativeViewEffect { given -> 
            if (given || this.get_flag0() and 0b1 != 0) {
                (`el0` as UniNativeScrollView).scrollTop(this.get_a(`$vr`));
            } else {
                // With given true, all seventeen properties are pushed. With given false and flag0
                // equal to 0b10, only showScrollbar is called, and the other branches only read
                // their getters.
                this.get_a(`$vr`);
            }
            // Kotlin parses this as flag0 and (0b10 != 0)? No: infix `and` binds looser than `!=`,
            // but 0b10 != 0 is true, so the test still works as a plain bit check on flag0 here
            // and in every branch below.
            if (given || this.get_flag0() and 0b10 != 0) {
                (`el0` as UniNativeScrollView).showScrollbar(this.get_b(`$vr`));
            } else {
                this.get_b(`$vr`);
            }
            if (given || this.get_flag0() and 0b100 != 0) {
                (`el0` as UniNativeScrollView).scrollWithAnimation(this.get_c(`$vr`));
            } else {
                this.get_c(`$vr`);
            }
            if (given || this.get_flag0() and 0b1000 != 0) {
                (`el0` as UniNativeScrollView).type(this.get_d(`$vr`));
            } else {
                this.get_d(`$vr`);
            }
            if (given || this.get_flag0() and 0b10000 != 0) {
                (`el0` as UniNativeScrollView).bounces(this.get_e(`$vr`));
            } else {
                this.get_e(`$vr`);
            }
            if (given || this.get_flag0() and 0b100000 != 0) {
                (`el0` as UniNativeScrollView).androidOverScroll(this.get_f(`$vr`));
            } else {
                this.get_f(`$vr`);
            }
            if (given || this.get_flag0() and 0b1000000 != 0) {
                (`el0` as UniNativeScrollView).upperThreshold(this.get_g(`$vr`));
            } else {
                this.get_g(`$vr`);
            }
            if (given || this.get_flag0() and 0b10000000 != 0) {
                (`el0` as UniNativeScrollView).lowerThreshold(this.get_h(`$vr`));
            } else {
                this.get_h(`$vr`);
            }
            if (given || this.get_flag0() and 0x100 != 0) {
                (`el0` as UniNativeScrollView).scrollLeft(this.get_i(`$vr`));
            } else {
                this.get_i(`$vr`);
            }
            if (given || this.get_flag0() and 0x200 != 0) {
                (`el0` as UniNativeScrollView).refresherEnabled(this.get_j(`$vr`));
            } else {
                this.get_j(`$vr`);
            }
            if (given || this.get_flag0() and 0x400 != 0) {
                (`el0` as UniNativeScrollView).refresherThreshold(this.get_k(`$vr`));
            } else {
                this.get_k(`$vr`);
            }
            if (given || this.get_flag0() and 0x800 != 0) {
                (`el0` as UniNativeScrollView).refresherMaxDragDistance(this.get_l(`$vr`));
            } else {
                this.get_l(`$vr`);
            }
            // This is the only branch that converts its value, because refresherBackground
            // receives an Int made from the stored Number.
            if (given || this.get_flag0() and 0x1000 != 0) {
                (`el0` as UniNativeScrollView).refresherBackground(this.get_m(`$vr`).toInt());
            } else {
                this.get_m(`$vr`);
            }
            if (given || this.get_flag0() and 0x2000 != 0) {
                (`el0` as UniNativeScrollView).refresherTriggered(this.get_n(`$vr`));
            } else {
                this.get_n(`$vr`);
            }
            // o and d are stored as Int and passed on unchanged; unlike m, they need no
            // conversion.
            if (given || this.get_flag0() and 0x4000 != 0) {
                (`el0` as UniNativeScrollView).associativeContainer(this.get_o(`$vr`));
            } else {
                this.get_o(`$vr`);
            }
            if (given || this.get_flag0() and 0x10000 != 0) {
                (`el0` as UniNativeScrollView).refresherDefaultStyle(this.get_q(`$vr`));
            } else {
                this.get_q(`$vr`);
            }
            // This is the last property branch; every key handled in _setData has exactly one
            // branch in this effect.
            if (given || this.get_flag0() and 0x20000 != 0) {
                (`el0` as UniNativeScrollView).androidScrollbarDraggable(this.get_r(`$vr`));
            } else {
                this.get_r(`$vr`);
            }
        };
        // Slots are created in the same order as in _renderKotlinElement, but here no insertion
        // state is set before each call.
        createNativeViewSlot(`$page`, "header", null);
        createNativeViewSlot(`$page`, "default", null);
        createNativeViewSlot(`$page`, "footer", null);
        createNativeViewSlot(`$page`, "refresher", null);
        // The scroll view is returned as the root of the native tree, matching el0 as the root
        // element in _renderKotlinElement.
        return `el0`;
    }
}
