package app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import io.dcloud.uniappxv.UniAppActivity
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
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
