package app

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import uts.sdk.modules.DCloudUniChooseMedia.ChooseMediaSuccess
import uts.sdk.modules.DCloudUniChooseMedia.IChooseMediaError
import uts.sdk.modules.DCloudUniMedia.ChooseFileSuccess
import uts.sdk.modules.DCloudUniMedia.ChooseImageSuccess
import uts.sdk.modules.DCloudUniMedia.ChooseVideoSuccess
import uts.sdk.modules.DCloudUniMedia.CompressImageSuccess
import uts.sdk.modules.DCloudUniMedia.CompressVideoSuccess
import uts.sdk.modules.DCloudUniMedia.GetImageInfoSuccess
import uts.sdk.modules.DCloudUniMedia.GetVideoInfoSuccess
import uts.sdk.modules.DCloudUniMedia.IMediaError
import uts.sdk.modules.DCloudUniMedia.SaveImageToPhotosAlbumSuccess
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaModulesTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val activity by lazy { Host.launch().get() }
    private val ok = Recorder()
    private val bad = Recorder()

    /** A PNG of random pixels, which compresses badly. */
    private fun png(width: Int, height: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(IntArray(width * height) { Random(it).nextInt() or -0x1000000 }, width, height, Bitmap.Config.ARGB_8888)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** A file of the app's cache as its file provider serves it, the way a picker hands files over. */
    private fun shared(name: String, bytes: ByteArray): Uri {
        File(app.cacheDir, name).writeBytes(bytes)
        return Uri.parse("content://com.solritor.jingshajizhang.apk.fileprovider/apk/$name")
    }

    /** Calls a picker and answers the intent it starts with [data] (RESULT_OK) or, when null, a cancel. */
    private fun pick(module: String, methodId: Int, options: UTSJSONObject, data: Intent?): Intent {
        activity
        Host.call(module, methodId, options)
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
        return started.intent
    }

    private fun errCode(recorder: Recorder) = (recorder.calls.single()[0] as IMediaError).errCode

    @Test
    fun chooseImageCopiesThePickedImageAndFailsOnCancel() {
        val bytes = png(3, 2)
        val intent = pick("_uni-media", 0, _uO("count" to 1, "success" to ok, "fail" to bad), Intent().setData(shared("a.png", bytes)))
        assertEquals(listOf(Intent.ACTION_GET_CONTENT, "image/*"), listOf(intent.action, intent.type))
        val path = (ok.calls.single()[0] as ChooseImageSuccess).tempFilePaths.single()
        assertTrue(path.startsWith(File(app.cacheDir, "uni-media").path))
        assertArrayEquals(bytes, File(path).readBytes())

        pick("_uni-media", 0, _uO("fail" to bad), null)
        assertEquals(1101001, errCode(bad))
    }

    @Test
    fun chooseImageFromTheCameraReadsTheWholePhotoItWrote() {
        val bytes = png(64, 48)
        activity
        Host.call("_uni-media", 0, _uO("sourceType" to _uA("camera"), "success" to ok))
        val started = shadowOf(activity).nextStartedActivityForResult
        @Suppress("DEPRECATION")
        val output = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(output)!!.use { it.write(bytes) }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertArrayEquals(bytes, File((ok.calls.single()[0] as ChooseImageSuccess).tempFilePaths.single()).readBytes())
    }

    @Test
    fun chooseVideoRecordsWithTheCameraAlone() {
        val uri = shared("v.mp4", byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112))
        val intent = pick("_uni-media", 5, _uO("sourceType" to _uA("camera"), "maxDuration" to 5, "success" to ok), Intent().setData(uri))
        assertEquals(listOf(MediaStore.ACTION_VIDEO_CAPTURE, 5), listOf(intent.action, intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0)))
        val res = ok.calls.single()[0] as ChooseVideoSuccess
        assertEquals(8L, res.size)
        assertArrayEquals(File(app.cacheDir, "v.mp4").readBytes(), File(res.tempFilePath).readBytes())
    }

    @Test
    fun chooseFileCopiesEachPickedFileWithItsName() {
        val data = Intent().apply {
            clipData = ClipData.newRawUri("", shared("a.txt", "one".toByteArray())).apply { addItem(ClipData.Item(shared("b.txt", "two".toByteArray()))) }
        }
        val intent = pick("_uni-media", 1, _uO("count" to 5, "type" to "all", "success" to ok), data)
        assertEquals(listOf("*/*", true), listOf(intent.type, intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)))
        val files = (ok.calls.single()[0] as ChooseFileSuccess).tempFiles
        assertEquals(listOf("a.txt", "b.txt"), files.map { it.name })
        assertEquals(listOf("one", "two"), files.map { File(it.path).readText() })
    }

    @Test
    fun chooseMediaTellsImagesFromVideos() {
        val data = Intent().apply {
            clipData = ClipData.newRawUri("", shared("m.png", png(2, 2))).apply { addItem(ClipData.Item(shared("m.mp4", byteArrayOf(1)))) }
        }
        val intent = pick("_uni-chooseMedia", 0, _uO("success" to ok), data)
        assertArrayEquals(arrayOf("image/*", "video/*"), intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        val res = ok.calls.single()[0] as ChooseMediaSuccess
        assertEquals(listOf("mix", "image", "video"), listOf(res.type) + res.tempFiles.map { it.fileType })

        pick("_uni-chooseMedia", 0, _uO("fail" to bad), null)
        assertEquals(1101001, (bad.calls.single()[0] as IChooseMediaError).errCode)
    }

    @Test
    fun getImageInfoReadsThePngAndFailsForAMissingFile() {
        File(app.filesDir, "p.png").writeBytes(png(30, 20))
        Host.call("_uni-media", 2, _uO("src" to "p.png", "success" to ok))
        val info = ok.calls.single()[0] as GetImageInfoSuccess
        assertEquals(listOf(30, 20, "png", "up"), listOf(info.width, info.height, info.type, info.orientation))

        Host.call("_uni-media", 2, _uO("src" to "none.png", "fail" to bad))
        assertEquals(1101003, errCode(bad))
    }

    @Test
    fun compressImageWritesASmallerScaledJpeg() {
        val source = File(app.filesDir, "big.png").apply { writeBytes(png(200, 100)) }
        Host.call("_uni-media", 4, _uO("src" to source.path, "quality" to 50, "width" to "50%", "success" to ok))
        val out = File((ok.calls.single()[0] as CompressImageSuccess).tempFilePath)
        assertTrue(out.length() < source.length())
        val bitmap = BitmapFactory.decodeFile(out.path)
        assertEquals(listOf(100, 50), listOf(bitmap.width, bitmap.height))
    }

    @Test
    fun getVideoInfoReadsTheRetriever() {
        val video = File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(1000)) }
        mapOf(
            MediaMetadataRetriever.METADATA_KEY_DURATION to "2500", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "640",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "360", MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "90"
        ).forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(video.path, key, value) }
        Host.call("_uni-media", 6, _uO("src" to video.path, "success" to ok))
        val info = ok.calls.single()[0] as GetVideoInfoSuccess
        assertEquals(listOf(2.5, 1000L, 640, 360, "right"), listOf(info.duration, info.size, info.width, info.height, info.orientation))
    }

    @Test
    fun saveImageToPhotosAlbumInsertsAnImageRow() {
        val image = File(app.filesDir, "s.png").apply { writeBytes(png(4, 4)) }
        val stored = ByteArrayOutputStream()
        val collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        shadowOf(activity.contentResolver).registerOutputStream(Uri.withAppendedPath(collection, "1"), stored)
        Host.call("_uni-media", 3, _uO("filePath" to image.path, "success" to ok))
        Host.idleUntil { ok.calls.isNotEmpty() }
        assertEquals(image.path, (ok.calls.single()[0] as SaveImageToPhotosAlbumSuccess).path)
        assertArrayEquals(image.readBytes(), stored.toByteArray())
    }

    @Test
    fun saveVideoToPhotosAlbumInsertsAVideoRow() {
        val video = File(app.filesDir, "s.mp4").apply { writeBytes(byteArrayOf(5, 6, 7)) }
        val stored = ByteArrayOutputStream()
        val resolver = shadowOf(app.contentResolver)
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"), stored)
        Host.call("_uni-media", 7, _uO("filePath" to video.path, "success" to ok))
        assertEquals(1, ok.calls.size)
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, resolver.insertStatements.single().uri)
        assertArrayEquals(video.readBytes(), stored.toByteArray())
    }

    @Test
    fun compressVideoCopiesTheVideo() {
        val video = File(app.filesDir, "c.mp4").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        Host.call("_uni-media", 8, _uO("src" to video.path, "success" to ok))
        val res = ok.calls.single()[0] as CompressVideoSuccess
        assertEquals(3L, res.size)
        assertArrayEquals(video.readBytes(), File(res.tempFilePath).readBytes())
    }
}
