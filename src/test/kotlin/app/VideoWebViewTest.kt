package app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.RelativeLayout
import io.dcloud.uniappxv.DialogPage
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uniappxv.runtime.ExitFullscreenOptions
import io.dcloud.uniappxv.runtime.RequestFullscreenOptions
import io.dcloud.uniappxv.runtime.UniViewElementImpl
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import uts.sdk.modules.DCloudUniVideo.Video
import uts.sdk.modules.DCloudUniVideo.VideoContextImpl
import uts.sdk.modules.DCloudUniVideo.UniVideoElement
import uts.sdk.modules.DCloudUniWebView.NativeWebView
import uts.sdk.modules.DCloudUniWebView.UniWebViewElement

@RunWith(RobolectricTestRunner::class)
class VideoWebViewTest {
    private val url = "http://127.0.0.1/a.mp4"

    /** What the script side hears on the event bus: "NAME(args)" for each listened name. */
    private fun listen(vararg names: String): MutableList<String> {
        val heard = ArrayList<String>()
        for (name in names) Host.call("_uni-event", 0, name, object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? = heard.add("$name${args.toList()}")
        })
        return heard
    }

    /** A video element of [activity]'s page (or [page]) with the native element two levels below it, as the page builds it. */
    private fun video(activity: UniAppActivity, id: String, seed: Int, page: io.dcloud.uniappxv.ActivityPage = activity.page): Triple<UniVideoElement, UniViewElementImpl, Video> {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(5000, 0))
        val element = page.createCustomNativeElement("video", false) as UniVideoElement
        element.id = id
        val native = UniViewElementImpl().apply {
            parentElement = UniViewElementImpl().apply { parentElement = element }
            uniPage = page
            androidActivity = activity
        }
        val video = Host.call("_uni-video", 2, native, _uO("options" to _uO("src" to url), "eventSeed" to seed, "autoplay" to false)) as Video
        Host.idle()
        return Triple(element, native, video)
    }

    @Test
    fun videoPlaysUnderItsElementAndEmitsWithItsSeed() {
        val activity = Host.launch().get()
        val heard = listen("__UNIVIDEO_ON_PREPARED_3", "__UNIVIDEO_ON_PLAY_3", "__UNIVIDEO_ON_PAUSE_3", "__UNIVIDEO_ON_STOP_3", "__UNIVIDEO_ON_ENDED_3")
        val (element, _, video) = video(activity, "v", 3)
        assertSame(video.videoImpl, element.getAndroidView<View>())
        assertSame(activity, video.videoImpl!!.context)

        Host.call("_uni-video", 54, element)
        Host.call("_uni-video", 26, video)
        Host.call("_uni-video", 27, video, 2)
        Host.call("_uni-video", 28, video)
        Host.call("_uni-video", 25, video)
        Host.idle(6000)
        assertEquals(listOf("__UNIVIDEO_ON_PREPARED_3[5.0]", "__UNIVIDEO_ON_PLAY_3[null]", "__UNIVIDEO_ON_PAUSE_3[null]",
            "__UNIVIDEO_ON_STOP_3[null]", "__UNIVIDEO_ON_PLAY_3[null]", "__UNIVIDEO_ON_ENDED_3[null]"), heard)
    }

    @Test
    fun videoFullscreenGoesThroughTheFullscreenManager() {
        val activity = Host.launch().get()
        val (_, native, video) = video(activity, "v", 4)
        val codes = ArrayList<Any?>()
        // The script side answers the module's fullscreen events with the element's fullscreen calls.
        Host.call("_uni-event", 0, "__UNIVIDEO_REQUEST_FULLSCREEN_4", object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? = (args[0] as UTSJSONObject).let {
                native.requestFullscreen(RequestFullscreenOptions(it["navigationUI"] as String, it["orientation"] as String, fail = { e -> codes.add(e.errCode) }))
            }
        })
        Host.call("_uni-event", 0, "__UNIVIDEO_EXIT_FULLSCREEN_4", object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? = native.exitFullscreen(ExitFullscreenOptions(success = { codes.add("exited") }))
        })
        // The page's body holds the element's view, as the page renderer lays it out.
        val view = video.videoImpl!!
        val body = android.widget.FrameLayout(activity).also { (view.parent as ViewGroup).apply { removeView(view); addView(it) } }
        body.addView(view)

        Host.call("_uni-video", 31, video, _uO("direction" to 90))
        assertEquals("UNI_FULL_SCREEN_TAG", (view.parent as RelativeLayout).tag)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.requestedOrientation)
        Host.call("_uni-video", 31, video)
        Host.call("_uni-video", 32, video)
        assertSame(body, view.parent)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == 0)
        assertEquals(listOf("fullscreenchange", "fullscreenerror", "fullscreenchange"), native.events.map { it.type })

        UniViewElementImpl().apply { androidActivity = activity }.requestFullscreen(RequestFullscreenOptions(fail = { codes.add(it.errCode) }))
        UniViewElementImpl().apply { nativeView = video.videoImpl!!.let { v -> io.dcloud.uniappxv.runtime.UniNativeBaseView { v } } }
            .requestFullscreen(RequestFullscreenOptions(fail = { codes.add(it.errCode) }))
        assertEquals(listOf(106600, "exited", 106604, 106603), codes)
    }

    @Test
    fun volumeAndBrightnessFollowTheSystem() {
        val activity = Host.launch().get()
        val audio = activity.getSystemService(AudioManager::class.java)!!
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0)
        val volume = Host.call("_uni-video", 43) as uts.sdk.modules.DCloudUniVideo.AudioManager
        val expected = audio.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        assertEquals(expected, Host.call("_uni-video", 37, volume))
        val changes = Recorder()
        Host.call("_uni-video", 44, volume, changes)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0)
        activity.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION"))
        Host.idle()
        assertEquals(listOf(listOf<Any?>(1f)), changes.calls)
        assertEquals(1f, Host.call("_uni-video", 37, volume))
        Host.call("_uni-video", 45, volume)
        activity.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION"))
        Host.idle()
        assertEquals(1, changes.calls.size)

        val brightness = Host.call("_uni-video", 46)
        Host.call("_uni-video", 48, brightness, 0.25)
        assertEquals(0.25f, activity.window.attributes.screenBrightness)
        assertEquals(0.25f, Host.call("_uni-video", 47, brightness))
        Host.call("_uni-video", 48, brightness, -1)
        Settings.System.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.System.SCREEN_BRIGHTNESS, 51)
        assertEquals(0.2f, Host.call("_uni-video", 47, brightness))
    }

    @Test
    fun videoContextsAreFoundOnThePageAndItsDialogPage() {
        val activity = Host.launch().get()
        val heard = listen("__UNIVIDEO_ON_PLAY_5", "__UNIVIDEO_ON_PLAY_6")
        video(activity, "onPage", 5)
        val dialog = Host.call("_uni-dialogPage", 1, _uO("url" to "/pages/d")) as DialogPage
        video(activity, "onDialog", 6, dialog)

        val onPage = Host.call("_uni-video", 62, "onPage") as VideoContextImpl
        Host.call("_uni-video", 63, onPage)
        Host.call("_uni-video", 63, Host.call("_uni-video", 62, "onDialog"))
        assertNull(Host.call("_uni-video", 62, "none"))
        assertEquals(listOf("__UNIVIDEO_ON_PLAY_5[null]", "__UNIVIDEO_ON_PLAY_6[null]"), heard)
    }

    @Test
    fun webViewLoadsAndReportsToItsElement() {
        val activity = Host.launch().get()
        val element = activity.page.createCustomNativeElement("web-view", false) as UniWebViewElement
        val native = Host.call("_uni-web-view", 15, element) as NativeWebView
        val webView = element.getAndroidView<WebView>()!!
        val shadow = shadowOf(webView)
        shadow.performSuccessfulPageLoadClientCallbacks()

        Host.call("_uni-web-view", 16, native, "http://127.0.0.1/a.html")
        Host.idle()
        assertEquals("http://127.0.0.1/a.html", shadow.lastLoadedUrl)
        assertEquals(listOf("loading", "load", "loaded"), element.events.map { it.type })
        assertEquals("http://127.0.0.1/a.html", (element.events.last().detail as UTSJSONObject)["src"])

        Host.call("_uni-web-view", 30, native, _uO("data" to "<p>hi</p>"))
        assertEquals(listOf("<p>hi</p>", "text/html", "utf-8"), shadow.lastLoadDataWithBaseURL.let { listOf(it.data, it.mimeType, it.encoding) })
        Host.call("_uni-web-view", 29, native, "document.title")
        assertEquals("document.title", shadow.lastEvaluatedJavascript)
        shadow.setCanGoBack(true)
        Host.call("_uni-web-view", 25, native)
        Host.call("_uni-web-view", 5, element)
        assertEquals(2, shadow.goBackInvocations)
    }

    @Test
    fun webViewPagePostsMessagesThroughNativeWebView() {
        val activity = Host.launch().get()
        val element = activity.page.createCustomNativeElement("web-view", false) as UniWebViewElement
        Host.call("_uni-web-view", 15, element)
        val bridge = shadowOf(element.getAndroidView<WebView>()!!).getJavascriptInterface("NativeWebView")
        fun post(method: String, data: String) = bridge.javaClass.getMethod(method, String::class.java).apply { isAccessible = true }.invoke(bridge, data)
        post("postMessage", """{"data":{"a":1}}""")
        post("postServiceMessage", """{"b":2}""")
        Host.idle()
        assertEquals(listOf("message", "onWebViewServiceMessage"), element.events.map { it.type })
        assertEquals(listOf("{\"data\":[{\"a\":1}]}", "{\"data\":{\"b\":2}}"), element.events.map { JSON.stringify(it.detail) })
    }

    @Test
    fun webViewContextReachesItsElementById() {
        val activity = Host.launch().get()
        val element = activity.page.createCustomNativeElement("web-view", false) as UniWebViewElement
        element.setId("w")
        Host.call("_uni-web-view", 15, element)
        val shadow = shadowOf(element.getAndroidView<WebView>()!!)

        val context = Host.call("_uni-web-view", 33, "w")
        Host.call("_uni-web-view", 39, context, "go()")
        Host.call("_uni-web-view", 41, context, _uO("data" to "d", "mimeType" to "text/plain"))
        Host.call("_uni-web-view", 37, context)
        assertEquals(listOf("go()", "d", "text/plain", 1), listOf(shadow.lastEvaluatedJavascript, shadow.lastLoadDataWithBaseURL.data,
            shadow.lastLoadDataWithBaseURL.mimeType, shadow.reloadInvocations))
        assertEquals(0, Host.call("_uni-web-view", 40, context))
        assertNull(Host.call("_uni-web-view", 33, "none"))
    }
}
