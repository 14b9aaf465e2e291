/*
 * Implements VideoContext by forwarding each call to a UniVideoElement held only through a
 * WeakReference, so the context does not keep the element alive. The playbackRate,
 * requestFullScreen and exitFullScreen calls map to the element's methods of the same names.
 */
package uts.sdk.modules.DCloudUniVideo

import java.lang.ref.WeakReference

open class VideoContextImpl constructor(
  videoElement: UniVideoElement,
) : VideoContext {

  /**
   * get() returns null once the element has been garbage-collected, and every method then does
   * nothing.
   */
  private val videoElementRef = WeakReference(videoElement)

  /**
   * 播放
   */
  open override fun play() {
    videoElementRef.get()?.play()
  }

  /**
   * 暂停
   */
  open override fun pause() {
    videoElementRef.get()?.pause()
  }

  /**
   * 跳转到
   */
  open override fun seek(position: Number) {
    videoElementRef.get()?.seek(position)
  }

  /**
   * 停止
   */
  open override fun stop() {
    videoElementRef.get()?.stop()
  }

  /**
   * 输入弹幕
   */
  open override fun sendDanmu(danmu: Danmu) {
    videoElementRef.get()?.sendDanmu(danmu)
  }

  /**
   * 设置倍速播放
   */
  open override fun playbackRate(rate: Number) {
    videoElementRef.get()?.playbackRate(rate)
  }

  /**
   * 进入全屏
   */
  open override fun requestFullScreen(direction: RequestFullScreenOptions?) {
    videoElementRef.get()?.requestFullScreen(direction)
  }

  /**
   * 退出全屏
   */
  open override fun exitFullScreen() {
    videoElementRef.get()?.exitFullScreen()
  }

}
