package app

import android.text.InputFilter
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import io.dcloud.uniappxv.runtime.UniNativeViewEvent
import io.dcloud.uniappxv.runtime.UniViewElementImpl
import io.dcloud.uts.UTSArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.DCloudUniForm.NativeInputView
import uts.sdk.modules.DCloudUniForm.NativeTextareaView
import uts.sdk.modules.DCloudUniForm.UniAndroidAdjustPositionParentSnapshot
import uts.sdk.modules.DCloudUniForm.UniInputElement
import uts.sdk.modules.DCloudUniForm.UniTextareaElement
import uts.sdk.modules.DCloudUniForm.convertAndroidLogicalToNativePx
import uts.sdk.modules.DCloudUniForm.convertAndroidNativePxToLogicalPx
import uts.sdk.modules.DCloudUniForm.createAndroidAdjustPositionPlan
import uts.sdk.modules.DCloudUniForm.isScrollAbleTagName
import uts.sdk.modules.DCloudUniForm.resolveAndroidKeyboardHeightInPage
import uts.sdk.modules.DCloudUniForm.toBoolean

private const val FORM = "_uni-form"

/** An input or textarea element of the launcher's page, with the page's native view inside it that the module binds into. */
private fun field(tag: String): Pair<UniViewElementImpl, UniViewElementImpl> {
    val activity = Host.launch().get()
    val element = activity.page.createCustomNativeElement(tag, false) as UniViewElementImpl
    return element to UniViewElementImpl().apply { androidActivity = activity; uniPage = activity.page; parentElement = element }
}

/** What the native view was sent, as `type:detail` lines, from [from] on. */
private fun UniViewElementImpl.sent(from: Int = 0) = events.drop(from).map { "${it.type}:${(it as UniNativeViewEvent<*>).detail}" }

@RunWith(RobolectricTestRunner::class)
class FormTest {
    private val input = field("input")
    private val native = input.second
    private val view = Host.call(FORM, 0, native, null, null, null, null, null, null, null, null, "", "text", false, -1, -1, false, false, -1,
        "done", false, true, false, false, 140, "", 0) as NativeInputView
    private val editText: EditText = view.editText!!

    init {
        Host.idle()
        native.events.clear()
    }

    @Test
    fun inputValueGoesBetweenElementFieldAndScript() {
        Host.call(FORM, 42, input.first, "hi")
        assertEquals(listOf("hi", "hi"), listOf(editText.text.toString(), Host.call(FORM, 3, view)))
        Host.call(FORM, 5, view, "yo")
        assertEquals("yo", Host.call(FORM, 41, input.first))
        assertEquals(listOf("input:{value=hi, cursor=0}", "input:{value=yo, cursor=0}"), native.sent())
        Host.callFails("NativeInputView.getValue parameters length error, got 1 parameters", FORM, 3, view, 1)
    }

    @Test
    fun typingSendsInput() {
        editText.text.append("a")
        editText.text.append("b")
        assertEquals(listOf("input:{value=a, cursor=1}", "input:{value=ab, cursor=2}"), native.sent())
    }

    @Test
    fun typeSetsTheKeyboardAndPasswordHidesTheText() {
        Host.call(FORM, 7, view, "number")
        assertEquals(2, editText.inputType)
        Host.call(FORM, 7, view, "digit")
        assertEquals(8194, editText.inputType)
        Host.call(FORM, 8, view, true)
        assertEquals(524289 or 128, editText.inputType)
        assertTrue(editText.transformationMethod is PasswordTransformationMethod)
        Host.call(FORM, 8, view, false)
        assertEquals(8194, editText.inputType)
    }

    @Test
    fun maxLengthCutsTheText() {
        Host.call(FORM, 9, view, 3)
        assertEquals(3, (editText.filters.single() as InputFilter.LengthFilter).max)
        editText.setText("abcdef")
        assertEquals(listOf("abc", "input:{value=abc, cursor=0}"), listOf(editText.text.toString()) + native.sent())
        Host.call(FORM, 9, view, -1)
        assertEquals(0, editText.filters.size)
    }

    @Test
    fun disabledTurnsTheFieldOff() {
        Host.call(FORM, 6, view, true)
        assertFalse(editText.isEnabled)
        Host.call(FORM, 48, input.first, false)
        assertEquals(listOf(true, false), listOf(editText.isEnabled, Host.call(FORM, 47, input.first)))
    }

    @Test
    fun cursorAndSelectionApplyTogether() {
        Host.call(FORM, 5, view, "hello")
        Host.call(FORM, 17, view, 1)
        Host.call(FORM, 18, view, 3)
        Host.idle()
        assertEquals(listOf(1, 3), listOf(editText.selectionStart, editText.selectionEnd))
        Host.call(FORM, 16, view, 9)
        Host.idle()
        assertEquals(listOf(5, 5), listOf(editText.selectionStart, editText.selectionEnd))
    }

