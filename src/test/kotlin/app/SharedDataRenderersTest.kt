package app

import io.dcloud.uniapp.extapi.UniActionSheetPageSharedData
import io.dcloud.uniapp.extapi.UniActionSheetPageSharedData_VFor0
import io.dcloud.uniapp.extapi.UniPreviewImagePageSharedData
import io.dcloud.uniappxv.ActivityPage
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uniappxv.runtime.PageElement
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.PageNativeView
import io.dcloud.uniappxv.runtime.PageTextLayout
import io.dcloud.uniappxv.shareddata.ExtApiSharedDataNativeFactory
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The built-in system pages and their v-for rows, built by the factory, rendered in both lanes and updated by a flush. */
/** A page element's children, reached from an element of the tree. */
private val UniElement.children get() = (this as PageElement).children

@RunWith(RobolectricTestRunner::class)
class SharedDataRenderersTest {
    private lateinit var activity: UniAppActivity

    @Before
    fun start() {
        activity = Host.launch().get()
    }

    private fun mount(className: String, json: String) = Start.mount(className, JSONObject(json), activity) as UniSharedDataPage

    private fun tree(data: UniSharedDataComponent) = Start.elementTree(data._page.bodyElement)

    private fun UniSharedDataPage.flush(vararg changes: Pair<String, Any?>) = apply {
        changes.forEach { (key, value) -> _setData(key, value) }
        _flushJobsAsync(2)
        Host.idle()
    }

    private fun nativeViews(data: UniSharedDataComponent) = (data._page as ActivityPage).nativeViews.map { (it as PageNativeView).attributes }

    @Test
    fun actionSheetShowsTitleItemsAndCancelAndUpdatesOneRow() {
        val sheet = mount("UniActionSheetPageSharedData",
            """{"c":true,"f":"Pick one","g":[{"a":"1","e":"Camera"},{"a":"2","e":"Album"}],"r":"Cancel"}""") as UniActionSheetPageSharedData
        assertEquals("""BODY(VIEW(VIEW,VIEW(VIEW(VIEW(TEXT"Pick one"),SCROLL-VIEW(VIEW(TEXT"Camera"),VIEW(TEXT"Album"))),VIEW(TEXT"Cancel"))))""", tree(sheet))
        assertTrue(nativeViews(sheet).isNotEmpty())
        val list = (sheet._page.bodyElement as PageElement).children[0].children[1].children[0]
        val rows = list.children.first { it.tagName == "scroll-view" }.children.toList()
        sheet.g.first()._setData("e", "Video")
        sheet.flush("r" to "Close")
        assertEquals("""BODY(VIEW(VIEW,VIEW(VIEW(VIEW(TEXT"Pick one"),SCROLL-VIEW(VIEW(TEXT"Video"),VIEW(TEXT"Album"))),VIEW(TEXT"Close"))))""", tree(sheet))
        assertEquals(rows, list.children.first { it.tagName == "scroll-view" }.children)
        sheet.flush("c" to false)
        assertEquals("""BODY(VIEW(VIEW,VIEW(VIEW(SCROLL-VIEW(VIEW(TEXT"Video"),VIEW(TEXT"Album"))),VIEW(TEXT"Close"))))""", tree(sheet))
        assertEquals(listOf(0, 0), listOf(sheet._flag0, sheet.g.first()._flag0))
    }

    @Test
    fun modalShowsTitleContentOrItsComponent() {
        val modal = mount("UniUniModalPageSharedData", """{"a":true,"b":"Delete?","e":true,"g":"It goes for good","h":true,"k":"OK","s":"Cancel"}""")
        assertEquals("""BODY(VIEW(VIEW(VIEW(VIEW(TEXT"Delete?"),VIEW(SCROLL-VIEW(TEXT"It goes for good")),VIEW,VIEW(VIEW(TEXT"OK"),VIEW(TEXT"Cancel"))))))""", tree(modal))
        val form = ExtApiSharedDataNativeFactory.createFromNative("UniFormComponentSharedData", modal, UniSharedDataComponentOptions(vueId = 2))
        modal.flush("a" to false, "d" to form, "c" to true)
        assertEquals("""BODY(VIEW(VIEW(VIEW(VIEW,VIEW(FORM),VIEW,VIEW(VIEW(TEXT"OK"),VIEW(TEXT"Cancel"))))))""", tree(modal))
    }

