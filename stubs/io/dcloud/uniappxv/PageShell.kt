// Stand-in for the uni-app x host's page shell parts: page modes, the body and navigation bar views, attach state, and the DOM touch router (the renderer's hit testing is not here: it routes every event to the native views).
package io.dcloud.uniappxv

import android.app.Application
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import java.lang.ref.WeakReference

enum class PageMode { DOM, TAB_BAR }

/** A view that is told when it should take part in the page (attach) and when not. */
interface AttachTarget

class WeakAttachState(target: AttachTarget) {
    private val target = WeakReference(target)
    var attached = false
        private set

    fun attach() {
        attached = target.get() != null
    }

    fun detach() {
        attached = false
    }
}

/** The view the page's body renders into. */
class BodyView(application: Application, val page: ActivityPage) : FrameLayout(application)

/** The page's title bar: the title from the page style's navigationBarTitleText and a back action. */
class NavigationBar(context: Context) : FrameLayout(context) {
    val title = TextView(context).also { addView(it) }

    fun bind(attributes: Map<String, Any?>, previous: Map<String, Any?>?) {
        title.text = attributes["navigationBarTitleText"]?.toString() ?: ""
    }

    fun setOnBackClickListener(listener: OnClickListener) {
        setOnClickListener(listener)
    }
}

/** Back on the shell's bar leaves its page. */
class BackClickListener(private val layout: PageShellLayout) : View.OnClickListener {
    override fun onClick(view: View) {
        layout.page.activity?.finish()
    }
}

enum class TargetMode { TargetOnly, Tree }

sealed class TouchTarget

object TouchNone : TouchTarget()

object TouchIgnored : TouchTarget()

class TouchTargetView(val view: View, val group: View?, val mode: TargetMode) : TouchTarget()

class TouchRoute(val previous: TouchTarget?, val next: TouchTarget, val consumed: Boolean)

class TouchRouter(val page: ActivityPage) {
    fun route(event: MotionEvent): TouchRoute = TouchRoute(null, TouchNone, false)
}

/** Hands events to a routed target view or group. */
class TouchHost(val layout: PageShellLayout) {
    fun dispatchTo(view: View, event: MotionEvent, mode: TargetMode): Boolean = view.dispatchTouchEvent(event)

    fun canTargetGroup(group: View, event: MotionEvent): Boolean = false

    fun cancelTo(view: View, event: MotionEvent, mode: TargetMode) = cancelGroup(view, event)

    fun cancelGroup(group: View, event: MotionEvent) {
        val cancel = MotionEvent.obtain(event)
        cancel.action = MotionEvent.ACTION_CANCEL
        group.dispatchTouchEvent(cancel)
        cancel.recycle()
    }
}

class TouchDispatcher(val host: TouchHost) {
    var target: View? = null
    var targetMode = TargetMode.Tree
    var active = false

    fun reset() {
        target = null
        targetMode = TargetMode.Tree
        active = false
    }
}

/** The events of a gesture in progress; [next] gives the cancel that ends it when it is cut off. */
class TouchHistory {
    private var last: MotionEvent? = null
    var count = 0

    fun record(event: MotionEvent) {
        last?.recycle()
        last = MotionEvent.obtain(event)
        count++
    }

    fun next(): MotionEvent? {
        val event = last?.takeIf { count > 0 } ?: return null
        count = 0
        return MotionEvent.obtain(event).also { it.action = MotionEvent.ACTION_CANCEL }
    }
}
