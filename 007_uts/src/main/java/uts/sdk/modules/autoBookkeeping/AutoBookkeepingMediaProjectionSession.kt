/*
 * Keeps one process-wide screen-capture session: a granted MediaProjection mirrors the screen into
 * a VirtualDisplay, which draws into an RGBA ImageReader serviced on its own HandlerThread.
 * install builds these resources under a shared lock and can schedule a first capture. capture
 * reserves a preparation token from the coordinator, then on the session thread refreshes the
 * display and drops stale frames. It then lets an image listener, a 200 ms poll and a timeout
 * race, and a per-capture AtomicBoolean lets only the first to finish act. A decoded frame is
 * written to a file and submitted with its token; any failure returns the token and shows an
 * overlay, and stop, onServiceDestroyed and the projection's onStop each tear everything down back
 * to idle.
 */
package uts.sdk.modules.autoBookkeeping

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.DisplayMetrics
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 录屏会话单例，持有 MediaProjection、VirtualDisplay 与 ImageReader。
 * 每次 capture 只截取一张图。
 */
object AutoBookkeepingMediaProjectionSession {
  /**
   * Only PREPARED lets capture start; CAPTURING covers one capture in progress, and REQUESTING,
   * DENIED and ERROR are set from outside through the mark functions.
   */
  private const val STATUS_IDLE = "idle"
  private const val STATUS_REQUESTING = "requesting"
  private const val STATUS_PREPARED = "prepared"
  private const val STATUS_CAPTURING = "capturing"
  private const val STATUS_DENIED = "denied"
  private const val STATUS_ERROR = "error"

  /**
   * Guards projection, its callback, the owner service and the four session resources; status is
   * volatile and is also written outside this lock.
   */
  private val lock = Any()
  @Volatile
  private var status: String = STATUS_IDLE

  /**
   * The foreground service passed to install; clearing the projection nulls this and asks the
   * service to stop.
   */
  private var ownerService: AutoBookkeepingMediaProjectionService? = null
  private var projection: MediaProjection? = null
  private var projectionCallback: MediaProjection.Callback? = null
  private var sessionThread: HandlerThread? = null
  private var sessionHandler: Handler? = null
  private var sessionImageReader: ImageReader? = null
  private var sessionVirtualDisplay: VirtualDisplay? = null
  /**
   * Set by capture's compareAndSet and reset by finishCapture or any teardown, so a second
   * overlapping capture is refused.
   */
  private val captureInFlight = AtomicBoolean(false)
  @Volatile
  private var activePreparationToken: Long = 0L

  @Volatile
  private var activeCaptureTimeout: Runnable? = null
  @Volatile
  private var activeCaptureTimeoutHandler: Handler? = null

  /**
   * 200 ms is also the default prepare delay and the delay before the automatic capture after a
   * grant.
   */
  private const val CAPTURE_POLL_INTERVAL_MS = 200L
  private const val CAPTURE_AFTER_GRANT_DELAY_MS = 200L
  /**
   * Default wait for a frame; one device family gets 12000 ms instead.
   */
  private const val CAPTURE_TIMEOUT_MS = 8000L

  fun logTrace(context: Context, message: String) {
    // Every trace line carries the current status and in-flight flag, which shows the state at the
    // moment each step ran.
    AutoBookkeepingNativeHttpLogger.logStability(context.applicationContext, "[投屏追踪] $message | status=$status inFlight=${captureInFlight.get()}")
  }

