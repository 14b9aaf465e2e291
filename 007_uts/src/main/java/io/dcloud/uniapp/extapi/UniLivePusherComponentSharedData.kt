/*
 * Renders the live-pusher component, which has no data fields, as a fixed tree. The element path
 * builds a custom "live-pusher" element containing a native view element that holds one empty
 * view. The native path creates the matching three views, a plain root, a custom view and a plain
 * view, and returns the root. The root is flattened only when get_flatten() equals 1, and no
 * render effects are registered.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory

internal class UniLivePusherComponentSharedData(scope: UniSharedDataPage, options: UniSharedDataComponentOptions): UniSharedDataComponent(scope, options) {
    override fun get_filename(): String = "uni_modules/uni-live-pusher/components/live-pusher/live-pusher.uvue"
    override fun _renderKotlinElement(): Any? { 
        val page = get_page()
        val r = get__elementVueReactivity()
        var m = elementFactory(page, { page -> val m0 = page.createCustomNativeElement("live-pusher", get_flatten() != 0 && get_flatten() == 1)
                m0.appendChild((run{val m1 = page.createNativeViewElement()
                        m1.appendChild((run{val m2 = page.createViewElement(false)
                                m2
                            }))
                        m1
                    }))
                m0 }, true).invoke() as UniElement
        childElement(childElement(m))
        return m
     }

    override fun _renderNativeView(): Any? {
        val page = get_page()
        val r = get__nativeViewVueReactivity()
        // The array order decides the names in this destructuring: index 0 is the root, 1 the
        // custom view, 2 the inner view.
        val (n0_live_pusher, n0_live_pusherLivePusher, n0_live_pusherLivePusherView) = nativeViewFactory(page, { page -> arrayOf(
            page.createNativeView(get_flatten() != 0 && get_flatten() == 1),
            page.createNativeCustomView(),
            page.createNativeView(false)
        ) }, true).invoke() as Array<UniNativeBaseView>
        return n0_live_pusher
     }
}
