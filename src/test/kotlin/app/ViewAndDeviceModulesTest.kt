package app

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import io.dcloud.uniappxv.runtime.UniNativeViewElementImpl
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import uts.sdk.modules.albumSave.AlbumSavePermissionActivity
import uts.sdk.modules.jingshaNativeTimeWheel.JingshaLoopWheelColumn
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ViewAndDeviceModulesTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun chartDrawsEachModeAndIgnoresARepeatedGeneration() {
        val element = UniNativeViewElementImpl(Host.launch().get())
        val chart = Host.call(CHART, 0, element)
        val view = element.getAndroidView<View>()!!
        fun render(): Bitmap {
            view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 400, 300)
            return Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        }
        fun update(mode: String, model: String, generation: String): Bitmap {
            Host.call(CHART, 1, chart, mode, model, generation)
            Host.idle()
            return render()
        }
        val blank = render()
        val models = mapOf(
            "weekly" to """{"values":[10,50,30,80,20,60,40],"labels":[{"title":"Mo"},{"title":"Tu"}],"maxY":100,"interval":20}""",
            "trend-plot" to """{"dates":["1","2","3"],"series":[{"amounts":[10,40,20],"color":"#3366FF"}],"maxY":50}""",
            "trend-axis" to """{"maxY":100,"interval":20}""",
            "ratio" to """{"slices":[{"amount":30,"percent":30,"color":"#FF9941"},{"amount":70,"percent":70,"color":"#3366FF"}]}""",
        )
        models.forEach { (mode, model) -> assertFalse(mode, update(mode, model, "g1").sameAs(blank)) }
        val ratio = render()
        val otherRatio = """{"slices":[{"amount":90,"percent":90,"color":"#22AA22"},{"amount":10,"percent":10,"color":"#FF9941"}]}"""
        assertTrue(update("ratio", otherRatio, "g1").sameAs(ratio))
        assertFalse(update("ratio", otherRatio, "g2").sameAs(ratio))
        Host.call(CHART, 2, chart)
        Host.idle()
        assertTrue(render().sameAs(blank))
    }

    @Test
    fun timeWheelBindsClampsAndReportsUserScrolls() {
        val element = UniNativeViewElementImpl(Host.launch().get())
        val wheel = Host.call(WHEEL, 0, element, 8, 30, 40)
        Host.idle(100)
        val columns = (element.getAndroidView<View>() as LinearLayout).let { view -> List(2) { (view.getChildAt(it) as ViewGroup).getChildAt(0) as JingshaLoopWheelColumn } }
        assertEquals(listOf(8, 30), columns.map { it.getValue() })
        Host.call(WHEEL, 3, wheel, 30, -5)
        assertEquals(listOf(23, 0), columns.map { it.getValue() })
        Host.call(WHEEL, 1, wheel, 5.7)
        Host.call(WHEEL, 2, wheel, 59)
        Host.idle(100)
        assertEquals(listOf(5, 59), columns.map { it.getValue() })
        assertTrue(element.events.isEmpty())

        columns[1].scrollTo(0, columns[1].scrollY + 3 * 40)
        Host.idle(100)
        val event = element.events.single()
        assertEquals("timechanged", event.type)
        assertEquals(mapOf("hour" to 5, "minute" to 2), event.detail)

        Host.call(WHEEL, 4, wheel)
        Host.call(WHEEL, 1, wheel, 9)
        assertEquals(5, columns[0].getValue())
    }

    @Test
    fun textareaTightensLineSpacing() {
        val element = UniNativeViewElementImpl(Host.launch().get())
        val editText = EditText(element.androidActivity).also { element.bindAndroidView(it) }
        Host.call(TEXTAREA, 0)
        Host.call(TEXTAREA, 0, element)
        assertEquals(0.82f, editText.lineSpacingMultiplier)
    }

    @Test
    fun apkInstallServesTheCopiedApkToTheInstaller() {
        val activity = Host.launch().get()
        assertEquals("ready:apk-install:app-android", Host.call(APK, 1))
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        assertEquals(true, Host.call(APK, 2))
        assertEquals(true, Host.call(APK, 3))
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.solritor.jingshajizhang", settings.dataString)

        val bytes = byteArrayOf(0x50, 0x4b, 3, 4, 42)
        val apk = File(app.filesDir, "update.apk").apply { writeBytes(bytes) }
        assertEquals(true, Host.call(APK, 4, "file://" + apk.path))
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(Uri.parse("content://com.solritor.jingshajizhang.apk.fileprovider/apk/update.apk"), install.data)
        assertArrayEquals(bytes, app.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() })
        assertEquals(false, Host.call(APK, 4, File(app.filesDir, "missing.apk").path))

        assertEquals(true, Host.call(APK, 5, apk.path))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun albumSaveWritesToMediaStoreOrAsksForPermission() {
        val activity = Host.launch().get()
        val results = ArrayList<String?>()
        val callback = { result: String?, _: Any? -> results.add(result) }
        val image = File(app.filesDir, "pic.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) }
        val resolver = shadowOf(activity.contentResolver)
        val stored = ByteArrayOutputStream()
        val collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        resolver.registerOutputStream(Uri.withAppendedPath(collection, "1"), stored)
        Host.call(ALBUM, 1, callback, image.path)
        Host.idleUntil { results.isNotEmpty() }
        assertEquals("saved", results.removeAt(0))
        assertArrayEquals(image.readBytes(), stored.toByteArray())
        assertEquals("image/png", resolver.insertStatements.first().contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))

        // A save that fails without READ_MEDIA_IMAGES asks for it; a refusal answers "denied".
        Host.call(ALBUM, 1, callback, File(app.filesDir, "gone.png").path)
        Host.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val ask = shadowOf(activity).nextStartedActivity
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, ask.getStringExtra(AlbumSavePermissionActivity.EXTRA_PERMISSION))
        val prompt = Robolectric.buildActivity(AlbumSavePermissionActivity::class.java, ask).setup().get()
        prompt.onRequestPermissionsResult(7301, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), intArrayOf(PackageManager.PERMISSION_DENIED))
        Host.idleUntil { results.isNotEmpty() }
        assertEquals("denied", results.removeAt(0))

        assertEquals(false, Host.call(ALBUM, 0))
        assertNull(Host.call(ALBUM, 2, callback, io.dcloud.uts._uA(image.path)))
        assertEquals("failed", results.removeAt(0))
        assertEquals("a/b.png", Host.call(ALBUM, 3, "a/b.png"))
    }

    @Test
    fun runtimePermissionsAndSettingsIntents() {
        val activity = Host.launch().get()
        val results = ArrayList<String?>()
        val callback = { result: String?, _: Any? -> results.add(result) }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        Host.call(ALBUM, 4, callback, io.dcloud.uts._uA(Manifest.permission.CAMERA))
        Host.call(ALBUM, 4, callback, io.dcloud.uts._uA(Manifest.permission.RECORD_AUDIO))
        val request = shadowOf(activity).lastRequestedPermission
        // A refusal within 400 ms means no dialog was shown: "blocked"; a later one is "denied".
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val next = Host.launch().get()
        Host.call(ALBUM, 4, callback, io.dcloud.uts._uA(Manifest.permission.RECORD_AUDIO))
        Thread.sleep(450)
        val later = shadowOf(next).lastRequestedPermission
        next.onRequestPermissionsResult(later.requestCode, later.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf("granted", "blocked", "denied"), results)

        Host.call(ALBUM, 5)
        Host.call(ALBUM, 6, io.dcloud.uts._uA(Manifest.permission.CAMERA))
        repeat(2) { assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(next).nextStartedActivity.action) }
    }

    companion object {
        const val CHART = "jingsha-statistics-native-chart"
        const val WHEEL = "jingsha-native-time-wheel"
        const val TEXTAREA = "jingsha-textarea-tight"
        const val APK = "apk-install"
        const val ALBUM = "album-save"
    }
}