  /**
   * 前台服务启动后调用。
   * [captureAfterGrant] 为 true 时在会话就绪后自动触发首次截屏。
   */
  fun install(context: Context, value: MediaProjection, service: AutoBookkeepingMediaProjectionService, captureAfterGrant: Boolean) {
    val appContext = context.applicationContext
    // Any earlier token and projection are released first, and the earlier projection is stopped,
    // so only one projection and one set of resources is ever held.
    val installed = synchronized(lock) {
      releaseCapturePreparation()
      clearProjectionLocked(true)
      // Fires on the main looper when the system ends sharing; it frees resources and drops
      // references without calling stop or unregister, resets the flags, and stops the owner
      // service.
      val callback = object : MediaProjection.Callback() {
        override fun onStop() {
          AutoBookkeepingNativeHttpLogger.logStability(
            context.applicationContext,
            "[投屏追踪] MediaProjection.Callback.onStop 系统停止共享",
          )
          synchronized(lock) {
            releaseCaptureResourcesLocked()
            projection = null
            projectionCallback = null
            captureInFlight.set(false)
            releaseCapturePreparation()
            status = STATUS_IDLE
            val svc = ownerService
            ownerService = null
            svc?.stopProjectionService()
          }
        }
      }
      value.registerCallback(callback, Handler(context.mainLooper))
      projection = value
      projectionCallback = callback
      ownerService = service
      // If the VirtualDisplay cannot be made, status becomes ERROR and clearProjectionLocked also
      // stops the new projection and its service, so installed is false.
      val ok = createCaptureResourcesLocked(appContext, value)
      status = if (ok) STATUS_PREPARED else STATUS_ERROR
      if (!ok) {
        clearProjectionLocked(true)
      }
      ok
    }
    logTrace(appContext, "install 完成 installed=$installed captureAfterGrant=$captureAfterGrant")
    // A failed install only shows an overlay when the user was waiting for a capture.
    if (!installed) {
      if (captureAfterGrant) {
        AutoBookkeepingResultOverlay.showFailure(appContext, "屏幕捕获会话创建失败，请重新授权") {}
      }
      return
    }
    if (captureAfterGrant) {
      // After a successful install the handler is normally set, so the first capture runs 200 ms
      // later on the session thread; the else branch captures at once on the calling thread.
      val handler = synchronized(lock) { sessionHandler }
      if (handler != null) {
        logTrace(appContext, "授权后 ${CAPTURE_AFTER_GRANT_DELAY_MS}ms 后自动 capture")
        handler.postDelayed({
          val started = capture(appContext)
          logTrace(appContext, "授权后自动 capture 结束 started=$started")
          // capture returns false only from its early checks, so the hint depends on whether the
          // session still looks prepared.
          if (!started) {
            AutoBookkeepingResultOverlay.showFailure(appContext, captureFailureHint(appContext)) {}
          }
        }, CAPTURE_AFTER_GRANT_DELAY_MS)
      } else {
        val started = capture(appContext)
        logTrace(appContext, "无会话线程，立即 capture started=$started")
        if (!started) {
          AutoBookkeepingResultOverlay.showFailure(appContext, captureFailureHint(appContext)) {}
        }
      }
    }
    logTrace(appContext, "保持 mediaProjection 前台服务运行，不调用 stopForeground")
    service.refreshForegroundNotification()
  }

  private fun captureFailureHint(context: Context): String {
    // Prepared means the session is intact and another tap may work; otherwise the projection is
    // gone and the user must grant it again.
    return if (isPrepared()) {
      "屏幕捕获未启动，请再点一次悬浮球截屏"
    } else {
      "屏幕录制会话已断开，请重新点悬浮球授权截屏"
    }
  }

  fun isPrepared(): Boolean =
    synchronized(lock) {
      // Also false while a capture runs, because status is then CAPTURING.
      projection != null && sessionVirtualDisplay != null && sessionImageReader != null && status == STATUS_PREPARED
    }

  fun status(): String = status

  /**
   * These write status without the lock; any of them blocks capture and isPrepared until install
   * sets PREPARED again.
   */
  fun markRequesting() { status = STATUS_REQUESTING }
  fun markDenied() { status = STATUS_DENIED }
  fun markError() { status = STATUS_ERROR }

