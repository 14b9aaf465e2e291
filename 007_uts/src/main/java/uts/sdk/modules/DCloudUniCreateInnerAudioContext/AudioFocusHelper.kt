package uts.sdk.modules.DCloudUniCreateInnerAudioContext

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager

/** The app's audio settings for its players: whether they take audio focus, and the speaker or the earpiece. */
class AudioFocusHelper private constructor(private val context: Context) {
    /** True: players play alongside other apps; false: playing takes audio focus, so the others pause. */
    var mixWithOther = true

    /** True: media output (the speaker); false: voice output (the earpiece). Applies to sources loaded afterwards. */
    var speakerOn = true

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /** Each player's own focus request, so that one player's pause leaves another's focus alone. */
    private val requests = HashMap<Any, AudioFocusRequest>()

    fun attributes(): AudioAttributes = AudioAttributes.Builder()
        .setUsage(if (speakerOn) AudioAttributes.USAGE_MEDIA else AudioAttributes.USAGE_VOICE_COMMUNICATION)
        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()

    /** Takes audio focus for [owner] unless mixing, in place of its earlier request; [onLoss] runs when another app or player takes it. */
    fun requestFocus(owner: Any, onLoss: () -> Unit) {
        if (mixWithOther) return
        val focus = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(attributes())
            .setOnAudioFocusChangeListener { if (it < 0) onLoss() }.build()
        abandonFocus(owner)
        requests[owner] = focus
        audioManager.requestAudioFocus(focus)
    }

    fun abandonFocus(owner: Any) {
        requests.remove(owner)?.let { audioManager.abandonAudioFocusRequest(it) }
    }

    companion object {
        private var instance: AudioFocusHelper? = null

        /** One helper for the app's context. */
        fun getInstance(context: Context): AudioFocusHelper {
            val app = context.applicationContext
            return instance?.takeIf { it.context == app } ?: AudioFocusHelper(app).also { instance = it }
        }
    }
}
