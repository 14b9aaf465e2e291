/*
 * Keeps the reactive data for one page and renders it twice: once as a UniElement tree and once as
 * native views. A caller writes a value by key through _setData. That stores the field, queues a
 * job for the key and sets a dirty bit in _flag0 or _flag1. Both renderers read fields only
 * through the get_ methods, so the reactivity object records which conditions and effects depend
 * on which keys. Text effects use the dirty bits to rewrite only the nodes whose keys changed, and
 * _resetFlags clears every bit. Nested createElementIf/createNativeViewIf calls choose one content
 * branch inside a scroll view.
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
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createElementFor
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewFor
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.renderNativeViewEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue.toVueForItemKey
import io.dcloud.uniappxv.vue.useSharedDataVFor

/**
 * Single keyed store for the page, with one field per key, a dirty bit for most keys, and a
 * tracked getter for each key that either renderer reads.
 */
class UniChooseLocationPageSharedData : UniSharedDataPage {
    /**
     * Passes scope and opts to UniSharedDataPage unchanged; no field is set here, so every value
     * below starts at its declared default until _setData is called.
     */
    constructor(scope: Any, opts: UniSharedDataComponentOptions) : super(scope, opts)
    /**
     * Dirty bits for the four header strings, kept apart from _flag0: ah is 8, al is 128, ap is
     * 2048 and at is 16384. The top-level text effect in _renderKotlinElement tests these bits.
     */
    var _flag1: Int = 0
    var a: Boolean = false
    var b: Boolean = false
    var e: UniSharedDataComponent? = null
    var f: Boolean = false
    var i: Boolean = false
    var l: Boolean = false
    var m: UniSharedDataComponent? = null
    /**
     * Reading n through get_n before _setData("n", ...) has run throws
     * UninitializedPropertyAccessException. Because the list branch calls get_n, n must be set
     * before that branch can be chosen.
     */
    lateinit var n: UniSharedDataVFor<io.dcloud.uniapp.extapi.UniChooseLocationPageSharedData_VFor0>
    var o: Boolean = false
    var p: UniSharedDataComponent? = null
    var z: UniSharedDataComponent? = null
    /**
     * Fixed template path returned to the base class; nothing else in this file uses it.
     */
    override fun get_filename(): String = "uni_modules/uni-chooseLocation/pages/chooseLocation/chooseLocation.uvue"
    var ah: String = ""
    var al: String = ""
    var ap: String = ""
    var at: String = ""
    var d: String = ""
    var h: String = ""
    var k: String = ""
    var x: String = ""
    /**
     * Only the native renderer reads y, which passes it to the scroll view's scrollTop. The
     * element renderer never tracks y.
     */
    var y: Number = 0
    // Each key sets its dirty bit so that render effects only refresh what changed.
    override fun _setData(key: String, value: Any?) {
        // A key that matches no branch is ignored: no field changes, no job is queued and no bit
        // is set. The casts throw ClassCastException when value has the wrong type, and a null for
        // the non-null String, Boolean or Number fields also fails. The nullable component casts
        // (e, m, p, z) accept null.
        when (key) {
            "ah" -> {
                ah = value as String
                _queueJobs("ah")
                // Example: _setData("ah", "x") leaves _flag1 equal to 8 when it was 0. The next
                // run of the top-level text effect then sees (_flag1 and 8) != 0 and rewrites only
                // the first top text node.
                _flag1 = _flag1 or 8
            }
            "al" -> {
                al = value as String
                _queueJobs("al")
                _flag1 = _flag1 or 128
            }
            "ap" -> {
                ap = value as String
                _queueJobs("ap")
                _flag1 = _flag1 or 2048
            }
            "at" -> {
                at = value as String
                _queueJobs("at")
                _flag1 = _flag1 or 16384
            }
            "a" -> {
                a = value as Boolean
                _queueJobs("a")
                _flag0 = _flag0 or 1
            }
            "b" -> {
                b = value as Boolean
                _queueJobs("b")
                _flag0 = _flag0 or 2
            }
            "d" -> {
                d = value as String
                _queueJobs("d")
                _flag0 = _flag0 or 8
            }
            "e" -> {
                // A null here is stored as-is, so a later render passes null to
                // createElementComponentWithFallback for the header slot.
                e = value as UniSharedDataComponent?
                _queueJobs("e")
                _flag0 = _flag0 or 16
            }
            "f" -> {
                f = value as Boolean
                _queueJobs("f")
                _flag0 = _flag0 or 32
            }
            "h" -> {
                h = value as String
                _queueJobs("h")
                _flag0 = _flag0 or 128
            }
            "i" -> {
                i = value as Boolean
                _queueJobs("i")
                _flag0 = _flag0 or 256
            }
            "k" -> {
                k = value as String
                _queueJobs("k")
                _flag0 = _flag0 or 1024
            }
            "l" -> {
                l = value as Boolean
                _queueJobs("l")
                _flag0 = _flag0 or 2048
            }
            "m" -> {
                m = value as UniSharedDataComponent?
                _queueJobs("m")
                _flag0 = _flag0 or 4096
            }
            "n" -> {
                // The generic type argument is unchecked at runtime. A UniSharedDataVFor of
                // another item type would only fail when an item is cast in the list render
                // lambdas.
                n = value as UniSharedDataVFor<io.dcloud.uniapp.extapi.UniChooseLocationPageSharedData_VFor0>
                _queueJobs("n")
                _flag0 = _flag0 or 8192
            }
            "o" -> {
                o = value as Boolean
                _queueJobs("o")
                _flag0 = _flag0 or 16384
            }
            "p" -> {
                p = value as UniSharedDataComponent?
                _queueJobs("p")
                _flag0 = _flag0 or 32768
            }
            "x" -> {
                x = value as String
                _queueJobs("x")
                // 8388608 is 1 shl 23, the bit that the panel header effect tests before it writes
                // x into the header text.
                _flag0 = _flag0 or 8388608
            }
            "y" -> {
                y = value as Number
                _queueJobs("y")
                // 16777216 is 1 shl 24, the bit that the native scroll effect tests before it
                // calls scrollTop with y.
                _flag0 = _flag0 or 16777216
            }
            "z" -> {
                z = value as UniSharedDataComponent?
                _queueJobs("z")
                _flag0 = _flag0 or 33554432
            }
        }
    }
    /**
     * Clears the dirty bits of both words. Until another _setData call, effects that run without
     * intersectionOnly only re-read their keys and leave the nodes untouched.
     */
    override fun _resetFlags() {
        _flag0 = 0
        _flag1 = 0
    }
    /**
     * Every get_ method follows this pattern. It records a GET on this object for the key name
     * before returning the field, so any condition, list source or effect that calls it is tied to
     * that key.
     */
    fun get_a(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "a")
        return this.a
    }
    fun get_b(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "b")
        return this.b
    }
    fun get_d(reactivity: VueReactivity): String {
        reactivity.track(this, TrackOpTypes.GET, "d")
        return this.d
    }
    fun get_e(reactivity: VueReactivity): UniSharedDataComponent? {
        reactivity.track(this, TrackOpTypes.GET, "e")
        return this.e
    }
    fun get_f(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "f")
        return this.f
    }
    fun get_h(reactivity: VueReactivity): String {
        reactivity.track(this, TrackOpTypes.GET, "h")
        return this.h
    }
    fun get_i(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "i")
        return this.i
    }
    fun get_k(reactivity: VueReactivity): String {
        reactivity.track(this, TrackOpTypes.GET, "k")
        return this.k
    }
    fun get_l(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "l")
        return this.l
    }
    fun get_m(reactivity: VueReactivity): UniSharedDataComponent? {
        reactivity.track(this, TrackOpTypes.GET, "m")
        return this.m
    }
    /**
     * Tracks "n" like the other getters, but unlike them it throws if n was never assigned,
     * because n is lateinit.
     */
    fun get_n(reactivity: VueReactivity): UniSharedDataVFor<io.dcloud.uniapp.extapi.UniChooseLocationPageSharedData_VFor0> {
        reactivity.track(this, TrackOpTypes.GET, "n")
        return this.n
    }
    fun get_o(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "o")
        return this.o
    }
    fun get_p(reactivity: VueReactivity): UniSharedDataComponent? {
        reactivity.track(this, TrackOpTypes.GET, "p")
        return this.p
    }
    fun get_x(reactivity: VueReactivity): String {
        reactivity.track(this, TrackOpTypes.GET, "x")
        return this.x
    }
    fun get_y(reactivity: VueReactivity): Number {
        reactivity.track(this, TrackOpTypes.GET, "y")
        return this.y
    }
    fun get_z(reactivity: VueReactivity): UniSharedDataComponent? {
        reactivity.track(this, TrackOpTypes.GET, "z")
        return this.z
    }
    fun get_ah(reactivity: VueReactivity): String {
        reactivity.track(this, TrackOpTypes.GET, "ah")
        return this.ah
    }
    fun get_al(reactivity: VueReactivity): String {
        reactivity.track(this, TrackOpTypes.GET, "al")
        return this.al
    }
    fun get_ap(reactivity: VueReactivity): String {
        reactivity.track(this, TrackOpTypes.GET, "ap")
        return this.ap
    }
    fun get_at(reactivity: VueReactivity): String {
        reactivity.track(this, TrackOpTypes.GET, "at")
        return this.at
    }
    /**
     * Builds the element tree. It first declares templates with elementFactory, then clones the
     * root template and walks it with childElement/nextElement to reach its nodes. Next it mounts
     * the z component and the conditional panel, and last it registers the text effect for the
     * four header strings. It returns the cloned root.
     */
    override fun _renderKotlinElement(): Any {
        val _page = this._page
        val _elementReactivity = _elementVueReactivity
        // Template for a single text element. Used for the b text under the header and for the
        // per-item text gated by item.get_b.
        val textFactory = elementFactory(_page, { page: UniPage ->
            page.createTextElement(false)
        })
        // Template for a view with one text child. Used by both the f branch and the i branch,
        // which then reach the text with childElement(childElement(view)).
        val textViewFactory = elementFactory(_page, { page: UniPage ->
            val view = page.createViewElement(false)
            val text = page.createTextElement(false)
            
            view.appendChild(text)
            
            view
        })
        val viewFactory = elementFactory(_page, { page: UniPage ->
            page.createViewElement(false)
        })
        // Template for one list item: itemView contains a row of two view/text pairs, then a
        // comment anchor, then lastView. The item render lambda walks this exact order.
        val itemFactory = elementFactory(_page, { page: UniPage ->
            val itemView = page.createViewElement(false)
            val row = page.createViewElement(false)
            val firstView = page.createViewElement(false)
            val firstText = page.createTextElement(false)
            
            firstView.appendChild(firstText)
            row.appendChild(firstView)
            
            val secondView = page.createViewElement(false)
            val secondText = page.createTextElement(false)
            
            secondView.appendChild(secondText)
            row.appendChild(secondView)
            
            itemView.appendChild(row)
            
            // Placeholder inside the item, so content gated by item.get_b is inserted after the
            // row and before lastView rather than appended at the end.
            val anchor = page.createComment("")
            
            itemView.appendChild(anchor)
            
            val lastView = page.createViewElement(false)
            
            itemView.appendChild(lastView)
            
            itemView
        })
        // Template for the panel: a header row holding one view with a text child, followed by a
        // scroll view that receives the branch chain and the footer.
        val panelFactory = elementFactory(_page, { page: UniPage ->
            val panel = page.createViewElement(false)
            val headerRow = page.createViewElement(false)
            val headerView = page.createViewElement(false)
            val headerText = page.createTextElement(false)
            
            headerView.appendChild(headerText)
            headerRow.appendChild(headerView)
            
            panel.appendChild(headerRow)
            
            val scrollView = page.createScrollViewElement()
            
            panel.appendChild(scrollView)
            
            panel
        })
        // Root template: a top row (comment anchor plus two view/text pairs) and a bottom row (two
        // view/text pairs). The true argument is passed to elementFactory only for this template.
        val rootFactory = elementFactory(_page, { page: UniPage ->
            val _returnedData = _flatten
            // Maps _flatten to a flag: 0 gives false, 1 gives true, and any other value also gives
            // false.
            val flattened = if (_returnedData != 0) _returnedData == 1 else false
            
            val root = page.createViewElement(flattened)
            val topRow = page.createViewElement(false)
            // Leading placeholder in the top row. The z component is inserted before it, ahead of
            // the two text views.
            val anchor = page.createComment("")
            
            topRow.appendChild(anchor)
            
            val topFirstView = page.createViewElement(false)
            val topFirstText = page.createTextElement(false)
            
            topFirstView.appendChild(topFirstText)
            topRow.appendChild(topFirstView)
            
            val topSecondView = page.createViewElement(false)
            val topSecondText = page.createTextElement(false)
            
            topSecondView.appendChild(topSecondText)
            topRow.appendChild(topSecondView)
            
            root.appendChild(topRow)
            
            val bottomRow = page.createViewElement(false)
            val bottomFirstView = page.createViewElement(false)
            val bottomFirstText = page.createTextElement(false)
            
            bottomFirstView.appendChild(bottomFirstText)
            bottomRow.appendChild(bottomFirstView)
            
            val bottomSecondView = page.createViewElement(false)
            val bottomSecondText = page.createTextElement(false)
            
            bottomSecondView.appendChild(bottomSecondText)
            bottomRow.appendChild(bottomSecondView)
            
            root.appendChild(bottomRow)
            
            root
        }, true)
        // These walks depend on the append order in rootFactory. childElement takes a first child
        // and nextElement a next sibling, so reordering the template without updating these lines
        // binds the effects to the wrong nodes.
        val root = (rootFactory() as UniElement)
        val topRow = childElement(root)
        val toolbarAnchor = childElement(topRow)
        val topFirstView = nextElement(toolbarAnchor)
        val topFirstText = childElement(topFirstView)
        val topSecondText = childElement(nextElement(topFirstView))
        val bottomFirstView = childElement(nextElement(topRow))
        val bottomFirstText = childElement(bottomFirstView)
        val bottomSecondText = childElement(nextElement(bottomFirstView))
        // Inserts the z component into topRow at toolbarAnchor. The state is then reset to root
        // with no anchor, so the panel from the a branch is placed relative to root and not inside
        // topRow.
        setElementInsertionState(topRow, toolbarAnchor)
        createElementComponentWithFallback(_page, get_z(_elementReactivity))
        setElementInsertionState(root, null)
        // The panel exists only while get_a returns true. The getter runs inside the condition
        // lambda, so the tracked read lets the branch re-evaluate when "a" is set.
        createElementIf(_page, { get_a(_elementReactivity) }, {
            val panel = (panelFactory() as UniElement)
            val headerRow = childElement(panel)
            val headerView = childElement(headerRow)
            val headerText = childElement(headerView)
            val scrollView = nextElement(headerRow)
            // The e component goes into headerView. The target then moves to headerRow, so the b
            // text is inserted there, next to headerView.
            setElementInsertionState(headerView, null)
            createElementComponentWithFallback(_page, get_e(_elementReactivity))
            setElementInsertionState(headerRow, null)
            createElementIf(_page, { get_b(_elementReactivity) }, {
                val listText = (textFactory() as UniElement)
                val listTextNode = childElement(listText)
                renderElementEffect(
                    { _intersectionOnly ->
                        if (_intersectionOnly || (_flag0 and 8) != 0) {
                            setElementText(listTextNode, get_d(_elementReactivity))
                        } else {
                            get_d(_elementReactivity)
                        }
                    }
                )
                listText
            })
            // Sets the scroll view as the target for the branch chain. The first branch that
            // applies wins: f, then i, then l, then the list from n.
            setElementInsertionState(scrollView, null)
            // Example: with f true, only the h text shows, whatever i and l hold. With f false and
            // i true, the k text shows. With both false and l true, the m component shows. With
            // all three false, one item is rendered per entry of n.
            createElementIf(_page, { get_f(_elementReactivity) }, {
                val emptyView = (textViewFactory() as UniElement)
                val emptyText = childElement(emptyView)
                val emptyTextNode = childElement(emptyText)
                renderElementEffect(
                    { _intersectionOnly ->
                        if (_intersectionOnly || (_flag0 and 128) != 0) {
                            setElementText(emptyTextNode, get_h(_elementReactivity))
                        } else {
                            get_h(_elementReactivity)
                        }
                    }
                )
                emptyView
            }, {
                createElementIf(_page, { get_i(_elementReactivity) }, {
                    val addressView = (textViewFactory() as UniElement)
                    val addressText = childElement(addressView)
                    val addressTextNode = childElement(addressText)
                    renderElementEffect(
                        { _intersectionOnly ->
                            if (_intersectionOnly || (_flag0 and 1024) != 0) {
                                setElementText(addressTextNode, get_k(_elementReactivity))
                            } else {
                                get_k(_elementReactivity)
                            }
                        }
                    )
                    addressView
                }, {
                    createElementIf(_page, { get_l(_elementReactivity) }, {
                        val mapContainer = (viewFactory() as UniElement)
                        // Puts the m component inside mapContainer. This changes the insertion
                        // state, which is why it is reset to the scroll view before the footer is
                        // added.
                        setElementInsertionState(mapContainer, null)
                        createElementComponentWithFallback(_page, get_m(_elementReactivity))
                        mapContainer
                    }, {
                        // Builds the list from get_n. The first lambda renders one item and the
                        // second returns its key, so existing items are matched by the item's
                        // get_a value rather than by position.
                        createElementFor(_page,
                            { get_n(_elementReactivity) },
                            { it, _, _ ->
                                val item = useSharedDataVFor(it) as (UniChooseLocationPageSharedData_VFor0)
                                val itemView = (itemFactory() as UniElement)
                                val itemRow = childElement(itemView)
                                val itemFirstView = childElement(itemRow)
                                val itemFirstText = childElement(itemFirstView)
                                val itemSecondText = childElement(nextElement(itemFirstView))
                                val itemAnchor = nextElement(itemRow)
                                val itemLastView = nextElement(itemAnchor)
                                val itemFirstTextNode = childElement(itemFirstText)
                                val itemSecondTextNode = childElement(itemSecondText)
                                renderElementEffect(
                                    { _intersectionOnly ->
                                        if (_intersectionOnly || (item._flag0 and 64) != 0) {
                                            setElementText(itemFirstTextNode, item.get_g(_elementReactivity))
                                        } else {
                                            item.get_g(_elementReactivity)
                                        }
                                        // The second text is item.get_i + item.get_j, rewritten
                                        // when either bit 256 or bit 512 is set. The else branch
                                        // reads both values, so both keys stay tracked.
                                        if (_intersectionOnly || ((item._flag0 and 256) != 0 || (item._flag0 and 512) != 0)) {
                                            setElementText(itemSecondTextNode, item.get_i(_elementReactivity) + item.get_j(_elementReactivity))
                                        } else {
                                            item.get_i(_elementReactivity)
                                            item.get_j(_elementReactivity)
                                        }
                                    }
                                )
                                // Directs the item's conditional text to itemAnchor, so it appears
                                // between the row and lastView in every item.
                                setElementInsertionState(itemView, itemAnchor)
                                // The extra text is mounted per item while item.get_b is true, and
                                // its effect rewrites it from get_c when the item's bit 4 is set.
                                createElementIf(_page, { item.get_b(_elementReactivity) }, {
                                    val extraText = (textFactory() as UniElement)
                                    val extraTextNode = childElement(extraText)
                                    renderElementEffect(
                                        { _intersectionOnly ->
                                            if (_intersectionOnly || (item._flag0 and 4) != 0) {
                                                setElementText(extraTextNode, item.get_c(_elementReactivity))
                                            } else {
                                                item.get_c(_elementReactivity)
                                            }
                                        }
                                    )
                                    extraText
                                })
                                itemView
                            },
                            { it, _, _ ->
                                (useSharedDataVFor(it) as (UniChooseLocationPageSharedData_VFor0)).get_a(_elementReactivity).toVueForItemKey()
                            }
                        )
                    })
                })
            })
            // Re-targets the scroll view because the nested branches moved the insertion state (to
            // mapContainer or to itemAnchor). Without this reset, the footer could land inside one
            // of them.
            setElementInsertionState(scrollView, null)
            // The footer holds the p component and exists only while get_o returns true.
            createElementIf(_page, { get_o(_elementReactivity) }, {
                val footerContainer = (viewFactory() as UniElement)
                setElementInsertionState(footerContainer, null)
                createElementComponentWithFallback(_page, get_p(_elementReactivity))
                footerContainer
            })
            // Header text effect, registered after the branches. It writes x into the header text
            // only on an intersection-only run or when bit 8388608 of _flag0 is set.
            val headerTextNode = childElement(headerText)
            renderElementEffect(
                { _intersectionOnly ->
                    if (_intersectionOnly || (_flag0 and 8388608) != 0) {
                        setElementText(headerTextNode, get_x(_elementReactivity))
                    } else {
                        get_x(_elementReactivity)
                    }
                }
            )
            panel
        })
        // The four text nodes are looked up here, after the panel branch is set up, and they live
        // outside every conditional.
        val topFirstTextNode = childElement(topFirstText)
        val topSecondTextNode = childElement(topSecondText)
        val bottomFirstTextNode = childElement(bottomFirstText)
        val bottomSecondTextNode = childElement(bottomSecondText)
        // One effect reads all four header keys, so setting any one of them reruns it. Only the
        // nodes whose _flag1 bits are set get new text. Example: after _setData("ap", ...) only
        // the first bottom text is written.
        renderElementEffect(
            { _intersectionOnly ->
                if (_intersectionOnly || (_flag1 and 8) != 0) {
                    setElementText(topFirstTextNode, get_ah(_elementReactivity))
                } else {
                    get_ah(_elementReactivity)
                }
                if (_intersectionOnly || (_flag1 and 128) != 0) {
                    setElementText(topSecondTextNode, get_al(_elementReactivity))
                } else {
                    get_al(_elementReactivity)
                }
                if (_intersectionOnly || (_flag1 and 2048) != 0) {
                    setElementText(bottomFirstTextNode, get_ap(_elementReactivity))
                } else {
                    get_ap(_elementReactivity)
                }
                if (_intersectionOnly || (_flag1 and 16384) != 0) {
                    setElementText(bottomSecondTextNode, get_at(_elementReactivity))
                } else {
                    get_at(_elementReactivity)
                }
            }
        )
        // Returns the cloned root. Everything mounted above hangs under it or under its rows.
        return root
    }
    /**
     * Native counterpart of _renderKotlinElement. Each factory returns an array of views in a
     * fixed order, and nodes are picked by index instead of by a tree walk. The branch structure,
     * conditions and list keys match the element renderer, and the scroll position is driven by y.
     */
    override fun _renderNativeView(): Any {
        val _page = this._page
        val _nativeViewReactivity = _nativeViewVueReactivity
        val textFactory = nativeViewFactory(_page, { page: UniPage -> val text = page.createNativeTextView(false)
        arrayOf(text) })
        val viewTextFactory = nativeViewFactory(_page, { page: UniPage -> val view = page.createNativeView(false)
        val text = page.createNativeTextView(false)
        arrayOf(view, text) })
        val viewFactory = nativeViewFactory(_page, { page: UniPage -> val view = page.createNativeView(false)
        arrayOf(view) })
        val itemFactory = nativeViewFactory(_page, { page: UniPage -> val itemView = page.createNativeView(false)
        val row = page.createNativeView(false)
        val firstView = page.createNativeView(false)
        val firstText = page.createNativeTextView(false)
        val secondView = page.createNativeView(false)
        val secondText = page.createNativeTextView(false)
        val lastView = page.createNativeView(false)
        arrayOf(itemView, row, firstView, firstText, secondView, secondText, lastView) })
        val panelFactory = nativeViewFactory(_page, { page: UniPage -> val panel = page.createNativeView(false)
        val headerRow = page.createNativeView(false)
        val headerView = page.createNativeView(false)
        val headerText = page.createNativeTextView(false)
        // The scroll view is configured inside the template, so every panel clone gets the same
        // direction and lower threshold before any effect runs.
        val scrollView = page.createNativeScrollView(UniNativeScrollViewOptions(1, false))
        scrollView.direction(1)
        scrollView.lowerThreshold(50)
        arrayOf(panel, headerRow, headerView, headerText, scrollView) })
        val rootFactory = nativeViewFactory(_page, { page: UniPage -> val flatten = _flatten
        // Same mapping as the element root: a _flatten of 1 yields true, and 0 or any other value
        // yields false.
        val _needPassPage = if (flatten != 0) flatten == 1 else false
        
        val root = page.createNativeView(_needPassPage)
        val topRow = page.createNativeView(false)
        val topFirstView = page.createNativeView(false)
        val topFirstText = page.createNativeTextView(false)
        val topSecondView = page.createNativeView(false)
        val topSecondText = page.createNativeTextView(false)
        val bottomRow = page.createNativeView(false)
        val bottomFirstView = page.createNativeView(false)
        val bottomFirstText = page.createNativeTextView(false)
        val bottomSecondView = page.createNativeView(false)
        val bottomSecondText = page.createNativeTextView(false)
        arrayOf(root, topRow, topFirstView, topFirstText, topSecondView, topSecondText, bottomRow, bottomFirstView, bottomFirstText, bottomSecondView, bottomSecondText) }, true)
        // The indices below must follow the arrayOf order at the end of rootFactory. Index 0 is
        // the root, 3 and 5 are the top texts, and 8 and 10 are the bottom texts.
        val views = rootFactory() as Array<UniNativeBaseView>
        val root = views[0]
        val topRow = views[1]
        val topFirstView = views[2]
        val topFirstText = views[3]
        val topSecondView = views[4]
        val topSecondText = views[5]
        val bottomRow = views[6]
        val bottomFirstView = views[7]
        val bottomFirstText = views[8]
        val bottomSecondView = views[9]
        val bottomSecondText = views[10]
        createNativeViewComponentWithFallback(_page, get_z(_nativeViewReactivity));
        createNativeViewIf(_page, { get_a(_nativeViewReactivity) }, {
            // Index 4 is the scroll view. It is cast to UniNativeScrollView wherever a
            // scroll-specific call is made, because the array is typed as UniNativeBaseView.
            val panelViews = panelFactory() as Array<UniNativeBaseView>
            val panel = panelViews[0]
            val headerRow = panelViews[1]
            val headerView = panelViews[2]
            val headerText = panelViews[3]
            val scrollView = panelViews[4]
            createNativeViewComponentWithFallback(_page, get_e(_nativeViewReactivity));
            createNativeViewIf(_page, { get_b(_nativeViewReactivity) }, {
                val listViews = textFactory() as Array<UniNativeBaseView>
                val listText = listViews[0]
                listText
            })
            // Applies y as scrollTop on an intersection-only run or when bit 16777216 of _flag0 is
            // set. Otherwise it only reads y to keep "y" tracked.
            renderNativeViewEffect(
                { _intersectionOnly ->
                    if (_intersectionOnly || (_flag0 and 16777216) != 0) {
                        (scrollView as UniNativeScrollView).scrollTop(get_y(_nativeViewReactivity) as Number);
                    } else {
                        get_y(_nativeViewReactivity)
                    }
                }
            )
            // Same precedence as the element tree: f, then i, then l, and finally the list from n.
            createNativeViewIf(_page, { get_f(_nativeViewReactivity) }, {
                val emptyViews = viewTextFactory() as Array<UniNativeBaseView>
                val emptyView = emptyViews[0]
                val emptyText = emptyViews[1]
                emptyView
            }, {
                createNativeViewIf(_page, { get_i(_nativeViewReactivity) }, {
                    val addressViews = viewTextFactory() as Array<UniNativeBaseView>
                    val addressView = addressViews[0]
                    val addressText = addressViews[1]
                    addressView
                }, {
                    createNativeViewIf(_page, { get_l(_nativeViewReactivity) }, {
                        val mapViews = viewFactory() as Array<UniNativeBaseView>
                        val mapContainer = mapViews[0]
                        createNativeViewComponentWithFallback(_page, get_m(_nativeViewReactivity));
                        mapContainer
                    }, {
                        createNativeViewFor(_page,
                            { get_n(_nativeViewReactivity) },
                            { it, _, _ ->
                                val item = useSharedDataVFor(it) as (UniChooseLocationPageSharedData_VFor0)
                                // Uses indices 0, 3, 5 and 6 of the seven-element item array:
                                // itemView, the two text views and lastView.
                                val itemViews = itemFactory() as Array<UniNativeBaseView>
                                val itemView = itemViews[0]
                                val itemFirstText = itemViews[3]
                                val itemSecondText = itemViews[5]
                                val itemLastView = itemViews[6]
                                // Per-item condition: the extra text view is created while
                                // item.get_b returns true, reading through the native reactivity
                                // object.
                                createNativeViewIf(_page, { item.get_b(_nativeViewReactivity) }, {
                                    val extraViews = textFactory() as Array<UniNativeBaseView>
                                    val extraText = extraViews[0]
                                    extraText
                                })
                                itemView
                            },
                            { it, _, _ ->
                                (useSharedDataVFor(it) as (UniChooseLocationPageSharedData_VFor0)).get_a(_nativeViewReactivity).toVueForItemKey()
                            }
                        )
                    })
                })
            })
            createNativeViewIf(_page, { get_o(_nativeViewReactivity) }, {
                val footerViews = viewFactory() as Array<UniNativeBaseView>
                val footerContainer = footerViews[0]
                createNativeViewComponentWithFallback(_page, get_p(_nativeViewReactivity));
                footerContainer
            })
            (scrollView as UniNativeScrollView).scrollWithAnimation(false);
            panel
        })
        // Returns index 0 of the root array, the view created with the flatten flag.
        return root
    }
}
