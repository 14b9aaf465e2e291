package app

import io.dcloud.uniappxv.ActivityPage
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uniappxv.runtime.PageElement
import io.dcloud.uniappxv.runtime.PageNativeView
import io.dcloud.uniappxv.runtime.PageTextLayout
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.vapor.VaporComponentInstance
import io.dcloud.uniappxv.vue.vueElementHandler
import io.dcloud.uniappxv.vue.vueNativeViewHandler
import org.json.JSONObject
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The built-in components, each in a scope page, rendered in both lanes and updated by the scope page's flush. */
@RunWith(RobolectricTestRunner::class)
class SharedDataComponentsTest {
    private lateinit var activity: UniAppActivity

    @Before
    fun start() {
        activity = Host.launch().get()
    }

    private fun mount(className: String, json: String = "{}") = Start.mount(className, JSONObject(json), activity)!!

    private fun tree(data: UniSharedDataComponent) = Start.elementTree(data._page.bodyElement)

    private fun UniSharedDataComponent.flush(vararg changes: Pair<String, Any?>) = apply {
        changes.forEach { (key, value) -> _setData(key, value) }
        (_scope as UniSharedDataPage)._flushJobsAsync(2)
        Host.idle()
    }

    private fun nativeProps(data: UniSharedDataComponent) =
        (data._page as ActivityPage).nativeViews.map { (it as PageNativeView).attributes }.filter { it.isNotEmpty() }

    @Test
    fun statelessComponentsShowTheirTagAndNativeProps() {
        val tags = listOf("Form", "Label", "Switch", "CheckboxGroup", "RadioGroup", "Picker", "PickerView", "MatchMedia", "Editor", "Navigator")
            .map { tree(mount("Uni${it}ComponentSharedData")) }
        assertEquals(listOf("BODY(FORM)", "BODY(LABEL)", "BODY(SWITCH(VIEW))", "BODY(CHECKBOX-GROUP)", "BODY(RADIO-GROUP)", "BODY(PICKER)",
            "BODY(PICKER-VIEW)", "BODY(MATCH-MEDIA)", "BODY(EDITOR)", "BODY(NAVIGATOR)"), tags)
        assertEquals(listOf(mapOf("position" to 1)), nativeProps(mount("UniListItemComponentSharedData")))
        assertEquals(listOf(mapOf("position" to 1)), nativeProps(mount("UniFlowItemComponentSharedData")))
        assertEquals(listOf(mapOf("position" to 1, "zIndex" to 1)), nativeProps(mount("UniStickyHeaderComponentSharedData")))
    }

    @Test
    fun everyComponentRendersInBothLanes() {
        val names = Regex("\"(Uni\\w+ComponentSharedData)\" ->").findAll(File("007_uts/src/main/java/io/dcloud/uniappxv/shareddata/ExtApiSharedDataNativeFactory.kt").readText())
            .map { it.groupValues[1] }.toList()
        val rendered = names.map { name ->
            val data = mount(name, if (name.startsWith("UniDanmaku")) """{"a":[]}""" else "{}")
            listOf(vueElementHandler.createComponent(data), vueNativeViewHandler.createComponent(data)).map { (it as VaporComponentInstance).block != null }
        }
        assertEquals(39, names.size)
        assertEquals(List(39) { listOf(true, true) }, rendered)
    }

    @Test
    fun listViewPushesOnlyTheChangedScrollProps() {
        val list = mount("UniListViewComponentSharedData", """{"a":10,"b":true,"g":50}""")
        val scroll = (list._page as ActivityPage).nativeViews.map { (it as PageNativeView).attributes }.first { "scrollTop" in it }
        assertEquals(listOf(10, true, 50), listOf(scroll["scrollTop"], scroll["showScrollbar"], scroll["upperThreshold"]))
        scroll.clear()
        list.flush("a" to 80)
        assertEquals(mapOf("scrollTop" to 80), scroll)
    }

    @Test
    fun richTextProgressAndSliderFollowTheirData() {
        val rich = mount("UniRichTextComponentSharedData", """{"g":"<b>x</b>"}""")
        rich.flush("g" to "<i>y</i>")
        assertEquals("<i>y</i>", nativeProps(rich).single()["html"])
        val progress = mount("UniProgressComponentSharedData", """{"a":true,"c":"40%"}""")
        progress.flush("c" to "50%")
        assertEquals("""BODY(PROGRESS(VIEW(VIEW),TEXT"50%"))""", tree(progress))
        val slider = mount("UniSliderComponentSharedData", """{"a":true,"c":"7"}""")
        assertEquals("""BODY(SLIDER(VIEW(VIEW(VIEW),VIEW(VIEW)),TEXT"7"))""", tree(slider))
        slider._createTextLayout(0, 0, 8)
        val layout = slider._page.getTextLayoutById(8) as PageTextLayout
        assertEquals(listOf(0xFF888888.toInt(), 14f, 1), listOf(layout.view.currentTextColor, layout.view.textSize, layout.style["whiteSpace"]))
    }

    @Test
    fun checkboxTextChangesOnlyAfterAFlush() {
        val checkbox = mount("UniCheckboxComponentSharedData", """{"a":true,"d":"Remember me"}""")
        assertEquals("""BODY(CHECKBOX"Remember me")""", tree(checkbox))
        checkbox._setData("d", "Keep me")
        assertEquals("""BODY(CHECKBOX"Remember me")""", tree(checkbox))
        checkbox.flush()
        assertEquals("""BODY(CHECKBOX"Keep me")""", tree(checkbox))
    }

    @Test
    fun buttonKeepsHoverSettingsAndSwitchesShape() {
        val button = mount("UniButtonComponentSharedData", """{"a":true,"g":20,"h":70,"i":true}""")
        val view = (button._page.bodyElement as PageElement).children.first { it.tagName == "button" }
        assertEquals(mapOf("hoverStartTime" to 20, "hoverStayTime" to 70, "hoverStopPropagation" to true), view.attributes)
        button.flush("h" to 90)
        assertEquals(90, view.attributes["hoverStayTime"])
        button.flush("a" to false, "q" to 30)
        assertEquals("BODY(BUTTON)", tree(button))
        assertEquals(30, (button._page.bodyElement as PageElement).children.first { it.tagName == "button" }.attributes["hoverStayTime"])
    }
}
