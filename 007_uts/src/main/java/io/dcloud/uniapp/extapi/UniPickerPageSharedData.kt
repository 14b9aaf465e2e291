/*
 * Holds the reactive state of a picker page and renders it two ways: as an element tree and as an
 * array of native views. _setData writes a field by key, casts the value, queues jobs under that
 * key and ORs the key's dirty bit into _flag0 or _flag1. Each get_ method records a GET read under
 * the field's name before returning the field, and the render methods read the data fields through
 * these getters. Text effects in the element path test the dirty bits to decide whether to rewrite
 * text. _resetFlags clears both flag words, so the bits mark keys set since the last reset.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.__elementVueReactivity
import io.dcloud.uniappxv.vue.__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createElementFor
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSharedBlockVector
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewFor
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSharedBlockVector
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue.toVueForItemKey
import io.dcloud.uniappxv.vue.useSharedDataVFor
import io.dcloud.uniappxv.vue.withElementVaporCtx
import io.dcloud.uniappxv.vue.withNativeViewVaporCtx
import io.dcloud.uts._uM

// Property names are the keys the shared-data runtime writes through _setData and tracks by name.
class UniPickerPageSharedData : UniSharedDataPage {
	/**
	 * Second dirty-bit word. Only key "ae" sets it (bit 1); every other key marks the inherited
	 * _flag0, and _resetFlags zeroes both.
	 */
	var _flag1: Int = 0
	var a: UniSharedDataComponent? = null
	/**
	 * Every getter follows this pattern: track a GET on this object under the field's own name,
	 * then return the field, so the calling closure or effect is recorded as reading that key.
	 */
	fun get_a(_reactivity: VueReactivity): UniSharedDataComponent? {
		_reactivity.track(this, TrackOpTypes.GET, "a")
		return this.a
	}
	/**
	 * Text shown in the first skeleton text element; its dirty bit is 536870912 in _flag0.
	 */
	var ad: String = ""
	fun get_ad(_reactivity: VueReactivity): String {
		_reactivity.track(this, TrackOpTypes.GET, "ad")
		return this.ad
	}
	/**
	 * Text shown in the second skeleton text element; its dirty bit is bit 1 of _flag1.
	 */
	var ae: String = ""
	fun get_ae(_reactivity: VueReactivity): String {
		_reactivity.track(this, TrackOpTypes.GET, "ae")
		return this.ae
	}
	/**
	 * b, e, g, l, o and r are the conditions of the conditional branches in both render methods.
	 */
	var b: Boolean = false
	fun get_b(_reactivity: VueReactivity): Boolean {
		_reactivity.track(this, TrackOpTypes.GET, "b")
		return this.b
	}
	var c: UniSharedDataComponent? = null
	fun get_c(_reactivity: VueReactivity): UniSharedDataComponent? {
		_reactivity.track(this, TrackOpTypes.GET, "c")
		return this.c
	}
	/**
	 * lateinit, like f, i, k, n, q and t: calling its getter before _setData has stored a value
	 * throws UninitializedPropertyAccessException.
	 */
	lateinit var d: UniSharedDataVFor<UniPickerPageSharedData_VFor0>
	fun get_d(_reactivity: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor0> {
		_reactivity.track(this, TrackOpTypes.GET, "d")
		return this.d
	}
	var e: Boolean = false
	fun get_e(_reactivity: VueReactivity): Boolean {
		_reactivity.track(this, TrackOpTypes.GET, "e")
		return this.e
	}
	lateinit var f: UniSharedDataVFor<UniPickerPageSharedData_VFor1>
	fun get_f(_reactivity: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor1> {
		_reactivity.track(this, TrackOpTypes.GET, "f")
		return this.f
	}
	var g: Boolean = false
	fun get_g(_reactivity: VueReactivity): Boolean {
		_reactivity.track(this, TrackOpTypes.GET, "g")
		return this.g
	}
	var h: UniSharedDataComponent? = null
	fun get_h(_reactivity: VueReactivity): UniSharedDataComponent? {
		_reactivity.track(this, TrackOpTypes.GET, "h")
		return this.h
	}
	lateinit var i: UniSharedDataVFor<UniPickerPageSharedData_VFor3>
	fun get_i(_reactivity: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor3> {
		_reactivity.track(this, TrackOpTypes.GET, "i")
		return this.i
	}
	var j: UniSharedDataComponent? = null
	fun get_j(_reactivity: VueReactivity): UniSharedDataComponent? {
		_reactivity.track(this, TrackOpTypes.GET, "j")
		return this.j
	}
	lateinit var k: UniSharedDataVFor<UniPickerPageSharedData_VFor4>
	fun get_k(_reactivity: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor4> {
		_reactivity.track(this, TrackOpTypes.GET, "k")
		return this.k
	}
	var l: Boolean = false
	fun get_l(_reactivity: VueReactivity): Boolean {
		_reactivity.track(this, TrackOpTypes.GET, "l")
		return this.l
	}
	var m: UniSharedDataComponent? = null
	fun get_m(_reactivity: VueReactivity): UniSharedDataComponent? {
		_reactivity.track(this, TrackOpTypes.GET, "m")
		return this.m
	}
	lateinit var n: UniSharedDataVFor<UniPickerPageSharedData_VFor5>
	fun get_n(_reactivity: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor5> {
		_reactivity.track(this, TrackOpTypes.GET, "n")
		return this.n
	}
	var o: Boolean = false
	fun get_o(_reactivity: VueReactivity): Boolean {
		_reactivity.track(this, TrackOpTypes.GET, "o")
		return this.o
	}
	var p: UniSharedDataComponent? = null
	fun get_p(_reactivity: VueReactivity): UniSharedDataComponent? {
		_reactivity.track(this, TrackOpTypes.GET, "p")
		return this.p
	}
	lateinit var q: UniSharedDataVFor<UniPickerPageSharedData_VFor6>
	fun get_q(_reactivity: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor6> {
		_reactivity.track(this, TrackOpTypes.GET, "q")
		return this.q
	}
	var r: Boolean = false
	fun get_r(_reactivity: VueReactivity): Boolean {
		_reactivity.track(this, TrackOpTypes.GET, "r")
		return this.r
	}
	var s: UniSharedDataComponent? = null
	fun get_s(_reactivity: VueReactivity): UniSharedDataComponent? {
		_reactivity.track(this, TrackOpTypes.GET, "s")
		return this.s
	}
	lateinit var t: UniSharedDataVFor<UniPickerPageSharedData_VFor7>
	fun get_t(_reactivity: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor7> {
		_reactivity.track(this, TrackOpTypes.GET, "t")
		return this.t
	}
	/**
	 * Passes scope and options to UniSharedDataPage. Fields keep their defaults (empty strings,
	 * false, null), and the lateinit loop sources stay unset until _setData fills them.
	 */
	constructor(scope: Any, options: UniSharedDataComponentOptions) : super(scope, options) {
	}
	override fun get_filename(): String = "uni_modules/uni-form/pages/picker/picker.uvue"
	/**
	 * Dispatches on the key: store the cast value, call _queueJobs with the same key, then OR that
	 * key's bit into a flag word. A key with no branch changes nothing. A value of the wrong type
	 * fails the cast and throws before _queueJobs or the flag update runs.
	 */
	override fun _setData(key: String, value: Any?) {
		when(key) {
			"a" -> {
				// Nullable cast, as for c, h, j, m, p and s: null is accepted and stored.
				this.a = value as UniSharedDataComponent?
				_queueJobs(key)
				// Bits double per key in declaration order, from a (1, i.e. 1 shl 0) to t (524288,
				// i.e. 1 shl 19).
				this._flag0 = this._flag0 or 1
			}
			"ad" -> {
				// Non-null cast: null passed for "ad", "ae", any Boolean key or any loop key
				// throws here.
				this.ad = value as String
				_queueJobs(key)
				// 536870912 is 1 shl 29. The text effect in _renderKotlinElement tests exactly
				// this bit before rewriting the first text.
				this._flag0 = this._flag0 or 536870912
			}
			"ae" -> {
				this.ae = value as String
				_queueJobs(key)
				// The same effect tests bit 1 of _flag1 before rewriting the second text.
				this._flag1 = this._flag1 or 1
			}
			"b" -> {
				this.b = value as Boolean
				_queueJobs(key)
				this._flag0 = this._flag0 or 2
			}
			"c" -> {
				this.c = value as UniSharedDataComponent?
				_queueJobs(key)
				this._flag0 = this._flag0 or 4
			}
			"d" -> {
				// Replacing a loop source marks bit 8 on this page. The per-item text effects test
				// the item's own _flag0 instead.
				this.d = value as UniSharedDataVFor<UniPickerPageSharedData_VFor0>
				_queueJobs(key)
				this._flag0 = this._flag0 or 8
			}
			"e" -> {
				this.e = value as Boolean
				_queueJobs(key)
				this._flag0 = this._flag0 or 16
			}
			"f" -> {
				this.f = value as UniSharedDataVFor<UniPickerPageSharedData_VFor1>
				_queueJobs(key)
				this._flag0 = this._flag0 or 32
			}
			"g" -> {
				this.g = value as Boolean
				_queueJobs(key)
				this._flag0 = this._flag0 or 64
			}
			"h" -> {
				this.h = value as UniSharedDataComponent?
				_queueJobs(key)
				this._flag0 = this._flag0 or 128
			}
			"i" -> {
				this.i = value as UniSharedDataVFor<UniPickerPageSharedData_VFor3>
				_queueJobs(key)
				this._flag0 = this._flag0 or 256
			}
			"j" -> {
				this.j = value as UniSharedDataComponent?
				_queueJobs(key)
				this._flag0 = this._flag0 or 512
			}
			"k" -> {
				this.k = value as UniSharedDataVFor<UniPickerPageSharedData_VFor4>
				_queueJobs(key)
				this._flag0 = this._flag0 or 1024
			}
			"l" -> {
				this.l = value as Boolean
				_queueJobs(key)
				this._flag0 = this._flag0 or 2048
			}
			"m" -> {
				this.m = value as UniSharedDataComponent?
				_queueJobs(key)
				this._flag0 = this._flag0 or 4096
			}
			"n" -> {
				this.n = value as UniSharedDataVFor<UniPickerPageSharedData_VFor5>
				_queueJobs(key)
				this._flag0 = this._flag0 or 8192
			}
			"o" -> {
				this.o = value as Boolean
				_queueJobs(key)
				this._flag0 = this._flag0 or 16384
			}
			"p" -> {
				this.p = value as UniSharedDataComponent?
				_queueJobs(key)
				this._flag0 = this._flag0 or 32768
			}
			"q" -> {
				this.q = value as UniSharedDataVFor<UniPickerPageSharedData_VFor6>
				_queueJobs(key)
				this._flag0 = this._flag0 or 65536
			}
			"r" -> {
				this.r = value as Boolean
				_queueJobs(key)
				this._flag0 = this._flag0 or 131072
			}
			"s" -> {
				this.s = value as UniSharedDataComponent?
				_queueJobs(key)
				this._flag0 = this._flag0 or 262144
			}
			"t" -> {
				this.t = value as UniSharedDataVFor<UniPickerPageSharedData_VFor7>
				_queueJobs(key)
				this._flag0 = this._flag0 or 524288
			}
		}
	}
	/**
	 * Zeroes both words at once. Setting a key again before this runs leaves its bit set, because
	 * OR is idempotent.
	 */
	override fun _resetFlags() {
		this._flag0 = 0
		this._flag1 = 0
	}
	/**
	 * Builds a fixed seven-element skeleton from _vT1 and creates component a after pointing the
	 * insertion state at the skeleton's last view. It then registers one effect that fills the two
	 * skeleton texts from ad and ae, and returns the skeleton root.
	 */
	override fun _renderKotlinElement(): Any {
		val _page = this._page
		val _reactivity = __elementVueReactivity
		// Per-item template: each loop item below calls _vT0 for a fresh text element and writes
		// into that element's first child.
		val _vT0 = elementFactory(_page, {_page: UniPage -> _page.createTextElement(true)})
		// Skeleton shape: root _vE1 holds _vE2 and _vE3. _vE3 holds _vE4, which contains texts
		// _vE5 and _vE6, and then the empty view _vE7.
		val _vT1 = elementFactory(_page, {_page: UniPage -> 
			val _vE1 = _page.createViewElement(this._flatten != 0 && this._flatten == 1)
			val _vE2 = _page.createViewElement(false)
			_vE1.appendChild(_vE2)
			val _vE3 = _page.createViewElement(false)
			val _vE4 = _page.createViewElement(false)
			val _vE5 = _page.createTextElement(false)
			_vE4.appendChild(_vE5)
			val _vE6 = _page.createTextElement(false)
			_vE4.appendChild(_vE6)
			_vE3.appendChild(_vE4)
			val _vE7 = _page.createViewElement(false)
			_vE3.appendChild(_vE7)
			_vE1.appendChild(_vE3)
			_vE1}, true)
		// One skeleton instance. The navigation below depends on the exact append order above, so
		// reordering appendChild calls changes which elements receive text.
		val _vP = _vT1()
		// First child of the root is _vE2, its next sibling is _vE3, and _vE3's first child is
		// _vE4. So _vE9 is the view holding the two texts.
		val _vE9 = childElement(nextElement(childElement(_vP)))
		// _vE10 and _vE11 are _vE5 and _vE6, in that order.
		val _vE10 = childElement(_vE9)
		val _vE11 = nextElement(_vE10)
		// nextElement(_vE9) is _vE7. It becomes the insertion state, with a null anchor, right
		// before component a is created.
		setElementInsertionState(nextElement(_vE9), null)
		// Read once and passed by value, unlike the branch conditions and loop sources below,
		// which are passed as lambdas.
		val _component_v_component = this.get_a(_reactivity)
		// The default slot holds four branches in this order: b (component c looping d), e (loop
		// over f), g (components h and j looping i and k) and l (component m looping n, plus
		// branches o and r using p with q and s with t).
		createElementComponentWithFallback(_page, _component_v_component, null, _uM(Pair("default", withElementVaporCtx { -> createElementSharedBlockVector(
			createElementIf(_page, { -> this.get_b(_reactivity) }, { -> createElementComponentWithFallback(_page, this.get_c(_reactivity), null, _uM(Pair("default", { -> createElementFor(_page, { -> this.get_d(_reactivity) }, { _for_item, _, _ ->
				val _enode0 = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor0
				// _vE13 is the first child of this item's own text element, and it is the node the
				// effect writes.
				val _for_child = _vT0()
				val _vE13 = childElement(_for_child)
				// The first run always writes the item's c. Later runs write only when bit 4 of
				// the item's _flag0 is set; otherwise they just read c so the dependency stays
				// recorded. Example: _isInit false and _flag0 = 8 gives 8 and 4 = 0, so nothing is
				// written.
				renderElementEffect({ _isInit -> if (!_isInit && (_enode0._flag0 and 4) == 0) { _enode0.get_c(_reactivity) } else { setElementText(_vE13, _enode0.get_c(_reactivity)) } })
				// Each item is keyed by its own a through toVueForItemKey.
				_for_child}, { _for_item, _, _ -> 
				toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor0).get_a(_reactivity))}) }))) }),
			createElementIf(_page, { -> this.get_e(_reactivity) }, { -> createElementFor(_page, { -> this.get_f(_reactivity) }, { _for_item, _, _ ->
				val _forGroup = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor1
				// Each group from f supplies its own component (b) and its own item list (c).
				// Inner items are VFor2 keyed by their a, and the groups are keyed by their a.
				createElementComponentWithFallback(_page, _forGroup.get_b(_reactivity), null, _uM(Pair("default", { -> createElementFor(_page, { -> _forGroup.get_c(_reactivity) }, { _for_item, _, _ ->
					val _enode1 = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor2
					val _for_child = _vT0()
					val _vE15 = childElement(_for_child)
					renderElementEffect({ _isInit -> if (!_isInit && (_enode1._flag0 and 4) == 0) { _enode1.get_c(_reactivity) } else { setElementText(_vE15, _enode1.get_c(_reactivity)) } })
					_for_child}, { _for_item, _, _ -> 
					toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor2).get_a(_reactivity))}) })))}, { _for_item, _, _ -> 
				toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor1).get_a(_reactivity))}, 2) }),
			createElementIf(_page, { -> this.get_g(_reactivity) }, { -> createElementSharedBlockVector(createElementComponentWithFallback(_page, this.get_h(_reactivity), null, _uM(Pair("default", { -> createElementFor(_page, { -> this.get_i(_reactivity) }, { _for_item, _, _ ->
				val _enode2 = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor3
				val _for_child = _vT0()
				val _vE17 = childElement(_for_child)
				renderElementEffect({ _isInit -> if (!_isInit && (_enode2._flag0 and 4) == 0) { _enode2.get_c(_reactivity) } else { setElementText(_vE17, _enode2.get_c(_reactivity)) } })
				_for_child}, { _for_item, _, _ -> 
				toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor3).get_a(_reactivity))}) }))), createElementComponentWithFallback(_page, this.get_j(_reactivity), null, _uM(Pair("default", { -> createElementFor(_page, { -> this.get_k(_reactivity) }, { _for_item, _, _ ->
				val _enode3 = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor4
				val _for_child = _vT0()
				val _vE19 = childElement(_for_child)
				renderElementEffect({ _isInit -> if (!_isInit && (_enode3._flag0 and 4) == 0) { _enode3.get_c(_reactivity) } else { setElementText(_vE19, _enode3.get_c(_reactivity)) } })
				_for_child}, { _for_item, _, _ -> 
				toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor4).get_a(_reactivity))}) }))))}),
			createElementIf(_page, { -> this.get_l(_reactivity) }, { -> createElementSharedBlockVector(createElementComponentWithFallback(_page, this.get_m(_reactivity), null, _uM(Pair("default", { -> createElementFor(_page, { -> this.get_n(_reactivity) }, { _for_item, _, _ ->
				val _enode4 = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor5
				val _for_child = _vT0()
				val _vE21 = childElement(_for_child)
				// Text is c combined with d through +. A later run skips the write only when
				// neither bit 4 nor bit 8 is set, so a change to either rewrites the whole text.
				// Example: _flag0 = 8 gives 8 and 8 = 8, so the text is written.
				renderElementEffect({ _isInit -> if (!_isInit && (_enode4._flag0 and 4) == 0 && (_enode4._flag0 and 8) == 0) { _enode4.get_c(_reactivity); _enode4.get_d(_reactivity) } else { setElementText(_vE21, _enode4.get_c(_reactivity) + _enode4.get_d(_reactivity)) } })
				_for_child}, { _for_item, _, _ -> 
				toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor5).get_a(_reactivity))}) }))), createElementIf(_page, { -> this.get_o(_reactivity) }, { -> createElementComponentWithFallback(_page, this.get_p(_reactivity), null, _uM(Pair("default", { -> createElementFor(_page, { -> this.get_q(_reactivity) }, { _for_item, _, _ ->
				val _enode5 = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor6
				val _for_child = _vT0()
				val _vE23 = childElement(_for_child)
				// Same two-bit rule as the n loop, applied to the items of q. The r branch below
				// applies it to the items of t.
				renderElementEffect({ _isInit -> if (!_isInit && (_enode5._flag0 and 4) == 0 && (_enode5._flag0 and 8) == 0) { _enode5.get_c(_reactivity); _enode5.get_d(_reactivity) } else { setElementText(_vE23, _enode5.get_c(_reactivity) + _enode5.get_d(_reactivity)) } })
				_for_child}, { _for_item, _, _ -> 
				toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor6).get_a(_reactivity))}) })))}), createElementIf(_page, { -> this.get_r(_reactivity) }, { -> createElementComponentWithFallback(_page, this.get_s(_reactivity), null, _uM(Pair("default", { -> createElementFor(_page, { -> this.get_t(_reactivity) }, { _for_item, _, _ ->
				val _enode6 = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor7
				val _for_child = _vT0()
				val _vE25 = childElement(_for_child)
				renderElementEffect({ _isInit -> if (!_isInit && (_enode6._flag0 and 4) == 0 && (_enode6._flag0 and 8) == 0) { _enode6.get_c(_reactivity); _enode6.get_d(_reactivity) } else { setElementText(_vE25, _enode6.get_c(_reactivity) + _enode6.get_d(_reactivity)) } })
				_for_child}, { _for_item, _, _ -> 
				toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor7).get_a(_reactivity))}) })))}))}))
		})))
		// Resolved after the slot content is built: _vE12 is the first child of _vE5 and _vE14 the
		// first child of _vE6.
		val _vE12 = childElement(_vE10)
		val _vE14 = childElement(_vE11)
		// One effect covers both texts. Each half writes on the first run and afterwards only when
		// its own bit is set, but always calls its getter so both keys stay tracked. Example: bit
		// 536870912 is set and _flag1 = 0, so only _vE12 is rewritten.
		renderElementEffect({ _isInit -> run {
			if (!_isInit && (this._flag0 and 536870912) == 0) {
				this.get_ad(_reactivity)
			} else {
				setElementText(_vE12, this.get_ad(_reactivity))
			}
			if (!_isInit && (this._flag1 and 1) == 0) {
				this.get_ae(_reactivity)
			} else {
				setElementText(_vE14, this.get_ae(_reactivity))
			}
		}
		})
		// Returns the root of the skeleton instance.
		return _vP
	}
	/**
	 * Native counterpart with the same branch, loop and key structure as _renderKotlinElement,
	 * built from native views. This method writes no text and registers no effects.
	 */
	override fun _renderNativeView(): Any? {
		val _page = this._page
		val _reactivity = __nativeViewVueReactivity
		// Each call returns a one-element array holding a new native text view. The loop bodies
		// take element 0.
		val _vT0 = nativeViewFactory(_page, r@{ _page: UniPage -> return@r arrayOf(_page.createNativeTextView(true)) })
		// Seven native views in the same order as the element skeleton: the root (flattened when
		// _flatten == 1), three views, two text views and one view. None of them is appended to a
		// parent in this method.
		val _vT1 = nativeViewFactory(_page, r@{ _page: UniPage -> return@r arrayOf(_page.createNativeView(this._flatten != 0 && this._flatten == 1), _page.createNativeView(false), _page.createNativeView(false), _page.createNativeView(false), _page.createNativeTextView(false), _page.createNativeTextView(false), _page.createNativeView(false)) }, true)
		val _vnl = _vT1()
		// Indices 0 to 6 follow the array order above.
		val _vN1 = _vnl[0]
		val _vN2 = _vnl[1]
		val _vN3 = _vnl[2]
		val _vN4 = _vnl[3]
		val _vN5 = _vnl[4]
		val _vN6 = _vnl[5]
		val _vN7 = _vnl[6]
		// As in the element path, a is read once and names the outer component.
		val _component_v_component = this.get_a(_reactivity)
		// The branches mirror the element path: b, e, g and l in that order, with o and r placed
		// after component m inside l.
		createNativeViewComponentWithFallback(_page, _component_v_component, null, _uM(Pair("default", withNativeViewVaporCtx { -> createNativeViewSharedBlockVector(
			createNativeViewIf(_page, { -> this.get_b(_reactivity) }, { -> createNativeViewComponentWithFallback(_page, this.get_c(_reactivity), null, _uM(Pair("default", { -> createNativeViewFor(_page, { -> this.get_d(_reactivity) }, { _for_item, _, _ ->
				val _enode0 = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor0
				// Each item becomes a fresh native text view. Keys still come from the item's a.
				_vT0()[0] }, { _for_item, _, _ -> 
				toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor0).get_a(_reactivity))}) }))) }),
			createNativeViewIf(_page, { -> this.get_e(_reactivity) }, { -> createNativeViewFor(_page, { -> this.get_f(_reactivity) }, { _for_item, _, _ ->
				val _forGroup = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor1
				// Each group of f renders its own component b, with an inner loop over the group's
				// c keyed by the items' a.
				createNativeViewComponentWithFallback(_page, _forGroup.get_b(_reactivity), null, _uM(Pair("default", { -> createNativeViewFor(_page, { -> _forGroup.get_c(_reactivity) }, { _for_item, _, _ ->
					val _enode1 = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor2
					_vT0()[0] }, { _for_item, _, _ -> 
					toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor2).get_a(_reactivity))}) }))) }, { _for_item, _, _ -> 
				toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor1).get_a(_reactivity))}, 2) }),
			createNativeViewIf(_page, { -> this.get_g(_reactivity) }, { -> createNativeViewSharedBlockVector(createNativeViewComponentWithFallback(_page, this.get_h(_reactivity), null, _uM(Pair("default", { -> createNativeViewFor(_page, { -> this.get_i(_reactivity) }, { _for_item, _, _ ->
				val _enode2 = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor3
				_vT0()[0] }, { _for_item, _, _ -> 
				toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor3).get_a(_reactivity))}) }))), createNativeViewComponentWithFallback(_page, this.get_j(_reactivity), null, _uM(Pair("default", { -> createNativeViewFor(_page, { -> this.get_k(_reactivity) }, { _for_item, _, _ ->
				val _enode3 = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor4
				_vT0()[0] }, { _for_item, _, _ -> 
				toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor4).get_a(_reactivity))}) }))))}),
			createNativeViewIf(_page, { -> this.get_l(_reactivity) }, { -> createNativeViewSharedBlockVector(createNativeViewComponentWithFallback(_page, this.get_m(_reactivity), null, _uM(Pair("default", { -> createNativeViewFor(_page, { -> this.get_n(_reactivity) }, { _for_item, _, _ ->
				val _enode4 = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor5
				_vT0()[0] }, { _for_item, _, _ -> 
				toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor5).get_a(_reactivity))}) }))), createNativeViewIf(_page, { -> this.get_o(_reactivity) }, { -> createNativeViewComponentWithFallback(_page, this.get_p(_reactivity), null, _uM(Pair("default", { -> createNativeViewFor(_page, { -> this.get_q(_reactivity) }, { _for_item, _, _ ->
				val _enode5 = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor6
				_vT0()[0] }, { _for_item, _, _ -> 
				toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor6).get_a(_reactivity))}) }))) }), createNativeViewIf(_page, { -> this.get_r(_reactivity) }, { -> createNativeViewComponentWithFallback(_page, this.get_s(_reactivity), null, _uM(Pair("default", { -> createNativeViewFor(_page, { -> this.get_t(_reactivity) }, { _for_item, _, _ ->
				val _enode6 = useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor7
				_vT0()[0] }, { _for_item, _, _ -> 
				toVueForItemKey((useSharedDataVFor(_for_item) as UniPickerPageSharedData_VFor7).get_a(_reactivity))}) }))) }))}))
		})))
		// Returns the root native view, element 0 of the array.
		return _vN1
	}
}
