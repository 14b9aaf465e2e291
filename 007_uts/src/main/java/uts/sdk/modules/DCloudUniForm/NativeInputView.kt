/*
 * Turns an Android EditText into a single-line native input for a UniNativeViewElement and reports
 * what the user does back to the element as events. Construction links the view to its nearest
 * UniInputElement ancestor, creates the EditText in bindView and then applies the initial props in
 * one update batch. User edits, focus changes and IME actions reach the element as input, focus,
 * blur, change and confirm events through the listeners. Keyboard heights come from
 * UniAndroidKeyboardManager, and the shared fields isFocusing, keyboardHeight, adjustPosition and
 * cursorSpacing decide whether the position helper shifts the page. Selection, focus and scroll
 * work is posted to the view's message queue, and destroy must run to detach it.
 */
package uts.sdk.modules.DCloudUniForm

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import io.dcloud.uniappxv.runtime.DOMRect
import io.dcloud.uniappxv.runtime.UniLayoutSize
import io.dcloud.uniappxv.runtime.UniNativeMeasureSpecification
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniNativeViewEvent
import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.div
import io.dcloud.uts.isNaN
import io.dcloud.uts.minus
import io.dcloud.uts.numberEquals
import io.dcloud.uts.parseFloat
import io.dcloud.uts.plus
import io.dcloud.uts.times
import io.dcloud.uts.toString

import java.lang.ref.WeakReference

/**
 * Implements UniAndroidKeyboardClient so a keyboard manager can report height changes and read the
 * logical page height. The nullable style arguments are kept as fields only so that
 * applyInitialTextStyleBeforeBind can apply them once. The other initial arguments go through the
 * public update methods inside one batch at construction. Any-typed flags are read with toBoolean.
 */
