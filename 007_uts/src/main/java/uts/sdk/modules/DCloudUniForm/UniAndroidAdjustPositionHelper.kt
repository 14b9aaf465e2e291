/*
 * Moves a native-backed form element out from under the on-screen keyboard by scrolling its
 * scrollable ancestors and, when the computed plan asks for it, shifting the page-body view
 * upward, then keeps a closure that undoes exactly that. adjustForKeyboardHeight collects the
 * ancestors once and pins the page-body view and its starting translationY in companion state
 * shared by every instance. It then drops the previous active helper's pending reset, snapshots
 * each ancestor, builds a live plan and a zero-keyboard restore plan, trims the live plan by the
 * configured reduction, applies it and stores resetPosition. resetElementPosition,
 * resetSessionPosition and destroy each undo progressively more of that state. Geometry is planned
 * in logical pixels and converted to native pixels only for scrollTo and translationY.
 */
package uts.sdk.modules.DCloudUniForm

import android.view.View

import io.dcloud.uniappxv.runtime.DOMRect
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.Math
import io.dcloud.uts.UTSArray
import io.dcloud.uts.compareTo
import io.dcloud.uts.dec
import io.dcloud.uts.inc
import io.dcloud.uts.minus
import io.dcloud.uts.numberEquals
import io.dcloud.uts.plus
import io.dcloud.uts.times
import io.dcloud.uts.toString
import io.dcloud.uts.unaryMinus

/**
 * Each instance serves one element; instances share state only through the companion fields, where
 * activeHelper marks the instance whose reset closure is the current one.
 */
open class UniAndroidAdjustPositionHelper {
	private var element: UniNativeViewElement
	/**
	 * The default returns the target height itself, clamped at 0, so a 40-high target gives a
	 * cursor bottom offset of 40 unless a caller installs another resolver.
	 */
	private var resolveCursorBottomOffset: (height: Number) -> Number = fun(height: Number): Number { return Math.max(0, height) }
	private var hasCollectedScrollAbleParents = false
	/**
	 * Filled nearest ancestor first; snapshot and plan indices point into this array, so it must
	 * not change between an adjustment and its reset.
	 */
	private var scrollAbleParents: UTSArray<UniElement> = UTSArray()
	// 使用比自身更大的祖先容器矩形作为键盘避让目标。
	private var useLargerAncestorRect: Boolean = true
	// 是否优先选择最远一层更大的祖先容器矩形。
	private var preferFarthestLargerAncestorRect: Boolean = false
	/**
	 * Forwarded unchanged to the live plan only; the restore plan is always built with false here.
	 */
	private var allowRootTranslateAfterParentScroll: Boolean = false
	private var hasLocalAdjustment: Boolean = false
	// 允许业务主动收紧最终上卷量。
	private var adjustDistanceReduction: Number = 0
	/**
	 * The value "textarea" routes trace output to the textarea log regardless of the element's
	 * tag.
	 */
	private var traceCategory: String = ""
	/**
	 * A no-op until a plan with shouldAdjust is applied; afterwards it holds the snapshots and
	 * restore plan that are needed to undo that adjustment.
	 */
	private var resetPosition: () -> Unit = {}

	constructor(element: UniNativeViewElement, resolveCursorBottomOffset: (height: Number) -> Number) {
		this.element = element
		this.resolveCursorBottomOffset = resolveCursorBottomOffset
	}

