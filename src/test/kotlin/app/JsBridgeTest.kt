package app

import android.app.AlertDialog
import android.content.Intent
import io.dcloud.uniappxv.HostEngine
import io.dcloud.uniappxv.HostJSNatives
import io.dcloud.uniappxv.js_invoke.Emitter
import io.dcloud.uniappxv.js_invoke.JSMethodInvoke
import io.dcloud.uniappxv.js_invoke.JSMethodInvokeException
import io.dcloud.uniappxv.js_invoke.ProxyJSAble
import com.alibaba.fastjson.JSON
import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniappxv.js_invoke.getCurrentPages
import io.dcloud.uniappxv.json_bridge.compat.ErrorDialogUtil
import io.dcloud.uniappxv.json_bridge.core.BridgeArrayBufferIdRegistry
import io.dcloud.uniappxv.json_bridge.core.BridgeResultSerializer
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    @Test
    fun closuresGetIdsFromOneOnceEachUntilReleased() {
        JSMethodInvoke.clearApp(5)
        val first: (Any?) -> Unit = {}
        val second = JSMethodInvoke.Closure { args -> args.size }
        assertEquals(1, JSMethodInvoke.getClosureId(5, first))
        assertEquals(2, JSMethodInvoke.getClosureId(5, second))
        assertEquals(1, JSMethodInvoke.getClosureId(5, first))
        assertEquals(2.0, JSMethodInvoke.dispatchClosure(5, 2, "a", 1))

        JSMethodInvoke.release(5, first)
        assertNull(JSMethodInvoke.getRegisteredClosure(5, 1))
        assertEquals(3, JSMethodInvoke.getClosureId(5, first))
        JSMethodInvoke.release(5, 2)
        JSMethodInvoke.release(5, 3)
        assertEquals(1, JSMethodInvoke.getClosureId(5, second))

        val missing = runCatching { JSMethodInvoke.dispatchClosure(5, 9) }.exceptionOrNull()
        assertEquals("Closure not found for appId=5 closureId=9", missing?.message)
        val failing = JSMethodInvoke.getClosureId(5, JSMethodInvoke.Closure { error("boom") })
        val wrapped = runCatching { JSMethodInvoke.dispatchClosure(5, failing) }.exceptionOrNull()
        assertTrue(wrapped is JSMethodInvokeException && wrapped.cause?.message == "boom")
    }

    private fun makeThing(handle: Long): Long =
        JSMethodInvoke.invokeTyped(0, "makeThing", ProxyJSAble::class.java, handle).nativeHandle

    @Test
    fun invokeTypedWrapsAJsObjectHandleAndReleasesItWhenDropped() {
        HostJSNatives.globals["makeThing"] = { args -> mapOf("__dc_uni_type" to "jsObject", "__dc_uni_nativeHandle" to args[0]) }
        assertEquals(42L, makeThing(42))
        repeat(100) {
            if (42L in HostJSNatives.releasedHandles) return@repeat
            System.gc()
            Thread.sleep(20)
        }
        assertTrue(42L in HostJSNatives.releasedHandles)

        val unknown = runCatching { JSMethodInvoke.invoke(0, "nope") }.exceptionOrNull()
        assertEquals("Failed to invoke JS method 'nope' for appId=0", unknown?.message)
        HostEngine.currentApp!!.engine.isJSEngine = false
        val noEngine = runCatching { JSMethodInvoke.invoke(0, "makeThing", 1) }.exceptionOrNull()
        HostEngine.currentApp!!.engine.isJSEngine = true
        assertEquals("App is not running with JS engine for appId=0", noEngine?.message)
    }

    @Test
    fun emitterDeliversToListenersThroughTheScriptEventBus() {
        JSMethodInvoke.clearApp(0)
        val got = ArrayList<Any?>()
        val onId = Emitter.on("saved") { a: Any? -> got.add(a) }
        val onceId = Emitter.once("saved") { a: Any?, b: Any? -> got.add("once:$a,$b") }
        assertEquals(listOf(1, 2), listOf(onId, onceId))

        Emitter.emit("saved", 3, ProxyJSAble(7))
        Emitter.emit("saved", "again")
        assertEquals(listOf(3.0, "once:3.0,{__dc_uni_type=jsObject, __dc_uni_nativeHandle=7}", "again"), got)
        assertNull(JSMethodInvoke.getRegisteredClosure(0, onceId.toInt()))

        Emitter.off("saved", onId)
        Emitter.emit("saved", "gone")
        assertEquals(3, got.size)
        assertNull(JSMethodInvoke.getRegisteredClosure(0, onId.toInt()))
    }

    @Test
    fun lossDialogDetailsOpensTheLink() {
        val activity = Host.launch().get()
        val dialog = ErrorDialogUtil.getLossDialog(activity, "runtime lost", "https://example.com/help", "__UNI__A") as AlertDialog
        dialog.show()
        assertEquals("HTML5+ Runtime", shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.com/help", started.dataString)
    }

    @Test
    fun currentPagesComeBackFromTheScriptAsTheHostPages() {
        val first = Host.launch().get().page
        val second = Host.launch().get().page
        val pages = getCurrentPages()
        assertSame(second, pages.last())
        assertSame(first, pages[pages.size - 2])
        val script = HostJSNatives.globals["getCurrentPages"]!!
        HostJSNatives.globals["getCurrentPages"] = { arrayOf(ProxyJSAble(second.nativeHandle), ProxyJSAble(999), "x") }
        assertEquals(listOf(second), getCurrentPages().toList())
        HostJSNatives.globals["getCurrentPages"] = { null }
        assertEquals(0, getCurrentPages().size)
        HostJSNatives.globals["getCurrentPages"] = script
    }

    private class Entry(val name: String, var next: Entry?)

    @Test
    fun serializerEncodesHandlesElementsCallbacksBuffersAndCycles() {
        val page = Host.launch().get().page
        page.createViewElement(false)
        val element = page.createViewElement(false)
        val callback = object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? = null
        }
        val known = ArrayBuffer(byteArrayOf(1, 2))
        BridgeArrayBufferIdRegistry.register(known, 7)
        val fresh = ArrayBuffer(byteArrayOf(3, 4, 5))
        val loop = Entry("a", null).also { it.next = it }
        val map = HashMap<String, Any?>().also { it["self"] = it }
        val result = BridgeResultSerializer.serialize(_uO(
            "page" to page, "handle" to ProxyJSAble(12), "el" to element, "cpi" to ComponentPublicInstance(pageId = 3, nodeId = 4, uid = 5),
            "cb" to callback, "known" to known, "fresh" to fresh, "again" to fresh, "loop" to loop, "map" to map,
        ))
        val freshId = result.arrayBuffers!!.keys.first { it != 7 }
        assertTrue(freshId < 0)
        assertEquals(
            JSON.parseObject("{\"page\":{\"__uni_type\":\"JSAble\",\"value\":\"${page.nativeHandle}\"},\"handle\":{\"__uni_type\":\"JSAble\",\"value\":\"12\"}," +
                "\"el\":{\"__uni_type\":\"UniElement\",\"pageId\":${page.pageId},\"nodeId\":${element.nodeId}}," +
                "\"cpi\":{\"__uni_type\":\"ComponentPublicInstance\",\"pageId\":3,\"nodeId\":4,\"uid\":5}," +
                "\"cb\":{\"__uni_type\":\"UTSCallback\",\"value\":${callback.callbackId}}," +
                "\"known\":{\"__uni_type\":\"Arraybuffer\",\"value\":7},\"fresh\":{\"__uni_type\":\"Arraybuffer\",\"value\":$freshId}," +
                "\"again\":{\"__uni_type\":\"Arraybuffer\",\"value\":$freshId},\"loop\":{\"name\":\"a\"},\"map\":{\"self\":{}}}"),
            JSON.parseObject(result.resultJson)
        )
        assertEquals(1, element.nodeId)
        assertEquals(2, result.arrayBuffers!!.size)
        val bytes = result.arrayBuffers!![freshId]!!
        assertTrue(bytes.isDirect)
        assertEquals(listOf<Byte>(3, 4, 5), List(bytes.remaining()) { bytes.get(it) })
        page.nativeHandle = 0
        assertTrue(runCatching { BridgeResultSerializer.serialize(page) }.exceptionOrNull() is IllegalStateException)
        assertNull(BridgeResultSerializer.serialize("x").arrayBuffers)
    }
}
