package app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeViewElementImpl
import io.dcloud.uniappxv.vue.dynamic.decodeTemplateRenderBinaryBundle
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject
import io.dcloud.uts.toString
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.lang.reflect.Modifier
import java.time.Duration
import kotlin.system.exitProcess

/** The start: the app under Robolectric, then `<module> <methodId> <JSON array>` lines from standard input. */
fun main(args: Array<String>) {
    args.firstOrNull()?.let { System.setProperty("start.link", it) }
    val result = JUnitCore().run(Start::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun run() {
        activity = Host.launch(System.getProperty("start.link")).windowFocusChanged(true).get()
        System.`in`.bufferedReader().forEachLine { line ->
            if (line.isBlank()) return@forEachLine
            val (module, methodId, json) = (line.trim().split(Regex("\\s+"), 3) + "[]" + "").take(3)
            try {
                if (module == "bundle") {
                    println(describeBundle(File(methodId).readBytes()))
                    return@forEachLine
                }
                if (module == "work") {
                    println(work(methodId, json))
                    return@forEachLine
                }
                val args = JSONArray(json).let { a -> Array(a.length()) { fromJson(a.get(it)) } }
                println(if (module == "widget") widget(methodId) else toJson(UTSBridge.callMethod(module, methodId.toInt(), args)))
            } catch (e: Throwable) {
                println("error: ${e.message ?: e}")
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // A second of real time too, so that what other threads post (network replies) comes in.
            repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
            webPages()
        }
    }

    /** Serves both as a UTSCallback and as the Kotlin function value some modules take. */
    private class PrintingCallback(val name: String) : UTSCallback(), (Any?, Any?) -> Any? {
        override fun invoke(vararg args: Any?): Any? {
            println("$name(${args.joinToString(",") { toJson(it) }})")
            return null
        }

        override fun invoke(result: Any?, error: Any?): Any? {
            invoke(*arrayOf(result, error))
            return Unit
        }
    }

    companion object {
        private var activity: Activity? = null
        private val elements = ArrayList<UniElement>()
        private val printedEvents = HashMap<UniElement, Int>()

        /** The web engine's part: pages of the elements' web views load; then each element's new events print as `type(detail)`. */
        private fun webPages() = elements.filterIsInstance<UniNativeViewElementImpl>().forEach { element ->
            (element.getAndroidView<View>() as? WebView)?.let { shadowOf(it).performSuccessfulPageLoadClientCallbacks() }
            element.events.drop(printedEvents.put(element, element.events.size) ?: 0).forEach { println("${it.type}(${toJson(it.detail)})") }
        }

        /** The home screen's part: `widget <ProviderSimpleName>` places a widget and gives its id, `widget <id>` shows its views. */
        private fun widget(arg: String): String =
            arg.toIntOrNull()?.let { Host.widgetViews(it).joinToString("\n") } ?: Host.placeWidget(arg).toString()

        /** The work scheduler's part: `work` lists the enqueued work, `work run <name>` runs it and gives its result. */
        private fun work(arg: String, name: String): String {
            val manager = WorkManager.getInstance(RuntimeEnvironment.getApplication())
            if (arg == "run") return manager.runEnqueuedWork(name).toString()
            return manager.getEnqueuedWork().entries.joinToString("\n") { (key, request) ->
                "$key ${request.workerClass.simpleName} delay=${request.initialDelayMillis / 1000}s network=${request.constraints.requiredNetworkType}" +
                    ((request as? PeriodicWorkRequest)?.let { " every=${it.repeatIntervalMillis / 1000}s" } ?: "")
            }
        }

        fun fromJson(value: Any?): Any? = when {
            value === JSONObject.NULL -> null
            value is JSONObject && value.has("\$fn") -> PrintingCallback(value.getString("\$fn"))
            value is JSONObject && value.has("\$ref") -> UTSBridge.instanceAt(value.getInt("\$ref"))
            value is JSONObject && value.has("\$element") ->
                ((activity as UniAppActivity).page.createCustomNativeElement(value.getString("\$element"), false) ?: UniNativeViewElementImpl(activity)).also { elements.add(it) }
            value is JSONObject && value.has("\$ab") -> value.getJSONArray("\$ab").let { a -> ArrayBuffer(ByteArray(a.length()) { a.getInt(it).toByte() }) }
            value is JSONObject -> UTSJSONObject().apply { value.keys().forEach { put(it, fromJson(value.get(it))) } }
            value is JSONArray -> UTSArray<Any?>().apply { for (i in 0 until value.length()) add(fromJson(value.get(i))) }
            else -> value
        }

        fun toJson(value: Any?): String = when (value) {
            null, Unit -> "null"
            is String -> JSONObject.quote(value)
            is Boolean -> value.toString()
            is Number -> value.toString(10)
            is Map<*, *> -> value.entries.joinToString(",", "{", "}") { JSONObject.quote(it.key.toString()) + ":" + toJson(it.value) }
            is Iterable<*> -> value.joinToString(",", "[", "]") { toJson(it) }
            is Array<*> -> toJson(value.toList())
            else -> if (UTSBridge.instanceId(value) >= 0) "{\"\$ref\":${UTSBridge.instanceId(value)}}"
                else if (value is UTSObject) toJson(fields(value)) else JSONObject.quote(value.toString())
        }

        /** The engine's loading step for `bundle <file>`: the decoded schema, factories, text layouts and programs. */
        fun describeBundle(bytes: ByteArray): String {
            val bundle = decodeTemplateRenderBinaryBundle(bytes)
            fun record(value: Any) = value.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) && '$' !in it.name }
                .associate { it.name to it.apply { isAccessible = true }.get(value) }.filterValues { it != null }
            return toJson(mapOf(
                "sharedDataClasses" to bundle.sharedSchema.sharedDataClasses.map(::record),
                "sharedDataFields" to bundle.sharedSchema.sharedDataFields.map(::record),
                "templateFactories" to bundle.templateFactories?.map { record(it) + ("ops" to it.ops.map(::record)) },
                "textLayouts" to bundle.textLayouts?.map { record(it) + ("ops" to it.ops.map(::record)) },
                "programs" to bundle.programs.map { record(it) - "renderBytecode" - "inlineCallbackBytecodeList" +
                    ("instructions" to it.renderBytecode.size) + ("callbacks" to it.inlineCallbackBytecodeList.map { c -> c.kind }) },
            ))
        }

        private fun fields(value: UTSObject): Map<String, Any?> {
            val map = LinkedHashMap<String, Any?>()
            var type: Class<*> = value.javaClass
            while (type != UTSObject::class.java) {
                type.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
                    .forEach { map.putIfAbsent(it.name, it.apply { isAccessible = true }.get(value)) }
                type = type.superclass
            }
            return map
        }
    }
}