	/**
	 * Every call first undoes earlier adjustments and only then measures, so a series of
	 * keyboard-height changes is always planned from the unadjusted layout; a height of 0 or less
	 * stops after that reset, leaving this helper as activeHelper with nothing applied.
	 */
	open fun adjustForKeyboardHeight(keyboardHeight: Number, cursorSpacing: Number): Unit {
		this.collectScrollAbleParents()
		this.captureSessionPageBodyIfNeeded()
		// The other helper's closure is discarded without running, so its ancestor scrolls are not
		// rolled back; only the shared page-body translation is restored on the next step.
		if (activeHelper != null && activeHelper != this) {
			activeHelper!!.clearLocalResetPosition()
		}
		this.restoreSessionPageBodyTranslation()
		// Running this helper's own closure before the snapshots below keeps them from recording
		// scrollTop values that are already adjusted.
		this.resetElementPosition()
		activeHelper = this
		if (keyboardHeight > 0) {
			val viewportHeight = this.element.uniPage.height
			val pageBodyTop = this.element.uniPage.pageBody.top
			val pageBodyBottom = this.element.uniPage.pageBody.bottom
			val pageBodyHeight = this.element.uniPage.pageBody.height
			// 这里的 rect 是逻辑像素口径，写入 scrollTo 时再换算成原生像素。
			val elementRect = this.element.getBoundingClientRect()
			val targetRect = this.resolveAdjustTargetRect(elementRect)
			val resolvedCursorBottomOffset = this.resolveCursorBottomOffset(targetRect.height)
			val targetHeight = Math.max(0, targetRect.height)
			// cursor 底部偏移限制在目标矩形高度范围内。
			val cursorBottomOffset = if (targetHeight > 0)
				Math.min(Math.max(0, resolvedCursorBottomOffset), targetHeight)
			else
				Math.max(0, resolvedCursorBottomOffset)
			// For example, page-body height 800, keyboard 300 and offset 40 leave 460 of usable
			// space above the keyboard.
			val safeAreaBottom = pageBodyHeight - keyboardHeight - cursorBottomOffset
			// Cursor spacing is limited to that space: spacing 20 with 460 free stays 20, and any
			// spacing becomes 0 once the space is negative.
			val resolvedCursor = Math.min(
				Math.max(0, cursorSpacing),
				Math.max(0, safeAreaBottom)
			)
			val rectBottom = targetRect.y + targetRect.height
			// 只有目标矩形在页面内可见时才允许 root translate。
			val allowRootTranslate = targetRect.height > 0 && targetRect.y < pageBodyHeight && rectBottom > 0
			// Returns 0 when the element has no activity, which the conversions below then receive
			// as the native height.
			val nativeWindowHeight = this.resolveNativeWindowHeight()
			val nativeScale = resolveAndroidLogicalToNativeScale(nativeWindowHeight, viewportHeight)
			// plan 在逻辑像素口径里计算，这里另外换算出原生像素用于日志。
			val rectYPx = convertAndroidLogicalToNativePx(targetRect.y, nativeWindowHeight, viewportHeight)
			val rectHeightPx = convertAndroidLogicalToNativePx(targetRect.height, nativeWindowHeight, viewportHeight)
			val keyboardHeightPx = convertAndroidLogicalToNativePx(keyboardHeight, nativeWindowHeight, viewportHeight)
			val cursorBottomOffsetPx = convertAndroidLogicalToNativePx(cursorBottomOffset, nativeWindowHeight, viewportHeight)
			val cursorSpacingPx = convertAndroidLogicalToNativePx(resolvedCursor, nativeWindowHeight, viewportHeight)
			// The native-pixel visibility check is only logged; the plan uses the logical
			// allowRootTranslate.
			val allowRootTranslateNative = rectHeightPx > 0 && rectYPx < nativeWindowHeight && (rectYPx + rectHeightPx) > 0
			// The plan measures against the page-body height, not the page height read above.
			val androidViewportHeight = pageBodyHeight
			// One snapshot per scrollable ancestor in the same order, taken before anything
			// scrolls, so both the reduction step and the reset closure can compare against the
			// original positions.
			val parentSnapshots: UTSArray<UniAndroidAdjustPositionParentSnapshot> = UTSArray()
			var parentIndex: Number = 0
			while (parentIndex < this.scrollAbleParents.length) {
				val parent = this.scrollAbleParents[parentIndex]
				val parentRect = parent.getBoundingClientRect()
				parentSnapshots.push(UniAndroidAdjustPositionParentSnapshot().also {
					it.index = parentIndex
					it.y = parentRect.y
					it.height = parentRect.height
					it.scrollTop = parent.scrollTop
					it.scrollLeft = parent.scrollLeft
					it.scrollHeight = parent.scrollHeight
				})
				parentIndex++
			}
			// For example, a target at y=500 caps the adjustment at 500. A target above the top
			// gives 0.
			val maxAdjustDistance = Math.max(0, targetRect.y)
			// The logical-pixel maxAdjustDistance is passed to both plans.
			val plan = createAndroidAdjustPositionPlan(androidViewportHeight, keyboardHeight, targetRect.y, cursorBottomOffset, resolvedCursor, parentSnapshots, allowRootTranslate, this.allowRootTranslateAfterParentScroll, maxAdjustDistance)
			// restorePlan 按键盘高度为 0 计算，用作恢复时的滚动目标。
			val restorePlan = createAndroidAdjustPositionPlan(androidViewportHeight, 0, targetRect.y, cursorBottomOffset, 0, parentSnapshots, false, false, maxAdjustDistance)
			// 按 adjustDistanceReduction 从后往前收紧父容器滚动量，剩余部分再从 root translate 中扣除。
			var remainingAdjustReduction = this.adjustDistanceReduction
			if (remainingAdjustReduction > 0 && plan.shouldAdjust) {
				// Walks the parent plans from the last one back. Example: reduction 30, last plan
				// moves its parent from 100 to 120, so it stays at 100 and 10 remains; a previous
				// plan moving 50 is cut to 40.
				var planIndex: Number = plan.parentPlans.length - 1
				while (planIndex >= 0 && remainingAdjustReduction > 0) {
					val parentPlan = plan.parentPlans[planIndex]
					val parentSnapshot = parentSnapshots[parentPlan.index]
					// A plan whose target lies above its snapshot counts as distance 0, so its
					// scrollTop is set back to the snapshot value.
					val adjustDistance = Math.max(0, parentPlan.scrollTop - parentSnapshot.scrollTop)
					val nextAdjustDistance = Math.max(0, adjustDistance - remainingAdjustReduction)
					val reducedDistance = adjustDistance - nextAdjustDistance
					remainingAdjustReduction -= reducedDistance
					parentPlan.scrollTop = parentSnapshot.scrollTop + nextAdjustDistance
					planIndex--
				}
				// Leftover reduction comes off the page-body shift: rootTranslateY 25 with 10 left
				// becomes 15, and it never drops below 0.
				if (remainingAdjustReduction > 0 && plan.rootTranslateY > 0) {
					val nextRootTranslateY = Math.max(0, plan.rootTranslateY - remainingAdjustReduction)
					val reducedRootTranslateY = plan.rootTranslateY - nextRootTranslateY
					remainingAdjustReduction -= reducedRootTranslateY
					plan.rootTranslateY = nextRootTranslateY
				}
			}
			// 同时记录逻辑像素(plan)和原生像素(px)。
			this.trace("adjust logicalWindowHeight=${viewportHeight.toString(10)} pageBodyTop=${pageBodyTop} pageBodyBottom=${pageBodyBottom} pageBodyHeight=${pageBodyHeight} adjustWindowHeight=${androidViewportHeight} keyboardHeight=${keyboardHeight.toString(10)} elementRectY=${elementRect.y.toString(10)} elementRectHeight=${elementRect.height.toString(10)} rectY=${targetRect.y.toString(10)} rectHeight=${targetRect.height.toString(10)} cursorBottomOffset=${cursorBottomOffset.toString(10)} cursorSpacing=${resolvedCursor.toString(10)} allowRootTranslate=${allowRootTranslate} nativeWindowHeight=${nativeWindowHeight.toString(10)} rectYPx=${rectYPx.toString(10)} rectHeightPx=${rectHeightPx.toString(10)} keyboardHeightPx=${keyboardHeightPx.toString(10)} cursorBottomOffsetPx=${cursorBottomOffsetPx.toString(10)} cursorSpacingPx=${cursorSpacingPx.toString(10)} allowRootTranslateNative=${allowRootTranslateNative} maxAdjustDistance=${maxAdjustDistance.toString(10)} adjustDistanceReduction=${this.adjustDistanceReduction.toString(10)} remainingReduction=${remainingAdjustReduction.toString(10)} parents=${summarizeAndroidParentSnapshots(parentSnapshots)} plans=${summarizeAndroidParentPlans(plan.parentPlans)} restorePlans=${summarizeAndroidParentPlans(restorePlan.parentPlans)} rootTranslateY=${plan.rootTranslateY.toString(10)} shouldAdjust=${plan.shouldAdjust}")
			// With no adjustment the reset closure stays a no-op, so a later reset has nothing to
			// undo.
			if (!plan.shouldAdjust) {
				return
			}
			var planIndex: Number = 0
			while (planIndex < plan.parentPlans.length) {
				val parentPlan = plan.parentPlans[planIndex]
				val parent = this.scrollAbleParents[parentPlan.index]
				// scrollTo 使用原生像素，需要把逻辑像素乘以 nativeScale。
				val nativeScrollLeft = parent.scrollLeft * nativeScale
				val nativeScrollTop = parentPlan.scrollTop * nativeScale
				// parentPlan.scrollTop 是目标滚动位置，不是增量。
				this.trace("applyParentScroll index=${parentPlan.index.toString(10)} logicalTop=${parentPlan.scrollTop.toString(10)} nativeTop=${nativeScrollTop.toString(10)}")
				parent.scrollTo(nativeScrollLeft, nativeScrollTop)
				planIndex++
			}
			// The rects are read again after scrolling only to log where the target ended up.
			val currentElementRect = this.element.getBoundingClientRect()
			val currentTargetRect = this.resolveAdjustTargetRect(currentElementRect)
			// trace 分两层看：
			// - elementRect*: 目标节点自己的逻辑矩形。
			// - targetRect*: 当前真正参与避让计算的矩形。
			var parentStates = ""
			var stateIndex: Number = 0
			while (stateIndex < this.scrollAbleParents.length) {
				val currentParent = this.scrollAbleParents[stateIndex]
				if (stateIndex > 0) {
					parentStates += ";"
				}
				parentStates += "#${stateIndex.toString(10)}(top=${currentParent.scrollTop.toString(10)},left=${currentParent.scrollLeft.toString(10)})"
				stateIndex++
			}
			this.trace("postAdjust elementRectY=${currentElementRect.y.toString(10)} elementRectHeight=${currentElementRect.height.toString(10)} targetRectY=${currentTargetRect.y.toString(10)} targetRectHeight=${currentTargetRect.height.toString(10)} parents=${parentStates}")
			// The page body is shifted only when the plan still asks for a positive root translate
			// after any reduction.
			if (plan.rootTranslateY > 0) {
				// Copied into locals so the closure can restore this view and origin even after
				// the companion fields are cleared or replaced.
				val sessionPageBodyView = UniAndroidAdjustPositionHelper.sessionPageBodyView
				val sessionPageBodyOriginTranslationY = UniAndroidAdjustPositionHelper.sessionPageBodyOriginTranslationY
				val nativeRootTranslateY = convertAndroidLogicalToNativePx(plan.rootTranslateY, nativeWindowHeight, viewportHeight)
				if (sessionPageBodyView != null) {
					// A negative translationY moves the page body up by the planned amount in
					// native pixels; a null session view skips the shift but still records the
					// reset.
					sessionPageBodyView.translationY = (-nativeRootTranslateY).toFloat()
				}
				// 同时记录 plan 值和原生 translate 值。
				this.trace("applyPageBodyTranslation logical=${plan.rootTranslateY.toString(10)} native=${nativeRootTranslateY.toString(10)}")
				// The closure scrolls each adjusted parent back to its restore-plan position and
				// then returns the page body to its session origin.
				this.resetPosition = {
					val restoreSessionPageBodyView = sessionPageBodyView
					val restoreSessionPageBodyOriginTranslationY = sessionPageBodyOriginTranslationY
					var restorePlanIndex: Number = 0
					while (restorePlanIndex < plan.parentPlans.length) {
						val parentPlan = plan.parentPlans[restorePlanIndex]
						val parent = this.scrollAbleParents[parentPlan.index]
						val parentSnapshot = parentSnapshots[parentPlan.index]
						val restoreScrollTop = this.resolveRestoreScrollTop(parentPlan.index, parentSnapshot, restorePlan)
						parent.scrollTo(parentSnapshot.scrollLeft * nativeScale, restoreScrollTop * nativeScale)
						restorePlanIndex++
					}
					if (restoreSessionPageBodyView != null) {
						restoreSessionPageBodyView.translationY = restoreSessionPageBodyOriginTranslationY.toFloat()
					}
				}
			} else {
				// Without a root translate, the reset only scrolls the adjusted parents back; the
				// page body stays as the next restore step leaves it.
				this.resetPosition = {
					var restorePlanIndex: Number = 0
					while (restorePlanIndex < plan.parentPlans.length) {
						val parentPlan = plan.parentPlans[restorePlanIndex]
						val parent = this.scrollAbleParents[parentPlan.index]
						val parentSnapshot = parentSnapshots[parentPlan.index]
						val restoreScrollTop = this.resolveRestoreScrollTop(parentPlan.index, parentSnapshot, restorePlan)
						parent.scrollTo(parentSnapshot.scrollLeft * nativeScale, restoreScrollTop * nativeScale)
						restorePlanIndex++
					}
				}
			}
			// Set only after a plan is applied; clearLocalResetPosition clears it together with
			// the closure.
			this.hasLocalAdjustment = true
		}
	}

