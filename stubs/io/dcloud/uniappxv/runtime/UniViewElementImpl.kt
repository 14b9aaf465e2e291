// Stand-in for the uni-app x host's <view> element, base of the modules' custom elements: it hosts a module's view in its parent element's view, else in its activity.
package io.dcloud.uniappxv.runtime

import android.view.View
import android.view.ViewGroup
import io.dcloud.uniappxv.FullscreenManager
import io.dcloud.uniappxv.UniBaseElement

open class UniViewElementImpl : UniBaseElement(), UniNativeViewElement {
    override var tagName: String = "VIEW"
    open var nodeName: String = "VIEW"
    private val attributes = HashMap<String, Any?>()
    private var measureCallback: ((UniNativeMeasureSpecification) -> UniLayoutSize)? = null

    /** The view shows in the parent element's view, in this element's place among its siblings, else in the activity's content. */
    override fun bindAndroidView(view: View) {
        nativeView = UniNativeBaseView { view }
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val parentView = parentElement?.getAndroidView<View>() as? ViewGroup
        parentView?.addView(view, childrenOf(parentElement).takeWhile { it !== this }.count { it.getAndroidView<View>()?.parent === parentView }, params)
            ?: androidActivity?.addContentView(view, params)
    }

    private val fullscreenManager by lazy { FullscreenManager() }

    /** The element's fullscreen, through the runtime's FullscreenManager. */
    fun requestFullscreen(options: RequestFullscreenOptions?) = fullscreenManager.requestFullscreen(options, this)

    fun exitFullscreen(options: ExitFullscreenOptions?) = fullscreenManager.exitFullscreen(options, this)

    /** A native view's event reaches the element as it is. */
    override fun dispatchEvent(event: UniNativeViewEvent<Any?>) {
        dispatchEvent(event as UniEvent)
    }

    override fun setMeasureCallback(callback: (UniNativeMeasureSpecification) -> UniLayoutSize) {
        measureCallback = callback
    }

    override fun setDirty() = layOut(nativeView?.androidView, measureCallback)

    open fun getAttribute(key: String): String? = attributes[key]?.toString()

    open fun setAttribute(key: String, value: String) {
        attributes[key] = value
    }

    override fun getAnyAttribute(key: String): Any? = attributes[key] ?: super.getAnyAttribute(key)

    open fun setAnyAttribute(key: String, value: Any?) {
        attributes[key] = value
    }

    open fun focus() {}

    open fun blur() {}
}