    @Test
    fun showLoadingTextAndItsOneLineLayout() {
        val loading = mount("UniShowLoadingPageSharedData", """{"b":true,"c":"Loading"}""")
        assertEquals("""BODY(VIEW(VIEW(TEXT"Loading")))""", tree(loading))
        loading._createTextLayout(0, 0, 5)
        loading._createTextLayout(1, 0, 6)
        assertEquals(1, (loading._page.getTextLayoutById(5) as PageTextLayout).view.maxLines)
        assertNull(loading._page.getTextLayoutById(6))
        loading.flush("b" to false)
        assertEquals("BODY(VIEW(VIEW))", tree(loading))
    }

    @Test
    fun pickerShowsSingleMultiAndNestedColumns() {
        assertEquals("""BODY(VIEW(VIEW,VIEW(VIEW(TEXT"Cancel",TEXT"OK"),VIEW(TEXT"One",TEXT"Two"))))""", Start.render("UniPickerPageSharedData",
            JSONObject("""{"b":true,"d":[{"a":"1","c":"One"},{"a":"2","c":"Two"}],"ad":"Cancel","ae":"OK"}"""), activity))
        assertEquals("""BODY(VIEW(VIEW,VIEW(VIEW(TEXT,TEXT),VIEW(TEXT"One",TEXT"Two",TEXT"3 km",TEXT"4 km"))))""", Start.render("UniPickerPageSharedData",
            JSONObject("""{"g":true,"i":[{"a":"1","c":"One"}],"k":[{"a":"2","c":"Two"}],"l":true,"n":[{"a":"3","c":"3","d":" km"}],"o":true,"q":[{"a":"4","c":"4","d":" km"}]}"""), activity))
        val nested = mount("UniPickerPageSharedData", """{"e":true,"f":[{"a":"g1","c":[{"a":"1","c":"A"}]},{"a":"g2","c":[{"a":"2","c":"B"}]}],"ae":"OK"}""")
        assertEquals("""BODY(VIEW(VIEW,VIEW(VIEW(TEXT,TEXT"OK"),VIEW(TEXT"A",TEXT"B"))))""", tree(nested))
        nested.flush("ae" to "Done")
        assertEquals("""BODY(VIEW(VIEW,VIEW(VIEW(TEXT,TEXT"Done"),VIEW(TEXT"A",TEXT"B"))))""", tree(nested))
    }

    @Test
    fun previewImageRowsAreKeptByTheirUrl() {
        val preview = mount("UniPreviewImagePageSharedData",
            """{"b":true,"c":[{"a":"u1","c":true,"d":{"${'$'}data":"UniUniPreviewImageItemComponentSharedData"}},{"a":"u2","c":true,"d":{"${'$'}data":"UniUniPreviewImageItemComponentSharedData"}}],"d":true,"e":"1/2","f":true,"g":[{},{}]}""")
            as UniPreviewImagePageSharedData
        assertEquals("""BODY(VIEW(IMAGE,VIEW),VIEW(IMAGE,VIEW),VIEW(TEXT"1/2"),VIEW(VIEW,VIEW))""", tree(preview))
        val body = preview._page.bodyElement as PageElement
        val first = body.children[0]
        preview.flush("c" to UniSharedDataVFor(preview.c.reversed()), "e" to "2/2")
        assertSame(first, body.children.filter { it.tagName == "view" }[1])
        assertEquals("""BODY(VIEW(IMAGE,VIEW),VIEW(IMAGE,VIEW),VIEW(TEXT"2/2"),VIEW(VIEW,VIEW))""", tree(preview))
    }

    @Test
    fun chooseLocationFollowsItsStateChainAndScrollTop() {
        val choose = mount("UniChooseLocationPageSharedData", """{"a":true,"b":true,"f":true,"n":[],"h":"Searching","k":"Nothing found","x":"Beijing","d":"Send","y":0}""")
        assertEquals("""BODY(VIEW(VIEW(VIEW(TEXT),VIEW(TEXT)),VIEW(VIEW(TEXT),VIEW(TEXT)),VIEW(VIEW(VIEW(TEXT"Beijing"),TEXT"Send"),SCROLL-VIEW(VIEW(TEXT"Searching")))))""", tree(choose))
        choose.flush("f" to false, "i" to true)
        assertTrue(tree(choose).endsWith("""SCROLL-VIEW(VIEW(TEXT"Nothing found")))))"""))
        val row = ExtApiSharedDataNativeFactory.createFromNative("UniChooseLocationPageSharedData_VFor0", choose, UniSharedDataComponentOptions())!!
        listOf("a" to "1", "b" to true, "c" to "Gate", "g" to "Park", "i" to "Road ", "j" to "1").forEach { (k, v) -> row._setData(k, v) }
        choose.flush("i" to false, "l" to false, "n" to UniSharedDataVFor(listOf(row)), "y" to 120)
        assertTrue(tree(choose).endsWith("""SCROLL-VIEW(VIEW(VIEW(VIEW(TEXT"Park"),VIEW(TEXT"Road 1")),TEXT"Gate",VIEW)))))"""))
        assertTrue(nativeViews(choose).any { it["scrollTop"] == 120 })
    }

