/*
 * Serves as a page's root ConstraintLayout. In DOM mode it builds a body view and an optional
 * navigation bar, and it routes touches through a TouchRouter and a TouchDispatcher. In other
 * modes none of these exist, and touches fall through to the default ConstraintLayout dispatch.
 * Per-gesture state is set on ACTION_DOWN and cleared on UP or CANCEL. Consumed gestures are
 * recorded in touchHistory and replayed when focus is lost, the window is hidden or the view
 * detaches. WeakAttachState is attached only while needsAttach is set, and setShellContent is
 * allowed only in TAB_BAR mode.
 */
package io.dcloud.uniappxv

import android.app.Application
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import io.dcloud.uniappxv.utils.ValueHelper

import kotlin.math.roundToInt

class PageShellLayout(
    application: Application,
    val page: ActivityPage,
    val mode: PageMode
) : ConstraintLayout(application), AttachTarget {
    /**
     * Exists only in DOM mode; bodyView throws when it is absent.
     */
    private val domBodyView = if (mode == PageMode.DOM) BodyView(application, page) else null
    private val attachState = WeakAttachState(this)
    /**
     * A null router, as in non-DOM modes, makes dispatchTouchEvent use plain ConstraintLayout
     * dispatch.
     */
    private val touchRouter = if (mode == PageMode.DOM) TouchRouter(page) else null
    private val touchDispatcher = if (mode == PageMode.DOM) TouchDispatcher(TouchHost(this)) else null
    private var shellContent: View? = null
    private var navigationBar: NavigationBar? = null
    /**
     * When true, attachState is attached on window attach and whenever the window becomes VISIBLE.
     */
    var needsAttach = false
        set(value) { field = value }
    var hideStatusBar: Boolean = false
        set(value) { field = value }
    /**
     * Whether the default child dispatch accepted the current ACTION_DOWN; if so, the children get
     * an ACTION_CANCEL when routing leaves that path.
     */
    private var touchConsumed = false
    /**
     * Holds the result of ACTION_DOWN, so the terminal UP or CANCEL still reports consumed even if
     * that event itself is not.
     */
    private var moveConsumed = false
    private var touchHistory: TouchHistory? = null
    /**
     * Re-entry guard, because dispatchTouchEvent calls replayTouchHistory on ACTION_DOWN.
     */
    private var cancelling = false

    // Dispatches the event produced by the recorded touch history, guarding against re-entry.
    fun replayTouchHistory() {
        if (cancelling) return
        // A missing history, or one with nothing left, ends the call here.
        val replay = touchHistory?.next() ?: return
        cancelling = true
        try {
            dispatchTouchEvent(replay)
        } finally {
            // The replayed event is recycled in finally, so it is released even if dispatch
            // throws.
            replay.recycle()
            cancelling = false
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val router = touchRouter ?: return super.dispatchTouchEvent(event)
        // A new gesture first flushes any pending history and clears all per-gesture state before
        // routing.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            replayTouchHistory()
            touchDispatcher?.reset()
            touchConsumed = false
            moveConsumed = false
        }
        // The router returns the previous target to clean up, the next target for this event, and
        // its own consumed flag.
        val routed = router.route(event)
        when (val previous = routed.previous) {
            TouchNone -> {
                if (touchConsumed) {
                    // The children accepted the DOWN through default dispatch, so they get a copy
                    // of the event turned into ACTION_CANCEL, which is recycled afterwards.
                    val cancel = MotionEvent.obtain(event)
                    try {
                        cancel.action = MotionEvent.ACTION_CANCEL
                        super.dispatchTouchEvent(cancel)
                    } finally {
                        cancel.recycle()
                    }
                }
                touchConsumed = false
            }
            is TouchTargetView -> {
                val dispatcher = touchDispatcher
                if (dispatcher != null) {
                    val oldTarget = dispatcher.target
                    // Cancels an active dispatcher target using its own mode; the old group is
                    // also cancelled only when the old target was the previous view itself.
                    if (dispatcher.active && oldTarget != null) dispatcher.host.cancelTo(oldTarget, event, dispatcher.targetMode)
                    if (oldTarget == previous.view) previous.group?.let { dispatcher.host.cancelGroup(it, event) }
                    dispatcher.reset()
                }
            }
            TouchIgnored -> Unit
            null -> Unit
        }
        val consumed = when (val next = routed.next) {
            TouchNone -> super.dispatchTouchEvent(event).also {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) touchConsumed = it
            }
            is TouchTargetView -> {
                val dispatcher = checkNotNull(touchDispatcher)
                when (event.actionMasked) {
                    // On DOWN the group is preferred if it can take the event. Otherwise the view
                    // is tried, then its group, and if nobody accepts, the dispatcher is reset and
                    // false is returned.
                    MotionEvent.ACTION_DOWN -> {
                        dispatcher.reset()
                        val group = next.group?.takeIf { dispatcher.host.canTargetGroup(it, event) }
                        if (group != null) {
                            dispatcher.target = group
                            dispatcher.targetMode = TargetMode.TargetOnly
                            val accepted = dispatcher.host.dispatchTo(group, event, TargetMode.TargetOnly)
                            dispatcher.active = accepted
                            if (!accepted) dispatcher.reset()
                            accepted
                        } else {
                            dispatcher.target = next.view
                            dispatcher.targetMode = next.mode
                            if (dispatcher.host.dispatchTo(next.view, event, next.mode)) {
                                dispatcher.active = true
                                true
                            } else {
                                next.group?.let { nativeGroup ->
                                    dispatcher.target = nativeGroup
                                    dispatcher.targetMode = TargetMode.TargetOnly
                                    if (dispatcher.host.dispatchTo(nativeGroup, event, TargetMode.TargetOnly)) {
                                        dispatcher.active = true
                                        true
                                    } else {
                                        // Both the view and the group refused, so the group is
                                        // cancelled before the reset.
                                        dispatcher.host.cancelGroup(nativeGroup, event)
                                        dispatcher.reset()
                                        false
                                    }
                                } ?: run { dispatcher.reset(); false }
                            }
                        }
                    }
                    else -> {
                        val terminal = event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL
                        val activeTarget = dispatcher.target
                        // Events after DOWN are delivered only when DOWN left an active target.
                        if (!dispatcher.active || activeTarget == null) false else {
                            val group = next.group
                            // Mid-gesture handoff: if the target is still the view and its group
                            // can now take the event, the view is cancelled and the group becomes
                            // the target; UP and CANCEL never hand off.
                            if (activeTarget == next.view && group != null && dispatcher.host.canTargetGroup(group, event) && !terminal) {
                                dispatcher.host.cancelTo(next.view, event, next.mode)
                                dispatcher.target = group
                                dispatcher.targetMode = TargetMode.TargetOnly
                                val accepted = dispatcher.host.dispatchTo(group, event, TargetMode.TargetOnly)
                                dispatcher.active = true
                                accepted
                            } else {
                                // Otherwise the current target keeps getting the events, and the
                                // dispatcher resets after a terminal event.
                                val result = dispatcher.host.dispatchTo(activeTarget, event, dispatcher.targetMode)
                                if (terminal) dispatcher.reset()
                                result
                            }
                        }
                    }
                }
            }
            TouchIgnored -> false
        }
        val result = routed.consumed || consumed
        // History is started only for a consumed DOWN. Later events are recorded only while it has
        // entries, and UP and CANCEL are never recorded.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            moveConsumed = result
            if (result) touchHistory = (touchHistory ?: TouchHistory()).also { it.record(event) }
        } else touchHistory?.takeIf { it.count > 0 && event.actionMasked != MotionEvent.ACTION_UP && event.actionMasked != MotionEvent.ACTION_CANCEL }?.record(event)
        val terminal = event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL
        // For example, if DOWN was consumed and the UP result is false, the call still returns
        // true. Every terminal event then clears all gesture state, and setting count to 0 keeps
        // the history object for reuse.
        return (result || (terminal && moveConsumed)).also {
            if (terminal) {
                touchDispatcher?.reset()
                touchConsumed = false
                moveConsumed = false
                touchHistory?.count = 0
            }
        }
    }

    override fun dispatchWindowVisibilityChanged(visibility: Int) {
        // History is replayed before super when the window stops being visible. After super, GONE
        // detaches, VISIBLE with needsAttach attaches, and INVISIBLE does neither.
        if (visibility != View.VISIBLE) replayTouchHistory()
        super.dispatchWindowVisibilityChanged(visibility)
        if (visibility == GONE) attachState.detach() else if (visibility == VISIBLE && needsAttach) attachState.attach()
    }

    val bodyView: BodyView get() = domBodyView ?: error("TabBar shell page has no bodyView")

    val bodyViewId: Int get() = bodyView.id
    internal val bodyViewOrNull: BodyView? get() = domBodyView
    val hasDomBody: Boolean get() = domBodyView != null
    val navigationBarId: Int? get() = navigationBar?.id
    internal val shellContentViewId: Int? get() = shellContent?.id

    init {
        // Initializers above run first, so navigationBar is still null here and a new bar is
        // always created unless navigationStyle is custom.
        if (mode == PageMode.DOM) {
            addView(bodyView.apply { id = View.generateViewId() })

            val attributes = page.attributes

            val navigationBar = if (attributes["navigationStyle"] == "custom") {
                this.navigationBar = null
                null
            } else {
                this.navigationBar ?: NavigationBar(context).also {
                    this.navigationBar = it
                    it.bind(attributes, null)
                    it.setOnBackClickListener(BackClickListener(this))
                }
            }

            // The bar spans the full width and is 44 units high, converted to pixels by value2px.
            if (navigationBar != null)
                addView(
                    navigationBar.apply { id = View.generateViewId() },
                    LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        ValueHelper.value2px(44).roundToInt()
                    )
                )
        }
    }

    /**
     * Calls super first, then attaches only when needsAttach is set.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (needsAttach) attachState.attach()
    }

    override fun onDetachedFromWindow() {
        // Replays pending history before the children are detached, then detaches attachState.
        replayTouchHistory()
        super.onDetachedFromWindow()
        attachState.detach()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        if (!hasWindowFocus) replayTouchHistory()
        super.onWindowFocusChanged(hasWindowFocus)
    }

    /**
     * Removes all existing children and takes content from any former parent. It gives content an
     * id if it lacks one, then sizes it 0x0, constrained to all four parent edges so that it fills
     * the layout.
     */
    fun setShellContent(content: View) {
        if (mode != PageMode.TAB_BAR) error("Only shell pages can replace the page root content")
        removeAllViews()
        (content.parent as? ViewGroup)?.removeView(content)
        if (content.id == View.NO_ID) content.id = View.generateViewId()
        shellContent = content
        addView(content, LayoutParams(0, 0).apply {
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
        })
    }
}
