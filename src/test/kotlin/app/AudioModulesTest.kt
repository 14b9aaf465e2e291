package app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import uts.sdk.modules.DCloudUniCreateInnerAudioContext.ICreateInnerAudioContextFail
import uts.sdk.modules.DCloudUniRecorder.IRecorderManagerFail
import uts.sdk.modules.DCloudUniRecorder.RecorderManagerOnStopResult
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioModulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = ArrayList<String>()

    private fun logging(name: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? = events.add(name)
    }

    /** An inner audio context with a logging callback on each of its 10 events (ids 32–41), by name. */
    private fun audio(): Pair<Any?, Map<String, UTSCallback>> {
        val audio = Host.call(AUDIO, 1)
        val names = listOf("canplay", "play", "pause", "stop", "ended", "timeUpdate", "error", "waiting", "seeking", "seeked")
        return audio to names.mapIndexed { i, name -> name to logging(name).also { Host.call(AUDIO, 32 + i, audio, it) } }.toMap()
    }

    @Test
    fun innerAudioPlaysSeeksEndsAndStops() {
        val path = File(app.cacheDir, "a.mp3").path
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(2000, 100))
        val (audio, callbacks) = audio()
        Host.call(AUDIO, 10, audio, path)
        Host.call(AUDIO, 29, audio)
        Host.idle(100)
        assertEquals(listOf("waiting", "canplay", "play", "timeUpdate"), events)
        assertEquals(2.0, Host.call(AUDIO, 3, audio))
        Host.idle(500)
        assertEquals(0.5, Host.call(AUDIO, 5, audio))
        events.clear()
        Host.call(AUDIO, 30, audio, 1.5)
        Host.idle(600)
        assertEquals(listOf("seeking", "seeked", "timeUpdate", "ended"), events.distinct())
        assertEquals(true, Host.call(AUDIO, 7, audio))

        Host.call(AUDIO, 22, audio, 0.5)
        Host.call(AUDIO, 18, audio, true)
        Host.call(AUDIO, 24, audio, 1.5)
        assertEquals(listOf(0.5, true, 1.5), listOf(Host.call(AUDIO, 21, audio), Host.call(AUDIO, 17, audio), Host.call(AUDIO, 23, audio)))
        events.clear()
        Host.call(AUDIO, 43, audio, callbacks["play"])
        Host.call(AUDIO, 29, audio)
        Host.call(AUDIO, 27, audio)
        Host.call(AUDIO, 28, audio)
        assertEquals(listOf("pause", "stop"), events)
        Host.call(AUDIO, 31, audio)
        Host.call(AUDIO, 29, audio)
        Host.idle(300)
        assertEquals(2, events.size)
    }

    @Test
    fun innerAudioWithoutALoadableSourceFails() {
        val errors = Recorder()
        val audio = Host.call(AUDIO, 1)
        Host.call(AUDIO, 38, audio, errors)
        Host.call(AUDIO, 29, audio)
        Host.call(AUDIO, 10, audio, "/none.mp3")
        assertEquals(listOf(1107609, 1107609), errors.calls.map { (it[0] as ICreateInnerAudioContextFail).errCode })
        assertEquals("empty src.", (errors.calls[0][0] as ICreateInnerAudioContextFail).errMsg)
    }

    @Test
    fun setInnerAudioOptionDecidesAudioFocus() {
        val path = File(app.cacheDir, "a.mp3").path
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(2000, 0))
        val ok = Recorder()
        Host.call(AUDIO, 2, _uO("mixWithOther" to false, "success" to ok))
        assertEquals(1, ok.calls.size)
        val (audio, _) = audio()
        Host.call(AUDIO, 10, audio, path)
        Host.call(AUDIO, 29, audio)
        Host.idle()
        val manager = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, manager.lastAudioFocusRequest.durationHint)
        manager.lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertEquals(listOf("waiting", "canplay", "play", "timeUpdate", "pause"), events)
        // A second player's focus stays when the first one pauses again.
        val (other, _) = audio()
        Host.call(AUDIO, 10, other, path)
        Host.call(AUDIO, 29, other)
        Host.idle()
        val held = manager.lastAudioFocusRequest.audioFocusRequest
        Host.call(AUDIO, 27, audio)
        assertNotSame(held, manager.lastAbandonedAudioFocusRequest)
    }

    /** The recorder manager with logging callbacks for start, pause, stop, error and resume (ids 6, 8, 10, 14, 16). */
    private fun recorder(): Any? = Host.call(RECORDER, 1).also { manager ->
        listOf(6 to "start", 8 to "pause", 16 to "resume").forEach { (id, name) -> Host.call(RECORDER, id, manager, logging(name)) }
        Host.call(RECORDER, 10, manager, stops)
        Host.call(RECORDER, 14, manager, errors)
    }

    private val stops = Recorder()
    private val errors = Recorder()

    /** Starts a recording of [format] and answers the microphone permission request with [granted] (an activity answers once). */
    private fun start(manager: Any?, format: String, granted: Boolean, duration: Number? = null) {
        val activity = Host.launch().get()
        Host.call(RECORDER, 2, manager, _uO("format" to format, "duration" to duration))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
    }

    private fun errCodes() = errors.calls.map { (it[0] as IRecorderManagerFail).errCode }

    @Test
    fun recorderRecordsAacIntoTheCacheAndPausesResumes() {
        val manager = recorder()
        start(manager, "aac", true)
        Host.call(RECORDER, 3, manager)
        Host.call(RECORDER, 4, manager)
        Host.call(RECORDER, 5, manager)
        assertEquals(listOf("start", "pause", "resume"), events)
        val path = (stops.calls.single()[0] as RecorderManagerOnStopResult).tempFilePath
        assertTrue(path, path.startsWith(File(app.cacheDir, "uni-recorder").path + "/") && path.endsWith(".aac"))
        // A recording stops by itself after its duration (ms).
        start(manager, "aac", true, 500)
        Host.idle(500)
        assertEquals(2, stops.calls.size)
        assertEquals(emptyList<Number>(), errCodes())
    }

    @Test
    fun recorderRefusesMp3AndAMissingPermission() {
        val manager = recorder()
        start(manager, "mp3", true)
        start(manager, "aac", false)
        assertEquals(listOf(1107605, 1107601), errCodes())
        assertEquals("No microphone permissions.", (errors.calls[1][0] as IRecorderManagerFail).errMsg)
        assertEquals(emptyList<String>(), events)
    }

    companion object {
        const val AUDIO = "_uni-createInnerAudioContext"
        const val RECORDER = "_uni-recorder"
    }
}
