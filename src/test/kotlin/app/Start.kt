package app

import android.accessibilityservice.AccessibilityService
import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.view.ViewGroup
import android.widget.TextView
import io.dcloud.uniappxv.ActivityPage
import io.dcloud.uniappxv.runtime.PageElement
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import io.dcloud.uniapp.IUniError
import com.solritor.jingshajizhang.MainActivity
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uniappxv.UniBaseElement
import io.dcloud.uniappxv.runtime.UniEvent
import io.dcloud.uniappxv.runtime.UniNativeViewElementImpl
import io.dcloud.uniappxv.runtime.UniNativeViewEvent
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataPage
import io.dcloud.uniappxv.shareddata.ExtApiSharedDataNativeFactory
import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.vueElementHandler
import io.dcloud.uniappxv.vue.vueNativeViewHandler
import java.lang.reflect.ParameterizedType
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderKotlinElementTemplateRenderContext
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderNativeViewTemplateRenderContext
import io.dcloud.uniappxv.vue.dynamic.UniDynamicSharedDataStateBundleCache
import io.dcloud.uniappxv.vue.dynamic.hostStyleHostFactory
import io.dcloud.uniappxv.vue.dynamic_adapter.registerUniDynamicSharedDataLoadBundleBytes
import io.dcloud.uniappxv.vue.dynamic_adapter.registerUniDynamicSharedDataStyleHostFactory
import io.dcloud.uniappxv.vue.dynamic.decodeTemplateRenderBinaryBundle
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject
import io.dcloud.uts.json.IJsonStringify
import io.dcloud.uts.toString
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingAccessibilityService
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingNativeCoordinator
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingNativeHttpLogger
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.lang.reflect.Modifier
import java.time.Duration
import java.util.IdentityHashMap
import javax.sound.sampled.AudioSystem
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
        ShadowMediaPlayer.setMediaInfoProvider(::mediaInfo)
        System.`in`.bufferedReader().forEachLine { line ->
            if (line.isBlank()) return@forEachLine
            val (module, methodId, json) = (line.trim().split(Regex("\\s+"), 3) + "[]" + "").take(3)
            try {
                if (module == "bundle") {
                    println(describeBundle(File(methodId).readBytes()))
                    println(renderFirstFactory(methodId))
                    return@forEachLine
                }
                if (module == "render") {
                    println(render(methodId, JSONObject(json.ifBlank { "{}" })))
                    return@forEachLine
                }
                if (module == "work") {
                    println(work(methodId, json))
                    return@forEachLine
                }
                if (module == "flutter") {
                    flutter(methodId, json)
                    return@forEachLine
                }
                if (module == "a11y") {
                    println(a11y(methodId, json))
                    return@forEachLine
                }
                val args = JSONArray(json).let { a -> Array(a.length()) { fromJson(a.get(it)) } }
                println(if (module == "widget") widget(methodId) else toJson(UTSBridge.callMethod(module, methodId.toInt(), args)))
            } catch (e: Throwable) {
                println("error: ${e.message ?: e}")
            }
            // The user's part: a permission prompt the line raised is answered Allow.
            shadowOf(activity).lastRequestedPermission?.takeIf { it !== answered }?.let {
                answered = it
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*it.requestedPermissions)
                activity!!.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size))
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // A second of real time too, so that what other threads post (network replies) comes in.
            repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
            printEvents()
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
        private var answered: Any? = null

        /** The elements the lines made, with how many of their events are printed. */
        private val elements = IdentityHashMap<Any, Int>()

        /**
         * Prints the events each element was sent since, as `event:<type>(<JSON of detail>)`; the web engine's part
         * first: an element's web view loads the pages it is asked for.
         */
        private fun printEvents() = elements.entries.forEach { entry ->
            ((entry.key as UniElement).getAndroidView<View>() as? WebView)?.let { shadowOf(it).performSuccessfulPageLoadClientCallbacks() }
            val events: List<UniEvent> = (entry.key as? UniBaseElement)?.events ?: (entry.key as UniNativeViewElementImpl).events
            events.drop(entry.value).forEach { println("event:${it.type}(${toJson((it as? UniNativeViewEvent<*>)?.detail)})") }
            entry.setValue(events.size)
        }

        /** The home screen's part: `widget <ProviderSimpleName>` places a widget and gives its id, `widget <id>` shows its views. */
        private fun widget(arg: String): String =
            arg.toIntOrNull()?.let { Host.widgetViews(it).joinToString("\n") } ?: Host.placeWidget(arg).toString()

        /** The device's audio decoder: a file that the JDK reads (WAV, AU, AIFF) plays for its length. */
        private fun mediaInfo(source: DataSource): ShadowMediaPlayer.MediaInfo? {
            val path = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
            val format = runCatching { AudioSystem.getAudioFileFormat(File(path)) }.getOrNull() ?: return null
            return ShadowMediaPlayer.MediaInfo((format.frameLength * 1000L / format.format.frameRate).toInt(), 0)
        }

        /** The work scheduler's part: `work` lists the enqueued work, `work run <name>` runs it and gives its result. */
        private fun work(arg: String, name: String): String {
            val manager = WorkManager.getInstance(RuntimeEnvironment.getApplication())
            if (arg == "run") return manager.runEnqueuedWork(name).toString()
            return manager.getEnqueuedWork().entries.joinToString("\n") { (key, request) ->
                "$key ${request.workerClass.simpleName} delay=${request.initialDelayMillis / 1000}s network=${request.constraints.requiredNetworkType}" +
                    ((request as? PeriodicWorkRequest)?.let { " every=${it.repeatIntervalMillis / 1000}s" } ?: "")
            }
        }

        private var a11yService: AutoBookkeepingAccessibilityService? = null

        /**
         * The system's and the device's part: `a11y <package> <className> <JSON array of texts> [<image file>]` gives the
         * accessibility service (connected once) a window of those texts and its window-state event; the image file is the
         * display's frame when the service takes a screenshot, without one the screenshot is refused. After the settle
         * delays and the recognition it prints the page decision and the texts of the overlay, if one shows.
         */
        private fun a11y(pkg: String, rest: String): String {
            val service = a11yService ?: Robolectric.setupService(AutoBookkeepingAccessibilityService::class.java)
                .also { it.onServiceConnected(); a11yService = it }
            val texts = JSONArray(rest.substringAfter(' ').substringBeforeLast(']') + "]")
            val image = rest.substringAfterLast(']').trim().ifEmpty { null }
            val root = AccessibilityNodeInfo.obtain()
            for (i in 0 until texts.length()) shadowOf(root).addChild(AccessibilityNodeInfo.obtain().also { it.text = texts.getString(i) })
            shadowOf(service).setRootInActiveWindow(root)
            service.screenFrame = image?.let { { BitmapFactory.decodeFile(it) } }
            if (image == null) shadowOf(service).setTakeScreenshotErrorCode(AccessibilityService.ERROR_TAKE_SCREENSHOT_INTERNAL_ERROR)
            service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).also {
                it.packageName = pkg
                it.className = rest.substringBefore(' ')
            })
            val windows = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            fun overlay(): List<String> = windows.views
                .lastOrNull { (it.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY }
                ?.let(Host::viewTexts).orEmpty()
            // The settle delays, then (real time) the screenshot and the recognition on their own threads.
            repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
            fun capturing() = AutoBookkeepingNativeCoordinator.tryReserveCapturePreparation()
                .also(AutoBookkeepingNativeCoordinator::releaseCapturePreparation) == 0L || overlay().any { it.startsWith("正在识别") }
            var steps = 1500
            while (capturing() && steps-- > 0) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
            val shown = overlay()
            return AutoBookkeepingNativeHttpLogger.readA11yDump(service) + if (shown.isEmpty()) "" else shown.joinToString(" | ", "\noverlay: ")
        }

        private var flutterHost: MainActivity? = null

        /**
         * Flutter's part: `flutter <channel> <method> <JSON arguments>` calls the channel's handler in MainActivity (opened
         * once, with the start's link) and prints its answer, then the calls native code sent to Dart meanwhile.
         */
        private fun flutter(channel: String, rest: String) {
            val host = flutterHost ?: Host.launchFlutter(System.getProperty("start.link")).get().also { flutterHost = it }
            val messenger = host.flutterEngine!!.dartExecutor.binaryMessenger
            val (method, json) = (rest.trim().split(Regex("\\s+"), 2) + "null").take(2)
            val sentBefore = messenger.sent.size
            messenger.invoke(channel, method, fromFlutterJson(JSONTokener(json).nextValue()), object : MethodChannel.Result {
                override fun success(result: Any?) = println(toJson(result))

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("error: $errorCode $errorMessage")

                override fun notImplemented() = println("not implemented")
            })
            shadowOf(Looper.getMainLooper()).idle()
            messenger.sent.drop(sentBefore).forEach { (name, call) -> println("sent: $name ${call.method} ${toJson(call.arguments)}") }
        }

        /** Flutter's codec: JSON objects and arrays arrive as plain maps and lists. */
        private fun fromFlutterJson(value: Any?): Any? = when (value) {
            JSONObject.NULL -> null
            is JSONObject -> value.keys().asSequence().associateWith { fromFlutterJson(value.get(it)) }
            is JSONArray -> List(value.length()) { fromFlutterJson(value.get(it)) }
            else -> value
        }

        fun fromJson(value: Any?): Any? = when {
            value === JSONObject.NULL -> null
            value is JSONObject && value.has("\$fn") -> PrintingCallback(value.getString("\$fn"))
            value is JSONObject && value.has("\$ref") -> UTSBridge.instanceAt(value.getInt("\$ref"))
            value is JSONObject && value.has("\$element") ->
                ((activity as UniAppActivity).page.createCustomNativeElement(value.getString("\$element"), false).takeUnless { it is PageElement } ?: UniNativeViewElementImpl(activity))
                    .also { elements[it] = 0 }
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
            is IJsonStringify -> toJson(value.toJSON())
            else -> if (UTSBridge.instanceId(value) >= 0) "{\"\$ref\":${UTSBridge.instanceId(value)}}"
                else if (value is UTSObject || value is IUniError) toJson(fields(value)) else JSONObject.quote(value.toString())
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

        /**
         * The engine's first render of a bundle: a dynamic shared-data page of its first class on a page of the
         * launcher activity renders the first template factory through the Android adapters; prints the page's views.
         */
        fun renderFirstFactory(file: String, launcher: Activity? = activity): String {
            registerUniDynamicSharedDataLoadBundleBytes { File(it).readBytes() }
            registerUniDynamicSharedDataStyleHostFactory(hostStyleHostFactory)
            UniDynamicSharedDataStateBundleCache.invalidate(file)
            val bundle = decodeTemplateRenderBinaryBundle(File(file).readBytes())
            val page = ActivityPage(launcher).also { ActivityPage.stack.add(it) }
            val data = UniDynamicSharedDataPage(page.pageId.toLong(),
                UniDynamicSharedDataComponentOptions(file, bundle.sharedSchema.sharedDataClasses.first().sharedDataClassId))
            val factory = bundle.templateFactories!!.first()
            val body = page.bodyElement as PageElement
            if (factory.renderer == 1) {
                val b = data.resolveKotlinElementHostBindings()
                val roots = factory.executor.render(TemplateRenderKotlinElementTemplateRenderContext(
                    b.factoryAdapter, b.propertyAdapter, b.styleAdapter, data.flatten, hostStyleHostFactory, null, data))
                ((roots as? List<*>) ?: listOfNotNull(roots)).forEach { body.appendChild(it as UniElement) }
            } else {
                val b = data.resolveNativeViewHostBindings()
                val roots = factory.executor.render(TemplateRenderNativeViewTemplateRenderContext(
                    b.factoryAdapter, b.propertyAdapter, b.styleAdapter, data.flatten, hostStyleHostFactory, null, data))
                ((roots as? List<*>) ?: listOfNotNull(roots)).forEach { (body.getAndroidView<View>() as ViewGroup).addView((it as UniNativeBaseView).getAndroidView()) }
            }
            page.startRender()
            return viewTree(body.getAndroidView()!!)
        }

        /**
         * The engine's render of a built-in page or component for `render <ClassName> <JSON>`: the class from
         * `createFromNative` on a page of the launcher activity (a component in a scope page there), its data set from
         * the JSON (arrays of objects as v-for rows), rendered in both lanes; gives the page body's element tree.
         */
        fun render(className: String, values: JSONObject, launcher: Activity? = activity): String =
            mount(className, values, launcher)?.let { elementTree(it._page.bodyElement) } ?: "error: no shared data class $className"

        fun mount(className: String, values: JSONObject, launcher: Activity?, slots: Any? = null): UniSharedDataComponent? {
            val page = ActivityPage(launcher).also { ActivityPage.stack.add(it) }
            val options = UniSharedDataComponentOptions(vueId = 1, flatten = 1, nativePtr = 1)
            val data = try {
                ExtApiSharedDataNativeFactory.createFromNative(className, page.pageId.toLong(), options)
            } catch (e: ClassCastException) {
                ExtApiSharedDataNativeFactory.createFromNative(className, object : UniSharedDataPage(page.pageId.toLong(), options) {}, options)
            } as UniSharedDataComponent? ?: return null
            setData(data, values)
            if (data is UniSharedDataPage) data._renderAsync(1) else {
                vueElementHandler.insert(vueElementHandler.createComponent(data, slots), page.bodyElement)
                vueNativeViewHandler.createComponent(data)
                data._scope!!._resetAllFlags()
            }
            shadowOf(Looper.getMainLooper()).idle()
            return data
        }

        /**
         * Sets each key: an array of objects becomes rows of the field's v-for class, `{"$data":"<ClassName>",...}` a
         * component of that class, both made in the data's page with their own keys set.
         */
        fun setData(data: UniSharedData, values: JSONObject) {
            values.keys().forEach { key ->
                val value = values.get(key)
                data._setData(key, when {
                    value is JSONObject && value.has("\$data") -> shared(value.getString("\$data"), data, value)
                    value !is JSONArray -> fromJson(value)
                    else -> UniSharedDataVFor(List(value.length()) { i ->
                        shared(((data.javaClass.getDeclaredField(key).genericType as ParameterizedType).actualTypeArguments[0] as Class<*>).simpleName,
                            data, value.getJSONObject(i))
                    })
                })
            }
        }

        private var vueIds = 1

        private fun shared(className: String, data: UniSharedData, values: JSONObject): UniSharedData =
            ExtApiSharedDataNativeFactory.createFromNative(className, data._scope!!, UniSharedDataComponentOptions(vueId = ++vueIds))!!.also { setData(it, values) }

        /** `TAG"text"(children)`: an element, the text it shows, and its children (comments and text nodes left out). */
        fun elementTree(element: UniElement): String {
            val children = ((element as? PageElement)?.children ?: (element as? UniBaseElement)?.children.orEmpty()).filter { !it.tagName.startsWith("#") }
            return element.tagName.uppercase() + ((element.getAndroidView<View>() as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { "\"$it\"" } ?: "") +
                (if (children.isEmpty()) "" else children.joinToString(",", "(", ")") { elementTree(it) })
        }

        /** `Class"text"[alpha](children)`: a view, its text and alpha when set, and its children. */
        fun viewTree(view: View): String = view.javaClass.simpleName +
            ((view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { "\"$it\"" } ?: "") +
            (if (view.alpha != 1f) "[alpha=${view.alpha}]" else "") +
            ((view as? ViewGroup)?.takeIf { it.childCount > 0 }?.let { g -> (0 until g.childCount).joinToString(",", "(", ")") { viewTree(g.getChildAt(it)) } } ?: "")

        private fun fields(value: Any): Map<String, Any?> {
            val map = LinkedHashMap<String, Any?>()
            var type: Class<*> = value.javaClass
            while (type != UTSObject::class.java && type != UTSError::class.java) {
                type.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
                    .forEach { map.putIfAbsent(it.name, it.apply { isAccessible = true }.get(value)) }
                type = type.superclass
            }
            return map
        }
    }
}