	/**
	 * Read on the next adjustForKeyboardHeight call; an adjustment already applied keeps the
	 * offset it was planned with.
	 */
	open fun setCursorBottomOffsetResolver(resolveCursorBottomOffset: (height: Number) -> Number): Unit {
		this.resolveCursorBottomOffset = resolveCursorBottomOffset
	}

	/**
	 * Measured in logical pixels and applied on the next adjustment, first against parent scrolls
	 * and then against the page-body shift.
	 */
	open fun setAdjustDistanceReduction(value: Number): Unit {
		// 负值按 0 处理。
		this.adjustDistanceReduction = Math.max(0, value)
	}

	open fun setUseLargerAncestorRect(value: Boolean): Unit {
		this.useLargerAncestorRect = value
	}

	open fun setPreferFarthestLargerAncestorRect(value: Boolean): Unit {
		this.preferFarthestLargerAncestorRect = value
	}

	open fun setAllowRootTranslateAfterParentScroll(value: Boolean): Unit {
		this.allowRootTranslateAfterParentScroll = value
	}

	open fun setTraceCategory(value: String): Unit {
		this.traceCategory = value
	}

	private fun shouldTrace(): Boolean {
		// 按控件 tag 判断是否开启 input 或 textarea 的调试日志。
		return shouldTraceAndroidInputAdjust(this.element.tagName) || shouldTraceAndroidTextareaAdjust(this.element.tagName)
	}

