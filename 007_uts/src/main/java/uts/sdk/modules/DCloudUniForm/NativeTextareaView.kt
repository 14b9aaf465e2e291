/*
 * Turns a native Android EditText into a multi-line textarea for a uni-app x native view element.
 * It builds and configures the editor, binds it to the element, and maps property updates (value,
 * selection, fonts, focus, confirm behavior, auto height) onto the editor. A shared keyboard
 * manager reports keyboard height through onKeyboardHeightChangedFromManager; when adjustPosition
 * is on, a position helper moves the element so the caret stays clear of the keyboard. Editor
 * activity goes back out as element events: input, focus, blur, change, confirm,
 * keyboardheightchange and linechange. Height is computed in the element's measure callback,
 * either fixed or sized to the content. Updates that affect layout mark the element dirty and can
 * be grouped with beginUpdateBatch and endUpdateBatch, and destroy detaches the listeners and the
 * registrations.
 */
package uts.sdk.modules.DCloudUniForm

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import io.dcloud.uniappxv.runtime.UniLayoutSize
import io.dcloud.uniappxv.runtime.UniNativeMeasureSpecification
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniNativeViewEvent
import io.dcloud.uts.*
import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

import java.lang.ref.WeakReference

/**
 * Holds at most one EditText, created in bindView only when the element has an Activity. Many
 * update methods return at once while editText is null, so those updates are dropped before
 * binding and after destroy. Others, such as updateMaxLength, updateCursorSpacing,
 * updateCursorColor and updateAutoHeight, still store their value.
 */
open class NativeTextareaView(private var element: UniNativeViewElement) : UniAndroidKeyboardClient {
    private var editText: EditText? = null
    private var rootView: View? = null
    private var keyboardManager: UniAndroidKeyboardManager? = null
    private var adjustPositionHelper: UniAndroidAdjustPositionHelper? = null
    private var blurFocusSink: View? = null
    private var cursorDrawable: GradientDrawable? = null
    /**
     * A negative value means no limit; the TextWatcher truncates only when this is zero or more.
     */
    private var maxLength: Number = -1
    /**
     * Text captured when focus is gained and compared on blur to decide whether a change event is
     * sent; reset to empty after each blur.
     */
    private var beginEditValue: String = ""
    private var isFocusing: Boolean = false
    private var adjustPosition: Boolean = true
    private var holdKeyboard: Boolean = false
    private var confirmHold: Boolean = false
    private var autoHeight: Boolean = false
    /**
     * Stays false until updateAutoHeight runs once; until then
     * refreshTextareaHeightForTextLayoutChange does nothing.
     */
    private var hasReceivedAutoHeightProp: Boolean = false
    private var isBatchUpdating: Boolean = false
    /**
     * Last keyboard height from the manager; zero or less means the keyboard is hidden.
     */
    private var keyboardHeight: Number = 0
    /**
     * Set when focus arrives before a keyboard height is known. Whichever comes first clears it
     * and dispatches the single focus event: the manager callback or the 180 ms fallback in
     * dispatchFocusWhenReady. Blur and destroy clear it too.
     */
    private var pendingFocusDispatch: Boolean = false
    private var pendingSelectionApply: Boolean = false
    /**
     * -1 means no requested selection start; negative values never trigger an apply.
     */
    private var pendingSelectionStart: Number = -1
    private var pendingSelectionEnd: Number = -1
    /**
     * -2 means no cursor request and -1 means move the cursor to the end of the text; see
     * applySelectionRequest.
     */
    private var pendingCursorPosition: Number = -2
    private var cursorSpacing: Number = 0
    private var destroyed: Boolean = false
    private var defaultCursorColor: String = "#3393E2"
    private var cursorColorValue: String = ""
    /**
     * Incremented by every show or blur request. The delayed runnable in showKeyboard compares its
     * captured copy with the current value and does nothing when they differ, so only the newest
     * request takes effect.
     */
    private var focusRequestRevision: Number = 0

    /**
     * The order matters: the position helper must exist before bindView, because bindView
     * registers the cursor offset resolver on it.
     */
    init {
        // Register this view with the nearest enclosing textarea element.
        var parentElement = element.parentElement
        while (parentElement != null) {
            if (parentElement is UniTextareaElement) {
                // A WeakReference keeps the ancestor from holding this view alive; destroy clears
                // it only while it still points at this instance.
                parentElement.textareaView = WeakReference(this)
                break
            }
            parentElement = parentElement.parentElement
        }
        // The lambda passed to the helper clamps a spacing value to at least zero; for example -12
        // becomes 0.
        adjustPositionHelper = UniAndroidAdjustPositionHelper(element, { targetSpacing ->
            Math.max(0, targetSpacing)
        })
        adjustPositionHelper?.setUseLargerAncestorRect(true)
        adjustPositionHelper?.setAllowRootTranslateAfterParentScroll(true)
        adjustPositionHelper?.setTraceCategory("textarea")
        bindView()
        // Width passes through unchanged and only the height is computed, by
        // resolveMeasuredTextareaHeight.
        element.setMeasureCallback { res ->
            return@setMeasureCallback UniLayoutSize(width = res.width, height = resolveMeasuredTextareaHeight(res).toFloat())
        }
    }

    private fun trace(message: String) {
        return logAndroidTextareaAdjust("native $message")
    }

    /**
     * Page height in logical units. Paired with resolveNativeWindowHeight, it forms the scale for
     * every logical-to-native conversion in this class.
     */
    override fun getKeyboardLogicalWindowHeight(): Number {
        return element.uniPage.height
    }

    /**
     * The order matters. A pending focus event is sent first, so it carries the real keyboard
     * height, before keyboardheightchange. A height of zero or less then resets the helper's
     * session position; otherwise the element is adjusted only while focused with adjustPosition
     * on.
     */
    override fun onKeyboardHeightChangedFromManager(height: Number, duration: Number) {
        keyboardHeight = height
        if (pendingFocusDispatch && height > 0) {
            pendingFocusDispatch = false
            dispatchFocus(height = height, value = editText?.text?.toString(10) ?: "")
        }
        dispatchKeyboardHeightChange(height = height, duration = duration)
        if (height <= 0) {
            adjustPositionHelper?.resetSessionPosition()
            return
        }
        if (adjustPosition && isFocusing) {
            trace("keyboardManager invokingAdjust keyboardHeight=${height.toString(10)} cursorSpacing=${cursorSpacing.toString(10)}")
            adjustPositionHelper?.adjustForKeyboardHeight(keyboardHeight = height, cursorSpacing = cursorSpacing)
            trace("keyboardManager invokedAdjust keyboardHeight=${height.toString(10)} cursorSpacing=${cursorSpacing.toString(10)}")
        }
    }

