package app

import android.view.View
import io.dcloud.uniapp.extapi.UniDanmakuComponentSharedData
import io.dcloud.uniapp.extapi.UniSwiperComponentSharedData
import io.dcloud.uniappxv.ActivityPage
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uniappxv.runtime.PageElement
import io.dcloud.uniappxv.runtime.PageNativeView
import io.dcloud.uniappxv.runtime.PageTextLayout
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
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

    /** Mounted as a parent gives it a default slot: a text element "x". */
    private fun slotted(className: String, json: String = "{}") = Start.mount(className, JSONObject(json), activity,
        slots = mapOf("default" to { ActivityPage.stack.last().createTextElement(false).apply { setText("x") } }))!!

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
    fun slotsLandInTheirChildAndNavigatorSwitchesShape() {
        assertEquals(listOf("BODY(LABEL(TEXT\"x\"))", "BODY(STICKY-SECTION(VIEW(VIEW,TEXT\"x\")))", "BODY(VIEW,VIEW(TEXT\"x\"))"),
            listOf(slotted("UniLabelComponentSharedData"), slotted("UniStickySectionComponentSharedData"),
                slotted("UniPageContainerComponentSharedData", """{"a":true,"d":true}""")).map(::tree))
        val navigator = slotted("UniNavigatorComponentSharedData", """{"a":true}""")
        fun shape() = (navigator._page.bodyElement as PageElement).children.first { it.tagName == "navigator" }.getAndroidView<View>()!!.javaClass.simpleName
        assertEquals("TextView", shape())
        navigator.flush("a" to false)
        assertEquals("FrameLayout" to "BODY(NAVIGATOR(TEXT\"x\"))", shape() to tree(navigator))
    }

    @Test
    fun customTagsMeetTheRegisteredElements() {
        val roots = listOf("Input", "Textarea", "Video", "Loading", "Map", "Canvas", "WebView")
            .map { (mount("Uni${it}ComponentSharedData")._page.bodyElement as PageElement).children.single().javaClass.simpleName }
        assertEquals(listOf("UniInputElement", "UniTextareaElement", "UniVideoElement", "UniLoadingElement", "UniMapElement",
            "UniCanvasElement", "UniWebViewElement"), roots)
        assertEquals("BODY(INPUT(VIEW(TEXT\"hello\",NATIVE-VIEW)))", Start.render("UniInputComponentSharedData", JSONObject("""{"a":true,"d":"hello"}"""), activity))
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
    fun listViewAndWaterflowPushOnlyTheChangedScrollProps() {
        val list = mount("UniListViewComponentSharedData", """{"a":10,"b":true,"g":50}""")
        val scroll = (list._page as ActivityPage).nativeViews.map { (it as PageNativeView).attributes }.first { "scrollTop" in it }
        assertEquals(listOf(10, true, 50), listOf(scroll["scrollTop"], scroll["showScrollbar"], scroll["upperThreshold"]))
        scroll.clear()
        list.flush("a" to 80)
        assertEquals(mapOf("scrollTop" to 80), scroll)
        val flow = mount("UniWaterflowComponentSharedData", """{"a":10,"h":40,"k":60}""")
        val flowScroll = (flow._page as ActivityPage).nativeViews.map { (it as PageNativeView).attributes }.first { "scrollTop" in it }
        assertEquals(listOf(10, 40, 60), listOf(flowScroll["scrollTop"], flowScroll["lowerThreshold"], flowScroll["refresherThreshold"]))
        flowScroll.clear()
        flow.flush("h" to 90, "k" to 70)
        assertEquals(mapOf("lowerThreshold" to 90, "refresherThreshold" to 70), flowScroll)
    }

    @Test
    fun richTextProgressSliderAndDanmakuFollowTheirData() {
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
        val danmaku = mount("UniDanmakuComponentSharedData", """{"a":[{"a":"1","c":"Hi"},{"a":"2","c":"Yo"}]}""")
        (danmaku as UniDanmakuComponentSharedData).a.first()._setData("c", "Hey")
        danmaku.flush()
        assertEquals("""BODY(VIEW(TEXT"Hey",TEXT"Yo"))""", tree(danmaku))
        danmaku._createTextLayout(0, 0, 9)
        val danmakuLayout = danmaku._page.getTextLayoutById(9) as PageTextLayout
        assertEquals(listOf(0, 1), listOf(danmakuLayout.view.currentTextColor, danmakuLayout.style["whiteSpace"]))
    }

    @Test
    fun checkboxRadioInputAndTextareaTextsChangeOnlyAfterAFlush() {
        val checkbox = mount("UniCheckboxComponentSharedData", """{"a":true,"d":"Remember me"}""")
        assertEquals("""BODY(CHECKBOX"Remember me")""", tree(checkbox))
        checkbox._setData("d", "Keep me")
        assertEquals("""BODY(CHECKBOX"Remember me")""", tree(checkbox))
        checkbox.flush()
        assertEquals("""BODY(CHECKBOX"Keep me")""", tree(checkbox))
        val others = listOf("Radio" to "h", "Input" to "d", "Textarea" to "d").map { (name, key) ->
            val data = mount("Uni${name}ComponentSharedData", """{"a":${name != "Radio"},"$key":"one"}""")
            data._setData(key, "two")
            listOf(tree(data), tree(data.flush()))
        }
        assertEquals(listOf(listOf("""BODY(RADIO(TEXT"one"))""", """BODY(RADIO(TEXT"two"))"""),
            listOf("""BODY(INPUT(VIEW(TEXT"one",NATIVE-VIEW)))""", """BODY(INPUT(VIEW(TEXT"two",NATIVE-VIEW)))"""),
            listOf("""BODY(TEXTAREA(VIEW(TEXT"one",NATIVE-VIEW)))""", """BODY(TEXTAREA(VIEW(TEXT"two",NATIVE-VIEW)))""")), others)
    }

    @Test
    fun buttonKeepsHoverSettingsAndSwitchesShape() {
        val button = mount("UniButtonComponentSharedData", """{"a":true,"g":20,"h":70,"i":true}""")
        val view = (button._page.bodyElement as PageElement).children.first { it.tagName == "button" } as PageElement
        assertEquals(mapOf("hoverStartTime" to 20, "hoverStayTime" to 70, "hoverStopPropagation" to true), view.attributes)
        button.flush("h" to 90)
        assertEquals(90, view.attributes["hoverStayTime"])
        button.flush("a" to false, "q" to 30)
        assertEquals("BODY(BUTTON)", tree(button))
        assertEquals(30, ((button._page.bodyElement as PageElement).children.first { it.tagName == "button" } as PageElement).attributes["hoverStayTime"])
    }

    @Test
    fun videoWritesItsBranchTextsAndTakesTheDefaultSlot() {
        val video = slotted("UniVideoComponentSharedData", """{"h":true,"i":"Live","n":"00:10"}""")
        assertEquals("""BODY(VIDEO(VIEW(NATIVE-VIEW,VIEW(VIEW(VIEW(VIEW(TEXT"Live"),VIEW(TEXT"00:10")))),VIEW(TEXT"x"))))""", tree(video))
        video.flush("n" to "00:20")
        assertEquals("""BODY(VIDEO(VIEW(NATIVE-VIEW,VIEW(VIEW(VIEW(VIEW(TEXT"Live"),VIEW(TEXT"00:20")))),VIEW(TEXT"x"))))""", tree(video))
        video.flush("h" to false)
        assertEquals("""BODY(VIDEO(VIEW(NATIVE-VIEW,VIEW(TEXT"x"))))""", tree(video))
    }

    @Test
    fun swiperRowsFollowTheirKeys() {
        val swiper = slotted("UniSwiperComponentSharedData", """{"a":true,"b":[{"a":"1"},{"a":"2"}]}""") as UniSwiperComponentSharedData
        assertEquals("""BODY(SWIPER(VIEW(TEXT"x"),VIEW(VIEW,VIEW)))""", tree(swiper))
        val indicator = (swiper._page.bodyElement as PageElement).children.single().let { (it as PageElement).children[1] as PageElement }
        val second = indicator.children.filter { it.tagName == "view" }[1]
        swiper.flush("b" to UniSharedDataVFor(listOf(swiper.b.last())))
        assertEquals(listOf(second), indicator.children.filter { it.tagName == "view" })
        swiper.flush("a" to false)
        assertEquals("""BODY(SWIPER(VIEW(TEXT"x"),VIEW))""", tree(swiper))
    }

    @Test
    fun pickerViewColumnTakesItsSlotAndScrollsWithAnimationAfterAFlush() {
        val column = slotted("UniPickerViewColumnComponentSharedData", """{"g":true}""")
        assertEquals("""BODY(PICKER-VIEW-COLUMN(SCROLL-VIEW(VIEW(TEXT"x")),VIEW,VIEW,VIEW))""", tree(column))
        val scroll = nativeProps(column).single { "direction" in it }
        assertEquals(listOf(1, true, false), listOf(scroll["direction"], scroll["scrollWithAnimation"], scroll["showScrollbar"]))
        column.flush("g" to false)
        assertEquals(false, scroll["scrollWithAnimation"])
    }

    @Test
    fun livePlayerPushesOnlyTheChangedSourcesUpToItsHighestFlag() {
        val player = mount("UniLivePlayerComponentSharedData", """{"l":"cover.png","n":"Live","x":"HD","z":"1x","ad":"full.png"}""")
        assertEquals("""BODY(LIVE-PLAYER(VIEW(VIEW(NATIVE-VIEW,IMAGE,VIEW(TEXT"Live"),VIEW(VIEW(IMAGE,IMAGE),VIEW(IMAGE,VIEW(TEXT"HD",TEXT"1x"),IMAGE,IMAGE))))))""", tree(player))
        val sources = nativeProps(player).filter { "src" in it }
        assertEquals(listOf("cover.png", "", "", "", "", "full.png"), sources.map { it["src"] })
        sources.forEach { it.clear() }
        player.flush("p" to "left.png", "ad" to "wide.png", "z" to "2x")
        assertEquals(listOf(mapOf("src" to "left.png"), mapOf("src" to "wide.png")), sources.filter { it.isNotEmpty() })
        assertEquals("""BODY(LIVE-PLAYER(VIEW(VIEW(NATIVE-VIEW,IMAGE,VIEW(TEXT"Live"),VIEW(VIEW(IMAGE,IMAGE),VIEW(IMAGE,VIEW(TEXT"HD",TEXT"2x"),IMAGE,IMAGE))))))""", tree(player))
    }
}
