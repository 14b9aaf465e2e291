/*
 * Helpers for native Android text inputs. They map input-type and confirm-type names to integer
 * codes, coerce loosely typed attribute values, style the editor's font, cursor and highlight, and
 * take focus off an EditText by moving it to a hidden sink view. For the keyboard,
 * resolveAndroidRawKeyboardHeight measures the covered height in native pixels. The scale helpers
 * convert between native and logical page units, and createAndroidAdjustPositionPlan splits the
 * distance an input must move between scrolling its parents and translating the root. The sink
 * view returned by blurAndroidEditor is state the caller keeps, passes back on the next blur and
 * finally detaches with removeAndroidEditorFocusSink.
 */
package uts.sdk.modules.DCloudUniForm

import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.EditText

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.*
import io.dcloud.uts.Map
import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray

val TEXT_INPUT_TYPE_NO_SUGGESTIONS: Int = 524289;

/**
 * Every type except number, digit and tel adds its value onto TEXT_INPUT_TYPE_NO_SUGGESTIONS, so
 * those types keep that base; password and safe-password resolve to the same code.
 */
val INPUT_TYPES = Map<String, Int>(
	utsArrayOf(
		utsArrayOf("text", TEXT_INPUT_TYPE_NO_SUGGESTIONS),
		utsArrayOf("number", 2),
		utsArrayOf("digit", 8194),
		utsArrayOf("tel", 3),
		utsArrayOf("email", 32 + TEXT_INPUT_TYPE_NO_SUGGESTIONS),
		utsArrayOf("url", 16 + TEXT_INPUT_TYPE_NO_SUGGESTIONS),
		utsArrayOf("password", 128 + TEXT_INPUT_TYPE_NO_SUGGESTIONS),
		utsArrayOf("safe-password", 128 + TEXT_INPUT_TYPE_NO_SUGGESTIONS)
	)
)

val CONFIRM_TYPES = Map<String, Int>(
	utsArrayOf(
		utsArrayOf("return", 1073741824),
		utsArrayOf("send", 4),
		utsArrayOf("search", 3),
		utsArrayOf("next", 5),
		utsArrayOf("go", 2),
		utsArrayOf("done", 6)
	)
)

/**
 * Loose attribute coercion: only the exact string "true" gives true, so "True" or "yes" give
 * false; numbers are false only when equal to 0, so 2 gives true.
 */
fun toBoolean(value: Any): Boolean {
	if (UTSAndroid.`typeof`(value) == "boolean") {
		return value as Boolean
	}
	if (UTSAndroid.`typeof`(value) == "string") {
		return (value as String) == "true"
	}
	if (UTSAndroid.`typeof`(value) == "number") {
		return !numberEquals(value as Number, 0)
	}
	// Any other runtime type, such as an object or array, counts as true.
	return true
}

/**
 * Prefers the editor's direct parent so the sink sits beside it, falls back to the root view, and
 * returns null when neither is a ViewGroup.
 */
fun resolveAndroidEditorFocusSinkContainer(editText: EditText): ViewGroup? {
	val parentView = editText.parent
	if (parentView is ViewGroup) {
		return parentView
	}
	val rootView = editText.rootView
	if (rootView is ViewGroup) {
		return rootView
	}
	return null
}

// Moves focus to an invisible 1x1 view so the editor can lose focus without another view grabbing it.
fun requestAndroidEditorFocusSink(editText: EditText, currentSink: View?): View? {
	var sink = currentSink
	// A sink is reused only while still attached; one whose parent is null is replaced by a new
	// view, so a sink removed elsewhere does not break the next blur.
	if (sink == null || sink.parent == null) {
		// With no container nothing gets focus, and the caller receives null.
		val container = resolveAndroidEditorFocusSinkContainer(editText) ?: return null
		sink = View(editText.context)
		sink.isFocusable = true
		sink.isFocusableInTouchMode = true
		sink.alpha = 0f
		container.addView(sink, ViewGroup.LayoutParams(1, 1))
	}
	// Repeated for a reused sink, so it is focusable in touch mode before requestFocus is called.
	sink.isFocusable = true
	sink.isFocusableInTouchMode = true
	sink.requestFocus()
	return sink
}

/**
 * Sink focus is requested before clearFocus, so the focus taken from the editor lands on the
 * hidden view; the returned sink should be kept and passed back on the next call so the same view
 * is reused.
 */
fun blurAndroidEditor(editText: EditText, currentSink: View?): View? {
	val sink = requestAndroidEditorFocusSink(editText, currentSink)
	editText.clearFocus()
	return sink
}

