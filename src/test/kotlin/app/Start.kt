package app

import android.accessibilityservice.AccessibilityService
import android.app.Activity
import android.app.Service
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjectionManager
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import android.net.Uri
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
import io.dcloud.uniappxv.js_invoke.JSAble
import io.dcloud.uniappxv.runtime.PageElement
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.solritor.jingshajizhang.MainActivity
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uniappxv.UniBaseElement
import io.dcloud.uniappxv.runtime.UniEvent
import io.dcloud.uniappxv.runtime.UniNativeViewElementImpl
import io.dcloud.uniappxv.runtime.UniNativeViewEvent
import io.dcloud.uniappxv.runtime.childrenOf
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingAccessibilityService
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingNativeCoordinator
import uts.sdk.modules.autoBookkeeping.AutoBookkeepingNativeHttpLogger
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNativeImageReader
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

/** The system's documents provider, as a picker hands over the files the user picked: each by its path, with name, size and type. */
class Documents : ContentProvider() {
    companion object {
        const val AUTHORITY = "com.android.externalstorage.documents"
    }

    override fun onCreate() = true

    override fun getType(uri: Uri): String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(uri.path!!).extension.lowercase())

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { File(uri.path!!).let { addRow(arrayOf(it.name, it.length())) } }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}

/**
 * The device's display for a screen-capture session: it draws nothing, so a reader on its surface gets no frame
 * (Robolectric's native reader hands out an image even when none was queued).
 */