class NativeInputView(
    private var element: UniNativeViewElement,
    private var initialFontSize: String?,
    private var initialColor: String?,
    private var initialLetterSpacing: String?,
    private var initialFontWeight: String?,
    private var initialFontStyle: String?,
    private var initialFontFamily: String?,
    private var initialTextAlign: String?,
    private var initialDirection: String?,
    initialValue: String,
    initialType: String,
    initialDisabled: Any,
    initialSelectionStart: Number,
    initialSelectionEnd: Number,
    initialAutoFocus: Any,
    initialFocus: Any,
    initialCursor: Number,
    initialConfirmType: String,
    initialConfirmHold: Any,
    initialAdjustPosition: Any,
    initialHoldKeyboard: Any,
    initialPassword: Any,
    initialMaxLength: Number,
    initialCursorColor: String,
    initialCursorSpacing: Number,
) : UniAndroidKeyboardClient {
    /**
     * A negative value means no limit. The setter installs a single InputFilter.LengthFilter that
     * replaces every other filter on the EditText: for example 10 caps typed input at 10
     * characters, and -1 clears all filters. The -1 initializer here writes the backing field
     * directly and does not run the setter.
     */
    private var maxLength: Number = -1
        set(value) {
            field = value
            val input = editText ?: return
            if (value.compareTo(0) >= 0) {
                input.setFilters(arrayOf(InputFilter.LengthFilter((value).toInt())))
            } else {
                input.setFilters(arrayOf())
            }
        }
    /**
     * Holds the text captured when focus is gained. On blur it is compared with the current text
     * to decide whether a change event fires, and then it is reset to empty.
     */
    private var beginEditValue = ""
    private var isFocusing = false
    private var adjustPosition = true
    private var keyboardHeight: Number = 0
    private var cursorSpacing: Number = 0
    private var holdKeyboard = false
    private var confirmHold = false
    /**
     * Set when focus arrives before any keyboard height is known. The focus event is then sent by
     * whichever runs first: the first positive height report or the 180 ms fallback in
     * dispatchFocusWhenReady.
     */
    private var pendingFocusDispatch = false
    private var adjustPositionHelper: UniAndroidAdjustPositionHelper? = null
    private var destroyed = false
    private var isPassword = false
    /**
     * A negative selection bound means no request. The cursor uses -2 for "no request" because -1
     * has its own meaning there: move to the end of the text.
     */
    private var pendingSelectionStart: Number = -1
    private var pendingSelectionEnd: Number = -1
    private var pendingCursorPosition: Number = -2
    /**
     * While this is true, typeface changes and height remeasures are only recorded in the two
     * pending flags below, and endUpdateBatch runs them once.
     */
    private var isBatchUpdating = false
    private var pendingBatchHeightRefresh = false
    private var pendingBatchTypefaceApply = false
    private var currentType = "text"
    private var directionValue = "ltr"
    private var textAlignValue: String? = null
    private var fontWeightStyleValue: String? = null
    private var fontStyleStyleValue: String? = null
    private var fontFamilyStyleValue: String? = null
    /**
     * Prevents more than one applySelectionRequest from being posted before the first one runs.
     * Several prop updates in one turn therefore share a single application.
     */
    private var pendingSelectionApply = false
    private var pendingInputTextScroll = false
    /**
     * Holds the view returned by blurAndroidEditor, which is passed back to it on the next blur
     * and removed in destroy.
     */
    private var blurFocusSink: View? = null
    private var defaultCursorColor = "#3393E2"
    private var cursorColorValue = ""
    private var cursorDrawable: GradientDrawable? = null
    /**
     * Incremented on every focus or blur request. A posted showKeyboard runnable acts only if the
     * revision it captured is still current, so a later blur cancels a focus that is still
     * waiting.
     */
    private var focusRequestRevision = 0
    /**
     * Counts the frames withheld by the first-frame height guard. The guard stops withholding once
     * this reaches three.
     */
    private var firstFramePreDrawBlockCount = 0
    /**
     * Holds the height last returned by the element's measure callback. It stays -1 until the
     * first measure, and until then the pre-draw guard uses the font-based height instead.
     */
    private var lastMeasuredInputHeight: Number = -1
    private var hasInputMeasureCallback = false
    private var keyboardManager: UniAndroidKeyboardManager? = null
    private var rootView: View? = null
    /**
     * Null before bindView succeeds, when there is no activity, and after destroy. Every update
     * method returns early while it is null.
     */
    var editText: EditText? = null
        private set

    init {
        // Walks up to the first UniInputElement ancestor and gives it a weak reference to this
        // view. destroy clears that reference only if it still points here.
        var parentElement = element.parentElement
        while (parentElement != null) {
            if (parentElement is UniInputElement) {
                parentElement.inputView = WeakReference<NativeInputView>(this)
                break
            }
            parentElement = parentElement.parentElement
        }
        // The lambda handed to the helper clamps whatever value it receives at zero: -12 becomes 0
        // and 30 stays 30.
        adjustPositionHelper = UniAndroidAdjustPositionHelper(element) { (Math.max(0, it)) }
            .also { helper -> helper.setAllowRootTranslateAfterParentScroll(true) }
        // bindView must run first, because every update method returns early while editText is
        // null and the initial props would otherwise be dropped.
        bindView()
        applyInitialInputProps(
            initialValue,
            initialType,
            initialDisabled,
            initialSelectionStart,
            initialSelectionEnd,
            initialAutoFocus,
            initialFocus,
            initialCursor,
            initialConfirmType,
            initialConfirmHold,
            initialAdjustPosition,
            initialHoldKeyboard,
            initialPassword,
            initialMaxLength,
            initialCursorColor,
            initialCursorSpacing
        )
    }

    private fun applyInitialInputProps(
        initialValue: String,
        initialType: String,
        initialDisabled: Any,
        initialSelectionStart: Number,
        initialSelectionEnd: Number,
        initialAutoFocus: Any,
        initialFocus: Any,
        initialCursor: Number,
        initialConfirmType: String,
        initialConfirmHold: Any,
        initialAdjustPosition: Any,
        initialHoldKeyboard: Any,
        initialPassword: Any,
        initialMaxLength: Number,
        initialCursorColor: String,
        initialCursorSpacing: Number,
    ) {
        // Any typeface or height refresh triggered inside the batch is deferred to endUpdateBatch.
        // updateValue runs before the selection and cursor updates, and those only post their
        // work, so the requested selection is applied to the initial text after construction
        // returns.
        beginUpdateBatch()
        updateValue(initialValue)
        updateType(initialType)
        updateDisabled(initialDisabled)
        updateSelectionStart(initialSelectionStart)
        updateSelectionEnd(initialSelectionEnd)
        // autoFocus and focus can both call showKeyboard. Each call bumps the revision, so only
        // the last posted request acts.
        updateAutoFocus(initialAutoFocus)
        updateFocus(initialFocus)
        updateCursor(initialCursor)
        updateConfirmType(initialConfirmType)
        updateConfirmHold(initialConfirmHold)
        updateAdjustPosition(initialAdjustPosition)
        updateHoldKeyboard(initialHoldKeyboard)
        // Runs after updateType. A true password value overrides the input type, and a false one
        // re-runs updateType with the type that was just stored.
        updatePassword(initialPassword)
        updateMaxLength(initialMaxLength)
        updateCursorColor(initialCursorColor)
        updateCursorSpacing(initialCursorSpacing)
        endUpdateBatch()
    }

    /**
     * Installs the measure callback only once. The callback derives the height from the measure
     * spec, stores it for the pre-draw guard and keeps the offered width unchanged.
     */
    private fun ensureInputMeasureCallback() {
        if (hasInputMeasureCallback) return
        hasInputMeasureCallback = true
        element.setMeasureCallback { res ->
            val height = resolveMeasuredInputHeight(res)
            lastMeasuredInputHeight = height
            UniLayoutSize(res.width.toFloat(), height.toFloat())
        }
    }

    private fun trace(message: String) {
        logAndroidInputAdjust("native " + message)
    }

    /**
     * Returns the page height. It serves as the logical height whenever logical units are
     * converted to native pixels in this class.
     */
    override fun getKeyboardLogicalWindowHeight(): Number {
        return element.uniPage.height
    }

    /**
     * The order here matters. A pending focus event is sent first, so listeners see focus before
     * keyboardheightchange. A height of zero or less then resets the helper's session position and
     * returns, which leaves a pending focus for the 180 ms fallback. A positive height shifts the
     * page only while the field is focused and adjustPosition is on.
     */
    override fun onKeyboardHeightChangedFromManager(height: Number, duration: Number) {
        keyboardHeight = height
        if (pendingFocusDispatch && height.compareTo(0) > 0) {
            pendingFocusDispatch = false
            val currentValue = editText?.text?.toString(10) ?: ""
            dispatchFocus(height, currentValue)
        }
        dispatchKeyboardHeightChange(height, duration)
        if (height.compareTo(0) <= 0) {
            adjustPositionHelper?.resetSessionPosition()
            return
        }
        if (adjustPosition && isFocusing) {
            trace("keyboardManager invokingAdjust keyboardHeight=" + keyboardHeight.toString(10) + " cursorSpacing=" + cursorSpacing.toString(10))
            adjustPositionHelper?.adjustForKeyboardHeight(height, cursorSpacing)
            trace("keyboardManager invokedAdjust keyboardHeight=" + keyboardHeight.toString(10) + " cursorSpacing=" + cursorSpacing.toString(10))
        }
    }

    /**
     * Uses the height of the observed root view once one is attached, otherwise the activity's
     * decor view height, and 0 when there is no activity.
     */
    private fun resolveNativeWindowHeight(): Number {
        val window = rootView?.height
        if (window != null) {
            return window
        }
        val activity = element.androidActivity ?: return 0
        return activity.window.decorView.height
    }

    /**
     * Without an activity nothing is created and editText stays null. Styling, the measure
     * callback and all listeners are set up before bindAndroidView. The first-frame guard and the
     * keyboard observer are installed after binding.
     */
    private fun bindView() {
        val activity = element.androidActivity ?: return
        val input = EditText(activity)
        editText = input
        input.setBackgroundColor(Color.TRANSPARENT)
        // The drawable is created with the default color and kept in cursorDrawable, so later
        // color changes recolor the same drawable.
        val cursor = createAndroidCursorDrawable(input, Color.parseColor(defaultCursorColor))
        cursorDrawable = cursor
        applyAndroidCursorDrawable(input, cursor, Color.parseColor(defaultCursorColor))
        input.setTextColor(Color.BLACK)
        input.gravity = Gravity.CENTER_VERTICAL
        // Zero padding and no font padding keep the compound padding added by
        // resolveInputSingleLineNativeHeight small, so the measured height stays close to one line
        // of font metrics.
        input.setPadding(0, 0, 0, 0)
        input.includeFontPadding = false
        input.maxLines = 1
        syncInputSingleLineState()
        applyInitialTextStyleBeforeBind()
        ensureInputMeasureCallback()
        addTextWatcher()
        setTouchListener()
        setInputScrollListener()
        setFocusChangeListener()
        setEditorActionListener()
        element.bindAndroidView(input)
        installFirstFrameHeightGuard()
        ensureKeyboardLayoutObserver()
    }

    // Skips up to three early frames while the view is still shorter than its measured height.
    private fun installFirstFrameHeightGuard() {
        val input = editText ?: return
        input.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Prefers the height from the last measure callback and falls back to the
                // font-based single-line height before the first measure.
                val measuredHeight = if (lastMeasuredInputHeight.compareTo(0) > 0) {
                    lastMeasuredInputHeight
                } else {
                    resolveInputSingleLineNativeHeight()
                }
                var actualHeight = input.height
                val parent = input.parent
                if (parent is View) {
                    val parentHeight = parent.height
                    // When the view has no height yet, or its parent is shorter, the parent's
                    // height is compared instead: a view of 40 inside a parent of 30 compares 30.
                    if (actualHeight <= 0 || parentHeight < actualHeight) {
                        actualHeight = parentHeight
                    }
                }
                // Returning false cancels this frame's draw and requests a new measure. With a
                // measured height of 44 and an actual height of 30, up to three frames are
                // withheld; after that the listener removes itself and the frame draws either way.
                if (measuredHeight.compareTo(0) > 0 &&
                    actualHeight.compareTo(measuredHeight) < 0 &&
                    firstFramePreDrawBlockCount < 3
                ) {
                    firstFramePreDrawBlockCount++
                    invalidateInputMeasure()
                    return false
                }
                input.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        })
    }

    private fun applyInitialTextStyleBeforeBind() {
        if (editText == null) return
        updateFontSize(initialFontSize)
        updateColor(initialColor)
        updateLetterSpacing(initialLetterSpacing)
        fontWeightStyleValue = initialFontWeight
        fontStyleStyleValue = initialFontStyle
        fontFamilyStyleValue = initialFontFamily
        applyTypeface()
        updateTextAlign(initialTextAlign)
        updateDirection(initialDirection)
    }

    private fun setTouchListener() {
        val input = editText ?: return
        input.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Only records the touch in the shared cache. Returning false lets the EditText
                // handle the event as usual.
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL,
                    -> UniAndroidEditorTouchCache.recordNativeTouch(element)
                }
                return false
            }
        })
    }

    private fun setInputScrollListener() {
        val input = editText ?: return
        // Whenever the EditText scrolls, its vertical offset is forced back to the value from
        // resolveInputVerticalScrollY, so the single-line text cannot drift up or down. The
        // horizontal scroll is left unchanged.
        input.setOnScrollChangeListener { view, _, scrollY, _, _ ->
            val editText = view as? EditText ?: return@setOnScrollChangeListener
            val expectedScrollY = resolveInputVerticalScrollY(editText)
            if (scrollY != expectedScrollY) {
                editText.scrollY = expectedScrollY
            }
        }
    }

    /**
     * Returns how far the text layout overflows the padded height: a layout of 50 in a 40 px
     * content area gives 10. Returns 0 when there is no layout or no room.
     */
    private fun resolveInputVerticalScrollY(input: EditText): Int {
        val layout = input.layout ?: return 0
        val availableHeight = input.height - input.compoundPaddingTop - input.compoundPaddingBottom
        if (availableHeight <= 0) return 0
        return Math.max(0, layout.height - availableHeight).toInt()
    }

    /**
     * Reads the selection before changing modes and restores it afterwards, clamped to the text
     * length. Single-line mode installs its own transformation method, so the password
     * transformation must be applied after isSingleLine or the masking would be lost.
     */
    private fun syncInputSingleLineState() {
        val input = editText ?: return
        val selectionStart = input.selectionStart
        val selectionEnd = input.selectionEnd
        input.isSingleLine = true
        input.maxLines = 1
        input.setHorizontallyScrolling(true)
        applyPasswordTransformationIfNeeded()
        if (selectionStart >= 0 && selectionEnd >= 0) {
            val textLength = input.text?.length ?: 0
            val nextStart = Math.min(Math.max(0, selectionStart), textLength).toInt()
            val nextEnd = Math.min(Math.max(0, selectionEnd), textLength).toInt()
            input.setSelection(nextStart, nextEnd)
        }
        syncInputTextScrollIfNeeded()
    }

    /**
     * Masking applies when the password prop is on, or when the type is password or safe-password.
     */
    private fun isPasswordInputMode(): Boolean {
        return isPassword || currentType == "password" || currentType == "safe-password"
    }

    private fun applyPasswordTransformationIfNeeded() {
        val input = editText ?: return
        if (isPasswordInputMode()) {
            input.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            input.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
    }

    private fun shouldSyncInputTextScroll(): Boolean {
        return textAlignValue == "center" || textAlignValue == "right"
    }

    /**
     * RTL text is left to the platform's own scrolling. Centered or right-aligned text goes
     * through the posted applyInputTextScroll, while left-aligned text corrects its scroll
     * immediately.
     */
    private fun syncInputTextScrollIfNeeded() {
        if (directionValue == "rtl") {
            return
        }
        if (shouldSyncInputTextScroll()) {
            scheduleInputTextScrollSync()
        } else {
            syncLeftInputCursorScroll()
        }
    }

    /**
     * Scrolls the least amount that keeps the caret inside the viewport for left-aligned text.
     * With a viewport of 100 and scrollX 0, a caret at x 130 scrolls to 30; a caret at 20 with
     * scrollX 30 scrolls back to 20. The result is clamped to 0 through lineRight minus the
     * viewport width.
     */
    private fun syncLeftInputCursorScroll() {
        if (destroyed) return
        val input = editText ?: return
        if (resolveInputHorizontalGravity() != Gravity.LEFT) return
        val layout = input.layout ?: return
        val viewportWidth = input.width - input.compoundPaddingLeft - input.compoundPaddingRight
        if (viewportWidth <= 0) return
        val textLength = input.text?.length ?: 0
        // Prefers selectionEnd as the caret. When neither end is set, the caret is taken to be at
        // the end of the text.
        val cursorStart = if (input.selectionEnd >= 0) input.selectionEnd else input.selectionStart
        val cursorOffset = Math.min(Math.max(0, if (cursorStart >= 0) cursorStart else textLength), textLength).toInt()
        val lineIndex = layout.getLineForOffset(cursorOffset)
        val lineRight = Math.ceil(layout.getLineRight(lineIndex).toDouble()).toFloat()
        val cursorX = layout.getPrimaryHorizontal(cursorOffset)
        val currentScrollX = input.scrollX
        val nextScrollX = if (cursorX - currentScrollX > viewportWidth) {
            cursorX - viewportWidth
        } else if (cursorX < currentScrollX) {
            cursorX
        } else {
            currentScrollX
        }
        val maxScrollX = Math.max(0f, lineRight - viewportWidth)
        val targetScrollX = Math.min(Math.max(0f, nextScrollX), maxScrollX).toInt()
        if (targetScrollX != input.scrollX) {
            input.scrollTo(targetScrollX, 0)
        }
    }

    /**
     * Merges all requests made in one turn into a single posted run, so the run sees the layout
     * produced by that turn's changes.
     */
    private fun scheduleInputTextScrollSync() {
        val input = editText ?: return
        if (pendingInputTextScroll) return
        pendingInputTextScroll = true
        input.post(object : Runnable {
            override fun run() {
                pendingInputTextScroll = false
                applyInputTextScroll()
            }
        })
    }

    /**
     * Applies to centered or right-aligned text only. If the line fits, the scroll places it
     * according to the gravity: with a viewport of 200 and a centered line spanning 40 to 120
     * (width 80), scrollX is 40 - 60 = -20. If the line overflows, the caret is kept 4 px inside
     * the right edge, clamped to the line bounds.
     */
    private fun applyInputTextScroll() {
        if (destroyed) return
        val input = editText ?: return
        if (directionValue == "rtl") return
        if (!shouldSyncInputTextScroll()) return
        val layout = input.layout ?: return
        val textLength = input.text?.length ?: 0
        val selectionStart = input.selectionStart
        val selectionOffset = if (selectionStart >= 0) selectionStart else textLength
        val cursorOffset = Math.min(Math.max(0, selectionOffset), textLength).toInt()
        val cursorLine = layout.getLineForOffset(cursorOffset)
        val lineLeft = Math.floor(layout.getLineLeft(cursorLine).toDouble()).toFloat()
        val lineRight = Math.ceil(layout.getLineRight(cursorLine).toDouble()).toFloat()
        val textWidth = lineRight - lineLeft
        val viewportWidth = input.width - input.compoundPaddingLeft - input.compoundPaddingRight
        if (viewportWidth <= 0) return
        val targetScrollX = when {
            textWidth <= viewportWidth -> {
                // Reads the horizontal gravity bits that applyInputTextDirection set.
                when (input.gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                    Gravity.CENTER_HORIZONTAL -> lineLeft - (viewportWidth - textWidth) / 2f
                    Gravity.RIGHT -> lineRight - viewportWidth
                    else -> lineLeft
                }
            }
            else -> {
                val cursorRight = layout.getPrimaryHorizontal(cursorOffset)
                val maxScrollX = lineRight - viewportWidth
                // Example: with a viewport of 100, a line from 0 to 300 and the caret at 250, the
                // value is 154. That is below the maximum of 200, so 154 is used.
                val minimumVisibleRight = cursorRight - viewportWidth + 4f
                when {
                    minimumVisibleRight < lineLeft -> lineLeft
                    minimumVisibleRight > maxScrollX -> maxScrollX
                    else -> minimumVisibleRight
                }
            }
        }
        val nextScrollX = targetScrollX.toInt()
        if (nextScrollX != input.scrollX) {
            input.scrollTo(nextScrollX, 0)
        }
    }

    private fun addTextWatcher() {
        val input = editText ?: return
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                char: CharSequence,
                position: Int,
                len: Int,
                addLen: Int
            ) {
            }

            override fun onTextChanged(char: CharSequence, pos: Int, removeLen: Int, addLen: Int) {}
            // Text longer than maxLength is cut to maxLength, and the caret is put at its end:
            // with maxLength 5, "abcdefg" becomes "abcde". setText re-enters this watcher with the
            // shorter text, and that nested call sends the input event, so this outer call returns
            // without sending a second one.
            override fun afterTextChanged(text: Editable) {
                val textString = text.toString(10)
                if (maxLength.compareTo(0) >= 0 && textString.length.toDouble().compareTo(maxLength) > 0) {
                    val truncated = textString.substring(0, (maxLength).toInt())
                    editText?.setText(truncated)
                    editText?.setSelection(truncated.length)
                    return
                }
                // The event reports the selection start as the cursor. The scroll is synced before
                // dispatch, so listeners run after the caret has been brought into view.
                val cursor = editText?.selectionStart ?: 0
                syncInputTextScrollIfNeeded()
                dispatchInput(textString, cursor)
            }
        })
    }

    private fun setFocusChangeListener() {
        val input = editText ?: return
        input.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (destroyed || editText == null) return@OnFocusChangeListener
            // On focus gain, the starting text is recorded and this view becomes the manager's
            // focused client. The manager's current height is adopted, and outside list views the
            // field is scrolled on screen. The focus event is then sent or deferred, and the page
            // is shifted at once if the keyboard is already up.
            if (hasFocus) {
                isFocusing = true
                applyCursorColorIfNeeded()
                beginEditValue = editText?.text?.toString(10) ?: ""
                trace("focus hasFocus=true keyboardHeight=" + keyboardHeight.toString(10) + " adjustPosition=" + adjustPosition + " cursorSpacing=" + cursorSpacing.toString(10))
                ensureKeyboardLayoutObserver()
                keyboardManager?.setFocusedClient(this@NativeInputView)
                keyboardHeight = keyboardManager?.keyboardHeight ?: keyboardHeight
                adjustPositionHelper?.prepareForEditing()
                if (!isInsideListView()) {
                    revealFocusedInput()
                }
                dispatchFocusWhenReady()
                if (keyboardHeight.compareTo(0) > 0 && adjustPosition) {
                    trace("focus invokingAdjust keyboardHeight=" + keyboardHeight.toString(10) + " cursorSpacing=" + cursorSpacing.toString(10))
                    adjustPositionHelper?.adjustForKeyboardHeight(keyboardHeight, cursorSpacing)
                    trace("focus invokedAdjust keyboardHeight=" + keyboardHeight.toString(10) + " cursorSpacing=" + cursorSpacing.toString(10))
                }
            } else {
                // On blur, any deferred focus event is cancelled and the manager and helper are
                // told. blur is always sent, but change only when the text differs from the text
                // at focus time: focusing on "ab", typing "c" and then deleting it sends no
                // change.
                isFocusing = false
                pendingFocusDispatch = false
                val currentValue = editText?.text?.toString(10) ?: ""
                val cursor = editText?.selectionStart ?: 0
                trace("focus hasFocus=false keyboardHeight=" + keyboardHeight.toString(10) + " adjustPosition=" + adjustPosition + " cursorSpacing=" + cursorSpacing.toString(10) + " cursor=" + cursor)
                keyboardManager?.notifyBlur(this@NativeInputView)
                adjustPositionHelper?.resetElementPosition()
                dispatchBlur(currentValue, cursor)
                if (beginEditValue != currentValue) {
                    dispatchChange(currentValue)
                }
                beginEditValue = ""
            }
        }
    }

    /**
     * Matches any ancestor whose upper-cased tag name contains LIST-VIEW or LISTVIEW. The
     * containment checks also cover the two exact names.
     */
    private fun isInsideListView(): Boolean {
        var parentElement = element.parentElement
        while (parentElement != null) {
            val tagName = parentElement.tagName.uppercase()
            if (tagName == "LIST-VIEW" ||
                tagName == "LISTVIEW" ||
                tagName.indexOf("LIST-VIEW") >= 0 ||
                tagName.indexOf("LISTVIEW") >= 0
            ) {
                return true
            }
            parentElement = parentElement.parentElement
        }
        return false
    }

    private fun setEditorActionListener() {
        val input = editText ?: return
        // The five listed actions send confirm and report the action as handled, and the keyboard
        // is hidden unless confirmHold is set. Any other action id returns false, so the EditText
        // applies its default behavior.
        input.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_GO,
                EditorInfo.IME_ACTION_NEXT,
                EditorInfo.IME_ACTION_SEARCH,
                EditorInfo.IME_ACTION_SEND,
                EditorInfo.IME_ACTION_DONE,
                -> {
                    dispatchConfirm(editText?.text?.toString(10) ?: "")
                    if (!confirmHold) {
                        hideKeyboard()
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Hides the keyboard after 16 ms, using whatever window token the input has when the runnable
     * runs.
     */
    private fun hideKeyboard() {
        val input = editText ?: return
        val activity = element.androidActivity ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        input.postDelayed(object : Runnable {
            override fun run() {
                imm.hideSoftInputFromWindow(input.windowToken, 0)
            }
        }, 16L)
    }

    /**
     * Posts focus after 50 ms. The runnable does nothing if the view was destroyed or replaced, or
     * if a later focus or blur changed the revision. For example, focus (revision 1) followed by a
     * blur within 50 ms (revision 2) does nothing. Type none still takes focus but never shows the
     * soft keyboard.
     */
    private fun showKeyboard() {
        val input = editText ?: return
        val activity = element.androidActivity ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val requestRevision = focusRequestRevision + 1
        focusRequestRevision = requestRevision
        input.postDelayed(object : Runnable {
            override fun run() {
                if (destroyed || input !== editText || !numberEquals(requestRevision, focusRequestRevision)) {
                    return
                }
                input.requestFocus()
                if (!isInsideListView()) {
                    revealFocusedInput()
                }
                if (destroyed || currentType == "none") {
                    return
                }
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
            }
        }, 50L)
    }

    /**
     * Unless the type is none, the focus event waits for a positive keyboard height. While it
     * waits, the first positive report from the manager sends it. Otherwise the 180 ms fallback
     * sends it with whatever height is known, which may be 0. Clearing pendingFocusDispatch on
     * either path ensures the event is sent only once.
     */
    private fun dispatchFocusWhenReady() {
        if (destroyed || editText == null || !isFocusing) {
            return
        }
        val shouldDeferUntilKeyboardHeight = currentType != "none" && keyboardHeight.compareTo(0) <= 0
        if (!shouldDeferUntilKeyboardHeight) {
            pendingFocusDispatch = false
            dispatchFocus(keyboardHeight, editText?.text?.toString(10) ?: "")
            return
        }
        pendingFocusDispatch = true
        val input = editText ?: return
        input.postDelayed(object : Runnable {
            override fun run() {
                if (destroyed || input !== editText || !pendingFocusDispatch || !isFocusing) {
                    return
                }
                pendingFocusDispatch = false
                dispatchFocus(keyboardHeight, editText?.text?.toString(10) ?: "")
            }
        }, 180L)
    }

    /**
     * Attaches to a keyboard manager only when none is observing the current root view. In that
     * case it replaces keyboardManager and rootView and copies in the manager's current height. It
     * runs at bind time and again on every focus gain.
     */
    private fun ensureKeyboardLayoutObserver() {
        val currentRootView = resolveKeyboardObserverRootView()
        if (currentRootView == null) {
            trace("ensureKeyboardLayoutObserver skip reason=noRootView")
            return
        }
        if (keyboardManager?.isObservingRootView(currentRootView) == true) {
            return
        }
        rootView = currentRootView
        keyboardManager = UniAndroidKeyboardManager.acquire(currentRootView, this)
        keyboardHeight = keyboardManager?.keyboardHeight ?: 0
        trace("ensureKeyboardLayoutObserver attached rootHeight=" + currentRootView.height.toString())
    }

    /**
     * Prefers the activity's decor view and uses the EditText's root view only when there is no
     * activity.
     */
    private fun resolveKeyboardObserverRootView(): View? {
        element.androidActivity?.let { activity ->
            val window = activity.window
            val decorView = window.decorView
            trace("resolveKeyboardObserverRootView source=decor height=" + decorView.height.toString())
            return decorView
        }
        val input = editText ?: return null
        val rootView = input.rootView
        if (rootView != null) {
            trace("resolveKeyboardObserverRootView source=editTextRoot height=" + rootView.height.toString())
        }
        return rootView
    }

    /**
     * Asks for the input's drawing rect to be brought on screen, enlarged to cover a clipping
     * ancestor. The gaps are measured in logical units from bounding rects, converted with
     * convertAndroidLogicalToNativePx from the native and logical window heights, and rounded up.
     * For example, an element top at 100 with a clipping parent top at 90 extends the rect upward
     * by the converted value of 10.
     */
    private fun revealFocusedInput() {
        val input = editText ?: return
        val visibleRect = Rect()
        input.getDrawingRect(visibleRect)
        val elementRect = element.boundingClientRect
        val visualRect = resolveInputVisualRect(elementRect)
        val nativeWindowHeight = resolveNativeWindowHeight()
        val logicalWindowHeight = getKeyboardLogicalWindowHeight()
        val topGap = elementRect.y.minus(visualRect.y)
        val bottomGap = visualRect.y.plus(visualRect.height).minus(
            elementRect.y.plus(elementRect.height)
        )
        if (topGap.compareTo(0) > 0) {
            visibleRect.top -= Math.ceil(
                convertAndroidLogicalToNativePx(
                    topGap,
                    nativeWindowHeight,
                    logicalWindowHeight
                )
            ).toInt()
        }
        if (bottomGap.compareTo(0) > 0) {
            visibleRect.bottom += Math.ceil(
                convertAndroidLogicalToNativePx(
                    bottomGap,
                    nativeWindowHeight,
                    logicalWindowHeight
                )
            ).toInt()
        }
        input.requestRectangleOnScreen(visibleRect, true)
    }

    /**
     * Checks the ancestors below the first scrollable one and returns the first ancestor rect that
     * starts above the element, ends below it or is taller. If there is none, the element's own
     * rect is returned. For example, a parent at y 90 with height 60 qualifies for an element at y
     * 100 with height 40.
     */
    private fun resolveInputVisualRect(elementRect: DOMRect): DOMRect {
        var parentElement = element.parentElement
        while (parentElement != null && !isScrollAbleTagName(parentElement.tagName)) {
            val parentRect = parentElement.boundingClientRect
            val parentEndY = parentRect.y.plus(parentRect.height)
            val elementEndY = elementRect.y.plus(elementRect.height)
            val isClippingParent =
                parentRect.y.compareTo(elementRect.y) < 0 ||
                    parentEndY.compareTo(elementEndY) > 0 ||
                    parentRect.height.compareTo(elementRect.height) > 0
            if (isClippingParent) {
                return parentRect
            }
            parentElement = parentElement.parentElement
        }
        return elementRect
    }

    /**
     * Returns an empty string when the view is unbound or destroyed.
     */
    fun getValue(): String {
        return editText?.text?.toString(10) ?: ""
    }

    /**
     * Does nothing when the text is unchanged, so echoed props do not disturb the selection.
     * Otherwise setText runs the TextWatcher, which sends an input event. The old selection is
     * then restored, clamped to the new length: a caret at 8 goes to 5 in a 5-character text.
     */
    fun updateValue(value: String) {
        val input = editText ?: return
        val currentValue = input.text?.toString(10) ?: ""
        if (currentValue == value) return
        val selectionStart = input.selectionStart
        val selectionEnd = input.selectionEnd
        input.setText(value)
        if (selectionStart >= 0 && selectionEnd >= 0) {
            val textLength = input.text?.length ?: 0
            val nextStart = Math.min(Math.max(0, selectionStart), textLength).toInt()
            val nextEnd = Math.min(Math.max(0, selectionEnd), textLength).toInt()
            input.setSelection(nextStart, nextEnd)
        }
        syncInputTextScrollIfNeeded()
    }

    fun updateDisabled(value: Any) {
        val input = editText ?: return
        // Disables the EditText when toBoolean(value) is true and enables it otherwise.
        input.isEnabled = toBoolean(value) == false
    }

    /**
     * Type none turns off the soft keyboard on focus but keeps a text input type. While the
     * password prop is on it overrides the type, but currentType is still recorded so that turning
     * password off restores it. Types missing from INPUT_TYPES fall back to
     * TEXT_INPUT_TYPE_NO_SUGGESTIONS.
     */
    fun updateType(value: String) {
        val input = editText ?: return
        currentType = value
        input.showSoftInputOnFocus = value != "none"
        if (value == "none") {
            input.inputType = TEXT_INPUT_TYPE_NO_SUGGESTIONS
            syncInputSingleLineState()
            applyCursorColorIfNeeded()
            return
        }
        if (isPassword) {
            input.inputType =
                TEXT_INPUT_TYPE_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_PASSWORD
            syncInputSingleLineState()
            applyCursorColorIfNeeded()
            return
        }
        input.inputType = INPUT_TYPES[value] ?: TEXT_INPUT_TYPE_NO_SUGGESTIONS
        syncInputSingleLineState()
        applyCursorColorIfNeeded()
    }

    /**
     * Turning password off re-runs updateType with the last recorded type, which brings back its
     * input type and masking.
     */
    fun updatePassword(value: Any) {
        val input = editText ?: return
        isPassword = toBoolean(value)
        if (isPassword) {
            input.inputType = TEXT_INPUT_TYPE_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_PASSWORD
            syncInputSingleLineState()
            applyCursorColorIfNeeded()
        } else {
            updateType(currentType)
        }
    }

    fun updateMaxLength(value: Number) {
        maxLength = value
    }

    /**
     * A new spacing takes effect immediately when the field is focused, the keyboard is up and
     * adjustPosition is on.
     */
    fun updateCursorSpacing(value: Number) {
        cursorSpacing = value
        trace("updateCursorSpacing cursorSpacing=" + cursorSpacing.toString(10) + " keyboardHeight=" + keyboardHeight.toString(10) + " isFocusing=" + isFocusing + " adjustPosition=" + adjustPosition)
        if (keyboardHeight.compareTo(0) > 0 && adjustPosition && isFocusing) {
            adjustPositionHelper?.adjustForKeyboardHeight(keyboardHeight, cursorSpacing)
        }
    }

    /**
     * An empty cursorColorValue means the default color. An unparseable value is logged and leaves
     * the previous cursor color in place. This also runs on focus gain and on every type or
     * password change.
     */
    private fun applyCursorColorIfNeeded() {
        val cursorDrawable = this.cursorDrawable ?: return
        val input = editText ?: return
        val nextCursorColor = if (cursorColorValue != "") cursorColorValue else defaultCursorColor
        val currentCursorColor = parseAndroidColorValue(nextCursorColor)
        if (currentCursorColor == null) {
            console.error("Invalid color value: " + nextCursorColor)
            return
        }
        applyAndroidCursorDrawable(input, cursorDrawable, currentCursorColor)
    }

    fun updateCursorColor(value: String) {
        cursorColorValue = value
        if (editText == null) return
        applyCursorColorIfNeeded()
    }

    /**
     * Only a true value acts; a false value never removes focus here.
     */
    fun updateAutoFocus(value: Any) {
        if (toBoolean(value) && editText != null) {
            showKeyboard()
        }
    }

    fun updateFocus(value: Any) {
        if (editText === null) {
            return
        }
        if (toBoolean(value)) {
            showKeyboard()
            return
        }
        val input = editText ?: return
        // Bumped before the focus check, so a focus request still waiting in showKeyboard is
        // cancelled even if the field has not gained focus yet.
        focusRequestRevision += 1
        // Blurring an input that is not focused does nothing more.
        if (!isFocusing && !input.isFocused) {
            return
        }
        blurFocusSink = blurAndroidEditor(input, blurFocusSink)
        hideKeyboard()
    }

    fun updateConfirmType(value: String) {
        val input = editText ?: return
        // Confirm types missing from CONFIRM_TYPES fall back to IME_ACTION_DONE.
        CONFIRM_TYPES[value]?.let { actionType ->
            input.imeOptions = actionType
        } ?: run {
            input.imeOptions = EditorInfo.IME_ACTION_DONE
        }
    }

    fun updateConfirmHold(value: Any) {
        confirmHold = toBoolean(value)
    }

    /**
     * Cursor requests are always posted. Selection bounds are posted only when they are zero or
     * more, but negative bounds are still stored, so they clear an earlier bound that has not yet
     * been applied.
     */
    fun updateCursor(value: Number) {
        pendingCursorPosition = value
        scheduleApplySelectionRequest()
    }

    fun updateSelectionStart(value: Number) {
        pendingSelectionStart = value
        if (value.compareTo(0) >= 0) {
            scheduleApplySelectionRequest()
        }
    }

    fun updateSelectionEnd(value: Number) {
        pendingSelectionEnd = value
        if (value.compareTo(0) >= 0) {
            scheduleApplySelectionRequest()
        }
    }

    private fun scheduleApplySelectionRequest() {
        val input = editText ?: return
        if (pendingSelectionApply) return
        pendingSelectionApply = true
        input.post(object : Runnable {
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
     * Applies everything gathered since the post, in priority order: both bounds, then the start
     * alone as a caret, then the end alone, then the cursor. Both bounds apply only when start is
     * not after end: 2..5 on "hello world" selects "llo", while 5..2 is dropped. Every path clears
     * the request so old values do not carry into the next one.
     */
    private fun applySelectionRequest() {
        pendingSelectionApply = false
        val input = editText ?: run {
            clearSelectionRequest()
            return
        }
        val textLength = input.text?.length ?: run {
            clearSelectionRequest()
            return
        }
        if (pendingSelectionStart.compareTo(0) >= 0 &&
            pendingSelectionEnd.compareTo(0) >= 0
        ) {
            if (pendingSelectionStart.compareTo(pendingSelectionEnd) <= 0) {
                val safeStart = Math.min(Math.max(0, pendingSelectionStart), textLength).toInt()
                val safeEnd = Math.min(Math.max(0, pendingSelectionEnd), textLength).toInt()
                input.setSelection(safeStart, safeEnd)
                syncInputTextScrollIfNeeded()
            }
            clearSelectionRequest()
            return
        }
        if (pendingSelectionStart.compareTo(0) >= 0) {
            applyCursorPosition(pendingSelectionStart)
            clearSelectionRequest()
            return
        }
        if (pendingSelectionEnd.compareTo(0) >= 0) {
            applyCursorPosition(pendingSelectionEnd)
            clearSelectionRequest()
            return
        }
        // A cursor of -1 moves the caret to the end of the text.
        if (pendingCursorPosition.compareTo(0) >= 0) {
            applyCursorPosition(pendingCursorPosition)
        } else if (numberEquals(pendingCursorPosition, -1)) {
            input.setSelection(textLength)
            syncInputTextScrollIfNeeded()
        }
        clearSelectionRequest()
    }

    /**
     * Clamps the caret to 0 through the text length: 20 in a 5-character text becomes 5.
     */
    private fun applyCursorPosition(value: Number) {
        val editText = editText ?: return
        val textLength = editText.text?.length ?: return
        val safeCursor = Math.min(Math.max(0, value), textLength).toInt()
        editText.setSelection(safeCursor)
        syncInputTextScrollIfNeeded()
    }

    /**
     * Computes the height of one text line from the font metrics of the current size and typeface,
     * then adds the compound padding at top and bottom.
     */
    private fun resolveInputSingleLineNativeHeight(): Number {
        val input = editText ?: return 0
        var textPaint = TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG)
        textPaint.density = input.resources.displayMetrics.density
        textPaint.textSize = input.textSize
        textPaint.typeface = input.typeface
        val textHeight = Math.max(0, textPaint.getFontMetricsInt(null))
        return textHeight.plus(input.compoundPaddingTop).plus(input.compoundPaddingBottom)
    }

    /**
     * Exactly uses the offered height. AtMost caps the single-line height by the offered height,
     * so a 48 line with at-most 40 gives 40. Any other mode uses the single-line height. Negative
     * results become 0.
     */
    private fun resolveMeasuredInputHeight(res: UniNativeMeasureSpecification): Number {
        val singleLineHeight = resolveInputSingleLineNativeHeight()
        val heightMode = res.heightMode.toString()
        val resolvedHeight = if (heightMode == "Exactly") {
            res.height
        } else if (heightMode == "AtMost" && res.height >= 0f) {
            Math.min(singleLineHeight, res.height)
        } else {
            singleLineHeight
        }
        return Math.max(0, resolvedHeight)
    }

    /**
     * Marks the element dirty so layout runs the measure callback again, then asks the EditText to
     * lay out and redraw.
     */
    private fun invalidateInputMeasure() {
        element.setDirty()
        val input = editText ?: return
        input.requestLayout()
        input.invalidate()
    }

    private fun refreshInputHeightForStyleChange() {
        if (isBatchUpdating) {
            pendingBatchHeightRefresh = true
            return
        }
        invalidateInputMeasure()
    }

    /**
     * Starts a batch and discards any pending flags left from an earlier one.
     */
    fun beginUpdateBatch() {
        isBatchUpdating = true
        pendingBatchHeightRefresh = false
        pendingBatchTypefaceApply = false
    }

    /**
     * A pending typeface takes precedence. applyTypeface performs its own height refresh, and
     * since batching is already off at that point, the pending height flag is dropped to avoid a
     * second remeasure.
     */
    fun endUpdateBatch() {
        isBatchUpdating = false
        if (pendingBatchTypefaceApply) {
            pendingBatchTypefaceApply = false
            pendingBatchHeightRefresh = false
            applyTypeface()
            return
        }
        if (pendingBatchHeightRefresh) {
            pendingBatchHeightRefresh = false
            invalidateInputMeasure()
        }
    }

    /**
     * Turning it on while focused with the keyboard up shifts the page at once. Turning it off
     * restores the element's position.
     */
    fun updateAdjustPosition(value: Any) {
        adjustPosition = toBoolean(value)
        trace("updateAdjustPosition adjustPosition=" + adjustPosition + " keyboardHeight=" + keyboardHeight.toString(10) + " isFocusing=" + isFocusing + " cursorSpacing=" + cursorSpacing.toString(10))
        if (adjustPosition && keyboardHeight.compareTo(0) > 0 && isFocusing) {
            adjustPositionHelper?.adjustForKeyboardHeight(keyboardHeight, cursorSpacing)
            return
        }
        if (!adjustPosition) {
            adjustPositionHelper?.resetElementPosition()
        }
    }

    fun updateHoldKeyboard(value: Any) {
        // Read only by handlePageTouchEndFocus, where a true value keeps the keyboard open when
        // the page is touched outside the field.
        holdKeyboard = toBoolean(value)
    }

    /**
     * Accepts a number with an optional px suffix. Both forms go through the same
     * logical-to-native conversion, so "16px" and "16" give the same size. A NaN value or a parse
     * failure is logged and leaves the size unchanged.
     */
    fun updateFontSize(value: String?) {
        val editText = editText ?: return
        if (value == null || value == "") return
        try {
            val fontSizeValue = if (value.endsWith("px")) {
                parseFloat(value.substring(0, value.length - 2))
            } else {
                parseFloat(value)
            }
            if (isNaN(fontSizeValue)) {
                console.error("Invalid font size value: $value")
                return
            }
            val fontSizePx = convertAndroidLogicalToNativePx(
                fontSizeValue,
                resolveNativeWindowHeight(),
                getKeyboardLogicalWindowHeight()
            )
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx.toFloat())
            editText.requestLayout()
            editText.invalidate()
            refreshInputHeightForStyleChange()
            syncInputTextScrollIfNeeded()
        } catch (e: Exception) {
            console.error("Invalid font size value: $value")
        }
    }

    fun updateColor(value: String?) {
        val editText = editText ?: return
        if (value == null || value == "") return
        parseAndroidColorValue(value)?.let { color ->
            editText.setTextColor(color)
        } ?: run {
            console.error("Invalid color value: $value")
        }
    }

    /**
     * px values are parsed here and converted below. em values are multiplied by the current
     * native text size, which is already in pixels. Bare numbers are converted in this branch.
     * Because em and the final ratio both read the current text size, the font size must be set
     * first, as applyInitialTextStyleBeforeBind does.
     */
    fun updateLetterSpacing(value: String?) {
        val editText = editText ?: return
        if (value == null || value == "") return
        try {
            val rawLetterSpacing = if (value.endsWith("px")) {
                parseFloat(value.substring(0, value.length - 2))
            } else if (value.endsWith("em")) {
                parseFloat(value.substring(0, value.length - 2)).times(
                    editText.textSize.toDouble()
                )
            } else {
                val parsedNumber = parseFloat(value)
                convertAndroidLogicalToNativePx(
                    parsedNumber,
                    resolveNativeWindowHeight(),
                    getKeyboardLogicalWindowHeight()
                )
            }
            if (isNaN(rawLetterSpacing)) {
                console.error("Invalid letter spacing value: $value")
                return
            }
            val letterSpacingPx = if (value.endsWith("px")) {
                convertAndroidLogicalToNativePx(
                    rawLetterSpacing,
                    resolveNativeWindowHeight(),
                    getKeyboardLogicalWindowHeight()
                )
            } else {
                rawLetterSpacing
            }
            // Android's letterSpacing is measured in ems, so the pixel value is divided by the
            // text size: 2 px at a text size of 20 gives 0.1.
            editText.letterSpacing = letterSpacingPx.div(editText.textSize.toDouble()).toFloat()
            editText.requestLayout()
            editText.invalidate()
            refreshInputHeightForStyleChange()
        } catch (e: Exception) {
            console.error("Invalid letter spacing value: $value")
        }
    }

    fun updateFontWeight(value: String?) {
        // Returns when the value is unchanged, so repeated style pushes do not rebuild the
        // typeface.
        if (editText === null || fontWeightStyleValue == value) {
            return
        }
        fontWeightStyleValue = value
        applyTypeface()
    }

    fun updateFontStyle(value: String?) {
        if (editText === null || fontStyleStyleValue == value) {
            return
        }
        fontStyleStyleValue = value
        applyTypeface()
    }

    fun updateFontFamily(value: String?) {
        if (editText === null || fontFamilyStyleValue == value) {
            return
        }
        fontFamilyStyleValue = value
        applyTypeface()
    }

    /**
     * Builds the typeface from all three stored values, so changing one of them keeps the other
     * two. Inside a batch it only sets the pending flag.
     */
    private fun applyTypeface() {
        val editText = editText ?: return
        if (isBatchUpdating) {
            pendingBatchTypefaceApply = true
            return
        }
        try {
            val nextTypeface = resolveAndroidTypeface(
                fontFamilyStyleValue,
                fontWeightStyleValue,
                fontStyleStyleValue,
            )
            editText.setTypeface(nextTypeface)
            editText.requestLayout()
            editText.invalidate()
            refreshInputHeightForStyleChange()
        } catch (e: Exception) {
            console.error("Invalid font style: " + fontFamilyStyleValue.toString())
        }
    }

    fun updateTextAlign(value: String?) {
        if (editText == null) return
        // Values other than center, left and right clear the alignment, and the direction then
        // decides the gravity.
        textAlignValue = if (value == "center" || value == "left" || value == "right") value else null
        applyInputTextDirection()
    }

    fun updateDirection(value: String?) {
        val input = editText ?: return
        directionValue = if (value == "rtl") "rtl" else "ltr"
        applyInputTextDirection()
    }

    /**
     * An explicit text-align wins. Otherwise rtl gives RIGHT and anything else gives LEFT; for
     * example, no alignment in rtl gives RIGHT.
     */
    private fun resolveInputHorizontalGravity(): Int {
        return when {
            textAlignValue == "center" -> Gravity.CENTER_HORIZONTAL
            textAlignValue == "left" -> Gravity.LEFT
            textAlignValue == "right" -> Gravity.RIGHT
            directionValue == "rtl" -> Gravity.RIGHT
            else -> Gravity.LEFT
        }
    }

    private fun applyInputTextDirection() {
        val input = editText ?: return
        val layoutDirection = if (directionValue == "rtl") {
            View.LAYOUT_DIRECTION_RTL
        } else {
            View.LAYOUT_DIRECTION_LTR
        }
        input.layoutDirection = layoutDirection
        input.textDirection = if (directionValue == "rtl") {
            View.TEXT_DIRECTION_FIRST_STRONG_RTL
        } else {
            View.TEXT_DIRECTION_FIRST_STRONG_LTR
        }
        val horizontalGravity = resolveInputHorizontalGravity()
        input.gravity = Gravity.CENTER_VERTICAL or horizontalGravity
        // Left-aligned ltr text is scrolled back to the start before syncInputSingleLineState
        // recomputes the caret scroll.
        if (directionValue != "rtl" && horizontalGravity == Gravity.LEFT) {
            input.scrollTo(0, 0)
        }
        syncInputSingleLineState()
    }

    /**
     * Each dispatch helper puts its values into a UTSJSONObject detail and sends it on the element
     * as a UniNativeViewEvent with the given name.
     */
    private fun dispatchInput(value: String, cursor: Number) {
        val detail = UTSJSONObject().apply {
            set("value", value)
            set("cursor", cursor)
        }
        element.dispatchEvent(UniNativeViewEvent("input", detail))
    }

    /**
     * height is the keyboard height known at send time, which is 0 when the fallback sends the
     * event before any report.
     */
    private fun dispatchFocus(height: Number, value: String) {
        val detail = UTSJSONObject().apply {
            set("height", height)
            set("value", value)
        }
        element.dispatchEvent(UniNativeViewEvent("focus", detail))
    }

    private fun dispatchBlur(value: String, cursor: Number) {
        val detail = UTSJSONObject().apply {
            set("value", value)
            set("cursor", cursor)
        }
        element.dispatchEvent(UniNativeViewEvent("blur", detail))
    }

    private fun dispatchChange(value: String) {
        val detail = UTSJSONObject().apply {
            set("value", value)
        }
        element.dispatchEvent(UniNativeViewEvent("change", detail))
    }

    private fun dispatchConfirm(value: String) {
        val detail = UTSJSONObject().apply {
            set("value", value)
        }
        element.dispatchEvent(UniNativeViewEvent("confirm", detail))
    }

    private fun dispatchKeyboardHeightChange(height: Number, duration: Number) {
        val detail = UTSJSONObject().apply {
            set("height", height)
            set("duration", duration)
        }
        element.dispatchEvent(UniNativeViewEvent("keyboardheightchange", detail))
    }

    /**
     * Stores the touch-end position reported by the page in the shared touch cache, which
     * handlePageTouchEndFocus consults.
     */
    fun cacheEditorTouchEnd(clientX: Number, clientY: Number) {
        UniAndroidEditorTouchCache.recordTouchEnd(element, clientX, clientY)
    }

    /**
     * Blurs the field and hides the keyboard only when all of these hold: the field has focus, the
     * recent touch was outside the element, holdKeyboard is off and the input is the current focus
     * view. The revision bump cancels any focus request that is still waiting.
     */
    fun handlePageTouchEndFocus() {
        val input = editText ?: return
        val hasFocus = isFocusing || input.isFocused
        if (!hasFocus) return
        val isFocusedView = isAndroidCurrentFocusView(element, input)
        if (!UniAndroidEditorTouchCache.isRecentTouchInsideElement(element) && !holdKeyboard && isFocusedView) {
            focusRequestRevision += 1
            blurFocusSink = blurAndroidEditor(input, blurFocusSink)
            hideKeyboard()
        }
    }

    /**
     * Sets destroyed first so posted runnables and the focus listener return early. It then
     * detaches three listeners, unregisters from the keyboard manager, tears down the helper and
     * focus sink, clears the ancestor's weak reference only if it still points here, and drops the
     * view references. From then on, every update method returns early.
     */
    fun destroy() {
        destroyed = true
        pendingFocusDispatch = false
        editText?.setOnFocusChangeListener(null)
        editText?.setOnEditorActionListener(null)
        editText?.setOnTouchListener(null)
        keyboardManager?.unregisterClient(this)
        keyboardManager = null
        adjustPositionHelper?.destroy()
        adjustPositionHelper = null
        removeAndroidEditorFocusSink(blurFocusSink)
        blurFocusSink = null
        var parentElement = element.parentElement
        while (parentElement != null) {
            if (parentElement is UniInputElement) {
                if (parentElement.inputView?.get() === this) {
                    parentElement.inputView = null
                }
                break
            }
            parentElement = parentElement.parentElement
        }
        rootView = null
        editText = null
        UTSAndroid.destroyInstance(this)
    }

    // Line height is not applied to the single-line input.
    fun updateLineHeight(value: String?) {}
}