/**
 * Does nothing for null or for a sink that has already been detached.
 */
fun removeAndroidEditorFocusSink(focusSink: View?) {
	if (focusSink != null && focusSink.parent is ViewGroup) {
		(focusSink.parent as ViewGroup).removeView(focusSink)
	}
}

/**
 * Returns 0 when the view has no window insets yet.
 */
fun resolveAndroidBottomNavigationInset(rootView: View): Int {
	val rootInsets = rootView.rootWindowInsets ?: return 0;
	// API 30 and later read the navigation-bar inset type directly; older levels fall back to the
	// stable bottom inset.
	if (Build.VERSION.SDK_INT >= 30) {
		return rootInsets.getInsets(WindowInsets.Type.navigationBars()).bottom
	}
	return rootInsets.stableInsetBottom
}

/**
 * Works in native pixels: root height 2400 with a visible bottom of 1500 gives 900, and outside
 * gesture-indicator mode a 120 navigation inset is subtracted, giving 780.
 */
fun resolveAndroidRawKeyboardHeight(rootView: View, visibleRect: Rect): Number {
	val rootHeight = rootView.height;
	if (rootHeight <= 0) {
		return 0;
	}
	var keyboardHeight = rootHeight - visibleRect.bottom;
	val bottomNavInset = resolveAndroidBottomNavigationInset(rootView)
	// The inset is removed only when the gap exceeds it, so a gap equal to or below the inset is
	// kept as is rather than reduced to 0 or below.
	if (UTSAndroid.getNavigationMode() != "gestureIndicator" && bottomNavInset > 0 && keyboardHeight > bottomNavInset) {
		keyboardHeight -= bottomNavInset;
	}
	if (keyboardHeight < 0) {
		keyboardHeight = 0;
	}
	// Gaps under 100 are treated as no keyboard: a measured 80 returns 0.
	if (keyboardHeight < 100) {
		return 0;
	}
	return keyboardHeight;
}

/**
 * Scales native keyboard height into page units: raw 780, root 2400 and logical 800 give 260; a
 * non-positive height on either side leaves the raw value unchanged.
 */
fun resolveAndroidKeyboardHeightInPage(
	rawKeyboardHeight: Number,
	rootHeight: Number,
	logicalWindowHeight: Number
): Number {
	if (rawKeyboardHeight <= 0) {
		return 0
	}
	if (rootHeight > 0 && logicalWindowHeight > 0) {
		return rawKeyboardHeight * logicalWindowHeight / rootHeight
	}
	return rawKeyboardHeight
}

/**
 * Native pixels per logical unit: 2400 native over 800 logical gives 3; a non-positive height on
 * either side gives 1, so conversions pass values through.
 */
fun resolveAndroidLogicalToNativeScale(
	nativeWindowHeight: Number,
	logicalWindowHeight: Number
): Number {
	if (nativeWindowHeight > 0 && logicalWindowHeight > 0) {
		return nativeWindowHeight / logicalWindowHeight
	}
	return 1
}

/**
 * With scale 3, a logical 10 becomes 30 native pixels.
 */
fun convertAndroidLogicalToNativePx(
	logicalValue: Number,
	nativeWindowHeight: Number,
	logicalWindowHeight: Number
): Number {
	return logicalValue * resolveAndroidLogicalToNativeScale(nativeWindowHeight, logicalWindowHeight)
}

/**
 * Inverse of convertAndroidLogicalToNativePx: with scale 3, 30 native pixels become 10.
 */
fun convertAndroidNativePxToLogicalPx(
	nativeValue: Number,
	nativeWindowHeight: Number,
	logicalWindowHeight: Number
): Number {
	val logicalToNativeScale = resolveAndroidLogicalToNativeScale(nativeWindowHeight, logicalWindowHeight)
	if (logicalToNativeScale <= 0) {
		return nativeValue
	}
	return nativeValue / logicalToNativeScale
}

/**
 * Prefers the activity's current focus, and falls back to the view's own focus flag when there is
 * no activity or nothing in it is focused.
 */
fun isAndroidCurrentFocusView(
	element: UniNativeViewElement,
	view: View?
): Boolean {
	if (view == null) {
		return false
	}
	val activity = element.getAndroidActivity()
	if (activity == null) {
		return view.isFocused
	}
	val currentFocus = activity.currentFocus
	if (currentFocus == null) {
		return view.isFocused
	}
	return currentFocus == view
}

/**
 * Whitespace-only input and strings the parser rejects both give null instead of throwing.
 */
