package uts.sdk.modules.DCloudUniVideo

import android.app.Activity
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout

/** The events a VideoImpl reports; times in seconds. */
interface EventCallback {
    fun onPlay()
    fun onPause()
    fun onEnded()
    fun onStop()
    fun onError(errMsg: String)
    fun onPrepared(duration: Number)
    fun onTimeUpdate(currentTime: Number)
    fun onWaiting()
    fun onProgress(buffered: Number)
    fun onPlayerReady()
}

/**
 * The video element's Android view: a MediaPlayer drawing into a SurfaceView, fitted to the view
 * by objectFit ("contain", "fill", "cover").
 */
class VideoImpl(activity: Activity) : FrameLayout(activity) {
    private val player = MediaPlayer()
    private val surface = SurfaceView(activity)
    private val handler = Handler(Looper.getMainLooper())
    private var callback: EventCallback? = null
    private var headers: Map<String, String> = emptyMap()
    private var prepared = false
    private var playWhenPrepared = false
    private var volume = 1f
    private var playbackRate = 1f
    private var durationSeconds = 0f

    var autoplay = false
        set(value) {
            field = value
            if (value) play()
        }
    var loop = false
        set(value) {
            field = value
            player.isLooping = value
        }
    var muted = false
        set(value) {
            field = value
            applyVolume()
        }
    var httpCache = false
    var objectFit = "contain"
        set(value) {
            field = value
            requestLayout()
        }
    var codec = "hardware"
    var videoWidth = 0
        private set
    var videoHeight = 0
        private set

    private val timeUpdate = object : Runnable {
        override fun run() {
            callback?.onTimeUpdate(player.currentPosition / 1000.0)
            handler.postDelayed(this, 250)
        }
    }

    init {
        setBackgroundColor(android.graphics.Color.BLACK)
        addView(surface, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surface.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) = player.setDisplay(holder)
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
            override fun surfaceDestroyed(holder: SurfaceHolder) = player.setDisplay(null)
        })
        player.setOnPreparedListener {
            prepared = true
            videoWidth = it.videoWidth
            videoHeight = it.videoHeight
            requestLayout()
            if (playbackRate != 1f) setPlaybackRate(playbackRate)
            callback?.onPrepared(if (durationSeconds > 0) durationSeconds else it.duration / 1000.0)
            if (autoplay || playWhenPrepared) play()
        }
        player.setOnVideoSizeChangedListener { _, width, height ->
            videoWidth = width
            videoHeight = height
            requestLayout()
        }
        player.setOnCompletionListener {
            handler.removeCallbacks(timeUpdate)
            callback?.onEnded()
        }
        player.setOnErrorListener { _, what, extra ->
            handler.removeCallbacks(timeUpdate)
            callback?.onError("MediaPlayer error $what ($extra)")
            true
        }
        player.setOnBufferingUpdateListener { _, percent -> callback?.onProgress(percent) }
        player.setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) callback?.onWaiting()
            false
        }
    }

    fun setEventCallback(callback: EventCallback) {
        this.callback = callback
        callback.onPlayerReady()
    }

    fun setHeader(header: Map<String, String>) {
        headers = HashMap(header)
    }

    /** Loads the source (a URL or an absolute path) and prepares it; the old one is dropped. */
    fun setSrc(src: String?) {
        handler.removeCallbacks(timeUpdate)
        prepared = false
        player.reset()
        player.isLooping = loop
        applyVolume()
        try {
            player.setDataSource(context, Uri.parse(src ?: return), headers)
            callback?.onWaiting()
            player.prepareAsync()
        } catch (e: Exception) {
            callback?.onError(e.message ?: e.toString())
        }
    }

    fun setPlaybackRate(rate: Float) {
        playbackRate = rate
        if (prepared) {
            val playing = player.isPlaying
            player.playbackParams = PlaybackParams().setSpeed(rate)
            if (!playing) player.pause()
        }
    }

    fun setDuration(duration: Float) {
        durationSeconds = duration
    }

    fun play() {
        if (!prepared) {
            playWhenPrepared = true
            return
        }
        player.start()
        callback?.onPlay()
        handler.removeCallbacks(timeUpdate)
        handler.post(timeUpdate)
    }

    fun pause() {
        playWhenPrepared = false
        if (!prepared) return
        player.pause()
        handler.removeCallbacks(timeUpdate)
        callback?.onPause()
    }

    /** [position] in seconds. */
    fun seek(position: Float) {
        if (prepared) player.seekTo((position * 1000).toInt())
    }

    fun stop() {
        playWhenPrepared = false
        handler.removeCallbacks(timeUpdate)
        if (prepared) {
            player.pause()
            player.seekTo(0)
        }
        callback?.onStop()
    }

    fun updateLayout(width: Int, height: Int) {
        val params = layoutParams ?: ViewGroup.LayoutParams(width, height)
        params.width = width
        params.height = height
        layoutParams = params
    }

    fun setVolume(volume: Float) {
        this.volume = volume
        applyVolume()
    }

    fun destroy() {
        handler.removeCallbacks(timeUpdate)
        callback = null
        (parent as? ViewGroup)?.removeView(this)
        player.release()
    }

    private fun applyVolume() {
        val value = if (muted) 0f else volume
        player.setVolume(value, value)
    }

    /** The surface keeps the video's aspect ratio inside the view ("contain"), over it ("cover"), or fills it ("fill"). */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top
        var w = width
        var h = height
        if (objectFit != "fill" && videoWidth > 0 && videoHeight > 0) {
            val scale = if (objectFit == "cover") maxOf(width.toFloat() / videoWidth, height.toFloat() / videoHeight)
                else minOf(width.toFloat() / videoWidth, height.toFloat() / videoHeight)
            w = (videoWidth * scale).toInt()
            h = (videoHeight * scale).toInt()
        }
        surface.layout((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
    }
}
