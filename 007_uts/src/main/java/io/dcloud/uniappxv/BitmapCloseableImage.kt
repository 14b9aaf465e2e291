package io.dcloud.uniappxv

import android.graphics.Bitmap
import com.facebook.imagepipeline.image.CloseableImage

/**
 * A bitmap decoded by BitmapImageDecoder, drawn by BitmapDrawableFactory.
 */
class BitmapCloseableImage(@JvmField val bitmap: Bitmap) : CloseableImage