fun parseAndroidColorValue(value: String): Int? {
	val colorValue = value.trim()
	if (colorValue == "") {
		return null
	}
	return try {
		UTSAndroid.colorWithString(colorValue)
	} catch (_: Exception) {
		null
	}
}

/**
 * Only "bold", "700", "800" and "900" set bold, so "600" stays normal; "italic" adds italic on top
 * of either.
 */
fun resolveAndroidTypeface(
	fontFamily: String?,
	fontWeight: String?,
	fontStyle: String?
): Typeface {
	var typefaceStyle = Typeface.NORMAL
	if (fontWeight == "bold" || fontWeight == "700" || fontWeight == "800" || fontWeight == "900") {
		typefaceStyle = typefaceStyle or Typeface.BOLD
	}
	if (fontStyle == "italic") {
		typefaceStyle = typefaceStyle or Typeface.ITALIC
	}
	// An empty or absent family, or a lookup that yields null, falls through to the platform
	// default typeface with the chosen style.
	val baseTypeface = if (fontFamily != null && fontFamily != "") {
		UTSAndroid.getFontFamily(fontFamily)
	} else {
		null
	}
	if (baseTypeface != null) {
		return Typeface.create(baseTypeface, typefaceStyle)
	}
	return Typeface.defaultFromStyle(typefaceStyle)
}