    @Test
    fun focusWaitsForTheKeyboardAndBlurSendsTheChange() {
        Host.call(FORM, 13, view, true)
        Host.idle(50)
        assertTrue(editText.isFocused)
        Host.call(FORM, 2, view, 300, 250)
        editText.text.append("x")
        Host.call(FORM, 13, view, false)
        assertFalse(editText.isFocused)
        assertEquals(listOf("focus:{height=300, value=}", "keyboardheightchange:{height=300, duration=250}", "input:{value=x, cursor=1}",
            "blur:{value=x, cursor=1}", "change:{value=x}"), native.sent())
        // A blur before the delayed focus has run cancels it.
        Host.call(FORM, 13, view, true)
        Host.call(FORM, 13, view, false)
        Host.idle(50)
        assertFalse(editText.isFocused)
    }

    @Test
    fun editorActionSendsConfirm() {
        Host.call(FORM, 5, view, "go")
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("confirm:{value=go}", native.sent().last())
    }

    @Test
    fun textareaGrowsWithItsLinesAndBlurs() {
        val (element, native) = field("textarea")
        val textarea = Host.call(FORM, 56, native) as NativeTextareaView
        assertEquals(textarea, (element as UniTextareaElement).textareaView!!.get())
        Host.idle()
        Host.call(FORM, 72, textarea, true)
        Host.idle()
        val oneLine = textarea.getEditText()!!.layoutParams.height
        Host.call(FORM, 61, textarea, "a\nb\nc")
        Host.idle()
        assertTrue(textarea.getEditText()!!.layoutParams.height > 2 * oneLine)
        assertEquals(listOf(1, 3), native.events.filter { it.type == "linechange" }.map { ((it as UniNativeViewEvent<*>).detail as Map<*, *>)["lineCount"] }.let { listOf(it.first(), it.last()) })
        Host.call(FORM, 67, textarea, true)
        Host.idle(250)
        Host.call(FORM, 67, textarea, false)
        assertEquals(listOf("focus:{height=0, value=a\nb\nc}", "blur:{value=a\nb\nc, cursor=0}"), native.sent().filter { it.startsWith("focus") || it.startsWith("blur") })
        Host.call(FORM, 67, textarea, true)
        Host.call(FORM, 67, textarea, false)
        Host.idle(250)
        assertFalse(textarea.getEditText()!!.isFocused)
    }
}

class FormPlanTest {
    @Test
    fun plansGiveDistancesParentScrollsAndRootTranslation() {
        // The keyboard covers 160 of the target: a parent with 100 to scroll takes it, the root the other 60.
        val parent = UniAndroidAdjustPositionParentSnapshot().apply { index = 0; y = 100; height = 800; scrollHeight = 900 }
        val plan = createAndroidAdjustPositionPlan(800, 300, 600, 40, 20, UTSArray(parent), true, true, -1)
        assertEquals(listOf<Any>(true, 1, 100.0, 60.0), listOf(plan.shouldAdjust, plan.parentPlans.size, plan.parentPlans[0].scrollTop, plan.rootTranslateY))
        // Without the root allowed after a parent scroll, it stays; with no parents the root takes it all, capped.
        assertEquals(0, createAndroidAdjustPositionPlan(800, 300, 600, 40, 20, UTSArray(parent), true, false, -1).rootTranslateY)
        assertEquals(120.0, createAndroidAdjustPositionPlan(800, 300, 600, 40, 20, UTSArray(), true, false, 120).rootTranslateY)
        // A target clear of the keyboard needs nothing.
        assertFalse(createAndroidAdjustPositionPlan(800, 300, 100, 40, 20, UTSArray(), true, true, -1).shouldAdjust)
        assertEquals(listOf<Any>(291.0, 300.0, 100.0), listOf(Math.round(resolveAndroidKeyboardHeightInPage(874, 2400, 800).toDouble()).toDouble(),
            convertAndroidLogicalToNativePx(100, 2400, 800), convertAndroidNativePxToLogicalPx(300, 2400, 800)))
    }

    @Test
    fun propsReadAsTheScriptWritesThemAndScrollersAreFoundByTag() {
        assertEquals(listOf(true, false, false, true, true), listOf<Any>(true, "TRUE", 0, 2, UTSArray<Any>()).map { toBoolean(it) })
        assertEquals(listOf(true, true, false), listOf("MY-SCROLL-VIEW", "list-view", "VIEW").map { isScrollAbleTagName(it) })
    }
}
