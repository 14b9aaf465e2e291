/*
 * Holds the live-player component's shared state as ten fields, and renders it either as an
 * element tree or as a flat set of native views. Values arrive by key through _setData. Each call
 * stores the value, queues a job for that key and ORs the key's own bit into flag0. Both renderers
 * read fields through tracking getters inside render effects. An effect writes a value to the
 * widget only when it is forced or when that field's bit is set. The element path fills text from
 * n, x and z, and the native path sets image sources from l, p, r, u, ab and ad; both paths hand a
 * to a component-with-fallback call.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeImageView
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.renderNativeViewEffect
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.setElementText

internal class UniLivePlayerComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    override fun get_filename(): String = "uni_modules/uni-live-player/components/live-player/live-player.uvue"
    /**
     * Every field starts as null or "" and changes only through _setData; assigning a field
     * directly skips both the job queue and the flag0 bit.
     */
    var a: UniSharedDataComponent? = null
    var ab: String = ""
    var ad: String = ""
    var l: String = ""
    var n: String = ""
    var p: String = ""
    var r: String = ""
    var u: String = ""
    var x: String = ""
    var z: String = ""
    /**
     * Each getter records a GET on this object under the field's own key with the given reactivity
     * instance, then returns the field; the renderers call these instead of reading the fields
     * directly.
     */
    @Suppress("UNCHECKED_CAST")
    fun get_a(r: VueReactivity): UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }
    @Suppress("UNCHECKED_CAST")
    fun get_ab(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "ab")
        return ab
    }
    @Suppress("UNCHECKED_CAST")
    fun get_ad(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "ad")
        return ad
    }
    @Suppress("UNCHECKED_CAST")
    fun get_l(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "l")
        return l
    }
    @Suppress("UNCHECKED_CAST")
    fun get_n(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "n")
        return n
    }
    @Suppress("UNCHECKED_CAST")
    fun get_p(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "p")
        return p
    }
    @Suppress("UNCHECKED_CAST")
    fun get_r(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "r")
        // The parameter r shadows the field r, so the field must be read as this.r.
        return this.r
    }
    @Suppress("UNCHECKED_CAST")
    fun get_u(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "u")
        return u
    }
    @Suppress("UNCHECKED_CAST")
    fun get_x(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "x")
        return x
    }
    @Suppress("UNCHECKED_CAST")
    fun get_z(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "z")
        return z
    }

    /**
     * Bits set per key: a is bit 0, l 11, n 13, p 15, r 17, u 20, x 23, z 25, ab 27, ad 29; for
     * example, setting "n" ORs 1 shl 13 = 8192 into flag0. Bits are only ever added here. An
     * unknown key falls through without effect, and a null or non-String value for a String key
     * fails the cast.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" ->{a = value as UniSharedDataComponent?;_queueJobs("a");set_flag0(get_flag0() or 1);return}
            "ab" ->{ab = value as String;_queueJobs("ab");set_flag0(get_flag0() or 1.shl(27));return}
            "ad" ->{ad = value as String;_queueJobs("ad");set_flag0(get_flag0() or 1.shl(29));return}
            "l" ->{l = value as String;_queueJobs("l");set_flag0(get_flag0() or 1.shl(11));return}
            "n" ->{n = value as String;_queueJobs("n");set_flag0(get_flag0() or 1.shl(13));return}
            "p" ->{p = value as String;_queueJobs("p");set_flag0(get_flag0() or 1.shl(15));return}
            "r" ->{r = value as String;_queueJobs("r");set_flag0(get_flag0() or 1.shl(17));return}
            "u" ->{u = value as String;_queueJobs("u");set_flag0(get_flag0() or 1.shl(20));return}
            "x" ->{x = value as String;_queueJobs("x");set_flag0(get_flag0() or 1.shl(23));return}
            "z" ->{z = value as String;_queueJobs("z");set_flag0(get_flag0() or 1.shl(25));return}
        }
    }

    override fun _renderKotlinElement(): Any? { 
        val page = get_page()
        val r = get__elementVueReactivity()
        // Tree: custom "live-player" > view > view "livePlayer" > [native view, image, view(text),
        // view[view(image, image), view(image, view(text, comment, text), image, image)]]; the
        // flatten test reduces to get_flatten() == 1.
        var m = elementFactory(page, { page -> val m0 = page.createCustomNativeElement("live-player", get_flatten() != 0 && get_flatten() == 1)
                m0.appendChild((run{val m1 = page.createViewElement(false)
                        m1.appendChild((run{val m2 = page.createViewElement(false)
                                m2.setId("livePlayer")
                                m2.appendChild(page.createNativeViewElement())
                                m2.appendChild(page.createImageElement(false))
                                m2.appendChild((run{val m3 = page.createViewElement(false)
                                        m3.appendChild(page.createTextElement(false))
                                        m3
                                    }))
                                m2.appendChild((run{val m4 = page.createViewElement(false)
                                        m4.appendChild((run{val m5 = page.createViewElement(false)
                                                m5.appendChild(page.createImageElement(false))
                                                m5.appendChild(page.createImageElement(false))
                                                m5
                                            }))
                                        m4.appendChild((run{val m6 = page.createViewElement(false)
                                                m6.appendChild(page.createImageElement(false))
                                                m6.appendChild((run{val m7 = page.createViewElement(false)
                                                        m7.appendChild(page.createTextElement(false))
                                                        m7.appendChild(page.createComment(""))
                                                        m7.appendChild(page.createTextElement(false))
                                                        m7
                                                    }))
                                                m6.appendChild(page.createImageElement(false))
                                                m6.appendChild(page.createImageElement(false))
                                                m6
                                            }))
                                        m4
                                    }))
                                m2
                            }))
                        m1
                    }))
                m0 }, true).invoke() as UniElement
        // Three childElement steps reach the native view under "livePlayer", and two nextElement
        // steps skip it and the image to land on the view that holds the first text.
        var textBox = nextElement(nextElement(childElement(childElement(childElement(m)))))
        var textLabel = childElement(textBox)
        // The view after textBox is the bar; its first child is the view holding two images.
        var leftGroup = childElement(nextElement(textBox))
        nextElement(childElement(leftGroup))
        // From leftGroup, the next sibling is the right view, its first child is an image, and the
        // sibling after that is the view holding text, comment and text.
        var rightTextGroup = nextElement(childElement(nextElement(leftGroup)))
        var rightStartText = childElement(rightTextGroup)
        // The comment node between the two texts serves as the anchor for the component created
        // from a.
        var rightAnchor = nextElement(rightStartText)
        var rightEndText = nextElement(rightAnchor)
        nextElement(nextElement(rightTextGroup))
        // Text is set on the content child of each text element, not on the element itself.
        var textLabelContent = childElement(textLabel)
        var rightStartTextContent = childElement(rightStartText)
        // the getter is always read so the field stays tracked; the element is only updated when forced or when the flag bit is set
        renderElementEffect({ it: Boolean ->
            if (!it && (get_flag0() and 1.shl(13)) == 0) {
                get_n(r)
            } else {
                setElementText(textLabelContent, get_n(r))
            }
            if (!it && (get_flag0() and 1.shl(23)) == 0) {
                get_x(r)
            } else {
                setElementText(rightStartTextContent, get_x(r))
            }
        })
        // Sets the insertion state to rightTextGroup and rightAnchor right before the component
        // for a is created; keep these two calls adjacent and in this order.
        setElementInsertionState(rightTextGroup, rightAnchor)
        createElementComponentWithFallback(page, get_a(r))
        // The z text gets its own effect, registered after the component call, separate from the n
        // and x effect.
        var rightEndTextContent = childElement(rightEndText)
        renderElementEffect({ it: Boolean ->
            if (!it && (get_flag0() and 1.shl(25)) == 0) {
                get_z(r)
            } else {
                setElementText(rightEndTextContent, get_z(r))
            }
        })
        return m
     }

    /**
     * Creates the same layout as 18 native views in one array, and the index order is fixed by the
     * names below. Only image views get values here, and n, x and z are never read on this path.
     */
    override fun _renderNativeView(): Any? {
        val page = get_page()
        val r = get__nativeViewVueReactivity()
        val views = nativeViewFactory(page, { page -> arrayOf(
            page.createNativeView(get_flatten() != 0 && get_flatten() == 1),
            page.createNativeView(false),
            page.createNativeView(false),
            page.createNativeCustomView(),
            page.createNativeImageView(false).apply { mode(1) },
            page.createNativeView(false),
            page.createNativeTextView(false),
            page.createNativeView(false),
            page.createNativeView(false),
            page.createNativeImageView(false),
            page.createNativeImageView(false),
            page.createNativeView(false),
            page.createNativeImageView(false).apply { mode(1) },
            page.createNativeView(false),
            page.createNativeTextView(false),
            page.createNativeTextView(false),
            page.createNativeImageView(false),
            page.createNativeImageView(false)
        ) }, true).invoke() as Array<UniNativeBaseView>
        val rootView = views[0]
        val containerView = views[1]
        val playerView = views[2]
        val customView = views[3]
        val playerImage = views[4]
        val textBox = views[5]
        val textLabel = views[6]
        val barView = views[7]
        val leftGroup = views[8]
        val leftImageFirst = views[9]
        val leftImageSecond = views[10]
        val rightGroup = views[11]
        val rightImageFirst = views[12]
        val rightTextGroup = views[13]
        val rightStartText = views[14]
        val rightEndText = views[15]
        val rightImageSecond = views[16]
        val rightImageThird = views[17]
        // Maps l to the player image (index 4), p and r to the two left images (9, 10) and u to
        // the first right image (12). The casts hold because each of those indices comes from
        // createNativeImageView. For example, an unforced run with only bit 15 set updates
        // leftImageFirst alone but still reads all four getters.
        renderNativeViewEffect({ it: Boolean ->
            if (!it && (get_flag0() and 1.shl(11)) == 0) {
                get_l(r)
            } else {
                (playerImage as UniNativeImageView).src(get_l(r))
            }
            if (!it && (get_flag0() and 1.shl(15)) == 0) {
                get_p(r)
            } else {
                (leftImageFirst as UniNativeImageView).src(get_p(r))
            }
            if (!it && (get_flag0() and 1.shl(17)) == 0) {
                get_r(r)
            } else {
                (leftImageSecond as UniNativeImageView).src(get_r(r))
            }
            if (!it && (get_flag0() and 1.shl(20)) == 0) {
                get_u(r)
            } else {
                (rightImageFirst as UniNativeImageView).src(get_u(r))
            }
        })
        // a is read once when this renderer runs, outside any effect.
        createNativeViewComponentWithFallback(page, get_a(r))
        // A second effect covers ab (bit 27) for index 16 and ad (bit 29) for index 17.
        renderNativeViewEffect({ it: Boolean ->
            if (!it && (get_flag0() and 1.shl(27)) == 0) {
                get_ab(r)
            } else {
                (rightImageSecond as UniNativeImageView).src(get_ab(r))
            }
            if (!it && (get_flag0() and 1.shl(29)) == 0) {
                get_ad(r)
            } else {
                (rightImageThird as UniNativeImageView).src(get_ad(r))
            }
        })
        // Only the root view receives the flatten setting; every other plain view is created with
        // false.
        return rootView
     }
}
