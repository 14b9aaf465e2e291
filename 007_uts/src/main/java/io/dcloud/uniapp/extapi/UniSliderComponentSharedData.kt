/*
 * Holds the reactive data of the slider component and renders its fixed structure either as a
 * UniElement tree or as native views. _setData stores a Boolean under a or a String under c,
 * queues jobs for that key and sets flag0 bit 0x1 or 0x4. get_a and get_c track their reads
 * through VueReactivity. The structure is a root tagged "slider" with a container that holds an
 * active bar and a block, each with one inner view. A text label showing c, styled by
 * _createTextLayout, is added only while a is true.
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
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

class UniSliderComponentSharedData: UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {
    }

    override fun get_filename(): String {
        return _filename
    }

    private val _filename: String = "uni_modules/uni-form/components/slider/slider.uvue"

    /**
     * Decides whether the label exists; it is read through get_a inside both the createElementIf
     * and createNativeViewIf conditions.
     */
    var a: Boolean = false

    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }

    var c: String = ""

    fun get_c(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "c")
        return c
    }

    /**
     * Only keys a and c are handled, matching bits 0x1 and 0x4, so any other key, b included, is
     * ignored. A null value or one of the wrong type makes the cast throw.
     */
    override fun _setData(key: String, value: Any?) {
        when(key)
        {
            "a" -> {
                a = value as Boolean
                _queueJobs("a")
                set_flag0(get_flag0() or 0x1)
            }
            "c" -> {
                c = value as String
                _queueJobs("c")
                set_flag0(get_flag0() or 0x4)
            }
        }
    }

    /**
     * The label layout (fid 0, eid 0) gets a colour, font size 14f with a second argument of 2,
     * and white-space 1. The colour literal is a Long, so toInt() keeps its low 32 bits as a
     * signed Int.
     */
    override fun _createTextLayout(fid: Int, eid: Int, id: Int) {
        if (fid == 0 && eid == 0) {
            val `$el` = get_page().createTextLayout(id)
            `$el`.setColor(0xFF888888.toInt())
            `$el`.setFontSize(14f, 2)
            `$el`.setWhiteSpace(1)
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
            root.setCustomTagName("slider")
            val `$slider_container` = page.createViewElement(false)
            val `$slider_bar_active` = page.createViewElement(false)
            `$slider_bar_active`.appendChild(page.createViewElement(false))
            `$slider_container`.appendChild(`$slider_bar_active`)
            val `$slider_block` = page.createViewElement(false)
            `$slider_block`.appendChild(page.createViewElement(false))
            `$slider_container`.appendChild(`$slider_block`)
            root.appendChild(`$slider_container`)
            return@createFn root
        }, true)
        val rootElement = rootFactory() as UniElement
        // Two childElement steps lead from the root through the container to the active bar, its
        // first child; nextElement from the bar reaches the block.
        val `$slider_bar_active` = childElement(childElement(rootElement))
        childElement(`$slider_bar_active`)
        childElement(nextElement(`$slider_bar_active`))
        // The insertion target is the root, so the conditional label is created directly inside
        // the root rather than inside the container.
        setElementInsertionState(rootElement, null)
        createElementIf(page, { ->
            return@createElementIf this.get_a(r)
        }, {
            val textElement = textFactory() as UniElement
            val textNode = childElement(textElement)
            // If a was re-rendered with changed false and flag0 = 0x1, the effect only re-reads c.
            // After _setData("c", ...) sets bit 0x4, the node text is updated to c.
            renderElementEffect({ changed: Boolean ->
                // Reading the label keeps it tracked even when it is not re-applied
                if (!changed && (this.get_flag0() and 0x4) == 0x0) {
                    this.get_c(r)
                } else {
                    setElementText(textNode, this.get_c(r))
                }
            })
            return@createElementIf textElement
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
        // Six views are created in the same order as the element tree: root, container, bar, bar
        // inner, block and block inner. The root and container get overflow(0), and the container
        // also gets position(0).
        val rootViewFactory = nativeViewFactory(page, function@{ page: UniPage ->
            val rootView = page.createNativeView(if (this.get_flatten() != 0) { (this.get_flatten() == 1) } else false)
            rootView.overflow(0)
            val containerView = page.createNativeView(false)
            containerView.position(0)
            containerView.overflow(0)
            val barView = page.createNativeView(false)
            val barInnerView = page.createNativeView(false)
            val blockView = page.createNativeView(false)
            val blockInnerView = page.createNativeView(false)
            val `$nativeViews` = arrayOf<UniNativeBaseView>(
				rootView,
				containerView,
				barView,
				barInnerView,
				blockView,
				blockInnerView
            )
            return@function `$nativeViews`
        }, true)
        // Indices follow the array order built in rootViewFactory; index 0 is the root that this
        // method returns.
        val views = rootViewFactory() as Array<UniNativeBaseView>
        val rootView = views[0]
        val containerView = views[1]
        val barView = views[2]
        val barInnerView = views[3]
        val blockView = views[4]
        val blockInnerView = views[5]
        createNativeViewIf(page, { ->
            return@createNativeViewIf this.get_a(r)
        }, {
            val textViews = textViewFactory() as Array<UniNativeBaseView>
            val textView = textViews[0]
            return@createNativeViewIf textView
        })
        return rootView
    }
}
