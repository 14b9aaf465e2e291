/*
 * Renders a canvas element into a TextureView, forwards its surface lifecycle to native GCanvas
 * hooks, and keeps process-wide registries of canvases and decoded images. Each view registers
 * under its key in canvasViews through a weak reference, so static entry points such as
 * requestAutoFlush and bindImageTexture can find it and prune dead entries. preloadImage records a
 * pending path per imageId, loads it through the app's image loader, copies the bitmap into
 * imageBitmaps and reports the outcome on the native main queue. A pending path that no longer
 * matches causes a stale result to be discarded. Flush requests are coalesced into one flushCmd
 * per animation frame via autoFlushPending. Losing the surface fires contextlost, and the next
 * available surface fires contextrestored.
 */
package io.dcloud.canvas

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.opengl.GLES20
import android.os.Build
import android.os.Looper
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.taobao.gcanvas.GCanvasJNI
import com.taobao.gcanvas.util.GLog

import io.dcloud.uniappxv.runtime.UniApp
import io.dcloud.uniappxv.runtime.BitmapListener
import io.dcloud.uniappxv.runtime.UniAppUtil
import io.dcloud.uniappxv.runtime.UniNativeViewElementImpl
import io.dcloud.uniappxv.runtime.UniNativeViewEvent
import io.dcloud.uniappxv.ui.image.AVIFDecoder
import io.dcloud.uniappxv.utils.ThreadManager
import io.dcloud.uniappxv.utils.ValueHelper

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * canvasId defaults to the element's nodeId as text and is the key for every GCanvasJNI call and
 * for the canvasViews registry.
 */