	/**
	 * Every message carries the element's tag so input and textarea output can be told apart.
	 */
	private fun trace(message: String): Unit {
		// traceCategory 为 textarea 或 tag 命中 textarea 时写入 textarea 日志，否则写入 input 日志。
		val logPrefix = "helper tag=" + this.element.tagName + " "
		if (this.traceCategory == "textarea" || shouldTraceAndroidTextareaAdjust(this.element.tagName)) {
			logAndroidTextareaAdjust(logPrefix + message)
		} else {
			logAndroidInputAdjust(logPrefix + message)
		}
	}

	/**
	 * Runs the setup steps without moving anything, so the page-body origin is recorded before any
	 * adjustment can shift it.
	 */
	open fun prepareForEditing(): Unit {
		this.collectScrollAbleParents()
		this.captureSessionPageBodyIfNeeded()
	}

	/**
	 * Matches by parent index with numberEquals; a parent that the restore plan does not mention
	 * goes back to its snapshot scrollTop.
	 */
	private fun resolveRestoreScrollTop(index: Number, parentSnapshot: UniAndroidAdjustPositionParentSnapshot, restorePlan: UniAndroidAdjustPositionPlan): Number {
		// 优先使用 restorePlan 中同一父容器的滚动位置，找不到时回退到快照。
		var restoreIndex: Number = 0
		while (restoreIndex < restorePlan.parentPlans.length) {
			val parentPlan = restorePlan.parentPlans[restoreIndex]
			if (numberEquals(parentPlan.index, index)) {
				return parentPlan.scrollTop
			}
			restoreIndex++
		}
		return parentSnapshot.scrollTop
	}