    /**
     * Prefers the observed root view's height, falls back to the Activity decor view, and returns
     * 0 when neither is available.
     */
    private fun resolveNativeWindowHeight(): Number {
        val rootView = this.rootView
        if (rootView != null) {
            return rootView.height
        }
        val decorView = element.androidActivity?.window?.decorView ?: return 0
        return decorView.height
    }

    /**
     * Registered with the position helper in bindView. It always returns the element height
     * clamped to at least zero. The caret bottom is computed only for the trace.
     */
    private fun resolveCursorBottomOffset(elementHeight: Number): Number {
        val targetBottomOffset = Math.max(0, elementHeight)
        val editText = this.editText
        if (editText == null) {
            trace("resolveCursorBottomOffset elementHeight=${elementHeight.toString(10)} targetBottomOffset=${targetBottomOffset.toString(10)} reason=noEditText")
            return targetBottomOffset
        }
        val layout = editText.layout
        if (layout == null) {
            trace("resolveCursorBottomOffset elementHeight=${elementHeight.toString(10)} targetBottomOffset=${targetBottomOffset.toString(10)} reason=noLayout")
            return targetBottomOffset
        }
        // A negative selectionStart (no selection) falls back to the end of the text.
        val selectionStart = if (editText.selectionStart >= 0) {
            editText.selectionStart
        } else {
            editText.text?.length ?: 0
        }
        val line = layout.getLineForOffset(selectionStart)
        val lineBottom = layout.getLineBottom(line)
        val paddingTop = editText.totalPaddingTop
        val scrollY = editText.scrollY
        // Caret bottom within the element, for example lineBottom 120 + paddingTop 8 - scrollY 40
        // = 88, capped at the element height; when the caret is scrolled above the top it becomes
        // 0.
        val cursorBottomOffset = if (lineBottom + paddingTop - scrollY > 0) {
            Math.min(lineBottom + paddingTop - scrollY, targetBottomOffset)
        } else {
            0
        }
        // The cursor offset is only traced; the whole element height is returned.
        trace("resolveCursorBottomOffset elementHeight=${elementHeight.toString(10)} selectionStart=$selectionStart line=$line lineBottom=$lineBottom paddingTop=$paddingTop scrollY=$scrollY cursorBottomOffset=${cursorBottomOffset.toString(10)} targetBottomOffset=${targetBottomOffset.toString(10)} returnValue=${targetBottomOffset.toString(10)}")
        return targetBottomOffset
    }

    private fun bindView() {
        // Without an Activity no editor is created, so editText stays null for the life of this
        // instance.
        val context = element.androidActivity ?: return
        val text = EditText(context)
        editText = text
        text.setBackgroundColor(Color.TRANSPARENT)
        // The drawable is kept in cursorDrawable so applyCursorColorIfNeeded can recolor it later
        // on focus and on cursor-color updates.
        val drawable = createAndroidCursorDrawable(text, Color.parseColor(defaultCursorColor))
        cursorDrawable = drawable
        applyAndroidCursorDrawable(text, drawable, Color.parseColor(defaultCursorColor))
        text.setTextColor(Color.BLACK)
        text.setGravity(Gravity.LEFT or Gravity.TOP)
        // Padding and minimum height are zeroed, so heights measured in
        // calculateContentNativeHeightForMeasureWidth come only from the text layout.
        text.setPadding(0, 0, 0, 0)
        text.minHeight = 0
        text.setMinimumHeight(0)
        text.setSingleLine(false)
        text.setMinLines(1)
        text.setMaxLines(100)
        text.setHorizontallyScrolling(false)
        // inputType sets the multi-line editing behavior. setRawInputType then replaces the type
        // integer with TEXT_INPUT_TYPE_NO_SUGGESTIONS alone, without changing any other editor
        // state.
        text.inputType = TEXT_INPUT_TYPE_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        text.imeOptions = EditorInfo.IME_ACTION_UNSPECIFIED
        text.setRawInputType(TEXT_INPUT_TYPE_NO_SUGGESTIONS)
        text.isVerticalScrollBarEnabled = true
        text.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
        text.isScrollContainer = true
        // All listeners are attached before the view is bound to the element. The keyboard
        // observer comes last because, without an Activity, it falls back to the editor's root
        // view.
        setTouchScrollListener()
        adjustPositionHelper?.setCursorBottomOffsetResolver { elementHeight -> resolveCursorBottomOffset(elementHeight) }
        addTextWatcher()
        setFocusChangeListener()
        setEditorActionListener()
        element.bindAndroidView(text)
        ensureKeyboardLayoutObserver()
    }

    /**
     * Switching isCursorVisible off and on makes the EditText reset its cursor state. This is
     * skipped before the first layout and after destroy.
     */
    private fun rearmSelectionController() {
        val current = editText
        if (current != null && !destroyed && current.layout != null) {
            current.isCursorVisible = false
            current.isCursorVisible = true
        }
    }

