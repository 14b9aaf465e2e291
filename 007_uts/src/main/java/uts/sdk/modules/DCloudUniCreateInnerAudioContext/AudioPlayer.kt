package uts.sdk.modules.DCloudUniCreateInnerAudioContext

import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Handler
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject

/** The inner audio context on android.media.MediaPlayer; it reports on the main looper. */
class AudioPlayer : InnerAudioContext {
    private val player = MediaPlayer()
    private val handler = Handler(Looper.getMainLooper())
    private val focus = AudioFocusHelper.getInstance(UTSAndroid.getAppContext()!!)
    private val callbacks = HashMap<String, LinkedHashSet<(Any) -> Unit>>()
    private var loading = false
    private var prepared = false
    private var playWhenPrepared = false
    private var seeking = false

    /** timeUpdate every 250 ms while playing. */
    private val tick = object : Runnable {
        override fun run() {
            emit("timeUpdate")
            handler.postDelayed(this, 250)
        }
    }

    override var duration: Number = 0
    override var paused = true
    override var startTime: Number = 0
    override var buffered: Number = 0
    override var autoplay = false
    override var obeyMuteSwitch = true
    override var cache = true

    /** Loads the source: an http(s) URL or an app path; one that can't be loaded fails with 1107609. */
    override var src = ""
        set(value) {
            field = value
            halt()
            player.reset()
            loading = false
            prepared = false
            if (value.isEmpty()) return
            try {
                player.setAudioAttributes(focus.attributes())
                player.setDataSource(if (remote()) value else UTSAndroid.convert2AbsFullPath(value))
                player.isLooping = loop
                player.setVolume(volume.toFloat(), volume.toFloat())
                player.prepareAsync()
                loading = true
            } catch (e: Exception) {
                fail(1107609)
            }
        }

    override var currentTime: Number
        get() = if (prepared) player.currentPosition / 1000.0 else 0
        set(value) = seek(value)

    override var loop = false
        set(value) {
            field = value
            player.isLooping = value
        }

    override var volume: Number = 1
        set(value) {
            field = value
            player.setVolume(value.toFloat(), value.toFloat())
        }

    override var playbackRate: Number? = 1
        set(value) {
            field = value
            if (player.isPlaying) applyRate()
        }

    init {
        player.setOnPreparedListener {
            prepared = true
            duration = it.duration / 1000.0
            if (!remote()) buffered = duration
            if (startTime.toDouble() > 0) it.seekTo((startTime.toDouble() * 1000).toInt())
            emit("canplay")
            if (autoplay || playWhenPrepared) play()
        }
        player.setOnBufferingUpdateListener { _, percent -> buffered = duration.toDouble() * percent / 100 }
        player.setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) emit("waiting")
            false
        }
        player.setOnSeekCompleteListener {
            if (seeking) emit("seeked")
            seeking = false
        }
        player.setOnCompletionListener {
            halt()
            emit("ended")
        }
        player.setOnErrorListener { _, _, extra ->
            halt()
            fail(when (extra) {
                MediaPlayer.MEDIA_ERROR_IO -> if (remote()) 1107602 else 1107603
                MediaPlayer.MEDIA_ERROR_MALFORMED, MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> 1107604
                else -> 1107605
            })
            true
        }
    }

    /** Plays once the source is ready (waiting until then); with no loadable source, fails with 1107609. */
    override fun play() {
        if (!loading) return fail(1107609)
        if (!prepared) {
            playWhenPrepared = true
            return emit("waiting")
        }
        playWhenPrepared = false
        focus.requestFocus(this) { pause() }
        player.start()
        applyRate()
        paused = false
        emit("play")
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    override fun pause() {
        halt()
        emit("pause")
    }

    override fun stop() {
        halt()
        if (prepared) player.seekTo(0)
        emit("stop")
    }

    override fun seek(position: Number) {
        if (!prepared) return
        seeking = true
        emit("seeking")
        player.seekTo((position.toDouble() * 1000).toInt())
    }

    override fun destroy() {
        halt()
        player.release()
        loading = false
        prepared = false
        callbacks.clear()
    }

    private fun halt() {
        playWhenPrepared = false
        if (prepared && player.isPlaying) player.pause()
        paused = true
        handler.removeCallbacks(tick)
        focus.abandonFocus(this)
    }

    private fun applyRate() {
        playbackRate?.let { player.playbackParams = PlaybackParams().setSpeed(it.toFloat()) }
    }

    private fun remote() = src.startsWith("http://") || src.startsWith("https://")

    private fun emit(event: String, result: Any = UTSJSONObject()) {
        callbacks[event]?.toList()?.forEach { it(result) }
    }

    private fun fail(errCode: Number) = emit("error", CreateInnerAudioContextFailImpl(errCode))

    @Suppress("UNCHECKED_CAST")
    private fun on(event: String, callback: Function1<*, Unit>) {
        callbacks.getOrPut(event) { LinkedHashSet() }.add(callback as (Any) -> Unit)
    }

    private fun off(event: String, callback: Function1<*, Unit>) {
        callbacks[event]?.remove(callback)
    }

    override fun onCanplay(callback: (result: Any) -> Unit) = on("canplay", callback)
    override fun onPlay(callback: (result: Any) -> Unit) = on("play", callback)
    override fun onPause(callback: (result: Any) -> Unit) = on("pause", callback)
    override fun onStop(callback: (result: Any) -> Unit) = on("stop", callback)
    override fun onEnded(callback: (result: Any) -> Unit) = on("ended", callback)
    override fun onTimeUpdate(callback: (result: Any) -> Unit) = on("timeUpdate", callback)
    override fun onError(callback: (result: ICreateInnerAudioContextFail) -> Unit) = on("error", callback)
    override fun onWaiting(callback: (result: Any) -> Unit) = on("waiting", callback)
    override fun onSeeking(callback: (result: Any) -> Unit) = on("seeking", callback)
    override fun onSeeked(callback: (result: Any) -> Unit) = on("seeked", callback)
    override fun offCanplay(callback: (result: Any) -> Unit) = off("canplay", callback)
    override fun offPlay(callback: (result: Any) -> Unit) = off("play", callback)
    override fun offPause(callback: (result: Any) -> Unit) = off("pause", callback)
    override fun offStop(callback: (result: Any) -> Unit) = off("stop", callback)
    override fun offEnded(callback: (result: Any) -> Unit) = off("ended", callback)
    override fun offTimeUpdate(callback: (result: Any) -> Unit) = off("timeUpdate", callback)
    override fun offError(callback: (result: ICreateInnerAudioContextFail) -> Unit) = off("error", callback)
    override fun offWaiting(callback: (result: Any) -> Unit) = off("waiting", callback)
    override fun offSeeking(callback: (result: Any) -> Unit) = off("seeking", callback)
    override fun offSeeked(callback: (result: Any) -> Unit) = off("seeked", callback)
}