  /**
   * Wait before the prepare step: 400 ms for one device family, 300 ms for two others, 200 ms
   * otherwise.
   */
  private fun capturePrepareDelayMs(context: Context): Long =
    when (AutoBookkeepingVendorKeepAlive.deviceFamily()) {
      AutoBookkeepingDeviceFamily.XIAOMI -> 400L
      AutoBookkeepingDeviceFamily.HUAWEI, AutoBookkeepingDeviceFamily.HONOR -> 300L
      else -> CAPTURE_AFTER_GRANT_DELAY_MS
    }

  private fun captureTimeoutMs(context: Context): Long =
    when (AutoBookkeepingVendorKeepAlive.deviceFamily()) {
      AutoBookkeepingDeviceFamily.XIAOMI -> 12000L
      else -> CAPTURE_TIMEOUT_MS
    }

  /**
   * Resizing to the current size and density nudges the display before a frame is taken; resize
   * errors are ignored, and null means no display exists.
   */
  private fun pulseVirtualDisplayLocked(context: Context): Pair<Int, Int>? {
    val vd = sessionVirtualDisplay ?: return null
    val metrics = context.resources.displayMetrics
    val (w, h) = projectionDisplaySizePx(context, metrics)
    try {
      vd.resize(w, h, metrics.densityDpi)
    } catch (_: Throwable) {
    }
    return w to h
  }