    /**
     * Always returns false, so the EditText still handles every touch. When a fixed-height editor
     * has overflowing content, DOWN and MOVE ask the parent not to intercept, so the text scrolls
     * inside the editor; UP and CANCEL release that request again.
     */
    private fun setTouchScrollListener() {
        val editText = this.editText ?: return
        editText.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val action = event.actionMasked
                if (action == MotionEvent.ACTION_DOWN) {
                    rearmSelectionController()
                }
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Feeds the touch cache that handlePageTouchEndFocus queries when it decides
                    // whether a page touch should blur the editor.
                    UniAndroidEditorTouchCache.recordNativeTouch(element)
                }
                val parent = v.parent
                if (!autoHeight && isTextareaContentScrollable()) {
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        parent?.requestDisallowInterceptTouchEvent(false)
                        return false
                    }
                    if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
                        return false
                    }
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return false
                }
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
                return false
            }
        })
    }

    /**
     * Compares logical content height with the current logical height, allowing 1 unit: content
     * 121 against height 120 is not scrollable, but 122 is.
     */
    private fun isTextareaContentScrollable(): Boolean {
        return editText != null && !autoHeight && calculateContentHeight() > resolveTextareaHeight() + 1
    }

    /**
     * Truncates input to maxLength; otherwise dispatches input and refreshes height and cursor visibility.
     */
    private fun addTextWatcher() {
        val editText = this.editText ?: return
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable) {
                val value = s.toString(10)
                // setText here runs this watcher again with the shortened text, which then passes
                // the check and dispatches input. For example, maxLength 5 and pasted "abcdefg"
                // give one input event for "abcde" with the cursor at 5.
                if (maxLength >= 0 && value.length > maxLength) {
                    val limitedValue = value.substring(0, maxLength)
                    this@NativeTextareaView.editText?.setText(limitedValue)
                    this@NativeTextareaView.editText?.setSelection(limitedValue.length)
                    return
                }
                // composing is always sent as false; the refreshes that follow resize the editor
                // and keep the caret in view.
                dispatchInput(value, this@NativeTextareaView.editText?.selectionStart ?: 0, false)
                refreshTextareaHeightForTextLayoutChange()
                ensureCursorVisibleAfterLayout()
            }
        })
    }

    /**
     * Called from bindView and again on each focus. It does nothing when the manager already
     * observes the resolved root; otherwise it acquires a manager for that root and seeds
     * keyboardHeight from it.
     */
    private fun ensureKeyboardLayoutObserver() {
        val targetRootView = resolveKeyboardObserverRootView()
        if (targetRootView == null) {
            trace("ensureKeyboardLayoutObserver skip reason=noRootView")
            return
        }
        if (keyboardManager != null && keyboardManager?.isObservingRootView(targetRootView) == true) {
            return
        }
        rootView = targetRootView
        keyboardManager = UniAndroidKeyboardManager.acquire(rootView = targetRootView, client = this)
        keyboardHeight = keyboardManager?.keyboardHeight ?: 0
        trace("ensureKeyboardLayoutObserver attached rootHeight=${targetRootView.height}")
    }

    /**
     * Root resolution:
     * 1) Prefer Activity decorView.
     * 2) Fallback to the editText root when Activity is unavailable.
     */
    private fun resolveKeyboardObserverRootView(): View? {
        // The variable named decorView holds the Activity; the actual decor view is read from its
        // window.
        val decorView = element.androidActivity
        if (decorView != null) {
            val rootView = decorView.window.decorView
            trace("resolveKeyboardObserverRootView source=decor height=${rootView.height}")
            return rootView
        }
        val editText = this.editText ?: return null
        val rootView = editText.rootView
        if (rootView != null) {
            trace("resolveKeyboardObserverRootView source=editTextRoot height=${rootView.height}")
        }
        return rootView
    }

    /**
     * - On focus: sync the keyboard height and adjust immediately if the keyboard is already shown.
     * - On blur: reset the element position and dispatch blur, plus change if the value was edited.
     */
    private fun setFocusChangeListener() {
        val editText = this.editText ?: return
        editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (destroyed || this.editText == null) return@OnFocusChangeListener
            if (hasFocus) {
                isFocusing = true
                rearmSelectionController()
                applyCursorColorIfNeeded()
                // Snapshot used on blur to decide whether to dispatch change.
                beginEditValue = this@NativeTextareaView.editText?.text?.toString(10) ?: ""
                trace("focus hasFocus=true keyboardHeight=${keyboardHeight.toString(10)} adjustPosition=$adjustPosition cursorSpacing=${cursorSpacing.toString(10)}")
                ensureKeyboardLayoutObserver()
                keyboardManager?.setFocusedClient(client = this@NativeTextareaView)
                // Re-read after registering as the focused client; without a manager the previous
                // value is kept.
                keyboardHeight = keyboardManager?.keyboardHeight ?: keyboardHeight
                adjustPositionHelper?.prepareForEditing()
                dispatchFocusWhenReady()
                if (keyboardHeight > 0 && adjustPosition) {
                    trace("focus invokingAdjust keyboardHeight=${keyboardHeight.toString(10)} cursorSpacing=${cursorSpacing.toString(10)}")
                    adjustPositionHelper?.adjustForKeyboardHeight(keyboardHeight = keyboardHeight, cursorSpacing = cursorSpacing)
                    trace("focus invokedAdjust keyboardHeight=${keyboardHeight.toString(10)} cursorSpacing=${cursorSpacing.toString(10)}")
                }
            } else {
                isFocusing = false
                // Clearing this stops a delayed focus event from firing after the blur.
                pendingFocusDispatch = false
                val currentValue = this@NativeTextareaView.editText?.text?.toString(10) ?: ""
                val cursor = this@NativeTextareaView.editText?.selectionStart ?: 0
                trace("focus hasFocus=false keyboardHeight=${keyboardHeight.toString(10)} adjustPosition=$adjustPosition cursorSpacing=${cursorSpacing.toString(10)} cursor=$cursor")
                keyboardManager?.notifyBlur(client = this@NativeTextareaView)
                adjustPositionHelper?.resetElementPosition()
                dispatchBlur(value = currentValue, cursor = cursor)
                // Change fires only when the text differs from the focus snapshot, so typing and
                // then deleting back to the original text sends no change.
                if (beginEditValue != currentValue) {
                    dispatchChange(value = currentValue)
                }
                beginEditValue = ""
            }
        }
    }

    private fun setEditorActionListener() {
        val editText = this.editText ?: return
        // The listed IME actions dispatch confirm and are consumed. The keyboard is hidden unless
        // confirmHold is set, and any other action id returns false and is left to the EditText.
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                dispatchConfirm(value = this@NativeTextareaView.editText?.text?.toString(10) ?: "")
                if (!confirmHold) {
                    hideKeyboard()
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    /**
     * Hides the keyboard 16 ms later, using the window token at that moment. Unlike showKeyboard,
     * this request carries no revision check.
     */
    private fun hideKeyboard() {
        val editText = this.editText ?: return
        val context = element.androidActivity ?: return
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        editText.postDelayed(object : Runnable {
            override fun run() {
                inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
            }
        }, 16)
    }

    private fun showKeyboard() {
        val editText = this.editText ?: return
        val context = element.androidActivity ?: return
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Two quick calls capture revisions 1 and 2; when the first runnable runs it sees 1 ≠ 2
        // and returns, so only the second one focuses the editor.
        focusRequestRevision += 1
        val requestRevision = focusRequestRevision
        editText.postDelayed(object : Runnable {
            override fun run() {
                val textView = this@NativeTextareaView.editText
                if (destroyed || textView == null || !numberEquals(requestRevision, focusRequestRevision)) {
                    return
                }
                // Focus is requested first and the editor's rectangle is scrolled on screen at
                // once, and only then is the soft keyboard requested with SHOW_IMPLICIT.
                textView.requestFocus()
                val rect = Rect()
                textView.getDrawingRect(rect)
                textView.requestRectangleOnScreen(rect, true)
                if (!destroyed) {
                    inputMethodManager.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }, 50)
    }

    /**
     * Dispatches focus at once when a keyboard height is known. Otherwise it marks the event
     * pending and posts a 180 ms fallback, which sends the current keyboardHeight even if that is
     * still 0. The pending flag makes sure only the first path to run dispatches.
     */
    private fun dispatchFocusWhenReady() {
        if (destroyed || editText == null || !isFocusing) return
        if (keyboardHeight > 0) {
            pendingFocusDispatch = false
            dispatchFocus(height = keyboardHeight, value = editText?.text?.toString(10) ?: "")
            return
        }
        pendingFocusDispatch = true
        editText?.postDelayed(object : Runnable {
            override fun run() {
                val currentEditText = editText
                if (destroyed || currentEditText == null || !pendingFocusDispatch || !isFocusing) return
                pendingFocusDispatch = false
                dispatchFocus(height = keyboardHeight, value = currentEditText.text?.toString(10) ?: "")
            }
        }, 180)
    }

    open fun getValue(): String {
        return editText?.text?.toString(10) ?: ""
    }

    open fun getEditText(): EditText? {
        return editText
    }

    open fun updateValue(value: String) {
        val editText = this.editText ?: return
        val currentValue = editText.text?.toString(10) ?: ""
        // An equal value returns early; otherwise setText runs the TextWatcher, so a programmatic
        // update also dispatches input.
        if (currentValue == value) return
        val selectionStart = editText.selectionStart
        val selectionEnd = editText.selectionEnd
        editText.setText(value)
        // The old selection is clamped to the new length: selection 8..8 with a new 5-character
        // value becomes 5..5.
        if (selectionStart >= 0 && selectionEnd >= 0) {
            val length = editText.text?.length ?: 0
            val nextStart = Math.min(Math.max(0, selectionStart), length).toInt()
            val nextEnd = Math.min(Math.max(0, selectionEnd), length).toInt()
            editText.setSelection(nextStart, nextEnd)
        }
        refreshTextareaHeightForTextLayoutChange()
    }

    /**
     * All three flags are toggled together, so a disabled editor can neither be edited nor take
     * focus by touch or key navigation.
     */
    open fun updateDisabled(value: Any) {
        val editText = this.editText ?: return
        val disabled = toBoolean(value)
        editText.isEnabled = !disabled
        editText.isFocusable = !disabled
        editText.isFocusableInTouchMode = !disabled
    }

    open fun updateMaxLength(value: Number) {
        maxLength = value
        editText?.let { editText ->
            if (value >= 0) {
                // Fractional limits are floored (10.7 becomes 10); a negative value removes all
                // input filters.
                editText.filters = arrayOf(InputFilter.LengthFilter(Math.floor(value.toDouble()).toInt()))
                return@let
            }
            editText.filters = arrayOf()
        }
    }

    open fun updateCursorSpacing(value: Number) {
        cursorSpacing = value
        trace("updateCursorSpacing cursorSpacing=${value.toString(10)} keyboardHeight=${keyboardHeight.toString(10)} isFocusing=$isFocusing adjustPosition=$adjustPosition")
        // Takes effect at once only while focused with the keyboard up and adjustPosition on;
        // otherwise the stored spacing is used at the next adjust.
        if (keyboardHeight > 0 && adjustPosition && isFocusing) {
            adjustPositionHelper?.adjustForKeyboardHeight(keyboardHeight = keyboardHeight, cursorSpacing = cursorSpacing)
        }
    }

    private fun applyCursorColorIfNeeded() {
        val editText = this.editText ?: return
        val drawable = cursorDrawable ?: return
        // An empty custom color falls back to the default. An unparsable color is logged and
        // leaves the current cursor color in place.
        val colorValue = if (cursorColorValue != "") cursorColorValue else defaultCursorColor
        val color = parseAndroidColorValue(colorValue)
        if (color == null) {
            console.error("Invalid color value: $colorValue")
            return
        }
        applyAndroidCursorDrawable(editText, drawable, color)
    }

    open fun updateCursorColor(value: String) {
        cursorColorValue = value
        if (editText == null) return
        applyCursorColorIfNeeded()
    }

    open fun updateAutoFocus(value: Any) {
        // Only a truthy value acts; a false autoFocus never blurs the editor.
        if (toBoolean(value) && editText != null) {
            showKeyboard()
        }
    }

    open fun updateFocus(value: Any) {
        val editText = this.editText ?: return
        if (toBoolean(value)) {
            showKeyboard()
            return
        }
        // The counter bump cancels any pending delayed show. A blur request on an unfocused editor
        // does nothing more.
        focusRequestRevision += 1
        if (!isFocusing && !editText.isFocused) return
        // blurAndroidEditor returns a view that is stored, passed back on the next blur, and
        // removed in destroy.
        blurFocusSink = blurAndroidEditor(editText, blurFocusSink)
        hideKeyboard()
    }

    open fun updateConfirmType(value: String) {
        val editText = this.editText ?: return
        // A confirm type not in CONFIRM_TYPES sets IME_ACTION_NONE.
        val imeAction = CONFIRM_TYPES[value]
        if (imeAction != null) {
            editText.imeOptions = imeAction
            return
        }
        editText.imeOptions = EditorInfo.IME_ACTION_NONE
    }

    open fun updateConfirmHold(value: Any) {
        confirmHold = toBoolean(value)
    }

    /**
     * Layout-affecting updates are deferred while a batch is open and flushed once at the end.
     */
    private var pendingBatchHeightRefresh: Boolean = false
    private var pendingBatchTypefaceApply: Boolean = false

    /**
     * Batches don't nest: the first endUpdateBatch closes the batch no matter how many begin calls
     * came before it.
     */
    open fun beginUpdateBatch() {
        isBatchUpdating = true
        pendingBatchHeightRefresh = false
        pendingBatchTypefaceApply = false
    }

    /**
     * Flush the latest typeface and/or height refresh deferred during the batch.
     * If typeface was deferred, it already triggers height refresh; otherwise flush
     * a standalone height refresh only if something during the batch requested it.
     */
    open fun endUpdateBatch() {
        isBatchUpdating = false
        if (pendingBatchTypefaceApply) {
            pendingBatchTypefaceApply = false
            pendingBatchHeightRefresh = false
            applyTypeface()
            return
        }
        if (pendingBatchHeightRefresh) {
            pendingBatchHeightRefresh = false
            refreshTextareaHeightForTextLayoutChange()
        }
    }

    open fun updateAutoHeight(value: Any) {
        hasReceivedAutoHeightProp = true
        // The first call also enables height refreshes. An auto-height editor hides its vertical
        // scroll bar, since its height follows its content.
        autoHeight = toBoolean(value)
        trace("updateAutoHeight autoHeight=$autoHeight")
        editText?.isVerticalScrollBarEnabled = !autoHeight
        refreshTextareaHeightForTextLayoutChange()
    }

    open fun updateCursor(value: Number) {
        // Cursor, selection start and selection end requests are gathered into one posted
        // applySelectionRequest.
        pendingCursorPosition = value
        scheduleApplySelectionRequest()
    }

    open fun updateSelectionStart(value: Number) {
        pendingSelectionStart = value
        // A negative start is stored, which overrides an earlier pending start, but schedules
        // nothing by itself.
        if (value >= 0) {
            scheduleApplySelectionRequest()
        }
    }

    open fun updateSelectionEnd(value: Number) {
        pendingSelectionEnd = value
        if (value >= 0) {
            scheduleApplySelectionRequest()
        }
    }

    open fun updateAdjustPosition(value: Any) {
        adjustPosition = toBoolean(value)
        trace("updateAdjustPosition adjustPosition=$adjustPosition keyboardHeight=${keyboardHeight.toString(10)} isFocusing=$isFocusing cursorSpacing=${cursorSpacing.toString(10)}")
        // Turning the flag on adjusts at once only while focused with the keyboard up; turning it
        // off always resets the element position.
        if (adjustPosition && keyboardHeight > 0 && isFocusing) {
            adjustPositionHelper?.adjustForKeyboardHeight(keyboardHeight = keyboardHeight, cursorSpacing = cursorSpacing)
        } else if (!adjustPosition) {
            adjustPositionHelper?.resetElementPosition()
        }
    }

    open fun updateHoldKeyboard(value: Any) {
        // Read by handlePageTouchEndFocus; when set, a page touch outside the textarea doesn't
        // blur it.
        holdKeyboard = toBoolean(value)
    }

    /**
     * Raw style strings last applied. Most updaters return early when the new string equals the
     * cached one, which avoids repeated layout refreshes.
     */
    private var letterSpacingValue: Number = 0
    private var fontFamilyStyleValue: String? = null
    private var fontWeightStyleValue: String? = null
    private var fontStyleStyleValue: String? = null
    private var fontSizeStyleValue: String? = null
    private var lineHeightStyleValue: String? = null
    private var letterSpacingStyleValue: String? = null
    private var textAlignValue: String? = null
    private var directionValue: String = "ltr"

    open fun updateFontSize(value: String?) {
        val editText = this.editText ?: return
        if (value == null || value == "" || fontSizeStyleValue == value) {
            return
        }
        try {
            // A trailing "px" is stripped; any other string goes to parseFloat unchanged.
            val borderNumberValue = if (value.endsWith("px")) {
                parseFloat(value.substring(0, value.length - 2))
            } else {
                parseFloat(value)
            }
            if (isNaN(borderNumberValue)) {
                console.error("Invalid font size value: $value")
                return
            }
            val fontSize = convertAndroidLogicalToNativePx(
                logicalValue = borderNumberValue,
                nativeWindowHeight = resolveNativeWindowHeight(),
                logicalWindowHeight = getKeyboardLogicalWindowHeight()
            )
            // The cache is updated only after a successful parse, so an invalid value is tried
            // again on the next call.
            fontSizeStyleValue = value
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize.toFloat())
            // Line spacing depends on the text size, so it is recomputed before the height
            // refresh.
            applyLineHeight()
            refreshTextareaHeightForTextLayoutChange()
        } catch (err: Exception) {
            console.error("Invalid font size value: $value")
        }
    }

    open fun updateColor(value: String?) {
        val editText = this.editText ?: return
        // A null or empty color is ignored and the current text color stays.
        if (value == null || value == "") {
            return
        }
        val color = parseAndroidColorValue(value)
        if (color == null) {
            console.error("Invalid color value: $value")
            return
        }
        editText.setTextColor(color)
    }

    open fun updateLineHeight(value: String?) {
        if (lineHeightStyleValue == value) {
            return
        }
        lineHeightStyleValue = value
        if (value != null && value != "") {
            val borderNumberValue = parseFloat(value)
            if (isNaN(borderNumberValue)) {
                return
            }
            if (value.endsWith("em")) {
                // An "em" value multiplies the current text size, or 16 without an editor: "1.5em"
                // at a 32 px text size gives a 48 px line height.
                lineHeight = borderNumberValue * (editText?.textSize ?: 16)
            } else {
                lineHeight = convertAndroidLogicalToNativePx(
                    logicalValue = borderNumberValue,
                    nativeWindowHeight = resolveNativeWindowHeight(),
                    logicalWindowHeight = getKeyboardLogicalWindowHeight()
                )
            }
        } else {
            // Null or empty resets lineHeight to 0, which applyLineHeight treats as default
            // spacing.
            lineHeight = 0
        }
        applyLineHeight()
        refreshTextareaHeightForTextLayoutChange()
    }

    open fun updateLetterSpacing(value: String?) {
        val editText = this.editText
        if (letterSpacingStyleValue == value) {
            return
        }
        // Null or empty (or no editor) caches the value and resets spacing to 0; only an existing
        // editor is refreshed.
        if (editText == null || value == null || value == "") {
            letterSpacingStyleValue = value
            letterSpacingValue = 0
            if (editText != null) {
                editText.letterSpacing = 0.0f
                refreshTextareaHeightForTextLayoutChange()
            }
            return
        }
        try {
            val fontSize: Number
            if (value.endsWith("em")) {
                val textSize = editText.textSize
                fontSize = parseFloat(value.substring(0, value.length - 2)) * textSize
            } else if (value.endsWith("px")) {
                fontSize = convertAndroidLogicalToNativePx(
                    logicalValue = parseFloat(value.substring(0, value.length - 2)),
                    nativeWindowHeight = resolveNativeWindowHeight(),
                    logicalWindowHeight = getKeyboardLogicalWindowHeight()
                )
            } else {
                fontSize = convertAndroidLogicalToNativePx(
                    logicalValue = parseFloat(value),
                    nativeWindowHeight = resolveNativeWindowHeight(),
                    logicalWindowHeight = getKeyboardLogicalWindowHeight()
                )
            }
            if (isNaN(fontSize)) {
                console.error("Invalid letter spacing value: $value")
                return
            }
            letterSpacingStyleValue = value
            letterSpacingValue = fontSize
            if (editText.textSize > 0f) {
                // Android letterSpacing is in ems, so the native px value is divided by the text
                // size: 6 px at textSize 30 gives 0.2. A zero text size skips this and avoids
                // dividing by zero.
                editText.letterSpacing = (fontSize / editText.textSize).toFloat()
            }
            refreshTextareaHeightForTextLayoutChange()
        } catch (err: Exception) {
            console.error("Invalid letter spacing value: $value")
        }
    }

    /**
     * The three font updaters work alike: they cache the string and let applyTypeface combine
     * family, weight and style.
     */
    open fun updateFontWeight(value: String?) {
        if (editText == null || fontWeightStyleValue == value) {
            return
        }
        fontWeightStyleValue = value
        applyTypeface()
    }

    open fun updateFontStyle(value: String?) {
        if (editText == null || fontStyleStyleValue == value) {
            return
        }
        fontStyleStyleValue = value
        applyTypeface()
    }

    open fun updateFontFamily(value: String?) {
        if (editText == null || fontFamilyStyleValue == value) {
            return
        }
        fontFamilyStyleValue = value
        applyTypeface()
    }

    private fun applyTypeface() {
        val editText = this.editText ?: return
        // Defer during a batch; endUpdateBatch applies the latest typeface once.
        if (isBatchUpdating) {
            pendingBatchTypefaceApply = true
            return
        }
        try {
            // Builds one typeface from all three cached values, so changing any one keeps the
            // other two.
            val typeface = resolveAndroidTypeface(
                fontFamily = fontFamilyStyleValue,
                fontWeight = fontWeightStyleValue,
                fontStyle = fontStyleStyleValue
            )
            editText.setTypeface(typeface)
            refreshTextareaHeightForTextLayoutChange()
        } catch (err: Exception) {
            console.error("Invalid font style: $fontFamilyStyleValue")
        }
    }

    open fun updateTextAlign(value: String?) {
        if (editText == null) return
        // Only "left", "right" and "center" are kept; anything else becomes null, and direction
        // then decides the alignment.
        textAlignValue = when (value) {
            "left", "right", "center" -> value
            else -> null
        }
        applyTextareaTextDirection()
    }

    open fun updateDirection(value: String?) {
        if (editText == null) return
        directionValue = if (value == "rtl") "rtl" else "ltr"
        applyTextareaTextDirection()
    }

    /**
     * Sets layout and text direction from directionValue and builds the gravity. RTL with no
     * alignment gives RIGHT|TOP, while "center" gives CENTER_HORIZONTAL|TOP in either direction;
     * the text is always top-aligned.
     */
    private fun applyTextareaTextDirection() {
        val editText = this.editText ?: return
        val isRtl = directionValue == "rtl"
        editText.layoutDirection = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        editText.textDirection = if (isRtl) {
            View.TEXT_DIRECTION_FIRST_STRONG_RTL
        } else {
            View.TEXT_DIRECTION_FIRST_STRONG_LTR
        }
        val baseHorizontalGravity = if (isRtl) Gravity.RIGHT else Gravity.LEFT
        val horizontalGravity = when (textAlignValue) {
            "center" -> Gravity.CENTER_HORIZONTAL
            "left" -> Gravity.LEFT
            "right" -> Gravity.RIGHT
            else -> baseHorizontalGravity
        }
        editText.gravity = horizontalGravity or Gravity.TOP
    }

    open fun cacheEditorTouchEnd(clientX: Number, clientY: Number) {
        // Stores the touch-end point for the later inside-element check in
        // handlePageTouchEndFocus.
        UniAndroidEditorTouchCache.recordTouchEnd(element = element, clientX = clientX, clientY = clientY)
    }

    /**
     * Blurs on a page touch end only when the editor has focus, is the current focus view, the
     * recent touch was outside the element, and holdKeyboard is off. The revision bump also
     * cancels any pending delayed show.
     */
    open fun handlePageTouchEndFocus() {
        val editText = this.editText ?: return
        if (!isFocusing && !editText.isFocused) return
        val hasCurrentFocus = isAndroidCurrentFocusView(element, editText)
        if (UniAndroidEditorTouchCache.isRecentTouchInsideElement(element = element) || holdKeyboard || !hasCurrentFocus) return
        focusRequestRevision += 1
        blurFocusSink = blurAndroidEditor(editText, blurFocusSink)
        hideKeyboard()
    }

    open fun destroy() {
        // Setting destroyed first makes the posted runnables (show, focus fallback, cursor scroll)
        // return when they run later.
        destroyed = true
        pendingFocusDispatch = false
        // Listeners are removed before teardown, so a focus loss during destruction dispatches no
        // blur or change.
        editText?.onFocusChangeListener = null
        editText?.setOnEditorActionListener(null)
        editText?.setOnTouchListener(null)
        keyboardManager?.unregisterClient(client = this)
        keyboardManager = null
        adjustPositionHelper?.destroy()
        adjustPositionHelper = null
        removeAndroidEditorFocusSink(blurFocusSink)
        blurFocusSink = null
        var parentElement = element.parentElement
        while (parentElement != null) {
            if (parentElement is UniTextareaElement) {
                // The ancestor reference is cleared only when it still points at this instance, in
                // case another textarea view has registered since.
                if (parentElement.textareaView?.get() as? NativeTextareaView == this) {
                    parentElement.textareaView = null
                }
                break
            }
            parentElement = parentElement.parentElement
        }
        rootView = null
        editText = null
        UTSAndroid.destroyInstance(instance = this)
    }

    /**
     * At most one apply is posted at a time. Setting start 2 and end 5 in the same pass leads to a
     * single runnable that selects 2..5.
     */
    private fun scheduleApplySelectionRequest() {
        val editText = this.editText ?: return
        if (pendingSelectionApply) return
        pendingSelectionApply = true
        editText.post(object : Runnable {
            override fun run() {
                applySelectionRequest()
            }
        })
    }

    private fun clearSelectionRequest() {
        pendingSelectionStart = -1
        pendingSelectionEnd = -1
        pendingCursorPosition = -2
        pendingSelectionApply = false
    }

    /**
     * Order of precedence: a full range, then start alone, then end alone, then the cursor
     * request; all pending values are cleared afterwards. Text of length 4 with range 2..10
     * selects 2..4, while a reversed range such as 7..3 is dropped without changing the selection.
     */
    private fun applySelectionRequest() {
        pendingSelectionApply = false
        val editText = this.editText ?: run {
            clearSelectionRequest()
            return
        }
        val length = editText.text?.length ?: run {
            clearSelectionRequest()
            return
        }
        if (pendingSelectionStart >= 0 && pendingSelectionEnd >= 0) {
            if (pendingSelectionStart <= pendingSelectionEnd) {
                val start = Math.min(Math.max(0, pendingSelectionStart), length).toInt()
                val end = Math.min(Math.max(0, pendingSelectionEnd), length).toInt()
                editText.setSelection(start, end)
            }
            clearSelectionRequest()
            return
        }
        if (pendingSelectionStart >= 0) {
            applyCursorPosition(pendingSelectionStart)
            clearSelectionRequest()
            return
        }
        if (pendingSelectionEnd >= 0) {
            applyCursorPosition(pendingSelectionEnd)
            clearSelectionRequest()
            return
        }
        if (pendingCursorPosition >= 0) {
            applyCursorPosition(pendingCursorPosition)
        } else if (numberEquals(pendingCursorPosition, -1)) {
            editText.setSelection(length)
        }
        clearSelectionRequest()
    }

    private fun applyCursorPosition(value: Number) {
        val editText = this.editText ?: return
        val length = editText.text?.length ?: return
        // Clamped to [0, length], so 9 on 4-character text puts the cursor at 4.
        val position = Math.min(Math.max(0, value), length).toInt()
        editText.setSelection(position)
    }

    /**
     * Line height in native px; 0 or less means default line spacing.
     */
    private var lineHeight: Number = 0
    private fun applyLineHeight() {
        val editText = this.editText ?: return
        if (lineHeight <= 0) {
            editText.setLineSpacing(0f, 1f)
            return
        }
        val fontHeight = editText.textSize
        // Extra spacing is the line height minus the text size, never negative: 48 against 32 adds
        // 16 px per line, and a line height below the text size adds nothing.
        val extraBottom = Math.max(0f, lineHeight - fontHeight).toFloat()
        editText.setLineSpacing(extraBottom, 1.0f)
    }

    /**
     * Native content height at the editor's current width, converted to logical units and clamped
     * to at least 0. Used for the scroll check, auto-height fitting and linechange.
     */
    private fun calculateContentHeight(): Number {
        val contentHeight = calculateContentNativeHeightForMeasureWidth(nativeMeasureWidth = editText?.width ?: 0)
        val normalizedHeight = convertAndroidNativePxToLogicalPx(
            nativeValue = contentHeight,
            nativeWindowHeight = resolveNativeWindowHeight(),
            logicalWindowHeight = getKeyboardLogicalWindowHeight()
        )
        return Math.max(0, normalizedHeight)
    }

    private fun calculateContentNativeHeightForMeasureWidth(nativeMeasureWidth: Number): Number {
        val editText = this.editText ?: return 0
        // With a positive width the editor is measured at exactly that width with unbounded
        // height. This re-measures the live view, and its measured height is returned as is.
        if (nativeMeasureWidth > 0) {
            val widthSpec = View.MeasureSpec.makeMeasureSpec(nativeMeasureWidth.toInt(), View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            editText.measure(widthSpec, heightSpec)
            if (editText.measuredHeight > 0) {
                return editText.measuredHeight
            }
        }
        val layout = editText.layout
        val contentHeight = if (layout != null && layout.lineCount > 0) {
            var lineTextHeight = layout.getLineTop(layout.lineCount)
            // With no compound padding in auto-height mode, the height ends at the last line's top
            // plus the larger of lineHeight and textSize: last line top 80 with lineHeight 40
            // gives 120.
            if (editText.compoundPaddingTop == 0
                && editText.compoundPaddingBottom == 0
                && autoHeight == true) {
                val lastLineTopY = layout.getLineTop(layout.lineCount - 1)
                val lastLineHeight = Math.max(editText.lineHeight, editText.textSize)
                lastLineTopY + lastLineHeight
            } else {
                lineTextHeight
            }
        } else {
            if (editText.measuredHeight > 0 && nativeMeasureWidth > 0) {
                editText.measuredHeight - editText.compoundPaddingTop - editText.compoundPaddingBottom
            } else {
                // Without a layout or usable measurement the height is estimated as lines × line
                // height: 3 lines at lineHeight 40 with textSize 32 give 120.
                Math.max(1, editText.lineCount) * Math.max(editText.lineHeight, editText.textSize)
            }
        }
        // Compound padding is added back, since the layout-based branches measure text only.
        return Math.max(0, Math.max(0, contentHeight) + editText.compoundPaddingTop + editText.compoundPaddingBottom)
    }

    /**
     * Auto height uses the content height; otherwise the editor's laid-out height is converted to
     * logical units, and 0 is returned before the first layout.
     */
    private fun resolveTextareaHeight(): Number {
        if (autoHeight) {
            return calculateContentHeight()
        }
        val nativeHeight = editText?.height ?: 0
        if (nativeHeight > 0) {
            return convertAndroidNativePxToLogicalPx(
                nativeValue = nativeHeight,
                nativeWindowHeight = resolveNativeWindowHeight(),
                logicalWindowHeight = getKeyboardLogicalWindowHeight()
            )
        }
        return 0
    }

    /**
     * Exactly returns the offered height. A fixed-height editor without an Exactly mode measures
     * 0, so its height must come from the element's own layout. In auto height the content is
     * measured at the offered width, falling back to the width-0 path, and AtMost caps it: content
     * 260 under AtMost 200 gives 200.
     */
    private fun resolveMeasuredTextareaHeight(res: UniNativeMeasureSpecification): Number {
        val heightMode = res.heightMode.toString()
        if (heightMode == "Exactly") {
            return Math.max(0, res.height)
        }
        if (!autoHeight) {
            return 0
        }
        val measuredContentHeight = calculateContentNativeHeightForMeasureWidth(nativeMeasureWidth = res.width)
        val resolvedContentHeight = if (measuredContentHeight > 0) {
            measuredContentHeight
        } else {
            calculateContentNativeHeightForMeasureWidth(nativeMeasureWidth = 0)
        }
        if (heightMode == "AtMost" && res.height >= 0) {
            return Math.max(0, Math.min(resolvedContentHeight, res.height))
        }
        return Math.max(0, resolvedContentHeight)
    }

    /**
     * setDirty makes the element measure again, which reruns the measure callback set in init.
     */
    private fun invalidateTextareaMeasure() {
        this.element.setDirty()
        val editText = this.editText ?: return
        editText.requestLayout()
        editText.invalidate()
    }

    /**
     * Posted so the caret scroll uses the layout after the text change; auto-height editors are
     * not scrolled here.
     */
    private fun ensureCursorVisibleAfterLayout() {
        val editText = this.editText ?: return
        if (autoHeight) return
        editText.post(object : Runnable {
            override fun run() = scrollCursorIntoView()
        })
    }

    private fun scrollCursorIntoView() {
        val editText = this.editText ?: return
        if (destroyed || autoHeight) return
        val layout = editText.layout ?: return
        val selectionEnd = editText.selectionEnd
        val textLength = editText.text?.length ?: 0
        val safeSelection = Math.min(Math.max(0, if (selectionEnd >= 0) selectionEnd else textLength), textLength).toInt()
        val line = layout.getLineForOffset(safeSelection)
        var caretTop = layout.getLineTop(line)
        val caretBottom = layout.getLineBottom(line)
        val visibleHeight = editText.height - editText.compoundPaddingTop - editText.compoundPaddingBottom
        if (visibleHeight <= 0) return
        val currentScrollY = editText.scrollY
        // Scrolls as little as needed: with 100 visible px, scrollY 0 and a caret line spanning
        // 120 to 160, scrollY becomes 60; a caret above the view scrolls to its top. The result is
        // clamped to [0, layout height - visible].
        val nextScrollY = if (caretBottom - currentScrollY > visibleHeight) {
            caretBottom - visibleHeight
        } else if (caretTop < currentScrollY) {
            caretTop
        } else {
            currentScrollY
        }
        val maxScrollY = Math.max(0, layout.height - visibleHeight)
        val coercedScrollY = Math.min(Math.max(0, nextScrollY), maxScrollY)
        val safeScrollY = Math.floor(coercedScrollY.toDouble()).toInt()
        if (safeScrollY != editText.scrollY) {
            editText.scrollTo(editText.scrollX, safeScrollY)
        }
    }

    /**
     * Refreshes textarea height after text/layout-affecting configuration changes.
     *
     * Deferred while a batch is open; skipped until the autoHeight prop has been received.
     */
    private fun refreshTextareaHeightForTextLayoutChange() {
        if (isBatchUpdating) {
            pendingBatchHeightRefresh = true
            return
        }
        if (!hasReceivedAutoHeightProp) return
        // Height is refreshed before linechange, so the event reports the new content height.
        updateTextareaHeight()
        dispatchLineChange()
    }

    private fun resetTextareaScrollIfContentFits(height: Number) {
        val editText = this.editText ?: return
        // Once auto-height content fits (1 unit tolerance), any leftover internal scroll is reset
        // to the top.
        if (autoHeight && calculateContentHeight() <= height + 1) {
            editText.scrollTo(0, 0)
        }
    }

    private fun updateTextareaHeight() {
        // The resolved height is used only for the trace and the fit check; the element's real
        // size comes from the measure callback after setDirty.
        val resolvedTextareaHeight = resolveTextareaHeight()
        val currentLineCount = editText?.lineCount ?: -1
        val currentNativeLineHeight = editText?.lineHeight ?: -1
        trace("updateTextareaHeight resolved=${resolvedTextareaHeight.toString(10)} autoHeight=$autoHeight lineCount=$currentLineCount nativeLineHeight=$currentNativeLineHeight")
        invalidateTextareaMeasure()
        resetTextareaScrollIfContentFits(resolvedTextareaHeight)
    }

    /**
     * Every dispatch method builds a UTSJSONObject detail and sends it as a named event on the
     * element.
     */
    private fun dispatchInput(value: String, cursor: Number, composing: Boolean) {
        val detail = UTSJSONObject()
        detail.set("value", value)
        detail.set("cursor", cursor)
        detail.set("composing", composing)
        element.dispatchEvent(UniNativeViewEvent(name = "input", detail = detail))
    }

    private fun dispatchFocus(height: Number, value: String) {
        val detail = UTSJSONObject()
        detail.set("height", height)
        detail.set("value", value)
        element.dispatchEvent(UniNativeViewEvent(name = "focus", detail = detail))
    }

    private fun dispatchBlur(value: String, cursor: Number) {
        val detail = UTSJSONObject()
        detail.set("value", value)
        detail.set("cursor", cursor)
        element.dispatchEvent(UniNativeViewEvent(name = "blur", detail = detail))
    }

    private fun dispatchChange(value: String) {
        val detail = UTSJSONObject()
        detail.set("value", value)
        element.dispatchEvent(UniNativeViewEvent(name = "change", detail = detail))
    }

    private fun dispatchConfirm(value: String) {
        val detail = UTSJSONObject()
        detail.set("value", value)
        element.dispatchEvent(UniNativeViewEvent(name = "confirm", detail = detail))
    }

    private fun dispatchKeyboardHeightChange(height: Number, duration: Number) {
        val detail = UTSJSONObject()
        detail.set("height", height)
        detail.set("duration", duration)
        element.dispatchEvent(UniNativeViewEvent(name = "keyboardheightchange", detail = detail))
    }

    /**
     * Fires on every height refresh, not only when the line count changes. lineCount is the native
     * line count and height is in logical units.
     */
    private fun dispatchLineChange() {
        val editText = this.editText ?: return
        val lineCount = editText.lineCount
        val height = calculateContentHeight()
        trace("dispatchLineChange lineCount=$lineCount height=${height.toString(10)}")
        val detail = UTSJSONObject()
        detail.set("lineCount", lineCount)
        detail.set("height", height)
        element.dispatchEvent(UniNativeViewEvent(name = "linechange", detail = detail))
    }
}
