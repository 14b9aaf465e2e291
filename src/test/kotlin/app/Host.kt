package app

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.solritor.jingshajizhang.MainActivity
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.xmlpull.v1.XmlPullParser
import java.lang.reflect.Proxy
import java.time.Duration

/** The host side of the tests: calls modules the way the script side does. */
object Host {
    fun call(module: String, methodId: Number, vararg args: Any?): Any? = UTSBridge.callMethod(module, methodId, arrayOf(*args))

    fun callFails(message: String, module: String, methodId: Number, vararg args: Any?) {
        try {
            call(module, methodId, *args)
            fail("expected UTSError: $message")
        } catch (e: UTSError) {
            assertEquals(message, e.message)
        }
    }

    /** Starts the launcher activity, with [link] as its data when given. */
    fun launch(link: String? = null): ActivityController<UniAppActivity> {
        val intent = Intent(Intent.ACTION_MAIN).setClassName("com.solritor.jingshajizhang", UniAppActivity::class.java.name)
        if (link != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link))
        return Robolectric.buildActivity(UniAppActivity::class.java, intent).setup()
    }

    /** Flutter's engine: opens the Flutter-era MainActivity, with [link] as its data when given. */
    fun launchFlutter(link: String? = null): ActivityController<MainActivity> {
        val intent = Intent(Intent.ACTION_MAIN).setClassName("com.solritor.jingshajizhang", MainActivity::class.java.name)
        if (link != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link))
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** The home screen: places a widget of the manifest's receiver [providerSimpleName] at its initial layout; gives its id. */
    fun placeWidget(providerSimpleName: String): Int {
        val app = RuntimeEnvironment.getApplication()
        val name = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_RECEIVERS).receivers!!
            .first { it.name.substringAfterLast('.') == providerSimpleName }.name
        val info = app.packageManager.getReceiverInfo(ComponentName(app, name), PackageManager.GET_META_DATA)
        val xml = app.resources.getXml(info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
        while (xml.next() != XmlPullParser.START_TAG) continue
        val layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0)
        @Suppress("UNCHECKED_CAST")
        return widgets().createWidget(Class.forName(name) as Class<AppWidgetProvider>, layout)
    }

    fun widgets() = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))

    /** What widget [id] shows: `viewIdName=text` for visible text views (`=text` without an id), `viewIdName=<bitmap>` for image views holding a bitmap. */
    fun widgetViews(id: Int): List<String> = ArrayList<String>().also { shown(widgets().getViewFor(id), it) }

    private fun shown(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        when {
            view is ViewGroup -> for (i in 0 until view.childCount) shown(view.getChildAt(i), out)
            view is TextView -> if (view.text.isNotEmpty()) out.add("$name=${view.text}")
            view is ImageView -> if (name.isNotEmpty() && (view.drawable as? BitmapDrawable)?.bitmap != null) out.add("$name=<bitmap>")
        }
    }

    /** What [view] shows: the texts of its text views (buttons too), in order. */
    fun viewTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { viewTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The system's grant for a screen-capture consent answered Allow: the token that the projection manager reads. Its
     * interface is the device's plain stand-in: it accepts start, callbacks and stop.
     */
    fun projectionGrant(): Intent {
        val device = Proxy.newProxyInstance(Host::class.java.classLoader, arrayOf(IMediaProjection::class.java)) { _, method, _ ->
            if (method.returnType == java.lang.Boolean.TYPE) true else if (method.returnType == Integer.TYPE) 0 else null
        } as IMediaProjection
        return Intent().putExtras(Bundle().apply {
            putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, Binder().apply { attachInterface(device, IMediaProjection::class.java.name) })
        })
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper until [done], for results that come back from a worker thread. */
    fun idleUntil(done: () -> Boolean) {
        repeat(250) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }
}

/** A script callback that records each call's arguments. */
class Recorder : UTSCallback() {
    val calls = ArrayList<List<Any?>>()

    override fun invoke(vararg args: Any?): Any? {
        calls.add(args.toList())
        return null
    }
}