	/**
	 * The closure must run before it is cleared, or its undo information is lost; activeHelper is
	 * released only when it points at this instance.
	 */
	open fun resetElementPosition(): Unit {
		this.resetPosition()
		this.clearLocalResetPosition()
		if (activeHelper == this) {
			activeHelper = null
		}
	}

	/**
	 * Element-level reset comes first so parent scrolls are undone before the shared page-body is
	 * restored and forgotten.
	 */
	open fun resetSessionPosition(): Unit {
		this.resetElementPosition()
		this.clearSharedSessionState(true)
	}

	/**
	 * Clearing the cache makes a later adjustment scan the ancestors again.
	 */
	open fun destroy(): Unit {
		this.resetSessionPosition()
		this.scrollAbleParents.length = 0
		this.hasCollectedScrollAbleParents = false
	}

	private fun clearLocalResetPosition(): Unit {
		this.resetPosition = {}
		this.hasLocalAdjustment = false
	}

	/**
	 * A session view from a different page body is restored and forgotten first; afterwards only
	 * the first caller in a session records the origin, so later calls never overwrite it with an
	 * already-shifted translationY.
	 */
	private fun captureSessionPageBodyIfNeeded(): Unit {
		val pageBodyView = this.resolvePageBodyView()
		val sessionPageBodyView = UniAndroidAdjustPositionHelper.sessionPageBodyView
		if (sessionPageBodyView != null && sessionPageBodyView != pageBodyView) {
			this.clearSharedSessionState(true)
		}
		if (UniAndroidAdjustPositionHelper.sessionPageBodyView != null) {
			return
		}
		UniAndroidAdjustPositionHelper.sessionPageBodyView = pageBodyView
		// Without a view the origin is recorded as 0.
		UniAndroidAdjustPositionHelper.sessionPageBodyOriginTranslationY = if (pageBodyView != null) pageBodyView.translationY else 0
	}