  /** 从已就绪的投屏会话中截取一张图并提交识别。 */
  fun capture(context: Context): Boolean {
    // Reader and handler are snapshotted under the lock; the early returns leave the synchronized
    // block and release the lock.
    val (reader, handler) = synchronized(lock) {
      if (projection == null) {
        logTrace(context, "capture 中止：projection=null")
        return false
      }
      if (status != STATUS_PREPARED) {
        logTrace(context, "capture 中止：status=$status 非 prepared")
        return false
      }
      val r = sessionImageReader ?: run {
        logTrace(context, "capture 中止：sessionImageReader=null")
        return false
      }
      val h = sessionHandler ?: run {
        logTrace(context, "capture 中止：sessionHandler=null")
        return false
      }
      r to h
    }
    logTrace(context, "capture 开始 reader=${reader.width}x${reader.height}")
    // A 0 token means another capture or recognition holds the slot; returning true keeps callers
    // from showing a second failure on top of this overlay.
    val preparationToken = AutoBookkeepingNativeCoordinator.tryReserveCapturePreparation()
    if (preparationToken == 0L) {
      AutoBookkeepingNativeHttpLogger.logFlow(
        context.applicationContext,
        "MediaProjection 重复截图已忽略：当前仍有截图或识别任务",
      )
      AutoBookkeepingResultOverlay.showFailure(
        context.applicationContext,
        "识别流程进行中，请稍后重试",
      ) {}
      return true
    }
    // Stored before the in-flight check so the refusal branch below hands this same token back.
    activePreparationToken = preparationToken
    if (!captureInFlight.compareAndSet(false, true)) {
      logTrace(context, "capture 中止：captureInFlight 已在进行")
      releaseCapturePreparation()
      AutoBookkeepingResultOverlay.showFailure(
        context.applicationContext,
        "识别流程进行中，请稍后重试",
      ) {}
      return true
    }
    // Makes later capture calls stop at the status check until finishCapture resets it.
    status = STATUS_CAPTURING
    val appContext = context.applicationContext
    val finished = AtomicBoolean(false)
    // lateinit lets the timeout pass itself to finishCapture for removal; prepareRunnable and
    // pollRunnable are captured as variables, so the lambdas see the values assigned later.
    lateinit var timeoutRunnable: Runnable
    var prepareRunnable: Runnable? = null
    var pollRunnable: Runnable? = null
    timeoutRunnable = Runnable {
      finishCapture(
        finished,
        appContext,
        reader,
        prepareRunnable,
        pollRunnable,
        handler,
        timeoutRunnable,
        preparationToken,
        null,
        "屏幕捕获超时，请重试",
      )
    }
    activeCaptureTimeout = timeoutRunnable
    activeCaptureTimeoutHandler = handler

    val prepareDelayMs = capturePrepareDelayMs(appContext)
    val timeoutMs = captureTimeoutMs(appContext)

    // Runs on the session thread after the prepare delay, unless the capture has already finished.
    prepareRunnable = Runnable {
      if (finished.get()) return@Runnable
      var drained = 0
      // Pulsed under the lock because teardown may release the display at the same time.
      synchronized(lock) {
        pulseVirtualDisplayLocked(appContext)?.let { (pw, ph) ->
          logTrace(appContext, "capture VirtualDisplay pulse ${pw}x$ph")
        }
      }
      try {
        // Frames queued before this capture are closed so the result shows the screen as it is
        // now; a failure simply ends the drain.
        while (true) {
          val old = reader.acquireNextImage() ?: break
          old.close()
          drained++
        }
      } catch (_: Throwable) {
      }
      logTrace(appContext, "capture 已清空旧帧 drained=$drained")
      // Listener calls arrive on the session handler; a null image is ignored and the next frame
      // or poll tick is awaited.
      reader.setOnImageAvailableListener({ r ->
        val image = try { r.acquireLatestImage() } catch (_: Throwable) { null }
        if (image == null) {
          logTrace(appContext, "onImageAvailable 但 acquireLatestImage=null")
          return@setOnImageAvailableListener
        }
        processCaptureImage(
          appContext,
          finished,
          reader,
          prepareRunnable,
          pollRunnable,
          handler,
          timeoutRunnable,
          preparationToken,
          image,
          "onImageAvailable",
        )
      }, handler)
      // Fallback in case the listener does not fire; it reposts itself every 200 ms until a frame
      // arrives or the capture finishes.
      val polling = object : Runnable {
        override fun run() {
          if (finished.get()) return
          val image = try { reader.acquireLatestImage() } catch (_: Throwable) { null }
          if (image != null) {
            processCaptureImage(
              appContext,
              finished,
              reader,
              prepareRunnable,
              pollRunnable,
              handler,
              timeoutRunnable,
              preparationToken,
              image,
              "pollAcquire",
            )
            // After a poll-acquired frame the poll is not reposted, even if that frame was
            // skipped; the listener and timeout stay active.
            return
          }
          handler.postDelayed(this, CAPTURE_POLL_INTERVAL_MS)
        }
      }
      pollRunnable = polling
      handler.postDelayed(polling, CAPTURE_POLL_INTERVAL_MS)
      // The timeout starts only after the prepare step, so the total wait is the delay plus the
      // timeout, e.g. 400 + 12000 ms.
      handler.postDelayed(timeoutRunnable, timeoutMs)
      logTrace(appContext, "capture 已注册 ImageReader 监听，超时 ${timeoutMs}ms")
    }
    handler.postDelayed(prepareRunnable, prepareDelayMs)
    logTrace(appContext, "capture 已排队 prepareDelay=${prepareDelayMs}ms timeout=${timeoutMs}ms")
    // True means the capture was queued, not that a frame was taken.
    return true
  }

