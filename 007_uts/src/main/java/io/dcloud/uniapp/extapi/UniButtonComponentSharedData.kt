/*
 * Holds a button component's reactive state and renders it either as a Kotlin element tree or as
 * native views. Each field is written through _setData, which stores the value, queues jobs under
 * the field's key and raises one bit in flag0. Reads go through the get_ accessors so the given
 * reactivity records the dependency. Both render methods branch on a: true builds a view holding
 * component b and the default slot, and false builds a text element with the default slot. Effects
 * use the flag0 bits to choose which hover setters to call again.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.runtime.UniTextElement
import io.dcloud.uniappxv.runtime.UniViewElement
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

class UniButtonComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    private val _filename: String = "uni_modules/uni-form/components/button/button.uvue"
    override fun get_filename(): String {
        return this._filename
    }
    /**
     * Branch selector for both render methods: true picks the view branch, false the text branch.
     */
    var a: Boolean = false
    /**
     * Every get_ accessor records a GET of its key on the passed reactivity before returning,
     * which links the reader to that key; reading the field directly skips this tracking.
     */
    fun get_a(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "a")
        return a
    }
    /**
     * Component inserted into the view branch by createElementComponentWithFallback or
     * createNativeViewComponentWithFallback; it is the only field that accepts null.
     */
    var b: UniSharedDataComponent? = null
    fun get_b(reactivity: VueReactivity): UniSharedDataComponent? {
        reactivity.track(this, TrackOpTypes.GET, "b")
        return b
    }
    /**
     * g, h and i feed hoverStartTime, hoverStayTime and hoverStopPropagation on the view branch;
     * p, q and r feed the same setters on the text branch.
     */
    var g: Number = 0
    fun get_g(reactivity: VueReactivity): Number {
        reactivity.track(this, TrackOpTypes.GET, "g")
        return g
    }
    var h: Number = 0
    fun get_h(reactivity: VueReactivity): Number {
        reactivity.track(this, TrackOpTypes.GET, "h")
        return h
    }
    var i: Boolean = false
    fun get_i(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "i")
        return i
    }
    var p: Number = 0
    fun get_p(reactivity: VueReactivity): Number {
        reactivity.track(this, TrackOpTypes.GET, "p")
        return p
    }
    var q: Number = 0
    fun get_q(reactivity: VueReactivity): Number {
        reactivity.track(this, TrackOpTypes.GET, "q")
        return q
    }
    var r: Boolean = false
    fun get_r(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "r")
        return r
    }
    /**
     * Unknown keys fall through the when and are ignored. A known key's value is cast to the
     * field's type, so a wrong type, or null for any key but b, throws before the field changes.
     * Bits are a 1, b 2, g 64, h 128, i 256, p 32768, q 65536, r 131072. They are only ORed in
     * here, so setting g and then q turns flag0 from 0 into 64 and then 65600.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.a = value as Boolean
                this._queueJobs("a")
                this.set_flag0(get_flag0() or 1)
            }
            "b" -> {
                this.b = value as UniSharedDataComponent?
                this._queueJobs("b")
                this.set_flag0(get_flag0() or 2)
            }
            "g" -> {
                this.g = value as Number
                this._queueJobs("g")
                this.set_flag0(get_flag0() or 64)
            }
            "h" -> {
                this.h = value as Number
                this._queueJobs("h")
                this.set_flag0(get_flag0() or 128)
            }
            "i" -> {
                this.i = value as Boolean
                this._queueJobs("i")
                this.set_flag0(get_flag0() or 256)
            }
            "p" -> {
                this.p = value as Number
                this._queueJobs("p")
                this.set_flag0(get_flag0() or 32768)
            }
            "q" -> {
                this.q = value as Number
                this._queueJobs("q")
                this.set_flag0(get_flag0() or 65536)
            }
            "r" -> {
                this.r = value as Boolean
                this._queueJobs("r")
                this.set_flag0(get_flag0() or 131072)
            }
        }
    }
    override fun _renderKotlinElement(): Any? {
        val _page_ = this.get_page()
        val _elementVueReactivity_ = get__elementVueReactivity()
        var __fn_0: (p: UniPage) -> UniElement = f@{
            _p: UniPage ->
            val _ele = _p.createViewElement((if (this.get_flatten() == 0) false else if (this.get_flatten() == 1) true else null) ?: false)
            _ele.setCustomTagName("button")
            // A placeholder comment followed by a text element; the view branch reaches them by
            // position through childElement and nextElement, so this order must hold.
            _ele.appendChild(_p.createComment(""))
            _ele.appendChild(_p.createTextElement(false))
            return@f _ele
        }
        var __fn_1: (p: UniPage) -> UniElement = f@{
            _p: UniPage ->
            val _ele = _p.createTextElement((if (this.get_flatten() == 0) false else if (this.get_flatten() == 1) true else null) ?: false)
            _ele.setCustomTagName("button")
            return@f _ele
        }
        // Both branch templates are wrapped once per render call, before createElementIf, and each
        // branch invokes only its own.
        val _renderElementFunction6: Function0<Any?> = elementFactory(_page_, __fn_0, true);
        val _renderElementFunction7: Function0<Any?> = elementFactory(_page_, __fn_1, true);
        // The condition reads a through the tracked getter, so a change to a lets createElementIf
        // switch between the view lambda and the text lambda.
        return createElementIf(_page_, f@{
            return@f this.get_a(_elementVueReactivity_)
        }, f@{
            val _view_ = _renderElementFunction6.invoke() as UniElement
            // _view8 is the node childElement returns for the view and _comment9 the node after
            // it; both are taken before the component and the slot are inserted.
            val _view8 = childElement(_view_);
            val _comment9 = nextElement(_view8);
            renderElementEffect(f@{
                // On the first run every setter is called. Later runs call a setter only if its
                // bit is set: with flag0 at 64, only hoverStartTime is reapplied, while h and i
                // are merely read.
                _isInit: Boolean ->
                // each value is read on every run so that it stays tracked
                if (_isInit || ((this.get_flag0() and 64) != 0)) (_view_ as UniViewElement).hoverStartTime(this.get_g(_elementVueReactivity_)) else this.get_g(_elementVueReactivity_)
                if (_isInit || ((this.get_flag0() and 128) != 0)) (_view_ as UniViewElement).hoverStayTime(this.get_h(_elementVueReactivity_)) else this.get_h(_elementVueReactivity_)
                if (_isInit || ((this.get_flag0() and 256) != 0)) (_view_ as UniViewElement).hoverStopPropagation(this.get_i(_elementVueReactivity_)) else this.get_i(_elementVueReactivity_)
            })
            // The insertion state points at the view and _view8 before component b is created,
            // then moves to _comment9 before the default slot is created, so each is placed at its
            // own spot.
            setElementInsertionState(_view_, _view8);
            createElementComponentWithFallback(_page_, this.get_b(_elementVueReactivity_));
            setElementInsertionState(_comment9, null);
            createElementSlot(_page_, "default", null)
            return@f _view_
        }, f@{
            val _view_ = _renderElementFunction7.invoke() as UniElement
            setElementInsertionState(_view_, null);
            createElementSlot(_page_, "default", null)
            // The text branch uses the same bit test, on 32768, 65536 and 131072, calling the
            // UniTextElement setters.
            renderElementEffect(f@{
                _isInit: Boolean ->
                // each value is read on every run so that it stays tracked
                if (_isInit || ((this.get_flag0() and 32768) != 0)) (_view_ as UniTextElement).hoverStartTime(this.get_p(_elementVueReactivity_)) else this.get_p(_elementVueReactivity_)
                if (_isInit || ((this.get_flag0() and 65536) != 0)) (_view_ as UniTextElement).hoverStayTime(this.get_q(_elementVueReactivity_)) else this.get_q(_elementVueReactivity_)
                if (_isInit || ((this.get_flag0() and 131072) != 0)) (_view_ as UniTextElement).hoverStopPropagation(this.get_r(_elementVueReactivity_)) else this.get_r(_elementVueReactivity_)
            })
            return@f _view_
        })
    }
    override fun _renderNativeView(): Any? {
        val _page_ = this.get_page()
        val _nativeViewVueReactivity_ = get__nativeViewVueReactivity()
        // Builds the view and the text view as one array; index 0 is what the branch returns.
        var __fn_0: (p: UniPage) -> Array<UniNativeBaseView> = f@{
            _p: UniPage ->
            return@f arrayOf(_p.createNativeView((if (this.get_flatten() == 0) false else if (this.get_flatten() == 1) true else null) ?: false), _p.createNativeTextView(false))
        }
        var __fn_1: (p: UniPage) -> Array<UniNativeBaseView> = f@{
            _p: UniPage ->
            return@f arrayOf<UniNativeBaseView>(_p.createNativeTextView((if (this.get_flatten() == 0) false else if (this.get_flatten() == 1) true else null) ?: false))
        }
        val _renderNativeViewFunction10: Function0<Any?> = nativeViewFactory(_page_, __fn_0, true);
        val _renderNativeViewFunction11: Function0<Any?> = nativeViewFactory(_page_, __fn_1, true);
        return createNativeViewIf(_page_, f@{
            return@f this.get_a(_nativeViewVueReactivity_)
        }, f@{
            val _nativeView_ = _renderNativeViewFunction10.invoke() as Array<UniNativeBaseView>
            val _nativeView12 = _nativeView_[0]
            val _nativeView13 = _nativeView_[1]
            // Component b and then the default slot are created after the views exist, with
            // tracking on the native-view reactivity.
            createNativeViewComponentWithFallback(_page_, this.get_b(_nativeViewVueReactivity_));
            createNativeViewSlot(_page_, "default", null)
            return@f _nativeView12
        }, f@{
            val _nativeView_ = _renderNativeViewFunction11.invoke() as Array<UniNativeBaseView>
            val _nativeView14 = _nativeView_[0]
            createNativeViewSlot(_page_, "default", null)
            return@f _nativeView14
        })
    }
}