@Implements(ImageReader::class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
class NoFrameImageReader : ShadowNativeImageReader() {
    @Implementation
    override fun nativeImageSetup(image: Image?): Int = 1 // ACQUIRE_NO_BUFS
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [NoFrameImageReader::class])
class Start {
    @Test
    fun run() {
        launcher = Host.launch(System.getProperty("start.link")).windowFocusChanged(true)
        activity = launcher!!.get()
        ShadowMediaPlayer.setMediaInfoProvider(::mediaInfo)
        Robolectric.setupContentProvider(Documents::class.java, Documents.AUTHORITY)
        System.`in`.bufferedReader().forEachLine { line ->
            if (line.isBlank()) return@forEachLine
            val (module, methodId, json) = (line.trim().split(Regex("\\s+"), 3) + "[]" + "").take(3)
            flutterLine = module == "flutter"
            guarded {
                when (module) {
                    "bundle" -> {
                        println(describeBundle(File(methodId).readBytes()))
                        println(renderFirstFactory(methodId))
                    }
                    "render" -> println(render(methodId, JSONObject(json.ifBlank { "{}" })))
                    "work" -> println(work(methodId, json))
                    "flutter" -> flutter(methodId, json)
                    "link" -> link(methodId)
                    "a11y" -> println(a11y(methodId, json))
                    "widget" -> println(widget(methodId))
                    "pick" -> pick(line.trim().split(Regex("\\s+")).drop(1))
                    else -> println(toJson(UTSBridge.callMethod(module, methodId.toInt(), JSONArray(json).let { a -> Array(a.length()) { fromJson(a.get(it)) } })))
                }
            }
            guarded {
                // The system's and the user's part, each time followed by a second, also of real time, so that what other
                // threads post (network replies) comes in, until nothing more is asked.
                startActivities() or startServices() or answerPrompts()
                do {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                    repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
                } while (startActivities() or startServices() or answerPrompts())
                printEvents()
            }
        }
    }

    private fun guarded(part: () -> Unit) = try {
        part()
    } catch (e: Throwable) {
        println("error: ${e.message ?: e}")
    }

    /** A script function passed in, as a UTSCallback. */
    private class PrintingCallback(val name: String) : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            println("$name(${args.joinToString(",") { toJson(it) }})")
            return null
        }
    }

    companion object {
        private var launcher: ActivityController<UniAppActivity>? = null
        private var activity: Activity? = null
        private var flutterLine = false
        private val answered = IdentityHashMap<Any, Unit>()

        /**
         * The user's part: each permission prompt the start's activities raised is answered Allow, through the activity's
         * result as the system delivers it. What the top activity (the line's own, or one the line started) started for a
         * result is the system's consent to screen capture, answered Allow with the grant, or an outside activity (a
         * picker, the camera) that waits for a `pick` line. Robolectric doesn't record which activity asked.
         */
        private fun answerPrompts(): Boolean {
            val hosts = listOfNotNull(activity, flutterHost).sortedBy { it === (if (flutterLine) flutterHost else activity) } + started
            val prompts = hosts.count { host ->
                shadowOf(host).lastRequestedPermission?.takeIf { answered.put(it, Unit) == null }?.also {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*it.requestedPermissions)
                    shadowOf(host).internalCallDispatchActivityResult("@android:requestPermissions:", it.requestCode, Activity.RESULT_OK,
                        Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", it.requestedPermissions)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(it.requestedPermissions.size)))
                } != null
            }
            val app = RuntimeEnvironment.getApplication()
            val consent = (app.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager).createScreenCaptureIntent().component
            val top = hosts.lastOrNull { !it.isFinishing } ?: return prompts > 0
            var asked = false
            generateSequence { shadowOf(top).nextStartedActivityForResult }.forEach {
                when {
                    it.intent.component == consent -> shadowOf(top).receiveResult(it.intent, Activity.RESULT_OK, Host.projectionGrant()).also { asked = true }
                    it.intent.component?.packageName != app.packageName -> waiting = top to it.intent
                }
            }
            return prompts > 0 || asked
        }

        /** The outside activity (a picker, the camera) that waits for a result, with the activity that started it. */
        private var waiting: Pair<Activity, Intent>? = null

        /**
         * The user's part for `pick [<file>…]`, in the outside activity that waits for a result: with files, OK (the camera
         * writes the first file's bytes to its output URI; a picker hands their URIs from the system's documents provider,
         * as clip data when several); with none, the user backs out.
         */
        private fun pick(paths: List<String>) {
            val files = paths.map(::File).onEach { require(it.isFile) { "no file $it" } }
            val (host, asked) = waiting ?: error("no outside activity waits for a result")
            waiting = null
            @Suppress("DEPRECATION")
            val output = asked.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)?.takeIf { files.isNotEmpty() }
            output?.let { host.contentResolver.openOutputStream(it)!!.use { out -> out.write(files[0].readBytes()) } }
            val uris = files.map { Uri.Builder().scheme("content").authority(Documents.AUTHORITY).path(it.absolutePath).build() }
            val data = if (output != null || uris.isEmpty()) null else Intent().apply {
                if (uris.size == 1) setData(uris[0]) else clipData = ClipData.newRawUri("", uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
            }
            shadowOf(host).receiveResult(asked, if (files.isEmpty()) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
        }

        /** The services of this app that lines started, by class, each kept running as the system does. */
        private val services = HashMap<String, ServiceController<out Service>>()
        private var startIds = 0

        /**
         * The system's part for services: a service of this app that a line started is created once and given each start
         * command with the intent the app sent; one stopped, by the app or by itself, is destroyed.
         */
        @Suppress("UNCHECKED_CAST")
        private fun startServices(): Boolean {
            val app = shadowOf(RuntimeEnvironment.getApplication())
            var any = false
            while (true) {
                val intent = app.nextStartedService ?: break
                val name = intent.component?.takeIf { it.packageName == RuntimeEnvironment.getApplication().packageName }?.className ?: continue
                any = true
                services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }.withIntent(intent).startCommand(0, ++startIds)
            }
            generateSequence { app.nextStoppedService }.forEach { services.remove(it.component?.className)?.destroy() }
            services.values.removeAll { controller -> shadowOf(controller.get()).isStoppedBySelf.also { if (it) controller.destroy() } }
            return any
        }

        /** The activities of this app that lines started, other than the launcher and MainActivity. */
        private val started = ArrayList<Activity>()

        /**
         * The system's part: an activity of this app that a line started is started; the launcher (single task), and
         * MainActivity once open, get the intent as a new intent.
         */
        @Suppress("UNCHECKED_CAST")
        private fun startActivities(): Boolean {
            var any = false
            while (true) {
                val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return any
                val name = intent.component?.takeIf { it.packageName == RuntimeEnvironment.getApplication().packageName }?.className ?: continue
                any = true
                when {
                    name == UniAppActivity::class.java.name -> launcher!!.newIntent(intent)
                    name == MainActivity::class.java.name && flutterController != null -> flutterController!!.newIntent(intent)
                    else -> started.add(Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get())
                }
            }
        }

        /** The elements the lines made, with how many of their events are printed. */
        private val elements = IdentityHashMap<Any, Int>()

        /**
         * Prints the events each element was sent since, as `event:<type>(<JSON of detail>)`; the web engine's part
         * first: an element's web view loads the pages it is asked for.
         */
        private fun printEvents() = elements.entries.forEach { entry ->
            ((entry.key as UniElement).getAndroidView<View>() as? WebView)?.let { shadowOf(it).performSuccessfulPageLoadClientCallbacks() }
            val events: List<Any> = (entry.key as? UniBaseElement)?.events ?: (entry.key as? PageElement)?.events ?: (entry.key as UniNativeViewElementImpl).events
            events.drop(entry.value).forEach { println("event:${(it as UniEvent).type}(${toJson((it as? UniNativeViewEvent<*>)?.detail)})") }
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
            val texts = JSONArray(rest.substringAfter(' ').substringBeforeLast(']') + "]")
            val image = rest.substringAfterLast(']').trim().ifEmpty { null }
            if (image != null && !File(image).isFile) return "error: no image file $image"
            val service = a11yService ?: Robolectric.setupService(AutoBookkeepingAccessibilityService::class.java)
                .also { it.onServiceConnected(); a11yService = it }
            val root = AccessibilityNodeInfo.obtain()
            for (i in 0 until texts.length()) shadowOf(root).addChild(AccessibilityNodeInfo.obtain().also { it.text = texts.getString(i) })
            shadowOf(service).setRootInActiveWindow(root)
            service.screenFrame = image?.let { { BitmapFactory.decodeFile(it) } }
            if (image == null) shadowOf(service).setTakeScreenshotErrorCode(AccessibilityService.ERROR_TAKE_SCREENSHOT_INTERNAL_ERROR)
            val windows = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            fun overlayView() = windows.views.lastOrNull { (it.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY }
            fun overlay(): List<String> = overlayView()?.let(Host::viewTexts).orEmpty()
            val (dumpBefore, viewBefore, shownBefore) = Triple(AutoBookkeepingNativeHttpLogger.readA11yDump(service), overlayView(), overlay())
            service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).also {
                it.packageName = pkg
                it.className = rest.substringBefore(' ')
            })
            // The settle delays, then (in real time, the clock going with it) the screenshot and the recognition on their own
            // threads, while a capture holds the coordinator's token (read, not taken).
            repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
            val token = AutoBookkeepingNativeCoordinator::class.java.getDeclaredField("activeToken").apply { isAccessible = true }
            fun capturing() = token.getLong(AutoBookkeepingNativeCoordinator) != 0L || overlay().any { it.startsWith("正在识别") }
            var steps = 1500
            while (capturing() && steps-- > 0) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            }
            val dump = AutoBookkeepingNativeHttpLogger.readA11yDump(service).takeIf { it != dumpBefore }.orEmpty()
            val shown = overlay().takeIf { overlayView() !== viewBefore || it != shownBefore }.orEmpty()
            return dump + if (shown.isEmpty()) "" else shown.joinToString(" | ", "\noverlay: ")
        }

        private var flutterController: ActivityController<MainActivity>? = null
        private val flutterHost: MainActivity? get() = flutterController?.get()

        /**
         * Flutter's part: `flutter <channel> <method> <JSON arguments>` calls the channel's handler in MainActivity (opened
         * once, with the start's link) and prints its answer, then the calls native code sent to Dart meanwhile.
         */
        private fun flutter(channel: String, rest: String) {
            val host = (flutterController ?: Host.launchFlutter(System.getProperty("start.link")).also { flutterController = it }).get()
            val (method, json) = (rest.trim().split(Regex("\\s+"), 2) + "null").take(2)
            printSent {
                host.flutterEngine!!.dartExecutor.binaryMessenger.invoke(channel, method, fromFlutterJson(JSONTokener(json).nextValue()), object : MethodChannel.Result {
                    override fun success(result: Any?) = println(toJson(result))

                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("error: $errorCode $errorMessage")

                    override fun notImplemented() = println("not implemented")
                })
                // The user's answer to a consent the call raised comes before Dart hears back.
                answerPrompts()
            }
        }

        /** Runs [part], then prints the calls MainActivity (if open) sent to Dart meanwhile. */
        private fun printSent(part: () -> Unit) {
            val messenger = flutterHost?.flutterEngine?.dartExecutor?.binaryMessenger
            val sentBefore = messenger?.sent?.size ?: 0
            part()
            shadowOf(Looper.getMainLooper()).idle()
            messenger?.sent?.drop(sentBefore)?.forEach { (name, call) -> println("sent: $name ${call.method} ${toJson(call.arguments)}") }
        }

        /** The system's part for `link <url>`: the link reaches the running launcher (and MainActivity, if open) as a new intent. */
        private fun link(url: String) = printSent {
            listOfNotNull(launcher, flutterController).forEach { it.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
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
            value is JSONObject && value.has("\$fn2") -> value.getString("\$fn2").let { name -> { result: Any?, error: Any? -> println("$name(${toJson(result)},${toJson(error)})") } }
            value is JSONObject && value.has("\$ref") -> UTSBridge.instanceAt(value.getInt("\$ref"))
            value is JSONObject && value.has("\$element") -> element(value.getString("\$element"), value.optString("id"))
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
            is ArrayBuffer -> "{\"\$ab\":${toJson(value.bytes.map { it.toInt() and 0xff })}}"
            // A host object the script holds by handle, such as a page, is passed back by its number.
            is JSAble -> "{\"\$ref\":${UTSBridge.instanceId(value).takeIf { it >= 0 } ?: UTSBridge.instanceId(UTSBridge.registerJavaScriptClassInstance(value))}}"
            else -> if (UTSBridge.instanceId(value) >= 0) "{\"\$ref\":${UTSBridge.instanceId(value)}}"
                else if (value is Enum<*> || Regex("^(java|javax|kotlin|android)\\.").containsMatchIn(value.javaClass.name)) JSONObject.quote(value.toString())
                else toJson(fields(value))
        }

        /**
         * The page's part for `{"$element":"<tag>","id":"<id>"}`: an element of that tag on the launcher page, rendered with the
         * children of its built-in component where it has one, taking the id; `#<id>` is the page's element of that id,
         * `#<id> <tag>` its first descendant of that tag (as the component's script reaches its native-view child).
         */
        private fun element(tag: String, id: String): UniElement {
            val page = (activity as UniAppActivity).page
            val element = if (tag.startsWith("#")) tag.split(' ').drop(1).fold(page.getElementById(tag.substringBefore(' ').drop(1)) ?: error("no element ${tag.substringBefore(' ')}")) { parent, name ->
                generateSequence(listOf(parent)) { level -> level.flatMap { childrenOf(it) }.takeIf { it.isNotEmpty() } }.flatten().drop(1).first { it.tagName.equals(name, true) }
            } else {
                val component = "Uni" + tag.split('-').joinToString("") { it.replaceFirstChar(Char::uppercase) } + "ComponentSharedData"
                val rendered = runCatching { mount(component, JSONObject(), activity, page) }.getOrNull()?.let { childrenOf(page.bodyElement).last() }
                (rendered ?: page.createCustomNativeElement(tag, false).takeUnless { it is PageElement } ?: UniNativeViewElementImpl(activity)).also {
                    if (id.isNotEmpty()) page.registerElementId(id, it.also { e -> e.id = id })
                    page.startRender()
                }
            }
            elements.putIfAbsent(element, 0)
            return element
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
            val factory = bundle.templateFactories?.firstOrNull()
            val sharedClass = bundle.sharedSchema.sharedDataClasses.firstOrNull()
            if (factory == null || sharedClass == null) return "no template factory to render"
            val page = ActivityPage(launcher).also { ActivityPage.stack.add(it) }
            val data = UniDynamicSharedDataPage(page.pageId.toLong(), UniDynamicSharedDataComponentOptions(file, sharedClass.sharedDataClassId))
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
            ActivityPage.stack.remove(page)
            return viewTree(body.getAndroidView()!!)
        }

        /**
         * The engine's render of a built-in page or component for `render <ClassName> <JSON>`: the class from
         * `createFromNative` on a page of the launcher activity (a component in a scope page there), its data set from
         * the JSON (arrays of objects as v-for rows), rendered in both lanes; gives the page body's element tree.
         */
        fun render(className: String, values: JSONObject, launcher: Activity? = activity): String = ActivityPage(launcher).let { page ->
            ActivityPage.stack.add(page)
            (mount(className, values, launcher, page)?.let { elementTree(page.bodyElement) } ?: "error: no shared data class $className").also { ActivityPage.stack.remove(page) }
        }

        /** Mounts the class on [page] (a new page on the page stack, if none is given). */
        fun mount(className: String, values: JSONObject, launcher: Activity?, page: ActivityPage = ActivityPage(launcher).also { ActivityPage.stack.add(it) },
            slots: Any? = null): UniSharedDataComponent? {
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
            val children = childrenOf(element).filter { !it.tagName.startsWith("#") }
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
            generateSequence<Class<*>>(value.javaClass) { it.superclass }.takeWhile { it != UTSObject::class.java && it != UTSError::class.java }.forEach { type ->
                type.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
                    .forEach { map.putIfAbsent(it.name, it.apply { isAccessible = true }.get(value)) }
            }
            return map
        }
    }
}