fun createAndroidCursorDrawable(
	editText: EditText,
	color: Int
): GradientDrawable {
	val density = editText.getResources().getDisplayMetrics().density
	// About 2dp wide and never below 1px: density 3 gives 6px, and density 0.4 rounds to 1.
	val cursorWidth = Math.max(1, Math.round(2 * density.toFloat()))
	return GradientDrawable().apply {
		shape = GradientDrawable.RECTANGLE
		setSize(cursorWidth.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
		setColor(color)
	}
}

fun applyAndroidCursorDrawable(
	editText: EditText,
	cursorDrawable: GradientDrawable,
	color: Int
) {
	// The color is set on the passed drawable each time, so one drawable can be recolored and
	// reapplied.
	cursorDrawable.setColor(color)
	if (Build.VERSION.SDK_INT >= 29) {
		editText.textCursorDrawable = cursorDrawable
	} else {
		// Before API 29 the cursor drawable can only be set through the editor's private fields.
		try {
			val editorField = Class.forName("android.widget.TextView").getDeclaredField("mEditor")
			editorField.isAccessible = true
			val editor = editorField.get(editText)
			try {
				// Tries the single-drawable editor field first; if that lookup fails, it sets the
				// older array field, filling both entries with the same drawable.
				val drawableForCursorField = editor.javaClass.getDeclaredField("mDrawableForCursor")
				drawableForCursorField.isAccessible = true
				drawableForCursorField.set(editor, cursorDrawable)
			} catch (_: Exception) {
				val cursorDrawableField = editor.javaClass.getDeclaredField("mCursorDrawable")
				cursorDrawableField.isAccessible = true
				cursorDrawableField.set(editor, arrayOf<Drawable>(cursorDrawable, cursorDrawable))
			}
		} catch (_: Exception) {
		}
	}
	// Applied on every API level, including when the cursor reflection above failed silently and
	// left the default cursor.
	editText.setHighlightColor(color)
}

/**
 * Case-insensitive, so "input" and "Input" both match.
 */
fun shouldTraceAndroidInputAdjust(tagName: String): Boolean {
	return tagName.toUpperCase() == "INPUT"
}

fun shouldTraceAndroidTextareaAdjust(tagName: String): Boolean {
	return tagName.toUpperCase() == "TEXTAREA"
}

/**
 * Formats snapshots for tracing, e.g. "#0(y=120,h=400,top=0,scrollH=900);#1(...)"; an empty array
 * gives "[]".
 */
fun summarizeAndroidParentSnapshots(parents: UTSArray<UniAndroidAdjustPositionParentSnapshot>): String {
	if (numberEquals(parents.length, 0)) {
		return "[]"
	}
	var summary = "";
	for (index in 0 until parents.length.toInt()) {
		val parent = parents[index];
		if (index > 0) {
			summary += ";";
		}
		summary += "#${parent.index.toString(10)}(y=${parent.y.toString(10)},h=${parent.height.toString(10)},top=${parent.scrollTop.toString(10)},scrollH=${parent.scrollHeight.toString(10)})";
	}
	return summary
}

fun summarizeAndroidParentPlans(parentPlans: UTSArray<UniAndroidAdjustPositionParentPlan>): String {
	if (numberEquals(parentPlans.length, 0)) {
		return "[]"
	}
	var summary = "";
	for (index in 0 until parentPlans.length.toInt()) {
		val parentPlan = parentPlans[index];
		if (index > 0) {
			summary += ";";
		}
		// Entries read like "#0=>top=250", separated by semicolons.
		summary += "#${parentPlan.index.toString(10)}=>top=${parentPlan.scrollTop.toString(10)}";
	}
	return summary
}

/**
 * All values share one unit space, with windowHeight and elementY measured from the same top.
 */
fun createAndroidAdjustPositionPlan(
	windowHeight: Number,
	keyboardHeight: Number,
	elementY: Number,
	targetBottomOffset: Number,
	cursorSpacing: Number,
	parents: UTSArray<UniAndroidAdjustPositionParentSnapshot>,
	allowRootTranslate: Boolean,
	allowRootTranslateAfterParentScroll: Boolean,
	maxAdjustDistance: Number
): UniAndroidAdjustPositionPlan {
	val positionPlan = UniAndroidAdjustPositionPlan();
	val targetBottom = elementY + targetBottomOffset;
	// Distance is how far the target bottom must rise to clear the keyboard plus spacing: window
	// 800, keyboard 300, elementY 600, offset 40 and spacing 10 give 300 + 10 - (800 - 640) = 150.
	var distance = keyboardHeight + cursorSpacing - (windowHeight - targetBottom);
	// A negative maxAdjustDistance means no cap.
	if (maxAdjustDistance >= 0) {
		distance = Math.min(distance, maxAdjustDistance);
	}
	// Enough room already: the plan is returned with shouldAdjust false and nothing else set.
	if (distance <= 0) {
		return positionPlan;
	}
	positionPlan.shouldAdjust = true;
	// Parent scrolling is tried only when the offset measured from the last snapshot's y still
	// leaves room for the keyboard below it.
	val hasScrollableHint = parents.length > 0 && windowHeight - parents[parents.length - 1].y - targetBottomOffset >= keyboardHeight
	if (hasScrollableHint) {
		for (parentIndex in 0 until parents.length.toInt()) {
			val parent = parents[parentIndex];
			// Room left to scroll: scrollHeight 900, scrollTop 100 and height 400 give 400; with
			// distance 150 this parent's target top becomes 250 and distance drops to 0.
			var availableScroll = parent.scrollHeight - parent.scrollTop - parent.height;
			if (availableScroll <= 0) {
				continue;
			}
			if (availableScroll > distance) {
				availableScroll = distance;
			}
			positionPlan.parentPlans.push(UniAndroidAdjustPositionParentPlan().apply {
				index = parent.index
				scrollTop = parent.scrollTop + availableScroll
			})
			// Parents are consumed in array order, and the loop stops as soon as the distance is
			// covered.
			distance = Math.max(0, distance - availableScroll);
			if (distance <= 0) {
				break;
			}
		}
	}
	val hasAppliedParentPlans = positionPlan.parentPlans.length > 0;
	val hasScrollableParentHint = parents.length > 0;
	// Any remainder goes to the root only when root translation is allowed and either there are no
	// parents, none could scroll, or translation after parent scrolling is explicitly allowed.
	if (distance > 0 && allowRootTranslate) {
		if (!hasScrollableParentHint || !hasAppliedParentPlans || allowRootTranslateAfterParentScroll) {
			positionPlan.rootTranslateY = distance;
		}
	}
	return positionPlan;
}

/**
 * Case-insensitive substring match, so any tag containing scroll-view, list-view or web-view, with
 * or without the hyphen, counts as scrollable.
 */
fun isScrollAbleTagName(tagName: String): Boolean {
	val upperTagName = tagName.toUpperCase();
	return upperTagName == "SCROLL-VIEW" || upperTagName == "SCROLLVIEW" ||
		upperTagName.indexOf("SCROLL-VIEW") >= 0 ||
		upperTagName.indexOf("SCROLLVIEW") >= 0 ||
		upperTagName == "LIST-VIEW" || upperTagName == "LISTVIEW" ||
		upperTagName.indexOf("LIST-VIEW") >= 0 ||
		upperTagName.indexOf("LISTVIEW") >= 0 ||
		upperTagName == "WEB-VIEW" || upperTagName == "WEBVIEW" ||
		upperTagName.indexOf("WEB-VIEW") >= 0 ||
		upperTagName.indexOf("WEBVIEW") >= 0
}

fun logAndroidInputAdjust(message: String) {
}

fun logAndroidTextareaAdjust(message: String) {
}
