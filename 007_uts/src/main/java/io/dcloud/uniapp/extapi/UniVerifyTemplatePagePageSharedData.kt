/*
 * Declares the shared data for a verify template page and renders its view tree in one of two
 * ways, as UniElement elements or as native views. _setData stores each bound value, queues jobs
 * under its key and sets that key's bit in flag0. The get_ accessors record a reactive read before
 * returning a value. Render effects read flag0 to decide which texts or image sources to rewrite.
 * Fields a and c are placed as child components, b fills a's default slot, and j to n feed texts
 * and the image.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeImageView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewSharedBlockVector
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.renderNativeViewEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uts._uM

/**
 * Each field from a to n follows the same pattern: a public var, a get_ accessor that registers a
 * reactive GET on the same key, and a branch in _setData.
 */
class UniVerifyTemplatePagePageSharedData : UniSharedDataPage {
    constructor(scope: Any, options: UniSharedDataComponentOptions) : super(scope, options)
    /**
     * Returned by get_filename as the source path of this page.
     */
    private val _filename = "uni_modules/uni-verify/pages/verifyTemplatePage/verifyTemplatePage.uvue"
    override fun get_filename(): String {
        return this._filename
    }
    var a: UniSharedDataComponent? = null
    /**
     * Calling r.track before returning makes any effect that reads a through this accessor depend
     * on it, so later changes through _setData can reach that effect. Reading the field directly
     * skips that tracking.
     */
    fun get_a(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }
    var b: String = ""
    fun get_b(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "b")
        return this.b
    }
    var c: UniSharedDataComponent? = null
    fun get_c(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "c")
        return this.c
    }
    var j: String = ""
    fun get_j(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "j")
        return this.j
    }
    var k: String = ""
    fun get_k(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "k")
        return this.k
    }
    var l: String = ""
    fun get_l(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "l")
        return this.l
    }
    var m: String = ""
    fun get_m(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "m")
        return this.m
    }
    var n: String = ""
    fun get_n(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "n")
        return this.n
    }
    /**
     * Keys with no branch are ignored: nothing is stored, queued or flagged. The flag0 bits are
     * a=1, b=2, c=4, j=512, k=1024, l=2048, m=4096, n=8192, so a change to l followed by one to m
     * leaves 2048 or 4096, which is 6144.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                // The nullable cast lets null clear the component, but any other type throws
                // ClassCastException.
                this.a = value as UniSharedDataComponent?
                this._queueJobs("a")
                val flag = this.get_flag0()
                // The bit is OR-ed in, so it stays set across repeated writes. Nothing in this
                // class ever clears it.
                this.set_flag0(flag or 1)
            }
            "b" -> {
                // The cast is not nullable, so a null or non-String value throws before the job is
                // queued or the flag is set.
                this.b = value as String
                this._queueJobs("b")
                val flag = this.get_flag0()
                this.set_flag0(flag or 2)
            }
            "c" -> {
                this.c = value as UniSharedDataComponent?
                this._queueJobs("c")
                val flag = this.get_flag0()
                this.set_flag0(flag or 4)
            }
            "j" -> {
                this.j = value as String
                this._queueJobs("j")
                val flag = this.get_flag0()
                this.set_flag0(flag or 512)
            }
            "k" -> {
                this.k = value as String
                this._queueJobs("k")
                val flag = this.get_flag0()
                this.set_flag0(flag or 1024)
            }
            "l" -> {
                this.l = value as String
                this._queueJobs("l")
                val flag = this.get_flag0()
                this.set_flag0(flag or 2048)
            }
            "m" -> {
                this.m = value as String
                this._queueJobs("m")
                val flag = this.get_flag0()
                this.set_flag0(flag or 4096)
            }
            "n" -> {
                this.n = value as String
                this._queueJobs("n")
                val flag = this.get_flag0()
                this.set_flag0(flag or 8192)
            }
        }
    }
    /**
     * Only the pair fid 1 and eid 10 produces a layout, filled with a fixed literal. Every other
     * id pair does nothing.
     */
    override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
        if (fid == 1) {
            if (eid == 10) {
                this.get_page().createTextLayout(nodeId).setText("登录即同意")
            }
        }
    }

    /**
     * Builds the element tree once through elementFactory, then finds nodes by walking positions.
     * Any change to the tree built in the factory lambda must be matched in the childElement and
     * nextElement chains below.
     */
    override fun _renderKotlinElement(): Any? {
        val page = this.get_page()
        val reactivity = get__elementVueReactivity()
        val createBlock = elementFactory(page, fun(page: UniPage): UniElement {
            // The first test is implied by the second, so the root is flattened only when
            // get_flatten() returns exactly 1.
            val flatten = this.get_flatten() != 0 && this.get_flatten() == 1
            val root = page.createViewElement(flatten)
            val pageContent = page.createViewElement(false)
            pageContent.setId("uni-verify-id-page-content")
            val container = page.createViewElement(false)
            val titleView = page.createViewElement(false)
            titleView.appendChild(page.createTextElement(false))
            container.appendChild(titleView)
            val numberView = page.createViewElement(false)
            numberView.appendChild(page.createImageElement(false))
            val numberText = page.createTextElement(false)
            numberText.setId("uni-verify-id-number-text")
            numberView.appendChild(numberText)
            val sloganText = page.createTextElement(false)
            sloganText.setId("uni-verify-id-slogan-text")
            numberView.appendChild(sloganText)
            container.appendChild(numberView)
            val privacyView = page.createViewElement(false)
            // This comment node marks the position inside privacyView where component c is
            // inserted later.
            privacyView.appendChild(page.createComment(""))
            privacyView.appendChild(page.createTextElement(false))
            val privacyText = page.createTextElement(false)
            privacyText.setId("uni-verify-id-privacy-text")
            privacyView.appendChild(privacyText)
            container.appendChild(privacyView)
            pageContent.appendChild(container)
            root.appendChild(pageContent)
            return root
        }, true)
        val block = createBlock() as UniElement
        // Three childElement steps go from root to pageContent to container to titleView.
        val titleView = childElement(childElement(childElement(block)))
        val titleText = childElement(titleView)
        val numberView = nextElement(titleView)
        // The first child of numberView is the image, so numberText is found as its next sibling.
        val numberText = nextElement(childElement(numberView))
        val sloganText = nextElement(numberText)
        val privacyView = nextElement(numberView)
        val privacyComment = childElement(privacyView)
        // Two sibling steps skip the placeholder comment and the unbound text element after it.
        val privacyText = nextElement(nextElement(privacyComment))
        // Makes numberView the insertion target, with no anchor, for the component created next
        // from a.
        setElementInsertionState(numberView, null)
        val componentA = this.get_a(reactivity)
        // The default slot makes one text node and keeps it in step with b through its own effect.
        createElementComponentWithFallback(page, componentA, null, _uM("default" to (fun(): Any? {
            val textNode = page.createTextNode()
            renderElementEffect(fun(noNeedRenderChildren: Boolean) {
                // Text is only rewritten on a full render or when the bound field changed.
                if (noNeedRenderChildren || (this.get_flag0() and 2) != 0) {
                    setElementText(textNode, this.get_b(reactivity))
                } else {
                    // Reading b even when nothing is written keeps the effect subscribed, so a
                    // later change to b still re-runs it.
                    this.get_b(reactivity)
                }
            })
            return textNode
        })))
        val titleTextNode = childElement(titleText)
        val numberTextNode = childElement(numberText)
        val sloganTextNode = childElement(sloganText)
        // One effect covers three texts. Each one is rewritten only on a full render or when its
        // own bit (512, 2048 or 4096) is set, and the getter is called on either path.
        renderElementEffect(fun(noNeedRenderChildren: Boolean) {
            if (noNeedRenderChildren || (this.get_flag0() and 512) != 0) {
                setElementText(titleTextNode, this.get_j(reactivity))
            } else {
                this.get_j(reactivity)
            }
            if (noNeedRenderChildren || (this.get_flag0() and 2048) != 0) {
                setElementText(numberTextNode, this.get_l(reactivity))
            } else {
                this.get_l(reactivity)
            }
            if (noNeedRenderChildren || (this.get_flag0() and 4096) != 0) {
                setElementText(sloganTextNode, this.get_m(reactivity))
            } else {
                this.get_m(reactivity)
            }
        })
        // Using privacyComment as the anchor places component c at the comment's position within
        // privacyView.
        setElementInsertionState(privacyView, privacyComment)
        val componentC = this.get_c(reactivity)
        createElementComponentWithFallback(page, componentC)
        val privacyTextNode = childElement(privacyText)
        renderElementEffect(fun(noNeedRenderChildren: Boolean) {
            // Bit 8192 is the flag for n.
            if (noNeedRenderChildren || (this.get_flag0() and 8192) != 0) {
                setElementText(privacyTextNode, this.get_n(reactivity))
            } else {
                this.get_n(reactivity)
            }
        })
        return block
    }
    /**
     * Builds a flat array of native views instead of a tree, with no further nesting inside it.
     * The native path does not set any text here and binds only k to the image. Components a and c
     * are still created from their fields.
     */
    override fun _renderNativeView(): Any? {
        val page = this.get_page()
        val reactivity = get__nativeViewVueReactivity()
        val createBlock = nativeViewFactory(page, fun(page: UniPage): Array<UniNativeBaseView> {
            // The array order follows the element tree depth first. Index 0 is the root, 4 is the
            // title text, 6 is the image, 7 and 8 are the number and slogan texts, 10 is the
            // unbound privacy prefix text and 11 is the privacy text. The destructuring below
            // depends on this order.
            return arrayOf(page.createNativeView(this.get_flatten() != 0 && this.get_flatten() == 1), page.createNativeView(false), page.createNativeView(false), page.createNativeView(false), page.createNativeTextView(false), page.createNativeView(false), page.createNativeImageView(false), page.createNativeTextView(false), page.createNativeTextView(false), page.createNativeView(false), page.createNativeTextView(false), page.createNativeTextView(false))
        }, true)
        val views = createBlock()
        val root = views[0]
        val pageContent = views[1]
        val container = views[2]
        val titleView = views[3]
        val titleText = views[4]
        val numberView = views[5]
        val logoImage = views[6]
        val numberText = views[7]
        val sloganText = views[8]
        val privacyView = views[9]
        val privacyPrefixText = views[10]
        val privacyText = views[11]
        renderNativeViewEffect(fun(noNeedRenderChildren: Boolean) {
            // Setting the image source happens only on a full render or when bit 1024 for k is
            // set. Otherwise k is still read so the dependency stays tracked.
            if (noNeedRenderChildren || (this.get_flag0() and 1024) != 0) {
                (logoImage as UniNativeImageView).src(this.get_k(reactivity))
            } else {
                this.get_k(reactivity)
            }
        })
        val componentA = this.get_a(reactivity)
        createNativeViewComponentWithFallback(page, componentA, null, _uM("default" to (fun(): Any? {
            // On the native path a's default slot returns a shared block vector and does not
            // render b's text.
            return createNativeViewSharedBlockVector()
        })))
        val componentC = this.get_c(reactivity)
        // Component c is created without slots. Unlike the element path, no insertion state is set
        // before it.
        createNativeViewComponentWithFallback(page, componentC)
        return root
    }
}
