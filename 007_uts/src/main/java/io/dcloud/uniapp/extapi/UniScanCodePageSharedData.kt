/*
 * Holds the reactive state of a scan-code page and builds its view tree in two forms: a linked
 * UniElement tree in _renderKotlinElement and a flat array of native views in _renderNativeView.
 * Each field has a getter that records a GET with the given VueReactivity before returning the
 * value, so render closures that read state through these getters are tracked. _setData writes a
 * field by key, queues jobs under that key and sets one bit of flag0 for it. The element text
 * effect reads those bits to decide which texts to rewrite. _createTextLayout builds single-line
 * text layouts chosen by level and text index.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementFor
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue.useSharedDataVFor
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewFor

class UniScanCodePageSharedData(scope: Any, options: UniSharedDataComponentOptions) : UniSharedDataPage(scope, options) {
    /**
     * Returned as is by get_filename.
     */
    private val _filename = "uni_modules/uni-scanCode/pages/scanCode/scanCode.uvue"
    override fun get_filename(): String {
        return this._filename
    }
    /**
     * Nullable; both render paths pass it through get_a to the component-with-fallback creators.
     */
    var a: UniSharedDataComponent? = null
    var b: Boolean = false
    var d: Boolean = false
    /**
     * lateinit, so reading it through get_f before _setData("f") has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var f: UniSharedDataVFor<UniScanCodePageSharedData_VFor0>
    /**
     * l, m and n stay empty strings until _setData assigns them.
     */
    var l: String = ""
    var m: String = ""
    var n: String = ""
    /**
     * Every getter below follows the same pattern: track a GET on this object under the field's
     * key, then return the field.
     */
    fun get_a(reactivity: VueReactivity): UniSharedDataComponent? {
        reactivity.track(this, TrackOpTypes.GET, "a")
        return this.a
    }
    fun get_b(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "b")
        return this.b
    }
    fun get_d(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "d")
        return this.d
    }
    fun get_f(reactivity: VueReactivity): UniSharedDataVFor<UniScanCodePageSharedData_VFor0> {
        reactivity.track(this, TrackOpTypes.GET, "f")
        return this.f
    }
    fun get_l(reactivity: VueReactivity): String {
        reactivity.track(this, TrackOpTypes.GET, "l")
        return this.l
    }
    fun get_m(reactivity: VueReactivity): String {
        reactivity.track(this, TrackOpTypes.GET, "m")
        return this.m
    }
    fun get_n(reactivity: VueReactivity): String {
        reactivity.track(this, TrackOpTypes.GET, "n")
        return this.n
    }
    /**
     * Keys other than the seven handled here fall through with no effect. A null or wrongly typed
     * value makes the cast throw, except for "a", which accepts null.
     */
    override fun _setData(key: String, value: Any?) {
        when(key) {
            "a" -> {
                this.a = value as UniSharedDataComponent?
                _queueJobs("a")
                // Each key ORs in its own bit: a=1, b=2, d=8, f=32, l=2048, m=4096, n=8192. Bits
                // already set are kept, so setting "l" and then "n" on a zero flag0 leaves
                // 2048|8192 = 10240. Nothing in this class clears them.
                set_flag0(get_flag0() or 1)
            }
            "b" -> {
                this.b = value as Boolean
                _queueJobs("b")
                set_flag0(get_flag0() or 2)
            }
            "d" -> {
                this.d = value as Boolean
                _queueJobs("d")
                set_flag0(get_flag0() or 8)
            }
            "f" -> {
                // Type erasure means this cast checks only that the value is a UniSharedDataVFor,
                // not its element type.
                this.f = value as UniSharedDataVFor<UniScanCodePageSharedData_VFor0>
                _queueJobs("f")
                set_flag0(get_flag0() or 32)
            }
            "l" -> {
                this.l = value as String
                _queueJobs("l")
                set_flag0(get_flag0() or 2048)
            }
            "m" -> {
                this.m = value as String
                _queueJobs("m")
                set_flag0(get_flag0() or 4096)
            }
            "n" -> {
                this.n = value as String
                _queueJobs("n")
                set_flag0(get_flag0() or 8192)
            }
        }
    }
    /**
     * Only five level/index pairs create a layout, and every other pair is ignored. Each created
     * layout is limited to one line and gets fixed text.
     */
    override fun _createTextLayout(level: Int, textIndex: Int, id: Int) {
        when(level) {
            0 -> {
                when(textIndex) {
                    0 -> {
                        val textLayout = this.get_page().createTextLayout(id)
                        textLayout.setMaxLines(1)
                        textLayout.setText("\ue9a1")
                    }
                }
            }
            1 -> {
                when(textIndex) {
                    2 -> {
                        val textLayout = this.get_page().createTextLayout(id)
                        textLayout.setMaxLines(1)
                        textLayout.setText("\ue9a0")
                    }
                }
            }
            2 -> {
                when(textIndex) {
                    1 -> {
                        val textLayout = this.get_page().createTextLayout(id)
                        textLayout.setMaxLines(1)
                        textLayout.setText("\ue9a3")
                    }
                }
            }
            3 -> {
                when(textIndex) {
                    2 -> {
                        val textLayout = this.get_page().createTextLayout(id)
                        textLayout.setMaxLines(1)
                        textLayout.setText("\uea14")
                    }
                    // Indexes 2 and 11 at level 3 receive the same text.
                    11 -> {
                        val textLayout = this.get_page().createTextLayout(id)
                        textLayout.setMaxLines(1)
                        textLayout.setText("\uea14")
                    }
                }
            }
        }
    }
    /**
     * Builds the template once, then finds the placeholder comments and text nodes by walking
     * siblings. Dynamic parts are inserted at those anchors, and a single effect keeps three texts
     * current.
     */
    override fun _renderKotlinElement(): Any? {
        val page = this.get_page()
        val reactivity = get__elementVueReactivity()
        // The three factories are created once here and invoked for each instance a conditional or
        // list item needs.
        val textFactory = elementFactory(page, { page -> run {
            return@run page.createTextElement(false)
        } })
        val nestedViewFactory = elementFactory(page, { page -> run {
            val outerView = page.createViewElement(false)
            val innerView = page.createViewElement(false)
            innerView.appendChild(page.createTextElement(false))
            outerView.appendChild(innerView)
            return@run outerView
        } })
        val itemFactory = elementFactory(page, { page -> run {
            val itemView = page.createViewElement(false)
            itemView.appendChild(page.createTextElement(false))
            return@run itemView
        } })
        // The appendChild order fixes the sibling walk below. Root children are: comment, laser,
        // comment, comment, text, selection, preview.
        val root: UniElement = elementFactory(page, { page -> run {
            val rootView = page.createViewElement(get_flatten() != 0 && get_flatten() == 1)
            rootView.backgroundColor(-16777216)
            rootView.appendChild(page.createComment(""))
            val laser = page.createViewElement(false)
            laser.setId("laser")
            rootView.appendChild(laser)
            rootView.appendChild(page.createComment(""))
            rootView.appendChild(page.createComment(""))
            rootView.appendChild(page.createTextElement(false))
            // Selection children, in order: image, inner view, comment (the list anchor), text,
            // text.
            val selection = page.createViewElement(false)
            val selectionBg = page.createImageElement(false)
            selectionBg.setId("selection-bg")
            selection.appendChild(selectionBg)
            val selectionInner = page.createViewElement(false)
            selection.appendChild(selectionInner)
            selection.appendChild(page.createComment(""))
            selection.appendChild(page.createTextElement(false))
            selection.appendChild(page.createTextElement(false))
            rootView.appendChild(selection)
            // Preview children, in order: image, inner view, text, text.
            val preview = page.createViewElement(false)
            val imagePreview = page.createImageElement(false)
            imagePreview.setId("image-preview")
            preview.appendChild(imagePreview)
            val previewInner = page.createViewElement(false)
            preview.appendChild(previewInner)
            preview.appendChild(page.createTextElement(false))
            preview.appendChild(page.createTextElement(false))
            rootView.appendChild(preview)
            return@run rootView
        } }, true).invoke()
        // Resolve all anchors before anything is inserted into the tree
        val componentAnchor = childElement(root)
        // From the first comment, two steps skip the laser view and reach the second comment.
        val firstIfAnchor = nextElement(nextElement(componentAnchor))
        val secondIfAnchor = nextElement(firstIfAnchor)
        // From the third comment, one step passes the root text and the next reaches the selection
        // view.
        val selectionView = nextElement(nextElement(secondIfAnchor))
        val forAnchor = nextElement(nextElement(childElement(selectionView)))
        // lHost and mHost are the two texts that follow the list anchor inside selection.
        val lHost = nextElement(forAnchor)
        val mHost = nextElement(lHost)
        // Moving from selection to preview, then from preview's image past the inner view and
        // first text, reaches preview's second text.
        val nHost = nextElement(nextElement(nextElement(childElement(nextElement(selectionView)))))
        // Each create call below is preceded by its own parent/anchor pair, so the order of these
        // pairs matches the anchors resolved above.
        setElementInsertionState(root, componentAnchor)
        createElementComponentWithFallback(page, get_a(reactivity))
        setElementInsertionState(root, firstIfAnchor)
        // The condition reads b through get_b, so a later _setData("b") is seen as a change by the
        // tracking reactivity.
        createElementIf(page, { get_b(reactivity) }, {
            val nextSibling: UniElement = textFactory.invoke()
            return@createElementIf nextSibling
        })
        setElementInsertionState(root, secondIfAnchor)
        createElementIf(page, { get_d(reactivity) }, {
            val nextSibling: UniElement = nestedViewFactory.invoke()
            // The result of this descent into the nested view is not kept.
            childElement(childElement(nextSibling))
            return@createElementIf nextSibling
        })
        setElementInsertionState(selectionView, forAnchor)
        // Items come from f, read through get_f inside the closure, so "f" must be assigned before
        // this closure runs.
        createElementFor(page, { get_f(reactivity) }, { item, key, index -> run {
            val vForData = useSharedDataVFor<UniScanCodePageSharedData_VFor0>(item)
            val nextSibling: UniElement = itemFactory.invoke()
            childElement(nextSibling)
            return@run nextSibling
        } })
        // The nodes written by the effect are the first children of the three host elements.
        val lNode = childElement(lHost)
        val mNode = childElement(mHost)
        val nNode = childElement(nHost)
        // Texts are always read for tracking, but only written when forced or their flag is set
        renderElementEffect({ force ->
            if (!force && (get_flag0() and 2048) == 0) {
                // With force false and bit 2048 clear, l is still read through get_l but its node
                // is left untouched.
                get_l(reactivity)
            } else {
                setElementText(lNode, get_l(reactivity))
            }
            // Worked case: with flag0 = 2048 and force false, only l's node is rewritten here;
            // with force true, all three nodes are rewritten whatever the bits are.
            if (!force && (get_flag0() and 4096) == 0) {
                get_m(reactivity)
            } else {
                setElementText(mNode, get_m(reactivity))
            }
            if (!force && (get_flag0() and 8192) == 0) {
                get_n(reactivity)
            } else {
                setElementText(nNode, get_n(reactivity))
            }
        })
        return root
    }
    /**
     * Builds the same structure as a flat native array. Views are picked by index instead of
     * walking siblings, and no insertion anchors are set.
     */
    override fun _renderNativeView(): Any? {
        val page = this.get_page()
        val reactivity = get__nativeViewVueReactivity()
        val textFactory = nativeViewFactory(page, { page -> run {
            return@run arrayOf<UniNativeBaseView>(
                page.createNativeTextView(false)
            )
        } })
        val nestedViewFactory = nativeViewFactory(page, { page -> run {
            val outerView = page.createNativeView(false)
            outerView.position(1)
            return@run arrayOf<UniNativeBaseView>(
                outerView,
                page.createNativeView(false),
                page.createNativeTextView(false)
            )
        } })
        val itemFactory = nativeViewFactory(page, { page -> run {
            return@run arrayOf<UniNativeBaseView>(
                page.createNativeView(false),
                page.createNativeTextView(false)
            )
        } })
        // The array order mirrors the element tree's depth-first order, minus the comments: root,
        // laser, root text, selection, its image, inner view, two texts, then preview, its image,
        // inner view and two texts.
        val views = nativeViewFactory(page, { page -> run {
            return@run arrayOf<UniNativeBaseView>(
                page.createNativeView(get_flatten() != 0 && get_flatten() == 1),
                page.createNativeView(false),
                page.createNativeTextView(false),
                page.createNativeView(false),
                page.createNativeImageView(false),
                page.createNativeView(false),
                page.createNativeTextView(false),
                page.createNativeTextView(false),
                page.createNativeView(false),
                page.createNativeImageView(false),
                page.createNativeView(false),
                page.createNativeTextView(false),
                page.createNativeTextView(false)
            )
        } }, true).invoke()
        // Indexes 4 and 9 are the two image views and get no name here.
        val rootView = views[0]
        val laserView = views[1]
        val rootText = views[2]
        val selectionView = views[3]
        val selectionInnerView = views[5]
        val selectionFirstText = views[6]
        val selectionSecondText = views[7]
        val previewView = views[8]
        val previewInnerView = views[10]
        val previewFirstText = views[11]
        val previewSecondText = views[12]
        // The component, the two conditionals and the list are created in the same order as in the
        // element path.
        createNativeViewComponentWithFallback(page, get_a(reactivity))
        createNativeViewIf(page, { get_b(reactivity) }, {
            // The text factory's array holds a single view, so index 0 is the conditional's root.
            return@createNativeViewIf textFactory.invoke()[0]
        })
        createNativeViewIf(page, { get_d(reactivity) }, {
            // Index 0 is the outer view and is the only one returned as the conditional's root.
            val nestedViews = nestedViewFactory.invoke()
            val outerView = nestedViews[0]
            val innerView = nestedViews[1]
            val textView = nestedViews[2]
            return@createNativeViewIf outerView
        })
        createNativeViewFor(page, { get_f(reactivity) }, { item, key, index -> run {
            val vForData = useSharedDataVFor<UniScanCodePageSharedData_VFor0>(item)
            // Each list item gets a fresh view/text pair; index 0 is returned as the item's root.
            val itemViews = itemFactory.invoke()
            val itemView = itemViews[0]
            val itemText = itemViews[1]
            return@run itemView
        } })
        // The root is views[0], created with the same flatten test as the element root.
        return rootView
    }
}
