/*
 * Wraps a native VideoImpl player in a UniNativeViewElement and reports the player's activity as
 * global events. The constructor creates the player, binds it to the element, registers with the
 * grandparent UniVideoElement, sets the initial src and installs an event callback. Each event
 * name is a prefix plus params.eventSeed in base 10. Property setters skip unchanged values and
 * push new ones into videoImpl, so they need the player to exist, from init until destroy. Play,
 * pause, seek, stop, layout and volume calls go to the player. Danmu and fullscreen requests leave
 * as events instead.
 */
package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uniapp.extapi.`$emit` as emit
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class Video constructor (
  element : UniNativeViewElement ,
  private val params: BuilderVideoParams,
) {
  var autoplay: Boolean = false
    set(value){
      // An equal value returns early so the player is not set again; the other setters follow the
      // same pattern.
      if(field == value) return
      field = value
      // The !! throws NullPointerException if the property is set after destroy has cleared
      // videoImpl.
      videoImpl!!.autoplay = value
    }
  var loop: Boolean = false
    set(value){
      if(field == value) return
      field = value
      videoImpl!!.loop = value
    }
  var muted: Boolean = false
    set(value){
      if(field == value) return
      field = value
      videoImpl!!.muted = value
    }
  var httpCache: Boolean = false
    set(value){
      if(field == value) return
      field = value
      videoImpl!!.httpCache = value
    }
  var header: UTSJSONObject? = null
    set(value){
      if(field == value) return
      field = value
      // Only a non-null header reaches the player, so assigning null leaves the player's last
      // header in place.
      if(value != null){
        var headerData = Map<String, String>()
        for(key in value){
          // Each key's value is read as a string, with "" passed as the default.
          headerData[key] = value!!.getString(key, "")
        }
        videoImpl!!.setHeader(headerData)
      }
    }
  /**
   * Poster is only stored; this setter passes nothing to the player.
   */
  var poster: String? = null
    set(value){
      if(field == value) return
      field = value
    }
  var objectFit: String = "contain"
    set(value){
      if(field == value) return
      field = value
      videoImpl!!.objectFit = value
    }
  var playbackRate: Number = 1.0
    set(value){
      // The values are boxed Numbers that may differ in type, so numberEquals is used rather than
      // ==.
      if(numberEquals(field, value)) return
      field = value
      videoImpl!!.setPlaybackRate(value.toFloat())
    }
  var duration: Number = 0
    set(value){
      if(numberEquals(field, value)) return
      field = value
      videoImpl!!.setDuration(value.toFloat())
    }
  var codec: String = "hardware"
    set(value){
      if(field == value) return
      field = value
      videoImpl!!.codec = value
    }
  var src: String = ""
    set(value){
      if(field == value) return
      field = value
      // Stream URLs with these four schemes go to the player unchanged. Any other value, such as
      // "static/a.mp4", is first resolved with convert2AbsFullPath.
      if (value.startsWith("https://") || value.startsWith("http://") || value.startsWith("rtmp://") || value.startsWith("rtsp://")) {
        videoImpl!!.setSrc(value)
      } else {
        videoImpl!!.setSrc(UTSAndroid.convert2AbsFullPath(value))
      }
    }

  // 视频视图
  var videoImpl: VideoImpl? = null

  // 管理video的元素
  private var rootElement : UniVideoElement? = null

  init {
    // Requires the element to have an activity; the !! throws otherwise.
    videoImpl = VideoImpl(element.androidActivity!!)
    element.bindAndroidView(videoImpl!!)
    // The grandparent is cast to UniVideoElement. This gives null when there is no grandparent and
    // throws if it is some other type.
    rootElement = element.parentElement?.parentElement as UniVideoElement?
    rootElement?.setNativeVideo(this)
    // Must run after videoImpl is created, because the setter dereferences it. An src equal to the
    // initial "" returns early and is never sent.
    this.src = params.options.src

    // For example, with eventSeed 3 a play event is emitted as "__UNIVIDEO_ON_PLAY_3".
    videoImpl?.setEventCallback(object: EventCallback {
      override fun onPlay() {
        emit(
          eventUniIdPlay + params.eventSeed.toString(10), null
        )
      }

      override fun onPause() {
        emit(
          eventUniIdPause + params.eventSeed.toString(10), null
        )
      }

      override fun onEnded() {
        emit(
          eventUniIdEnded + params.eventSeed.toString(10), null
        )
      }

      override fun onStop() {
        emit(
          eventUniIdStop + params.eventSeed.toString(10), null
        )
      }

      // Error, prepared, time-update and progress events carry a payload; the others emit null.
      override fun onError(errMsg: String) {
        emit(
          eventUniIdError + params.eventSeed.toString(10), errMsg
        )
      }

      override fun onPrepared(duration: Number) {
        emit(
          eventUniIdPrepared + params.eventSeed.toString(10), duration
        )
      }

      override fun onTimeUpdate(currentTime: Number) {
        emit(
          eventUniIdTimeUpdate + params.eventSeed.toString(10), currentTime
        )
      }

      override fun onWaiting() {
        emit(
          eventUniIdWaiting + params.eventSeed.toString(10), null
        )
      }

      override fun onProgress(buffered: Number) {
        emit(
          eventUniIdProgress + params.eventSeed.toString(10), buffered
        )
      }

      override fun onPlayerReady() {
        // 初始化完成后，设置预加载的属性
        muted = params.muted ?: muted
        objectFit = params.objectFit ?: objectFit
        autoplay = params.autoplay ?: autoplay
        loop = params.loop ?: loop
      }
    })
  }

  /**
   * 设置首帧画面
   */
  open fun displayTheFirstFrame() {
  }

  /**
   * 播放
   */
  open fun play() {
    videoImpl?.play()
  }

  /**
   * 暂停
   */
  open fun pause() {
    videoImpl?.pause()
  }

  /**
   * 跳转到
   */
  open fun seek(position: Number) {
    videoImpl?.seek(position.toFloat())
  }

  /**
   * 停止
   */
  open fun stop() {
    videoImpl?.stop()
  }

  /**
   * 输入弹幕
   */
  open fun sendDanmu(danmu: Danmu) {
    // The danmu does not reach the player; its text, color and time go out as an event payload.
    emit(
      eventUniIdSendDanmu + params.eventSeed.toString(10), UTSJSONObject(
        _uO(
          "text" to danmu.text,
          "color" to danmu.color,
          "time" to danmu.time,
        )
      )
    )
  }

  /**
   * 设置倍速播放
   */
  open fun playbackRateInternal(rate: Number) {
    // Goes through the playbackRate property, so its stored value follows the player.
    if (videoImpl == null) return
    // The guard above stops the setter's !! from throwing after destroy.
    playbackRate = rate
  }

  /**
   * 进入全屏
   */
  open fun requestFullscreen(direction: RequestFullScreenOptions?) {
    var orientation = "portrait"
    // An angle of 0 maps to portrait, 90 to landscape-secondary and -90 to landscape-primary. Any
    // other angle, or no options at all, falls back to the video's size.
    if (numberEquals(direction?.direction, 0)) {
      // 正方向
      orientation = "portrait"
    } else if (numberEquals(direction?.direction, 90)) {
      // 向左旋转90=该设备顺时针旋转90（此时角度为-90）
      orientation = "landscape-secondary"
    } else if (numberEquals(direction?.direction, -90)) {
      // 向右旋转-90=该设备逆时针旋转-90（此时角度为90）
      orientation = "landscape-primary"
    } else {
      // For example, a 1920×1080 video gives "landscape", while a square or taller video stays
      // "portrait". This branch needs videoImpl to be non-null.
      val widthSize = videoImpl!!.videoWidth
      val heightSize = videoImpl!!.videoHeight

      // 如果宽度大于高度，则横屏显示
      if (widthSize > heightSize) {
        orientation = "landscape"
      }
    }

    // 发送事件
    emit(
      eventUniIdRequestFullscreen + params.eventSeed.toString(10), _uO(
        "navigationUI" to "hide",
        "orientation" to orientation,
      )
    )
  }

  /**
   * 退出全屏
   */
  open fun exitFullscreen() {
    emit(
      eventUniIdExitFullscreen + params.eventSeed.toString(10), null
    )
  }

  /**
   * 更新布局大小
   */
  open fun updateLayout(width: Number, height: Number) {
    // Fractional sizes are truncated toward zero by toInt.
    videoImpl?.updateLayout(width.toInt(), height.toInt())
  }

  /**
   * 更改音量
   */
  open fun changeVolume(volume: Number) {
    videoImpl?.setVolume(volume.toFloat())
  }

  /**
   * 销毁当前执行实例
   */
  open fun destroy() {
    // After this, calls guarded with ?. do nothing, while the property setters throw.
    videoImpl?.destroy()
    videoImpl = null
    rootElement = null
    UTSAndroid.destroyInstance(this)
  }
}

/**
 * Each constant is an event-name prefix; appending eventSeed gives each instance distinct event
 * names.
 */
val eventUniIdPlay = "__UNIVIDEO_ON_PLAY_"
val eventUniIdPause = "__UNIVIDEO_ON_PAUSE_"
val eventUniIdEnded = "__UNIVIDEO_ON_ENDED_"
val eventUniIdStop = "__UNIVIDEO_ON_STOP_"
val eventUniIdError = "__UNIVIDEO_ON_ERROR_"
val eventUniIdPrepared = "__UNIVIDEO_ON_PREPARED_"
val eventUniIdTimeUpdate = "__UNIVIDEO_ON_TIME_UPDATE_"
val eventUniIdWaiting = "__UNIVIDEO_ON_WAITING_"
val eventUniIdProgress = "__UNIVIDEO_ON_PROGRESS_"
val eventUniIdSendDanmu = "__UNIVIDEO_SEND_DANMU_"
val  eventUniIdRequestFullscreen = "__UNIVIDEO_REQUEST_FULLSCREEN_"
val eventUniIdExitFullscreen = "__UNIVIDEO_EXIT_FULLSCREEN_"
