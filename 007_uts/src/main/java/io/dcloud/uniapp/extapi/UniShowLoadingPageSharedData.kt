/*
 * Holds the reactive data of the showLoading page and renders it in two forms, a UniElement tree
 * or native views. _setData stores a value under key a, b or c, queues jobs for that key and sets
 * a flag0 bit (0x1, 0x2 or 0x4). The get_ accessors record a read with VueReactivity before
 * returning the field. Both render methods build a root view that holds one inner view and insert
 * component a with a fallback. They add a text node, whose text is c, only while b is true.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

class UniShowLoadingPageSharedData: UniSharedDataPage {
    constructor(scope: Any, options: UniSharedDataComponentOptions) : super(scope, options) {
    }

    override fun get_filename(): String {
        return _filename
    }

    private val _filename: String = "uni_modules/uni-showLoading/pages/showLoading/showLoading.uvue"

    /**
     * Component handed to createElementComponentWithFallback and
     * createNativeViewComponentWithFallback; it stays null until _setData("a", ...) assigns it.
     */
    var a: UniSharedDataComponent? = null

    /**
     * Each get_ accessor tracks a GET on its own key with r before returning, so a render closure
     * that reads through it registers a dependency on that key.
     */
    fun get_a(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }

    var b: Boolean = false

    fun get_b(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "b")
        return b
    }

    var c: String = ""

    fun get_c(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "c")
        return c
    }

    /**
     * Keys other than a, b and c are ignored. The casts throw on a value of the wrong type, and
     * for b and c also on null, because those fields are non-nullable; a accepts null.
     */
    override fun _setData(key: String, value: Any?) {
        when(key)
        {
            "a" -> {
                a = value as UniSharedDataComponent?
                _queueJobs("a")
                // Bits are only ORed in here and never cleared, so setting a and then c leaves
                // flag0 at 0x1 or 0x4 = 0x5.
                set_flag0(get_flag0() or 0x1)
            }
            "b" -> {
                b = value as Boolean
                _queueJobs("b")
                set_flag0(get_flag0() or 0x2)
            }
            "c" -> {
                c = value as String
                _queueJobs("c")
                set_flag0(get_flag0() or 0x4)
            }
        }
    }

    /**
     * Only the text element with fid 0 and eid 0 gets a layout, limited to one line; any other
     * pair is left untouched.
     */
    override fun _createTextLayout(fid: Int, eid: Int, id: Int) {
        if (fid == 0 && eid == 0) {
            get_page().createTextLayout(id).setMaxLines(1)
            return
        }
    }

    override fun _renderKotlinElement(): Any? {
        val page = get_page()
        val r = get__elementVueReactivity()
        val textFactory = elementFactory(page, createFn@{ page: UniPage ->
            return@createFn page.createTextElement(false)
        })
        val rootFactory = elementFactory(page, createFn@{ page: UniPage ->
            val root = page.createViewElement(this.get_flatten() != 0 && this.get_flatten() == 1)
            root.appendChild(page.createViewElement(false))
            return@createFn root
        }, true)
        val rootElement = rootFactory() as UniElement
        // contentElement is the root's first child, which is the inner view appended in
        // rootFactory.
        val contentElement = childElement(rootElement)
        // The insertion state is set to contentElement before the component and again before the
        // conditional, so both are created inside the inner view.
        setElementInsertionState(contentElement, null)
        createElementComponentWithFallback(page, this.get_a(r))
        setElementInsertionState(contentElement, null)
        createElementIf(page, createCondition@{ ->
            return@createCondition this.get_b(r)
        }, createBlock@{
            val textElement = textFactory() as UniElement
            val textNode = childElement(textElement)
            // With changed false and flag0 = 0x3, the effect only reads c. Once _setData has set
            // bit 0x4 (flag0 = 0x7), or when changed is true, the node text is set to c.
            renderElementEffect({ changed: Boolean ->
                // Reading the text keeps it tracked even when it is not re-applied
                if (!changed && (this.get_flag0() and 0x4) == 0x0) {
                    this.get_c(r)
                } else {
                    setElementText(textNode, this.get_c(r))
                }
            })
            return@createBlock textElement
        })
        return rootElement
    }

    override fun _renderNativeView(): Any? {
        val page = get_page()
        val r = get__nativeViewVueReactivity()
        val textViewFactory = nativeViewFactory(page, function@{ page: UniPage ->
            val `$nativeViews` = arrayOf<UniNativeBaseView>(
				page.createNativeTextView(false)
            )
            return@function `$nativeViews`
        })
        val rootViewFactory = nativeViewFactory(page, function@{ page: UniPage ->
            val `$nativeViews` = arrayOf<UniNativeBaseView>(
				page.createNativeView(if (this.get_flatten() != 0) { (this.get_flatten() == 1) } else false),
				page.createNativeView(false)
            )
            return@function `$nativeViews`
        }, true)
        val views = rootViewFactory() as Array<UniNativeBaseView>
        val rootView = views[0]
        val childView = views[1]
        // Native rendering follows the element path: component a comes first, then a text view
        // that is created only while b is true.
        createNativeViewComponentWithFallback(page, this.get_a(r))
        createNativeViewIf(page, { ->
            return@createNativeViewIf this.get_b(r)
        }, {
            val textViews = textViewFactory() as Array<UniNativeBaseView>
            val textView = textViews[0]
            return@createNativeViewIf textView
        })
        return rootView
    }
}