	/**
	 * Example: element height 40, parent 40 is skipped, grandparent 120 is chosen at depth 1; a
	 * scrollable ancestor's rect is still checked before the walk stops there.
	 */
	private fun resolveAdjustTargetRect(elementRect: DOMRect): DOMRect {
		// 优先选择比自身更高的祖先容器矩形作为避让目标，遇到可滚动容器即停止。
		// preferFarthestLargerAncestorRect 为 true 时取最远一层，否则取最近一层。
		if (!this.useLargerAncestorRect) {
			return elementRect
		}
		var parent = this.element.parentElement
		var ancestorDepth: Number = 0
		var selectedAncestorDepth: Number = -1
		var farthestAncestorRect: DOMRect? = null
		var farthestAncestorTagName = ""
		while (parent != null) {
			val parentRect = parent.getBoundingClientRect()
			if (parentRect.height > elementRect.height) {
				farthestAncestorRect = parentRect
				farthestAncestorTagName = parent.tagName
				selectedAncestorDepth = ancestorDepth
				if (!this.preferFarthestLargerAncestorRect) {
					break
				}
			}
			if (isScrollAbleTagName(parent.tagName)) {
				break
			}
			parent = parent.parentElement
			ancestorDepth += 1
		}
		if (farthestAncestorRect != null) {
			// 同时记录目标容器矩形来自第几层祖先。
			this.trace("resolveAdjustTargetRect tag=${this.element.tagName} elementY=${elementRect.y.toString(10)} elementHeight=${elementRect.height.toString(10)} ancestorDepth=${selectedAncestorDepth.toString(10)} ancestorTag=${farthestAncestorTagName} ancestorY=${farthestAncestorRect.y.toString(10)} ancestorHeight=${farthestAncestorRect.height.toString(10)} preferFarthest=${this.preferFarthestLargerAncestorRect}")
			return farthestAncestorRect
		}
		return elementRect
	}

