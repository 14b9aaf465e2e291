package app

import android.app.Application
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.facebook.common.memory.PooledByteBuffer
import com.facebook.common.references.CloseableReference
import com.facebook.imageformat.ImageFormat
import com.facebook.imagepipeline.common.ImageDecodeOptions
import com.facebook.imagepipeline.image.EncodedImage
import io.dcloud.uniappxv.APKConfig
import io.dcloud.uniappxv.ActivityPage
import io.dcloud.uniappxv.BitmapCloseableImage
import io.dcloud.uniappxv.BitmapDrawableFactory
import io.dcloud.uniappxv.BitmapImageDecoder
import io.dcloud.uniappxv.BoxShadowDrawable
import io.dcloud.uniappxv.FullscreenManager
import io.dcloud.uniappxv.ImageHeaderFormatChecker
import io.dcloud.uniappxv.LocaleTags
import io.dcloud.uniappxv.LocaleUtils
import io.dcloud.uniappxv.RenderTask
import io.dcloud.uniappxv.RenderTaskTiming
import io.dcloud.uniappxv.UniRenderManager
import io.dcloud.uniappxv.ZipFiles
import io.dcloud.uniappxv.runtime.ExitFullscreenOptions
import io.dcloud.uniappxv.runtime.FullscreenError
import io.dcloud.uniappxv.runtime.RequestFullscreenOptions
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniViewElementImpl
import io.dcloud.uts.worker.WorkerTaskImpl
import io.dcloud.uts.worker.__createWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class RuntimePiecesTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    class Echo : WorkerTaskImpl() {
        override fun entry() = postMessage("ready")

        override fun onMessage(message: Any) = postMessage("echo:$message")
    }

    @Test
    fun workerEchoesInOrderAndRefusesCallsOffTheMainThread() {
        val worker = __createWorker { Echo() }
        val got = ArrayList<Any>()
        val errors = ArrayList<String?>()
        worker.onMessage { got.add(it) }
        worker.onError { errors.add(it.message) }
        worker.postMessage("a")
        worker.postMessage("b")
        Host.idleUntil { got.size == 3 }
        assertEquals(listOf("ready", "echo:a", "echo:b"), got)

        thread { worker.postMessage("off") }.join()
        Host.idle(99)
        assertTrue(errors.isEmpty())
        Host.idle(1)
        assertEquals(listOf("当前并非主线程，无法创建Worker"), errors)

        worker.terminate()
        worker.postMessage("late")
        Thread.sleep(50)
        Host.idle()
        assertEquals(3, got.size)
    }

    @Test
    fun fullscreenMovesTheViewOverThePageAndBack() {
        val activity = Host.launch().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val parent = FrameLayout(activity).also { content.addView(it) }
        val view = View(activity).also { parent.addView(it) }
        val page = ActivityPage(activity)
        val element = UniViewElementImpl().apply {
            uniPage = page
            androidActivity = activity
            nativeView = UniNativeBaseView { view }
            style.set("transform", "rotate(30deg)")
        }
        val manager = FullscreenManager()
        val results = ArrayList<Any?>()
        val request = RequestFullscreenOptions(orientation = "landscape", success = { results.add("ok") }, fail = { results.add(it.errCode) })

        manager.requestFullscreen(request, element)
        val layout = view.parent as RelativeLayout
        assertEquals("UNI_FULL_SCREEN_TAG", layout.tag)
        assertSame(content, layout.parent)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertSame(element, page.fullscreenElement)
        assertEquals("scale(1) translate(0, 0) rotate(0deg)", element.style.get("transform"))

        manager.requestFullscreen(request, element)
        manager.exitFullscreen(ExitFullscreenOptions(success = { results.add("exited") }), element)
        assertSame(parent, view.parent)
        assertEquals(1, content.childCount)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == 0)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        assertEquals("rotate(30deg)", element.style.get("transform"))
        assertNull(page.fullscreenElement)
        assertEquals(listOf("fullscreenchange", "fullscreenerror", "fullscreenchange"), element.events.map { it.type })

        val noView = UniViewElementImpl().apply { androidActivity = activity }
        manager.requestFullscreen(RequestFullscreenOptions(complete = { results.add((it as FullscreenError).errCode) }), noView)
        val noActivity = UniViewElementImpl().apply { nativeView = UniNativeBaseView { view } }
        manager.requestFullscreen(RequestFullscreenOptions(fail = { results.add(it.errCode) }), noActivity)
        assertEquals(listOf("ok", 106600, "exited", 106604, 106603), results)
    }

    @Test
    fun startReadsApkConfigAndLocaleTags() {
        assertFalse(APKConfig.DEBUG)
        assertEquals("", APKConfig.DEFAULT_APPID)
        assertFalse(APKConfig.isBase(app))
        assertEquals("en-US", LocaleTags.tag)
        assertEquals("en", LocaleTags.languageTag)

        LocaleUtils.applyLocale(Locale.forLanguageTag("zh-Hans-CN"))
        assertEquals("zh-CN", LocaleTags.tag)
        assertEquals("zh-Hans", LocaleTags.languageTag)
        LocaleUtils.applyContextLocale(app)
        assertEquals("en", LocaleTags.languageTag)
    }

    @Test
    fun zipFilesRoundTripAndRefuseEntriesOutsideTheDestination() {
        val source = File(app.cacheDir, "src").apply { mkdirs() }
        File(source, "dir").mkdirs()
        File(source, "dir/b.txt").writeText("bee")
        val zip = File(app.cacheDir, "out.zip")
        ZipOutputStream(zip.outputStream()).use { ZipFiles.addToZip(source, it, "") }

        // The destination is reached through a link, as the app's data folder is on a device.
        val link = Files.createSymbolicLink(File(app.cacheDir, "link").toPath(), app.cacheDir.toPath()).toFile()
        val destination = File(link, "unzipped")
        ZipInputStream(zip.inputStream()).use { input ->
            generateSequence { input.nextEntry }.forEach { entry ->
                val file = ZipFiles.resolveEntryFile(destination, entry)
                ZipFiles.ensureDirectory(file.parentFile)
                file.outputStream().use { input.copyTo(it) }
            }
        }
        assertEquals("bee", File(destination, "src/dir/b.txt").readText())

        for (name in listOf("../evil.txt", "../unzipped-x/a")) {
            try {
                ZipFiles.resolveEntryFile(destination, ZipEntry(name))
                throw AssertionError("accepted $name")
            } catch (e: ZipException) {
                assertEquals("ZIP entry escapes destination directory: $name", e.message)
            }
        }
    }

    @Test
    fun renderManagerDrainsInOrderOnTheUiThreadOnly() {
        val order = ArrayList<String>()
        val queue = ConcurrentLinkedQueue<RenderTask>()
        queue.add { order.add("a"); queue.add { order.add("c") } }
        queue.add { throw IllegalStateException("broken task") }
        queue.add { order.add("b") }
        val timings = ArrayList<RenderTaskTiming>()
        assertEquals(4, UniRenderManager.drainQueue(queue, "bindDataTasks", timings))
        assertEquals(listOf("a", "b", "c"), order)
        assertEquals("bindDataTasks", timings.single().name)
        assertTrue(UniRenderManager.formatTimings(timings).startsWith(" queues=[bindDataTasks:4/"))

        val manager = UniRenderManager()
        manager.executeRenderTasks()
        var error: Throwable? = null
        thread { error = runCatching { manager.executeRenderTasks() }.exceptionOrNull() }.join()
        assertEquals("executeRenderTasks must be called on the UI thread.", error?.message)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun boxShadowFadesInwardFromTheEdges() {
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        val drawable = BoxShadowDrawable().apply { setBounds(0, 0, 100, 100) }
        drawable.draw(Canvas(bitmap))
        assertEquals(0, bitmap.getPixel(0, 50))

        drawable.shadow.apply { spreadRadius = 10f; blurRadius = 5f; color = Color.RED }
        drawable.draw(Canvas(bitmap))
        val edge = bitmap.getPixel(0, 50)
        assertTrue(Color.alpha(edge) > 200 && Color.red(edge) > 200 && Color.green(edge) < 30)
        assertTrue(Color.alpha(bitmap.getPixel(8, 50)) < Color.alpha(edge))
        assertEquals(0, bitmap.getPixel(50, 50))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun frescoPluginsDecodeAPngAndSpotAnAvifHeader() {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val buffer = object : PooledByteBuffer {
            override fun size() = png.size

            override fun read(offset: Int, target: ByteArray, targetOffset: Int, length: Int): Int {
                png.copyInto(target, targetOffset, offset, offset + length)
                return length
            }
        }
        val image = BitmapImageDecoder().decode(EncodedImage(CloseableReference.of<PooledByteBuffer>(buffer)), 0, null, ImageDecodeOptions(null))
        val bitmap = (image as BitmapCloseableImage).bitmap
        assertEquals(3, bitmap.width)
        assertEquals(Color.BLUE, bitmap.getPixel(1, 1))
        val factory = BitmapDrawableFactory()
        assertTrue(factory.supportsImageType(image))
        assertSame(bitmap, (factory.createDrawable(image) as BitmapDrawable).bitmap)
        assertNull(BitmapImageDecoder().decode(EncodedImage { png.copyOf(8).inputStream() }, 0, null, ImageDecodeOptions(null)))

        val checker = ImageHeaderFormatChecker()
        val avif = byteArrayOf(0, 0, 0, 0x1c) + "ftypavif".toByteArray()
        assertEquals("AVIF", checker.determineFormat(avif, 12).name)
        assertSame(ImageFormat.UNKNOWN, checker.determineFormat(png.copyOf(12), 12))
        assertSame(ImageFormat.UNKNOWN, checker.determineFormat(avif, 11))
    }
}