    @Test
    fun scanCodeAndVerifyPagesWriteTheirTexts() {
        val scan = mount("UniScanCodePageSharedData", """{"b":true,"d":true,"f":[{},{}],"l":"Album","m":"Light","n":"Scanning"}""")
        assertEquals("""BODY(VIEW(VIEW,TEXT,VIEW(VIEW(TEXT)),TEXT,VIEW(IMAGE,VIEW,VIEW(TEXT),VIEW(TEXT),TEXT"Album",TEXT"Light"),VIEW(IMAGE,VIEW,TEXT,TEXT"Scanning")))""", tree(scan))
        scan._createTextLayout(3, 11, 4)
        assertEquals("\uea14", (scan._page.getTextLayoutById(4) as PageTextLayout).view.text.toString())
        val verify = mount("UniVerifyTemplatePagePageSharedData", """{"b":"B","j":"138****0000","k":"K","l":"Login","m":"Other","n":"Terms"}""")
        assertEquals("""BODY(VIEW(VIEW(VIEW(VIEW(TEXT"138****0000"),VIEW(IMAGE,TEXT"Login",TEXT"Other"),VIEW(TEXT,TEXT"Terms")))))""", tree(verify))
        verify._createTextLayout(1, 10, 3)
        assertEquals("登录即同意", (verify._page.getTextLayoutById(3) as PageTextLayout).view.text.toString())
        assertEquals("""BODY(VIEW(VIEW(VIEW(VIEW(TEXT"E"),VIEW(TEXT"G")))))""", Start.render("UniVerifyWebPagePageSharedData", JSONObject("""{"e":"E","g":"G"}"""), activity))
    }

    @Test
    fun factoryBuildsEveryNameItMaps() {
        val names = Regex("\"(Uni\\w+)\" ->").findAll(File("007_uts/src/main/java/io/dcloud/uniappxv/shareddata/ExtApiSharedDataNativeFactory.kt").readText())
            .map { it.groupValues[1] }.toList()
        val page = ActivityPage(activity).also { ActivityPage.stack.add(it) }
        val scope = object : UniSharedDataPage(page.pageId.toLong(), UniSharedDataComponentOptions()) {}
        val built = names.map { name ->
            if (name.endsWith("PageSharedData")) ExtApiSharedDataNativeFactory.createFromNative(name, page.pageId.toLong(), UniSharedDataComponentOptions())
            else ExtApiSharedDataNativeFactory.createFromNative(name, scope, UniSharedDataComponentOptions())
        }
        assertEquals(names, built.map { it!!.javaClass.simpleName })
        assertEquals(64, built.count { it!!.get_filename().startsWith("uni_modules/") })
        assertNull(ExtApiSharedDataNativeFactory.createFromNative("UniNoSuchSharedData", scope, UniSharedDataComponentOptions()))
        assertThrows(ClassCastException::class.java) {
            ExtApiSharedDataNativeFactory.createFromNative("UniButtonComponentSharedData", page.pageId.toLong(), UniSharedDataComponentOptions())
        }
    }

    @Test
    fun rowsAndPagesKeepTheirDataRules() {
        val sheet = mount("UniActionSheetPageSharedData", """{"g":[]}""")
        val row = UniActionSheetPageSharedData_VFor0(sheet)
        row._setData("a", "x")
        assertEquals(listOf("x", 1), listOf(row.a, row._flag0))
        assertThrows(ClassCastException::class.java) { row._setData("e", 3) }
        sheet._setData("f", "t")
        sheet._resetAllFlags()
        assertEquals(listOf(0, 0), listOf(row._flag0, sheet._flag0))
        assertThrows(NullPointerException::class.java) {
            ExtApiSharedDataNativeFactory.createFromNative("UniActionSheetPageSharedData", 999L, UniSharedDataComponentOptions())
        }
    }
}
