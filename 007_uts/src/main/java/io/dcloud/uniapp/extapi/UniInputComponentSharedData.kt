/*
 * Renders an input component from shared data, either as a tree of page elements or as native
 * views, each holding a text node that is conditional on a and shows d. _setData stores incoming
 * values, queues jobs for the key and sets a bit in _flag0. The element render effect reads those
 * bits to decide whether the text must be rewritten. Both render paths read a and d through
 * getters that first record a GET on the reactivity object passed in.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

class UniInputComponentSharedData: UniSharedDataComponent {

    override fun get_filename(): String = "uni_modules/uni-form/components/input/input.uvue"

    /**
     * Set only by _setData under key "a"; both render paths read it through get_a as the condition
     * for the text.
     */
    var a: Boolean = false
    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }

    var d: String = ""
    fun get_d(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "d")
        return this.d
    }

    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): super(scope, options) {
    }

    /**
     * Keys other than "a" and "d" are ignored. A null value or one of the wrong type makes the
     * cast throw before anything is stored or queued.
     */
    override fun _setData(key: String, value: Any?) {
        if (key == "a") {
            this.a = value as Boolean
            this._queueJobs(key)
            // Bits are OR-ed in, so after setting a and then d, _flag0 holds 1 or 8 = 9, plus any
            // bits it already had.
            this._flag0 = this._flag0 or 1
        } else if (key == "d") {
            this.d = value as String
            this._queueJobs(key)
            this._flag0 = this._flag0 or 8
        }
    }

    override fun _renderKotlinElement(): Any? {
        val _ctx = this._page;
        val r = _elementVueReactivity
        val contentFactory = elementFactory(_ctx, { _ctx ->
            _ctx.createTextElement(false)
        });
        val factory = elementFactory(_ctx, { _ctx ->
            val _elemViewParent = _ctx.createCustomNativeElement("input", this._flatten == 1);
            val _elemView = _ctx.createViewElement(false)
            _elemView.appendChild(_ctx.createComment(""))
            val _elemNative = _ctx.createNativeViewElement();
            _elemView.appendChild(_elemNative)
            _elemViewParent.appendChild(_elemView)
            _elemViewParent
        }, true);
        val _elem0 = factory() as UniElement
        val _anchor1 = childElement(_elem0)
        val _slot = childElement(_anchor1)
        nextElement(_slot)
        // Must run before createElementIf so that the conditional text element is inserted into
        // the inner view at _slot.
        setElementInsertionState(_anchor1, _slot)

        createElementIf(_ctx, { get_a(r) }, {
            val _elem4 = contentFactory() as UniElement
            val _textNode = childElement(_elem4)
            renderElementEffect({ isFirstRender ->
                // the text is only rewritten on first render or when "d" (flag bit 8) changed
                if (isFirstRender || ((this._flag0 and 8) != 0)) {
                    setElementText(_textNode, get_d(r));
                } else {
                    // The read is kept even when the text is not rewritten, so the effect stays
                    // tracked on d. With _flag0 = 1 (only a changed), 1 and 8 is 0 and this branch
                    // runs.
                    get_d(r);
                }
            });
            _elem4
        })
        return _elem0
    }

    override fun _renderNativeView(): Any? {
        val _ctx = this._page;
        val r = _nativeViewVueReactivity
        val contentFactory = nativeViewFactory(_ctx, { _ctx ->
            arrayOf<UniNativeBaseView>(_ctx.createNativeTextView(false))
        });
        val factory = nativeViewFactory(_ctx, { _ctx ->
            arrayOf<UniNativeBaseView>(_ctx.createNativeView(this._flatten == 1), _ctx.createNativeView(false), _ctx.createNativeCustomView())
        }, true);
        val _natives = factory()
        // The factory's array order fixes the roles: index 0 is the root that this method returns.
        val _nativeParent = _natives[0]
        val _anchor1 = _natives[1]
        val _slot = _natives[2]

        createNativeViewIf(_ctx, { get_a(r) }, {
            contentFactory()[0]
        })
        return _nativeParent
    }
}