  private fun finishCapture(
    finished: AtomicBoolean,
    context: Context,
    reader: ImageReader,
    prepareRunnable: Runnable?,
    pollRunnable: Runnable?,
    handler: Handler,
    timeoutRunnable: Runnable,
    preparationToken: Long,
    filePath: String?,
    errorHint: String?,
  ) {
    // The listener, poll and timeout may all reach here; only the first caller continues.
    if (!finished.compareAndSet(false, true)) return
    logTrace(context, "finishCapture path=${filePath ?: "null"} error=${errorHint ?: "null"}")
    reader.setOnImageAvailableListener(null, null)
    prepareRunnable?.let { handler.removeCallbacks(it) }
    pollRunnable?.let { handler.removeCallbacks(it) }
    handler.removeCallbacks(timeoutRunnable)
    activeCaptureTimeout = null
    activeCaptureTimeoutHandler = null
    captureInFlight.set(false)
    synchronized(lock) {
      // Returns to PREPARED only if the projection and display survived; after onStop during a
      // capture it becomes IDLE.
      status = if (projection != null && sessionVirtualDisplay != null) STATUS_PREPARED else STATUS_IDLE
    }
    if (filePath != null) {
      // The token now belongs to the submitted recognition, so zeroing it keeps a later teardown
      // from releasing it.
      activePreparationToken = 0L
      AutoBookkeepingNativeHttpLogger.logFlow(context, "MediaProjection截图成功，提交识别")
      AutoBookkeepingCaptureIntent.submit(
        context,
        captureId = filePath,
        source = AutoBookkeepingCaptureIntent.mediaProjection(),
        preparationToken = preparationToken,
      )
    } else {
      // On failure the token goes back to the coordinator before the error is shown.
      releaseCapturePreparation()
      AutoBookkeepingNativeHttpLogger.logFlow(context, "MediaProjection截图失败：${errorHint ?: "未知错误"}")
      AutoBookkeepingResultOverlay.showFailure(context, errorHint ?: "屏幕捕获失败，请重试") {}
    }
  }

  /**
   * Encodes a decoded frame to a file and finishes the capture either way; the bitmap is recycled
   * on every path, including when a timeout already finished it.
   */
  private fun handleDecodedBitmap(
    finished: AtomicBoolean,
    context: Context,
    reader: ImageReader,
    prepareRunnable: Runnable?,
    pollRunnable: Runnable?,
    handler: Handler,
    timeoutRunnable: Runnable,
    preparationToken: Long,
    bitmap: Bitmap,
  ) {
    if (finished.get()) {
      if (!bitmap.isRecycled) bitmap.recycle()
      return
    }
    val filePath = try {
      AutoBookkeepingCaptureFiles.encodeBitmap(context, bitmap, "projection")
    } catch (_: Throwable) {
      null
    }
    if (!bitmap.isRecycled) bitmap.recycle()
    if (filePath != null) {
      finishCapture(finished, context, reader, prepareRunnable, pollRunnable, handler, timeoutRunnable, preparationToken, filePath, null)
    } else {
      finishCapture(finished, context, reader, prepareRunnable, pollRunnable, handler, timeoutRunnable, preparationToken, null, "屏幕图片编码失败")
    }
  }

  /**
   * Converts one frame and closes the Image right after conversion, freeing the reader slot before
   * encoding starts.
   */
  private fun processCaptureImage(
    context: Context,
    finished: AtomicBoolean,
    reader: ImageReader,
    prepareRunnable: Runnable?,
    pollRunnable: Runnable?,
    handler: Handler,
    timeoutRunnable: Runnable,
    preparationToken: Long,
    image: Image,
    route: String,
  ) {
    logTrace(context, "$route 收到帧 ${image.width}x${image.height} format=${image.format}")
    val bitmap = try {
      bitmapFromImage(image)
    } catch (_: Throwable) {
      null
    }
    if (bitmap == null) {
      logTrace(context, "bitmapFromImage 失败：${describeBitmapFromImageFailure(image)}")
    }
    image.close()
    if (bitmap == null) {
      // 无效帧不结束本次截图，等待下一帧
      AutoBookkeepingNativeHttpLogger.logFlow(context, "MediaProjection 跳过无效帧，等待下一帧")
      return
    }
    handleDecodedBitmap(finished, context, reader, prepareRunnable, pollRunnable, handler, timeoutRunnable, preparationToken, bitmap)
  }

