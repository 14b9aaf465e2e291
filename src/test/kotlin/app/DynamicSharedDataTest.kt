package app

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import io.dcloud.uniappxv.ActivityPage
import io.dcloud.uniappxv.runtime.PageElement
import io.dcloud.uniappxv.runtime.PageTextLayout
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataPageNatives
import io.dcloud.uniappxv.vue.dynamic.IUniDynamicSharedData
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderBlockHandle
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderKotlinElementTemplateRenderContext
import io.dcloud.uniappxv.vue.dynamic.UniDynamicSharedDataStateBundleCache
import io.dcloud.uniappxv.vue.dynamic.decodeTemplateRenderBinaryBundle
import io.dcloud.uniappxv.vue.dynamic.hostStyleHostFactory
import io.dcloud.uniappxv.vue.dynamic_adapter.registerUniDynamicSharedDataLoadBundleBytes
import io.dcloud.uniappxv.vue.dynamic_adapter.registerUniDynamicSharedDataStyleHostFactory
import io.dcloud.uniappxv.vue.reactivity.ReactiveEffect
import io.dcloud.uniappxv.vue.vapor.VaporFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Bundle-driven shared data on a page of the launcher activity, with the sample bundle under the key "sample". */
@RunWith(RobolectricTestRunner::class)
class DynamicSharedDataTest {
    private var loads = 0
    private lateinit var page: ActivityPage

    @Before
    fun start() {
        registerUniDynamicSharedDataLoadBundleBytes { loads++; sampleBundle() }
        registerUniDynamicSharedDataStyleHostFactory(hostStyleHostFactory)
        UniDynamicSharedDataStateBundleCache.invalidate("sample")
        page = Host.launch().get().page
    }

    private fun sharedPage(nativePtr: Long = 1L) =
        UniDynamicSharedDataPage(page.pageId.toLong(), UniDynamicSharedDataComponentOptions("sample", 0, nativePtr = nativePtr))

    @Test
    fun setDataSetsFieldAndFlagAndQueuesItsKey() {
        val keys = ArrayList<String>()
        val component = object : UniDynamicSharedDataComponent(sharedPage(), UniDynamicSharedDataComponentOptions("sample", 0, vueId = 3)) {
            override fun _queueJobs(key: String) {
                keys += key
                super._queueJobs(key)
            }
        }
        component._setData(1, "x")
        component._setData(1, "x")
        component._setData(2, 5)
        assertEquals(listOf("x", 2, 1), listOf(component.getField(1), component.getFlag(0), component.getFlag(1)))
        assertEquals(listOf("1", "2"), keys)
        assertSame(component, component._scope!!._componentRegistry[3])
        component._scope!!._resetAllFlags()
        assertEquals(listOf(0, 0), listOf(component.getFlag(0), component.getFlag(1)))
        assertThrows(IllegalStateException::class.java) { component._setData(3, 1) }
    }

    @Test
    fun textLayoutRunsOnARealTextView() {
        val data = sharedPage()
        data._createTextLayout(7, -1, 7)
        val view = (page.getTextLayoutById(7) as PageTextLayout).view
        assertEquals(listOf("hello", 3, Color.BLACK), listOf(view.text.toString(), view.maxLines, view.currentTextColor))
        assertThrows(IllegalStateException::class.java) { data._createTextLayout(7, 0, 8) }
    }

    @Test
    fun renderAndFlushRunTheirLanesThenSettleOnce() {
        UniSharedDataPageNatives.settled.clear()
        val data = sharedPage()
        val ran = ArrayList<String>()
        data._renderAsync(5)
        data._kotlinElementJobs.add(ReactiveEffect { ran.add("element ${Looper.myLooper() == Looper.getMainLooper()}") })
        data._nativeViewJobs.add(ReactiveEffect { ran.add("native") })
        data._setData(0, "a")
        data._flushJobsAsync(6)
        Host.idle()
        assertEquals(listOf("render 5 resolved", "flushJobs 6 resolved"), UniSharedDataPageNatives.settled)
        assertEquals(listOf("native", "element true"), ran)
        assertEquals(listOf(0, 0), listOf(data.getFlag(0), page.pendingCount.get()))
        assertSame(page.contentView, (page.bodyElement.getAndroidView<View>()!!).parent)
        data._flushTextLayouts(intArrayOf(-1, 5, -1, 9, 4, 1, 2, 3))
        assertEquals(9, (page.getTextLayoutById(9) as PageTextLayout).id)
        sharedPage(nativePtr = 0)._renderAsync(7)
        assertTrue(UniSharedDataPageNatives.settled.last().startsWith("render 7 rejected: UniSharedDataPage.nativePtr is 0"))
    }

    @Test
    fun factoryBuildsRealViewsThroughTheAndroidAdapters() {
        val data = sharedPage()
        val bindings = data.resolveKotlinElementHostBindings()
        val root = decodeTemplateRenderBinaryBundle(sampleBundle()).templateFactories!!.first { it.renderer == 1 }.executor.render(
            TemplateRenderKotlinElementTemplateRenderContext(bindings.factoryAdapter, bindings.propertyAdapter, bindings.styleAdapter,
                1, hostStyleHostFactory, null, data)) as PageElement
        val view = root.getAndroidView<View>() as FrameLayout
        val text = view.getChildAt(0) as TextView
        assertEquals(listOf("hi", 2, 0xFF112233.toInt(), 14f), listOf(text.text.toString(), text.maxLines, text.currentTextColor, text.textSize))
        assertEquals("text", root.children.single().tagName)
        assertEquals("FrameLayout(FrameLayout[alpha=0.5],TextView)", Start.renderFirstFactory(
            java.io.File("target/sample-bundle.rbv3").apply { writeBytes(sampleBundle()) }.path, page.activity))
    }

    @Test
    fun slotWithNoContentRendersItsFallback() {
        val fallback = object : TemplateRenderBlockHandle {
            override val sharedDataParamIndex: Int? = null
            override fun invoke(args: List<Any?>): Any? = page.createTextElement(false)
            override fun invoke(args: List<Any?>, sharedDataInstance: IUniDynamicSharedData) = invoke(args)
        }
        val slot = sharedPage().resolveKotlinElementHostBindings().helperAdapter.createElementSlot(null, "default", null, fallback) as VaporFragment
        assertEquals("text", (slot.nodes as PageElement).tagName)
    }

    @Test
    fun bundleCacheLoadsOnceUntilInvalidated() {
        sharedPage()
        sharedPage()
        assertEquals(1, loads)
        UniDynamicSharedDataStateBundleCache.invalidate("sample")
        sharedPage()
        assertEquals(2, loads)
    }
}