	/**
	 * The decor view height is in native pixels and serves as the native side of the
	 * logical-to-native scale.
	 */
	private fun resolveNativeWindowHeight(): Number {
		val activity = this.element.androidActivity
		if (activity == null) {
			return 0
		}
		return activity.window.decorView.height
	}

	private fun restoreSessionPageBodyTranslation(): Unit {
		// 把 page-body 恢复到 session 开始时记录的 translationY。
		val pageBodyView = UniAndroidAdjustPositionHelper.sessionPageBodyView
		if (pageBodyView == null) {
			return
		}
		pageBodyView.translationY = UniAndroidAdjustPositionHelper.sessionPageBodyOriginTranslationY.toFloat()
	}

	/**
	 * Companion state is cleared whether or not the translation is restored.
	 */
	private fun clearSharedSessionState(restorePageBodyTranslation: Boolean): Unit {
		if (restorePageBodyTranslation) {
			this.restoreSessionPageBodyTranslation()
		}
		UniAndroidAdjustPositionHelper.sessionPageBodyView = null
		UniAndroidAdjustPositionHelper.sessionPageBodyOriginTranslationY = 0
		if (activeHelper == this) {
			activeHelper = null
		}
	}

	/**
	 * Stops at the element whose parent is the root: for root > body > form > element it returns
	 * body's view, and an element without a parent yields its own view.
	 */
	private fun resolvePageBodyView(): View? {
		// 取根节点下的第一层元素作为 page-body。
		var topElement: UniElement? = this.element
		var pageBodyElement: UniElement? = this.element
		while (topElement?.parentElement != null) {
			pageBodyElement = topElement
			topElement = topElement.parentElement
		}
		return pageBodyElement?.getAndroidView<View>()
	}

	/**
	 * Only ancestors whose tag name counts as scrollable are kept, nearest first; the scan runs
	 * once per helper until destroy resets the flag.
	 */
	private fun collectScrollAbleParents(): Unit {
		if (this.hasCollectedScrollAbleParents) {
			return
		}
		var parent = this.element.parentElement
		while (parent != null) {
			if (isScrollAbleTagName(parent.tagName)) {
				this.scrollAbleParents.push(parent)
			}
			parent = parent.parentElement
		}
		this.hasCollectedScrollAbleParents = true
	}

	/**
	 * Shared by all helpers, so only one page-body session and one active helper exist at a time.
	 */
	companion object {
		private var activeHelper: UniAndroidAdjustPositionHelper? = null
		private var sessionPageBodyView: View? = null
		private var sessionPageBodyOriginTranslationY: Number = 0
	}
}