  /**
   * Logs the values bitmapFromImage checks; e.g. width 1080, pixelStride 4 and rowStride 4352 give
   * rowPadding 4352 − 4320 = 32.
   */
  private fun describeBitmapFromImageFailure(image: Image): String {
    val width = image.width
    val height = image.height
    if (width <= 0 || height <= 0) {
      return "imageSize=${width}x$height"
    }
    val plane = image.planes.firstOrNull() ?: return "noPlanes"
    val pixelStride = plane.pixelStride
    val rowStride = plane.rowStride
    val src = plane.buffer.duplicate()
    src.rewind()
    return "size=${width}x$height pixelStride=$pixelStride rowStride=$rowStride " +
      "rowPadding=${rowStride - pixelStride * width} remaining=${src.remaining()} capacity=${src.capacity()}"
  }

  /** 把 RGBA 帧转成 ARGB_8888 Bitmap；行有 padding 时逐像素拷贝。 */
  private fun bitmapFromImage(image: Image): Bitmap? {
    // Returns null for empty sizes, missing planes, non-positive strides, negative padding or a
    // short buffer.
    val width = image.width
    val height = image.height
    if (width <= 0 || height <= 0) return null
    val plane = image.planes.firstOrNull() ?: return null
    val pixelStride = plane.pixelStride
    val rowStride = plane.rowStride
    if (pixelStride <= 0 || rowStride <= 0) return null
    // Negative padding means a row holds fewer bytes than width pixels need.
    val rowPadding = rowStride - pixelStride * width
    if (rowPadding < 0) return null
    val src = plane.buffer.duplicate()
    src.rewind()
    val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    // 整行无 padding 时可直接整块拷贝
    if (pixelStride == 4 && rowPadding == 0 && src.remaining() >= width * height * 4) {
      try {
        out.copyPixelsFromBuffer(src)
        return out
      } catch (_: Throwable) {
      }
    }
    // The per-pixel path reads four bytes per pixel, so narrower strides cannot be converted.
    if (pixelStride < 4) {
      out.recycle()
      return null
    }
    val argb = IntArray(width)
    for (y in 0 until height) {
      var pos = y * rowStride
      // Index of the last (alpha) byte of the row's final pixel; for width 2, stride 4 and row 0
      // it is 0 + 4 + 3 = 7, which must be below the capacity.
      val rowEnd = pos + (width - 1) * pixelStride + 3
      if (rowEnd >= src.capacity()) {
        out.recycle()
        return null
      }
      for (x in 0 until width) {
        val r = src.get(pos).toInt() and 0xFF
        val g = src.get(pos + 1).toInt() and 0xFF
        val b = src.get(pos + 2).toInt() and 0xFF
        val a = src.get(pos + 3).toInt() and 0xFF
        // Bytes are read in R, G, B, A order and packed as an ARGB int.
        argb[x] = (a shl 24) or (r shl 16) or (g shl 8) or b
        pos += pixelStride
      }
      out.setPixels(argb, 0, width, 0, y, width, 1)
    }
    return out
  }

