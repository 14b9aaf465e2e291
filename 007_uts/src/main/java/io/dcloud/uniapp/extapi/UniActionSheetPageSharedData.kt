/*
 * Holds the reactive state of an action sheet page and builds its view tree in two forms: once as
 * UniElement nodes and once as native views. _setData is the write path. It stores a value under a
 * one-letter key, queues jobs for that key and sets a bit in flag0. The render methods read state
 * only through the get_ accessors, so VueReactivity records each read. The text effects test the
 * flag0 bits to decide whether to rewrite their text or only re-read the value. Items of the list
 * g are UniActionSheetPageSharedData_VFor0 objects, keyed by their own a.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeScrollViewOptions
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementFor
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewFor
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue.toVueForItemKey
import io.dcloud.uniappxv.vue.useSharedDataVFor

/**
 * Each field has a get_ accessor that reports a GET on that key to the given VueReactivity before
 * returning the value, so an effect that reads through the accessor depends on that key. Reading
 * the field directly records nothing.
 */
class UniActionSheetPageSharedData(__scope: Any, __ins: UniSharedDataComponentOptions) : UniSharedDataPage(__scope, __ins) {
    /**
     * Condition of the v-if that adds an empty view inside _anon1, the root's second child.
     */
    var a: Boolean = false
    fun get_a(__reactive: VueReactivity): Boolean {
        __reactive.track(this, TrackOpTypes.GET, "a")
        return a
    }
    /**
     * Condition of the v-if that puts a view with text, showing f, into the first inner view at
     * the comment's position.
     */
    var c: Boolean = false
    fun get_c(__reactive: VueReactivity): Boolean {
        __reactive.track(this, TrackOpTypes.GET, "c")
        return c
    }
    /**
     * Text of the block guarded by c; writing it through _setData sets flag0 bit 32.
     */
    var f: String = ""
    fun get_f(__reactive: VueReactivity): String {
        __reactive.track(this, TrackOpTypes.GET, "f")
        return f
    }
    /**
     * Reading g before _setData("g", ...) has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var g: UniSharedDataVFor<UniActionSheetPageSharedData_VFor0>
    fun get_g(__reactive: VueReactivity): UniSharedDataVFor<UniActionSheetPageSharedData_VFor0> {
        __reactive.track(this, TrackOpTypes.GET, "g")
        return g
    }
    /**
     * Text of the last text element in the skeleton; writing it through _setData sets flag0 bit
     * 131072.
     */
    var r: String = ""
    fun get_r(__reactive: VueReactivity): String {
        __reactive.track(this, TrackOpTypes.GET, "r")
        return r
    }
    /**
     * Source path of the page, returned by get_filename.
     */
    private val _filename: String = "uni_modules/uni-actionSheet/pages/actionSheet/actionSheet.uvue"
    override fun get_filename(): String {
        return _filename
    }
    /**
     * Each key follows the same three steps: cast and assign the field, queue jobs named by the
     * key, then OR the key's bit into flag0. The casts throw if the value is null or of another
     * type, and unknown keys fall through with no effect.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.a = value as Boolean
                this._queueJobs("a")
                // Bits accumulate: setting a and then c leaves at least 1 or 4 = 5 set in flag0.
                this.set_flag0(this.get_flag0() or 1)
            }
            "c" -> {
                this.c = value as Boolean
                this._queueJobs("c")
                this.set_flag0(this.get_flag0() or 4)
            }
            "r" -> {
                this.r = value as String
                this._queueJobs("r")
                // 131072 is the bit that the effect for r tests, so a change of r makes that
                // effect write the new text.
                this.set_flag0(this.get_flag0() or 131072)
            }
            "f" -> {
                this.f = value as String
                this._queueJobs("f")
                // 32 is the bit that the text effect inside the c branch tests.
                this.set_flag0(this.get_flag0() or 32)
            }
            "g" -> {
                this.g = value as UniSharedDataVFor<UniActionSheetPageSharedData_VFor0>
                this._queueJobs("g")
                this.set_flag0(this.get_flag0() or 64)
            }
        }
    }
    /**
     * Builds the element skeleton once, places two v-if blocks and one v-for list into it, and
     * binds text effects for f, each item's e, and r. It then returns the root.
     */
    override fun _renderKotlinElement(): Any? {
        val vueThis = this
        val page = vueThis.get_page()
        val _ctx = vueThis
        val __reactiveCtx = get__elementVueReactivity()
        // Template used by the c branch and by every list item: a view whose only child is a text
        // element.
        val _block0: (_p1: UniPage) -> UniElement? = fun(_p1: UniPage): UniElement? {
            var _block1_elem: UniElement
            _block1_elem = _p1.createViewElement(false)
            _block1_elem.appendChild(_p1.createTextElement(false))
            return _block1_elem
        }
        // Template for the a branch: a single empty view.
        val _block1: (_p1: UniPage) -> UniElement? = fun(_p1: UniPage): UniElement? {
            var _block2_elem: UniElement
            _block2_elem = _p1.createViewElement(false)
            return _block2_elem
        }
        // Skeleton shape: root > [empty view, view > [view > [comment, scroll view], view >
        // [text]]].
        val _block2: (_p1: UniPage) -> UniElement? = fun(_p1: UniPage): UniElement? {
            var _block0_elem: UniElement
            // True only when get_flatten() returns 1; 0, 2 or any other value gives false.
            val _block0_flatMode: Boolean = (_ctx.get_flatten() != 0) && (_ctx.get_flatten() == 1);
            _block0_elem = _p1.createViewElement(_block0_flatMode)
            _block0_elem.appendChild(_p1.createViewElement(false))
            val _block5_elem: UniElement = _p1.createViewElement(false)
            val _block8_elem: UniElement = _p1.createViewElement(false)
            _block8_elem.appendChild(_p1.createComment(""))
            _block8_elem.appendChild(_p1.createScrollViewElement())
            _block5_elem.appendChild(_block8_elem)
            val _block11_elem: UniElement = _p1.createViewElement(false)
            _block11_elem.appendChild(_p1.createTextElement(false))
            _block5_elem.appendChild(_block11_elem)
            _block0_elem.appendChild(_block5_elem)
            return _block0_elem
        }
        // elementFactory turns each template into a no-argument builder bound to page; the
        // skeleton's builder also gets true.
        val _block3: () -> UniElement? = elementFactory(page, _block0)
        val _block4: () -> UniElement? = elementFactory(page, _block1)
        val _block6: () -> UniElement? = elementFactory(page, _block2, true)
        // Builds the skeleton now; the !! below throws if the builder returns null.
        val _block7: UniElement? = _block6() as UniElement?
        val _anon0 = _block7!!
        // Walks the skeleton. _anon1 is the root's second child and _anon2 its first child. _anon3
        // is the comment, _anon4 the scroll view and _anon5 the text element.
        val _anon1 = nextElement(childElement(_anon0)) as UniElement
        val _anon2 = childElement(_anon1) as UniElement
        val _anon3 = childElement(_anon2) as UniElement
        val _anon4 = nextElement(_anon3) as UniElement
        val _anon5 = childElement(nextElement(_anon2)) as UniElement
        // The insertion state is set just before each create call, and that call places its block
        // there. The c block goes into _anon2 at the comment _anon3.
        setElementInsertionState(_anon2, _anon3)
        createElementIf(page, fun(): Boolean {
            return _ctx.get_c(__reactiveCtx)
        }, fun(): Any? {
            val _block9_elem: UniElement? = _block3() as UniElement?
            val _block9_vIfTaken_0 = _block9_elem!!
            // The first child of the block's text element is the node that receives f.
            val _anon0 = childElement(childElement(_block9_vIfTaken_0) as UniElement) as UniElement
            renderElementEffect(fun(__changeStatesAndReRender: Boolean) {
                // Without a forced re-render or a changed flag, only read the value to keep it tracked
                if (!__changeStatesAndReRender && (_ctx.get_flag0() and 32) == 0) {
                    _ctx.get_f(__reactiveCtx)
                } else {
                    // Example: _setData("f", "Cancel") ORs bit 32 into flag0, so the next run
                    // takes this branch and writes "Cancel".
                    setElementText(_anon0 as UniElement, _ctx.get_f(__reactiveCtx))
                }
            })
            return _block9_vIfTaken_0
        })
        // The list goes into the scroll view _anon4, with no anchor node.
        setElementInsertionState(_anon4, null)
        createElementFor(page, fun(): Any? {
            return _ctx.get_g(__reactiveCtx)
        }, fun(_item: Any, _key: Any?, _index: Number): Any? {
            // Each item is cast to the VFor0 type; any other item type throws here.
            val _uaspsdvf0 = useSharedDataVFor(_item) as UniActionSheetPageSharedData_VFor0
            val _block10_elem: UniElement? = _block3() as UniElement?
            val _block10_vIfTaken_0 = _block10_elem!!
            val _anon0 = childElement(childElement(_block10_vIfTaken_0) as UniElement) as UniElement
            renderElementEffect(fun(__changeStatesAndReRender: Boolean) {
                // Without a forced re-render or a changed flag, only read the value to keep it tracked
                if (!__changeStatesAndReRender && (_uaspsdvf0.get_flag0() and 16) == 0) {
                    _uaspsdvf0.get_e(__reactiveCtx)
                } else {
                    // Bit 16 is the bit that VFor0._setData sets for e, so this test reads the
                    // item's flag0, not the page's.
                    setElementText(_anon0 as UniElement, _uaspsdvf0.get_e(__reactiveCtx))
                }
            })
            return _block10_vIfTaken_0
        }, fun(_item: Any, _key: Any?, _index: Number): Any? {
            val _uaspsdvf0 = useSharedDataVFor(_item) as UniActionSheetPageSharedData_VFor0
            // Items are keyed by their a string, so items with equal a get equal keys.
            return toVueForItemKey(_uaspsdvf0.get_a(__reactiveCtx))
        }, 1)
        // The a branch goes into _anon1, with no anchor node.
        setElementInsertionState(_anon1, null)
        createElementIf(page, fun(): Boolean {
            return _ctx.get_a(__reactiveCtx)
        }, fun(): Any? {
            var _block12_elem: UniElement?
            val _block12_vIfTaken_0 = _block4() as UniElement?
            _block12_elem = _block12_vIfTaken_0!!
            return _block12_elem!!
        })
        // The first child of the text element _anon5 receives r.
        val _anon6 = childElement(_anon5) as UniElement
        renderElementEffect(fun(__changeStatesAndReRender: Boolean) {
            // Without a forced re-render or a changed flag, only read the value to keep it tracked
            if (!__changeStatesAndReRender && (_ctx.get_flag0() and 131072) == 0) {
                _ctx.get_r(__reactiveCtx)
            } else {
                setElementText(_anon6 as UniElement, _ctx.get_r(__reactiveCtx))
            }
        })
        return _block7
    }
    /**
     * Builds the same structure from UniNativeBaseView arrays: the c and a conditions, and the g
     * list with the same key function. Index 0 of each array is the root.
     */
    override fun _renderNativeView(): Any? {
        val vueThis = this
        val page = vueThis.get_page()
        val _ctx = vueThis
        val __reactiveCtx = get__nativeViewVueReactivity()
        // Returns [view, text view]; callers take index 0 as the root and index 1 as the text
        // view.
        val _block0: (_p1: UniPage) -> Array<UniNativeBaseView> = fun(_p1: UniPage): Array<UniNativeBaseView> {
            val _block1_elem = _p1.createNativeView(false)
            return arrayOf(_block1_elem, _p1.createNativeTextView(false))
        }
        val _block1: (_p1: UniPage) -> Array<UniNativeBaseView> = fun(_p1: UniPage): Array<UniNativeBaseView> {
            val _block2_elem = _p1.createNativeView(false)
            return arrayOf(_block2_elem)
        }
        // Returns the seven skeleton views in a fixed order. Indices 0 to 6 are read below, so any
        // reordering must be matched there.
        val _block2: (_p1: UniPage) -> Array<UniNativeBaseView> = fun(_p1: UniPage): Array<UniNativeBaseView> {
            val _block0_elem = _p1.createNativeView((_ctx.get_flatten() != 0) && (_ctx.get_flatten() == 1))
            val _block5_elem = _p1.createNativeView(false)
            val _block8_elem = _p1.createNativeView(false)
            val _block10_elem = _p1.createNativeView(false)
            val _block13_elem = _p1.createNativeScrollView(UniNativeScrollViewOptions(1, false))
            val _block14_elem = _p1.createNativeView(false)
            val _block16_elem = _p1.createNativeTextView(false)
            return arrayOf(_block0_elem, _block5_elem, _block8_elem, _block10_elem, _block13_elem, _block14_elem, _block16_elem)
        }
        val _block3: () -> Array<UniNativeBaseView> = nativeViewFactory(page, _block0)
        val _block4: () -> Array<UniNativeBaseView> = nativeViewFactory(page, _block1)
        val _block6: () -> Array<UniNativeBaseView> = nativeViewFactory(page, _block2, true)
        // Only index 0, the root, is returned at the end.
        val _block11: Array<UniNativeBaseView> = _block6() as Array<UniNativeBaseView>
        val _anon0 = _block11[0]
        val _anon1 = _block11[1]
        val _anon2 = _block11[2]
        val _anon3 = _block11[3]
        val _anon4 = _block11[4]
        val _anon5 = _block11[5]
        val _anon6 = _block11[6]
        // Same c condition as the element path; the branch returns the root of a freshly built
        // [view, text] pair.
        createNativeViewIf(page, fun(): Boolean {
            return _ctx.get_c(__reactiveCtx)
        }, fun(): Any? {
            var _block9_elem: Array<UniNativeBaseView>
            val _block9_vIfTaken_0 = _block3() as Array<UniNativeBaseView>
            _block9_elem = _block9_vIfTaken_0!!
            val _block9_root = _block9_elem[0]
            val _block9_text = _block9_elem[1]
            return _block9_root
        })
        // Each item is built from _block3 and keyed by its a, as in the element path.
        createNativeViewFor(page, fun(): Any? {
            return _ctx.get_g(__reactiveCtx)
        }, fun(_item: Any, _key: Any?, _index: Number): Any? {
            val _uaspsdvf0 = useSharedDataVFor(_item) as UniActionSheetPageSharedData_VFor0
            val _block10_elem = _block3() as Array<UniNativeBaseView>
            val _block10_root = _block10_elem[0]
            val _block10_text = _block10_elem[1]
            return _block10_root
        }, fun(_item: Any, _key: Any?, _index: Number): Any? {
            val _uaspsdvf0 = useSharedDataVFor(_item) as UniActionSheetPageSharedData_VFor0
            return toVueForItemKey(_uaspsdvf0.get_a(__reactiveCtx))
        }, 1)
        // The a branch returns the single view from _block1.
        createNativeViewIf(page, fun(): Boolean {
            return _ctx.get_a(__reactiveCtx)
        }, fun(): Any? {
            var _block12_elem: Array<UniNativeBaseView>
            val _block12_vIfTaken_0 = _block4() as Array<UniNativeBaseView>
            _block12_elem = _block12_vIfTaken_0!!
            return _block12_elem[0]
        })
        val _block15: UniNativeBaseView = _anon0
        return _block15
    }
}
