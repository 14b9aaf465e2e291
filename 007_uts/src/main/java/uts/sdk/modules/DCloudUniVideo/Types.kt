package uts.sdk.modules.DCloudUniVideo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.dcloud.uts.UTSObject

/** The element's event options, which the script side passes through unread. */
open class VideoEvent : UTSObject()

open class Danmu(
    var text: String? = null,
    var color: String? = null,
    var time: Number? = null,
) : UTSObject()

/** [direction]: 0 portrait, 90 or -90 landscape; else by the video's shape. */
open class RequestFullScreenOptions(
    var direction: Number? = null,
) : UTSObject()

interface VideoContext {
    fun play()
    fun pause()
    fun seek(position: Number)
    fun stop()
    fun sendDanmu(danmu: Danmu)
    fun playbackRate(rate: Number)
    fun requestFullScreen(direction: RequestFullScreenOptions?)
    fun exitFullScreen()
}

/** Hands on the music stream's volume, as a fraction of its maximum, each time the system changes a volume. */
class VolumeChangeReceiver(
    private val audioManager: android.media.AudioManager,
    private val onChange: (Number) -> Unit,
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val stream = android.media.AudioManager.STREAM_MUSIC
        onChange(audioManager.getStreamVolume(stream).toFloat() / audioManager.getStreamMaxVolume(stream).toFloat())
    }
}