  /** 默认屏幕当前窗口的像素尺寸；取不到时退回 displayMetrics。 */
  private fun projectionDisplaySizePx(context: Context, metrics: DisplayMetrics): Pair<Int, Int> {
    // Clamped to at least 1 so the ImageReader and VirtualDisplay always get positive sizes.
    var width = metrics.widthPixels.coerceAtLeast(1)
    var height = metrics.heightPixels.coerceAtLeast(1)
    // currentWindowMetrics exists only from API 30, so older devices keep the displayMetrics size.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      return width to height
    }
    val display = (context.getSystemService(Context.DISPLAY_SERVICE) as? android.hardware.display.DisplayManager)
      ?.getDisplay(android.view.Display.DEFAULT_DISPLAY)
      ?: return width to height
    val displayContext = context.createDisplayContext(display)
    val wm = displayContext.getSystemService(Context.WINDOW_SERVICE) as? android.view.WindowManager
    val bounds = wm?.currentWindowMetrics?.bounds
    if (bounds != null && bounds.width() > 0 && bounds.height() > 0) {
      width = bounds.width()
      height = bounds.height()
    }
    return width to height
  }

  /**
   * Fields are assigned only on success; on failure the new reader is closed and the thread quit,
   * leaving earlier state untouched.
   */
  private fun createCaptureResourcesLocked(context: Context, proj: MediaProjection): Boolean {
    val metrics = context.resources.displayMetrics
    val (width, height) = projectionDisplaySizePx(context, metrics)
    val thread = HandlerThread("auto-bookkeeping-projection-session").apply { start() }
    val handler = Handler(thread.looper)
    // Holds at most two frames, which the drain and acquireLatestImage keep cycling.
    val imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
    val virtualDisplay = runCatching {
      proj.createVirtualDisplay(
        "AutoBookkeepingCapture",
        width,
        height,
        metrics.densityDpi,
        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
        imageReader.surface,
        null,
        handler,
      )
    }.getOrNull()
    if (virtualDisplay == null) {
      AutoBookkeepingNativeHttpLogger.logStability(
        context.applicationContext,
        "[投屏追踪] createVirtualDisplay 失败 ${width}x$height | status=$status",
      )
      imageReader.close()
      thread.quitSafely()
      return false
    }
    AutoBookkeepingNativeHttpLogger.logStability(
      context.applicationContext,
      "[投屏追踪] VirtualDisplay 已创建 ${width}x$height dpi=${metrics.densityDpi}",
    )
    sessionThread = thread
    sessionHandler = handler
    sessionImageReader = imageReader
    sessionVirtualDisplay = virtualDisplay
    return true
  }

  /**
   * The display is released before the reader is closed, and clearing the handler drops any
   * pending prepare, poll or timeout, so finishCapture will not run and callers reset the flags
   * themselves.
   */
  private fun releaseCaptureResourcesLocked() {
    runCatching { sessionImageReader?.setOnImageAvailableListener(null, null) }
    runCatching { sessionVirtualDisplay?.release() }
    runCatching { sessionImageReader?.close() }
    sessionHandler?.removeCallbacksAndMessages(null)
    sessionThread?.quitSafely()
    sessionVirtualDisplay = null
    sessionImageReader = null
    sessionHandler = null
    sessionThread = null
  }

  fun stop() {
    // Stops the projection and service and returns the token, leaving the session idle.
    synchronized(lock) {
      clearProjectionLocked(true)
      captureInFlight.set(false)
      releaseCapturePreparation()
      status = STATUS_IDLE
    }
  }

  fun onServiceDestroyed(service: AutoBookkeepingMediaProjectionService) {
    synchronized(lock) {
      // A destroy notice from a service that no longer owns the session, such as one replaced by a
      // later install, is ignored.
      if (ownerService !== service) return
      ownerService = null
      clearProjectionLocked(true)
      captureInFlight.set(false)
      releaseCapturePreparation()
      status = STATUS_IDLE
    }
  }

  private fun releaseCapturePreparation() {
    val token = activePreparationToken
    activePreparationToken = 0L
    // The field is zeroed before the coordinator is told, so each token is handed back at most
    // once from here.
    AutoBookkeepingNativeCoordinator.releaseCapturePreparation(token)
  }

  /**
   * The callback is unregistered before stop, so this deliberate stop does not also trigger the
   * onStop teardown; the service is told to stop last.
   */
  private fun clearProjectionLocked(stopProjection: Boolean) {
    val proj = projection
    val cb = projectionCallback
    releaseCaptureResourcesLocked()
    projection = null
    projectionCallback = null
    val svc = ownerService
    ownerService = null
    runCatching {
      if (cb != null) proj?.unregisterCallback(cb)
    }
    if (stopProjection) {
      runCatching { proj?.stop() }
    }
    svc?.stopProjectionService()
  }
}
