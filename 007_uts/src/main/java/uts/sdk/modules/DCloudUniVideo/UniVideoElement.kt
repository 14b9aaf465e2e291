/*
 * Exposes a native Video as a VIDEO element. Each control call forwards to the Video given through
 * setNativeVideo and does nothing while none is set.
 */
package uts.sdk.modules.DCloudUniVideo

import android.view.View

import io.dcloud.uniappxv.runtime.UniViewElementImpl

class UniVideoElement : UniViewElementImpl {
    override var tagName: String = "VIDEO"
    override var nodeName: String = "VIDEO"

    private var video: Video? = null

    constructor()

    fun setNativeVideo(video: Video?) {
        this.video = video
    }

    fun play() {
        this.video?.play()
    }

    fun pause() {
        this.video?.pause()
    }

    fun seek(position: Number) {
        this.video?.seek(position)
    }

    fun stop() {
        this.video?.stop()
    }

    fun sendDanmu(danmu: Danmu) {
        this.video?.sendDanmu(danmu)
    }

    fun playbackRate(rate: Number) {
        this.video?.playbackRateInternal(rate)
    }

    fun requestFullScreen(direction: RequestFullScreenOptions?) {
        this.video?.requestFullscreen(direction)
    }

    fun exitFullScreen() {
        this.video?.exitFullscreen()
    }

    override fun <T: View> getAndroidView(): T? {
        // Returns null until a Video is set; the cast to T is unchecked, so a wrong view type only
        // fails where the caller uses it.
        return this.video?.videoImpl as T?
    }
}