class UniCanvasView @JvmOverloads constructor(
  val nativeElement: UniNativeViewElementImpl,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  val canvasId: String = nativeElement.nodeId.toString()
) : TextureView(nativeElement.nativeContext, attrs, defStyleAttr),TextureView.SurfaceTextureListener {

  init {
    initCanvasView(canvasId)
  }

  /**
   * Makes this view its own SurfaceTextureListener with a transparent, non-opaque hardware layer;
   * the registry entry replaces any earlier view registered under the same id.
   */
  fun initCanvasView(canvasId: String){
    GCanvasJNI.load()
    surfaceTextureListener = this
    isOpaque = false
    setBackgroundColor(Color.TRANSPARENT)
    setLayerType(LAYER_TYPE_HARDWARE, null)
    canvasViews[canvasId] = WeakReference(this)
  }

  /**
   * Unregisters the view and clears both flags before onDestroy releases the surface, so an
   * already queued frame sends no flush and a later surface dispatches no contextrestored.
   */
  fun destroy() {
    canvasViews.remove(canvasId)
    autoFlushPending = false
    shouldDispatchContextRestoredEvent = false
    onDestroy()
  }

  private var surface: Surface? = null
  private var backgroundColor: Int = 0
  /**
   * Extra listeners that receive each surface texture callback, after this view's handling for
   * available and size changes but before it for destroyed; cleared on exit.
   */
  internal var delegateListeners: ArrayList<SurfaceTextureListener>? = null
  /**
   * True while a postOnAnimation flush is queued; reset on destroy, detach, surface loss and exit
   * so a queued frame then does nothing.
   */
  private var autoFlushPending = false
  /**
   * Set when the surface is destroyed so the next available surface dispatches contextrestored;
   * only destroy resets it.
   */
  private var shouldDispatchContextRestoredEvent = false

  /**
   * Mutable out-parameter that bindImageTexture fills with the bound bitmap's pixel size.
   */
  class TextureDimension {
    @JvmField
    var width = 0

    @JvmField
    var height = 0
  }

  companion object {
    /**
     * Weak references mean a registry entry alone does not keep a view alive; entries found
     * cleared during a lookup are removed.
     */
    private val canvasViews = ConcurrentHashMap<String, WeakReference<UniCanvasView>>()
    /**
     * Bitmaps owned by this registry per imageId; any bitmap replaced or released here is
     * recycled.
     */
    private val imageBitmaps = ConcurrentHashMap<String, Bitmap>()
    /**
     * Path of the in-flight load per imageId, compared on completion to drop superseded results.
     */
    private val pendingImageSources = ConcurrentHashMap<String, String>()


    init {
      GCanvasJNI.load()
    }

    /**
     * Returns true once a load has started, not when it succeeds; the outcome arrives later
     * through nativeOnImageLoadResult. Releasing first recycles any bitmap already stored under
     * imageId, and the pending path is set before loadBitmap so even a fast callback sees its own
     * path. Empty ids or paths, an unknown appId or any exception give false.
     */
    @JvmStatic
    fun preloadImage(
      appId: Int,
      imageId: String?,
      path: String?
    ) : Boolean {
      try {
        if (imageId.isNullOrEmpty() || path.isNullOrEmpty()) {
          return false
        }
        val app = UniAppUtil.findAppById(appId) ?: return false
        releaseImage(imageId)
        pendingImageSources[imageId] = path
        loadBitmap(app, appId, imageId, path)
        return true
      } catch (_: Throwable) {
        return false
      }
    }

    /**
     * Removing the pending path also makes an in-flight load for this id recycle its bitmap on
     * arrival without reporting a result.
     */
    @JvmStatic
    fun releaseImage(imageId: String?) {
      if (imageId.isNullOrEmpty()) {
        return
      }
      pendingImageSources.remove(imageId)
      val oldBitmap = imageBitmaps.remove(imageId)
      if (oldBitmap != null && !oldBitmap.isRecycled) {
        oldBitmap.recycle()
      }
    }

    @JvmStatic
    private fun nativeOnImageLoadResult(
      appId: Int,
      imageId: String,
      path: String,
      success: Boolean,
      bitmapWidth: Int,
      bitmapHeight: Int,
      naturalWidth: Int,
      naturalHeight: Int
    ) {}


    /**
     * Returns false for an empty id or a missing or collected view, removing a collected entry;
     * otherwise it schedules a coalesced flush and returns true.
     */
    @JvmStatic
    fun requestAutoFlush(canvasId: String?) : Boolean {
      if (canvasId.isNullOrEmpty()) {
        return false
      }

      val canvasView = canvasViews[canvasId]?.get()
      if (canvasView == null) {
        canvasViews.remove(canvasId)
        return false
      }
      canvasView.requestRenderFlush()
      return true
    }

    /**
     * Every failure path (no request, exception, fail, cancel, null copy) uses the two-argument
     * remove, so it clears the pending entry only while it still holds this path, and reports
     * failure with zero sizes.
     */
    private fun loadBitmap(
      app: UniApp,
      appId: Int,
      imageId: String,
      path: String
    ) {
      try {
        val request = app.loadBitmap(path, 0, 0, object : BitmapListener {
          override fun onSuccess(dataSource: CloseableReference<*>) {
            // Natural size is read before the reference is closed in the finally below.
            val naturalSize = getNaturalSizeFromCloseableReference(dataSource)
            // The copy gives imageBitmaps a bitmap of its own that outlives the reference closed
            // in finally.
            val bitmap = try {
              copyBitmapFromCloseableReference(dataSource)
            } catch (_: Throwable) {
              null
            } finally {
              CloseableReference.closeSafely(dataSource)
            }
            if (bitmap == null) {
              pendingImageSources.remove(imageId, path)
              notifyImageLoadResult(appId, imageId, path, false, 0, 0, 0, 0)
              return
            }
            // A newer request replaced this image while it was loading
            if (pendingImageSources[imageId] != path) {
              // No result is reported for a superseded or released load.
              if (!bitmap.isRecycled) {
                bitmap.recycle()
              }
              return
            }
            // put returns the bitmap previously stored for this id, which is recycled so only the
            // newest remains.
            imageBitmaps.put(imageId, bitmap)?.let { oldBitmap ->
              if (!oldBitmap.isRecycled) {
                oldBitmap.recycle()
              }
            }
            val bitmapWidth = bitmap.width
            val bitmapHeight = bitmap.height
            // Example: an image encoded at 4000x3000 and decoded to 1000x750 reports bitmap
            // 1000x750 and natural 4000x3000; without size data both pairs equal the bitmap size.
            val naturalWidth = naturalSize?.first ?: bitmapWidth
            val naturalHeight = naturalSize?.second ?: bitmapHeight
            pendingImageSources.remove(imageId, path)
            notifyImageLoadResult(appId, imageId, path, true, bitmapWidth, bitmapHeight, naturalWidth, naturalHeight)
          }

          override fun onFail(cause: Any?) {
            pendingImageSources.remove(imageId, path)
            notifyImageLoadResult(appId, imageId, path, false, 0, 0, 0, 0)
          }

          override fun onCancel() {
            pendingImageSources.remove(imageId, path)
            notifyImageLoadResult(appId, imageId, path, false, 0, 0, 0, 0)
          }
        })
        if (request == null) {
          pendingImageSources.remove(imageId, path)
          notifyImageLoadResult(appId, imageId, path, false, 0, 0, 0, 0)
        }
      } catch (_: Throwable) {
        pendingImageSources.remove(imageId, path)
        notifyImageLoadResult(appId, imageId, path, false, 0, 0, 0, 0)
      }
    }

    /**
     * Schedules the native callback on the native main queue, falling back to the UI thread if
     * that scheduling throws; exceptions from the callback itself are swallowed.
     */
    private fun notifyImageLoadResult(
      appId: Int,
      imageId: String,
      path: String,
      success: Boolean,
      bitmapWidth: Int,
      bitmapHeight: Int,
      naturalWidth: Int,
      naturalHeight: Int
    ) {
      val runnable = Runnable {
        try {
          nativeOnImageLoadResult(appId, imageId, path, success, bitmapWidth, bitmapHeight, naturalWidth, naturalHeight)
        } catch (_: Throwable) {
        }
      }
      try {
        ThreadManager.runOnNativeMainQueue(runnable)
      } catch (_: Throwable) {
        ThreadManager.runOnUI(runnable)
      }
    }

    /**
     * Uploads a preloaded bitmap into an existing GL texture as 2D level 0 RGBA unsigned bytes and
     * writes its size into dimension before the bind. Returns false for empty ids, textureId <= 0,
     * a null dimension, a missing or collected canvas (pruned), an image not yet loaded, or any
     * exception.
     */
    @JvmStatic
    fun bindImageTexture(
      key: String?,
      imageId: String?,
      textureId: Int,
      dimension: TextureDimension?
    ): Boolean {
      try {
        if (key.isNullOrEmpty() || imageId.isNullOrEmpty() || textureId <= 0 || dimension == null) {
          return false
        }
        val canvasView = canvasViews[key]?.get()
        if (canvasView == null) {
          canvasViews.remove(key)
          return false
        }

        val bitmap = imageBitmaps[imageId] ?: return false

        dimension.width = bitmap.width
        dimension.height = bitmap.height

        GCanvasJNI.bindTexture(
          key,
          bitmap,
          textureId,
          GLES20.GL_TEXTURE_2D,
          0,
          GLES20.GL_RGBA,
          GLES20.GL_RGBA,
          GLES20.GL_UNSIGNED_BYTE
        )
        return true
      } catch (_: Throwable) {
        return false
      }
    }

    /**
     * Handles plain decoded bitmaps and AVIF images; other image types yield null, which
     * loadBitmap reports as a failure.
     */
    private fun copyBitmapFromCloseableReference(reference: CloseableReference<*>?): Bitmap? {
      try {
        if (!CloseableReference.isValid(reference)) {
          return null
        }
        val image = reference?.get() as? CloseableImage ?: return null
        val sourceBitmap = when (image) {
          is CloseableBitmap -> image.underlyingBitmap
          is AVIFDecoder.CloseableAvifImage -> image.bitmap
          else -> null
        } ?: return null
        // HARDWARE bitmaps keep no CPU-accessible pixels, so they are copied as ARGB_8888; a null
        // source config also falls back to ARGB_8888.
        val config = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && sourceBitmap.config == Bitmap.Config.HARDWARE) {
          Bitmap.Config.ARGB_8888
        } else {
          sourceBitmap.config ?: Bitmap.Config.ARGB_8888
        }
        return sourceBitmap.copy(config, false)
      } catch (_: Throwable) {
        return null
      }
    }

    /**
     * Prefers encoded_width and encoded_height from the image extras, then the image's own size,
     * each pair only if both values are positive; otherwise returns null and the caller uses the
     * bitmap size.
     */
    private fun getNaturalSizeFromCloseableReference(reference: CloseableReference<*>?): Pair<Int, Int>? {
      try {
        if (!CloseableReference.isValid(reference)) {
          return null
        }
        val image = reference?.get() as? CloseableImage ?: return null
        val extras = image.extras
        val encodedWidth = ValueHelper.getInt(extras["encoded_width"], -1)
        val encodedHeight = ValueHelper.getInt(extras["encoded_height"], -1)
        if (encodedWidth > 0 && encodedHeight > 0) {
          return Pair(encodedWidth, encodedHeight)
        }
        if (image.width > 0 && image.height > 0) {
          return Pair(image.width, image.height)
        }
      } catch (_: Throwable) {
      }
      return null
    }
  }

  /**
   * A ColorDrawable is not applied to the view; its color becomes the GCanvas clear color and is
   * also passed to the surface hooks. Other drawables go to TextureView.
   */
  override fun setBackground(background: Drawable?) {
    if (background is ColorDrawable) {
      backgroundColor = background.color
      GCanvasJNI.setClearColor(canvasKey, backgroundColor)
      return
    }
    super.setBackground(background)
  }

  @Deprecated("TextureView background drawable is intentionally ignored for canvas rendering.")
  override fun setBackgroundDrawable(background: Drawable?) {
  }

  /**
   * A string that fails to parse leaves the previous color unchanged.
   */
  fun updateBackground(colorStr:String) {
    // Keep GCanvas clear color in sync with the parsed background color.
    val color = try {
      ValueHelper.valueToColor(colorStr)
    }catch (throwable: Throwable){
      return;
    }
    backgroundColor = color
    GCanvasJNI.setClearColor(canvasKey, backgroundColor)
  }


  /**
   * Callable from any thread; off the main thread it posts to the view so the pending check runs
   * on the main thread.
   */
  internal fun requestRenderFlush() {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      requestRenderFlushOnMainThread()
    } else {
      post {
        requestRenderFlushOnMainThread()
      }
    }
  }

  /**
   * Several requests before the next frame collapse into one callback: only the first sets the
   * flag and schedules.
   */
  private fun requestRenderFlushOnMainThread() {
    if (autoFlushPending) {
      return
    }
    autoFlushPending = true
    postOnAnimation {
      flushPendingRenderCommands()
    }
  }

  /**
   * Skips when teardown cleared the flag after scheduling, so no flush is sent to an exited
   * canvas.
   */
  private fun flushPendingRenderCommands() {
    if (!autoFlushPending) {
      return
    }
    autoFlushPending = false
    GCanvasJNI.flushCmd(canvasKey, true)
  }

  private val app: UniApp
    get() =
      nativeElement.nativeApp
  /**
   * -1 when the element has no page or app.
   */
  internal val appId: Int
    get() = nativeElement.nativePage?.app?.id?: -1




  fun setContextType(contextType: `Spec$ContextType`){
    GCanvasJNI.setWrapperContextType(canvasKey,contextType.value())
  }

  override fun onWindowVisibilityChanged(visibility: Int) {
    super.onWindowVisibilityChanged(visibility)
    GLog.d("on window visibility changed.visibility=${visibility}")

  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Re-registers after a detach removed the entry; canvasKey equals canvasId, so this matches
    // the key used at init.
    canvasViews[canvasKey] = WeakReference(this)
  }

  override fun onDetachedFromWindow() {
    // Until reattached, requestAutoFlush and bindImageTexture return false for this key.
    autoFlushPending = false
    canvasViews.remove(canvasKey)
    super.onDetachedFromWindow()
  }

  val canvasKey: String
    get() = canvasId


  fun onDestroy() {
    onRequestExit()
  }


  private fun nativeOnSurfaceCreated(key: String, surface: Surface) {}

  private fun nativeOnRenderExit(key: String) {}

  private fun nativeOnSurfaceChanged(
    key: String, surface: Surface?,
    r: Int, width: Int, height: Int,
    backgroundColor: Int
  ) {}

  private fun nativeOnSurfaceDestroyed(key: String, surface: Surface?) {}

  private fun nativeOnSurfaceTextureAvailable(
    key: String, surface: Surface?,
    r: Int, width: Int, height: Int,
    backgroundColor: Int
  ) {}


  /**
   * Reuses a retained Surface or wraps the texture. It then calls the native hook, refreshes
   * arguments, enables high quality and flushes commands, dispatches contextrestored only after an
   * earlier loss, and finally notifies delegates.
   */
  override fun onSurfaceTextureAvailable(
    surface: SurfaceTexture,
    width: Int,
    height: Int
  ) {
    GLog.d("on surfaceTexture Available.")
    val activeSurface = this.surface ?: Surface(surface).also { this.surface = it }
    nativeOnSurfaceTextureAvailable(canvasKey, activeSurface,0,width,height,backgroundColor)
    GCanvasJNI.refreshArguments(canvasKey)
    GCanvasJNI.setWrapperHiQuality(canvasKey,true)
    GCanvasJNI.flushCmd(canvasKey, true)
    if (shouldDispatchContextRestoredEvent) {
      dispatchCanvasContextEvent("contextrestored")
    }
    delegateListeners?.forEach {
      it.onSurfaceTextureAvailable(surface, width, height)
    }
  }

  override fun onSurfaceTextureSizeChanged(
    surface: SurfaceTexture,
    width: Int,
    height: Int
  ) {
    GLog.d("on surfaceTexture changed.")
    // A Surface is created here too if none is held, so the native hook gets the current texture.
    val activeSurface = this.surface ?: Surface(surface).also { this.surface = it }
    nativeOnSurfaceChanged(canvasKey, activeSurface,0,width,height,backgroundColor)
    delegateListeners?.forEach {
      it.onSurfaceTextureSizeChanged(surface, width, height)
    }

  }

  /**
   * Delegates are told first, then contextlost fires. The held Surface is released only if still
   * valid. Returning true lets TextureView release the SurfaceTexture.
   */
  override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
    GLog.d("on surfaceTexture destroyed.")
    delegateListeners?.forEach {
      it.onSurfaceTextureDestroyed(surface)
    }
    shouldDispatchContextRestoredEvent = true
    dispatchCanvasContextEvent("contextlost")
    autoFlushPending = false
    nativeOnSurfaceDestroyed(canvasKey, this.surface)
    if (this.surface?.isValid == true) {
      this.surface?.release()
      this.surface = null
    }
    return true
  }

  override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

  }


  /**
   * Releases the Surface unconditionally, drops any pending flush, signals render exit and clears
   * delegates; it leaves the canvasViews entry, which destroy removes.
   */
  fun onRequestExit(){
    GLog.d("on RequestExit")
    surface?.release()
    surface = null
    autoFlushPending = false
    nativeOnRenderExit(canvasKey)
    delegateListeners?.clear()
  }

  /**
   * Dispatches only when the element has a listener for this event name.
   */
  fun dispatchCanvasContextEvent(name: String) {
    if (nativeElement.containsEvent(name)) {
      nativeElement.dispatchEvent(UniNativeViewEvent(name))
    }
  }

}
