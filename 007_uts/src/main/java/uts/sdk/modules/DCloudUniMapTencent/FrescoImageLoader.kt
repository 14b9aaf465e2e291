/*
 * Loads an image from a local path or a URI into a Bitmap through Fresco's image pipeline and
 * reports back on the UI thread. loadBitmap first makes sure Fresco is initialized; initialize
 * locks on this object so that concurrent first calls initialize only once. It then builds a
 * request, resized only when asked, fetches the decoded image and subscribes. A decoded bitmap is
 * handed over as an immutable copy, while a null bitmap and a pipeline failure both go to
 * onFailure.
 */
package uts.sdk.modules.DCloudUniMapTencent

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder

import java.io.File

object FrescoImageLoader {

    fun loadBitmap(
        context: Context,
        path: String,
        width: Int?,
        height: Int?,
        onSuccess: (Bitmap) -> Unit,
        onFailure: () -> Unit
    ) {
        initialize(context)

        // A path starting with "/" is taken as an absolute file path and becomes a file URI;
        // anything else, such as an https URL, is parsed as given.
        val uri = if (path.startsWith("/")) {
            Uri.fromFile(File(path))
        } else {
            Uri.parse(path)
        }

        val builder = ImageRequestBuilder.newBuilderWithSource(uri)
        // The image is resized only when both dimensions are given; a single width or height is
        // ignored.
        if (width != null && height != null) {
            builder.setResizeOptions(ResizeOptions(width, height))
        }
        val imagePipeline = Fresco.getImagePipeline()
        val dataSource = imagePipeline.fetchDecodedImage(builder.build(), null)

        // UiThreadImmediateExecutorService makes both callbacks run on the main thread.
        dataSource.subscribe(object : BaseBitmapDataSubscriber() {
            override fun onNewResultImpl(bitmap: Bitmap?) {
                if (bitmap == null) {
                    onFailure()
                    return
                }
                // The pipeline keeps ownership of the bitmap and releases it after this callback
                // returns, so only a copy may outlive the call. ARGB_8888 is used when the bitmap
                // has no config.
                onSuccess(bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false))
            }

            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                onFailure()
            }
        }, UiThreadImmediateExecutorService.getInstance())
    }

    private fun initialize(context: Context) {
        synchronized(this) {
            if (!Fresco.hasBeenInitialized()) {
                Fresco.initialize(context)
            }
        }
    }
}
