package app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import io.dcloud.uniappxv.NativeImageComponent
import io.dcloud.uniappxv.NavigationBar
import io.dcloud.uniappxv.PageMode
import io.dcloud.uniappxv.PageShellLayout
import io.dcloud.uniappxv.RenderNodeLayer
import io.dcloud.uniappxv.RichTextViewFactory
import io.dcloud.uniappxv.bridge.UniNativeMeasureMode
import io.dcloud.uniappxv.runtime.PageNativeView
import io.dcloud.uniappxv.runtime.UniImageElementImpl
import io.dcloud.uniappxv.runtime.UniImageModeType
import io.dcloud.uniappxv.runtime.UniTextElementImpl
import io.dcloud.uniappxv.TextLayoutImpl
import io.dcloud.uniappxv.runtime.UniNativeBorder
import io.dcloud.uniappxv.runtime.UniNativeBorderStyle
import io.dcloud.uniappxv.runtime.UniNativeLinearGradientDirectionType
import io.dcloud.uniappxv.runtime.ui.RingLoadingView
import io.dcloud.uniappxv.vue.shared.Performance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class RuntimeSmallPiecesTest {
    @Test
    fun convertersReadCssValues() {
        assertEquals(UniNativeBorder("1px", Color.RED, UniNativeBorderStyle.Dashed), UniNativeBorder.from("1px dashed #f00"))
        assertEquals(UniNativeBorder("2px", Color.argb(127, 0, 0, 255), UniNativeBorderStyle.Solid), UniNativeBorder.from(" rgba(0,0,255,0.5)  2px thin"))
        assertEquals(UniNativeBorder("", Color.TRANSPARENT, UniNativeBorderStyle.Dotted), UniNativeBorder.from("dotted transparent"))
        assertEquals(UniNativeBorder("", Color.BLACK, 0), UniNativeBorder.from("NONE"))
        assertEquals(Color.argb(0x80, 0x11, 0x22, 0x33), UniNativeBorder.from("#11223380").color)

        assertEquals(UniImageModeType.BottomRight, UniImageModeType.from("bottom right"))
        assertEquals(UniImageModeType.ScaleToFill, UniImageModeType.from("AspectFit"))
        assertEquals("top left", UniImageModeType.toName(UniImageModeType.from(10)))
        assertEquals(UniNativeLinearGradientDirectionType.ToLeft, UniNativeLinearGradientDirectionType.from("To Left"))
        assertEquals("to bottom", UniNativeLinearGradientDirectionType.toName(UniNativeLinearGradientDirectionType.from(8)))
        assertSame(UniNativeMeasureMode.AtMost, UniNativeMeasureMode.fromInt(2))
        assertEquals("Unknown enum value: 3", runCatching { UniNativeMeasureMode.fromInt(3) }.exceptionOrNull()?.message)
    }

    @Test
    fun performanceMeasuresBetweenMarks() {
        val performance = Performance()
        performance.mark("start")
        Thread.sleep(5)
        performance.mark("end")
        val measure = performance.measure("load", "start", "end")!!
        assertTrue(measure.duration.toDouble() >= 5)
        assertSame(measure, performance.getEntriesByName("load").single())
        assertSame(measure, performance.getEntriesByType("measure").single())
        assertNull(performance.measure("none", "start", "missing"))
        performance.clearMarks("start")
        assertNull(performance.measure("again", "start", "end"))
        performance.clearMeasures()
        assertTrue(performance.getEntriesByName("load").isEmpty())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun renderNodeLayerReplaysOnASoftwareCanvas() {
        val layer = RenderNodeLayer("layer")
        layer.setBounds(10, 20, 60, 70)
        val red = Paint().apply { color = Color.RED }
        layer.record { it.drawRect(0f, 0f, 5f, 5f, red) }
        layer.setAlpha(0.5f)
        val bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)
        var fallbacks = 0
        layer.draw(Canvas(bitmap)) { fallbacks++ }
        assertEquals(0, fallbacks)
        assertEquals(127.0, Color.alpha(bitmap.getPixel(12, 22)).toDouble(), 1.0)
        assertEquals(0, bitmap.getPixel(2, 2))

        layer.discardDisplayList()
        layer.draw(Canvas(bitmap)) { fallbacks++ }
        assertEquals(1, fallbacks)
    }

    @Test
    fun ringLoadingViewAndRichTextFallBackPlainly() {
        val context = RuntimeEnvironment.getApplication()
        val ring = RingLoadingView(context)
        ring.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        assertEquals((context.resources.displayMetrics.density * 16).toInt(), ring.measuredWidth)
        assertEquals(100, ring.measuredHeight)
        // The rich-text library is not packaged here, so no bridge is made.
        assertNull(RichTextViewFactory.createRichTextView(context))
    }

    @Test
    fun imageElementQueuesItsAttributesToTheNativeImageView() {
        val page = Host.launch().get().page
        val element = UniImageElementImpl()
        val view = page.createNativeImageView() as PageNativeView
        element.nativeView = view
        element.setAttrProp("src", "/static/a.png")
        element.setAttrProp("src", 3)
        element.setAttrProp("mode", "aspectFill")
        element.setAttrProp("lazy-load", "yes")
        element.setAttrProp("fade-show", false)
        element.setAttrProp("title", "t")
        assertTrue(view.attributes.isEmpty())
        Host.idle()
        assertEquals(mapOf("src" to "/static/a.png", "mode" to UniImageModeType.AspectFill, "fadeShow" to false), view.attributes)
        val listed = ArrayList<Pair<String, Any>>()
        element.forEachAttribute { key, value -> listed.add(key to value) }
        assertEquals(listOf<Pair<String, Any>>("id" to "", "flatten" to false), listed)
        assertEquals("t", element.getAnyAttribute("title"))
    }

    @Test
    fun nativeImageComponentAppliesItsFourAttributes() {
        val activity = Host.launch().get()
        val component = NativeImageComponent(1, activity.page)
        component.createNativeView(activity)
        assertTrue(component.applySrc("src", "/none.png"))
        assertTrue(component.applySrc("mode", "widthFix"))
        assertTrue(component.applySrc("lazy-load", "no"))
        assertTrue(component.applySrc("fade-show", "true"))
        assertTrue(!component.applySrc("title", "t"))
        val all = LinkedHashMap<String, Any?>()
        component.queryAttributeAll(object : kotlin.jvm.functions.Function2<String, Any?, Unit> {
            override fun invoke(key: String, value: Any?) {
                all[key] = value
            }
        })
        assertEquals(mapOf("src" to "/none.png", "mode" to "widthFix", "lazy-load" to true, "fade-show" to true), all)
        assertTrue(component.getAndroidView() is android.widget.ImageView)
    }

    @Test
    fun pageShellHoldsBodyAndBarAndCancelsACutOffGesture() {
        val activity = Host.launch().get()
        val page = activity.page
        page.pageStyle["navigationBarTitleText"] = "Bills"
        val shell = PageShellLayout(activity.application, page, PageMode.DOM)
        val bar = shell.findViewById<View>(shell.navigationBarId!!) as NavigationBar
        assertEquals(listOf<View>(shell.bodyView, bar), List(shell.childCount) { shell.getChildAt(it) })
        assertEquals("Bills", bar.title.text.toString())
        assertEquals(44, bar.layoutParams.height)

        val got = ArrayList<Int>()
        shell.bodyView.setOnTouchListener { _, event -> got.add(event.actionMasked); true }
        val exactly = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY)
        shell.measure(exactly, exactly)
        shell.layout(0, 0, 200, 200)
        assertTrue(shell.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 50f, 150f, 0)))
        shell.onWindowFocusChanged(false)
        shell.onWindowFocusChanged(false)
        assertEquals(listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_CANCEL), got)
        assertEquals("Only shell pages can replace the page root content", runCatching { shell.setShellContent(View(activity)) }.exceptionOrNull()?.message)

        page.pageStyle["navigationStyle"] = "custom"
        assertNull(PageShellLayout(activity.application, page, PageMode.DOM).navigationBarId)
        val tab = PageShellLayout(activity.application, page, PageMode.TAB_BAR)
        val content = View(activity)
        tab.setShellContent(View(activity))
        tab.setShellContent(content)
        assertEquals(listOf(1, content.id), listOf(tab.childCount, tab.getChildAt(0).id))
        assertTrue(content.id != View.NO_ID)
        tab.measure(exactly, exactly)
        assertEquals(200, content.measuredWidth)
        assertEquals("TabBar shell page has no bodyView", runCatching { tab.bodyView }.exceptionOrNull()?.message)
    }

    @Test
    fun textElementKeepsItsTextInTheStoreUntilItsLayoutExistsThenStylesTheLayout() {
        val activity = Host.launch().get()
        val page = activity.page
        val element = UniTextElementImpl()
        element.uniPage = page
        element.setAttrProp("value", 12)
        element.setAttrProp("max-lines", "2.9")
        assertEquals(listOf<Any?>("12", 2), listOf(element.getAnyAttribute("value"), element.getAnyAttribute("max-lines")))
        assertEquals("12", page.textStore.value.textEntries[0].text)

        val layout = TextLayoutImpl(android.widget.TextView(activity))
        page.textLayouts[0] = layout
        element.setText("hi")
        element.applyStyleProperty(75, "#ff0000", false)
        element.applyStyleProperty(69, "20px", false)
        element.applyStyleProperty(71, "bold", false)
        element.applyStyleProperty(77, "underline #00ff00", false)
        element.setNativeStyleValue(76, "center")
        assertEquals("hi", layout.view.text.toString())
        assertEquals(listOf(Color.RED, Color.GREEN, 1), listOf(layout.view.currentTextColor, layout.textDecorationColor, layout.textDecorationLine))
        assertEquals(listOf("#ff0000", "20px", "bold", "center"), listOf(75, 69, 71, 76).map { element.getStyleString(it) })
        assertEquals(1, element.getNativeStyleValue(76))

        element.destroy()
        assertEquals(0, page.textStore.value.textEntries.size())
    }
}
