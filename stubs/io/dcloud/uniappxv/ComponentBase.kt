// Stand-in for the uni-app x host's native component layer: the component base, its host views (an image view over a real ImageView) and a page's render task queue.
package io.dcloud.uniappxv

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import kotlin.jvm.functions.Function2

/** A native component of a page, by id; it makes its host view and takes attributes by name. */
open class ComponentBase(val id: Int, val page: ActivityPage) {
    var flatten = false

    open fun createNativeView(context: Context) {}

    open fun onDestroy() {}

    /** Applies an attribute; false: not one this component takes. */
    open fun applySrc(name: String, value: Any?): Boolean = false

    open fun queryAttributeAll(function: Function2<String, Any?, Unit>) {}

    open fun getAnyAttribute(name: String): Any? = null

    open fun getHostView(): HostView? = null

    /** Whether the app asks for the newer image pipeline (this host has none). */
    fun useModernImage(): Boolean = false
}

interface HostView {
    val androidView: View?
}

interface ImageHostView : HostView {
    var mode: Int
    var fadeShow: Boolean
    var lazyLoad: Boolean
    val currentSrc: String?
    fun src(value: String)
    fun release()
}

/** An image view showing a local file's picture. */
open class DefaultImageView(context: Context, val component: ComponentBase) : ImageHostView {
    override val androidView = ImageView(context)
    override var mode = 0
    override var fadeShow = false
    override var lazyLoad = true
    override var currentSrc: String? = null

    override fun src(value: String) {
        currentSrc = value
        androidView.setImageBitmap(BitmapFactory.decodeFile(value))
    }

    override fun release() {
        androidView.setImageDrawable(null)
    }
}

class ModernImageView(component: ComponentBase) : DefaultImageView(component.page.androidActivity, component)

object ImageFeatureCheck {
    fun isSupported(): Boolean = false
}

/** Render tasks of a page, run in the order they were appended. */
class RenderTaskQueue {
    private val tasks = ArrayDeque<RenderTask>()

    fun append(task: RenderTask) {
        tasks.addLast(task)
    }

    fun drain() {
        while (tasks.isNotEmpty()) tasks.removeFirst().run()
    }
}
