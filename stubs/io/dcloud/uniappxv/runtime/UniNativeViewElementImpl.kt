// Stand-in for the uni-app x host's <native-view> element: binds the view into its activity, records the events it is sent.
package io.dcloud.uniappxv.runtime

import android.app.Activity
import android.content.Context
import io.dcloud.uniappxv.ActivityPage
import io.dcloud.uniappxv.HostEngine
import android.view.View
import android.view.ViewGroup

open class UniNativeViewElementImpl(var activity: Activity? = null) : UniNativeViewElement {
    private var view: View? = null
    private var parent: UniElement? = null
    private var elementId: String? = null
    override val tagName: String = "NATIVE-VIEW"
    open var nodeName: String = "NATIVE-VIEW"
    private var measureCallback: ((UniNativeMeasureSpecification) -> UniLayoutSize)? = null
    val events = ArrayList<UniNativeViewEvent<*>>()

    /** The host's node id of the element, unique in the app. */
    private val nodeIdValue: Int = ++nodes

    override fun getNodeId(): Int = nodeIdValue
    val nativeContext: Context
        get() = activity!!
    val nativePage: ActivityPage?
        get() = ActivityPage.stack.lastOrNull { it.activity === activity }
    val nativeApp: UniApp
        get() = HostEngine.currentApp!!

    /** Whether the page listens for the event; every event is recorded here, so all count. */
    fun containsEvent(name: String) = true

    override fun getAndroidActivity(): Activity? = activity

    @Suppress("UNCHECKED_CAST")
    override fun <T : View> getAndroidView(): T? = view as T?

    override fun getParentElement(): UniElement? = parent

    fun setParentElement(parent: UniElement?) {
        this.parent = parent
    }

    override fun getId(): String? = elementId

    override fun setId(id: String) {
        elementId = id
    }

    /** Binds at size 0, as the page has no frame for the element yet; the page layout then sizes it. */
    override fun bindAndroidView(view: View) {
        this.view = view
        activity?.addContentView(view, ViewGroup.LayoutParams(0, 0))
        view.post {
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            view.requestLayout()
        }
    }

    override fun dispatchEvent(event: UniNativeViewEvent<Any?>) {
        events.add(event)
    }

    override fun setMeasureCallback(callback: (UniNativeMeasureSpecification) -> UniLayoutSize) {
        measureCallback = callback
    }

    override fun setDirty() = layOut(view, measureCallback)

    private companion object {
        var nodes = 0
    }
}
