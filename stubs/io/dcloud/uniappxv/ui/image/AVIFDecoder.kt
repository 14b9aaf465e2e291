// Stand-in for the uni-app x host's AVIF decoder: only the decoded image type that canvases read.
package io.dcloud.uniappxv.ui.image

import android.graphics.Bitmap
import com.facebook.imagepipeline.image.CloseableImage

object AVIFDecoder {
    class CloseableAvifImage(val bitmap: Bitmap) : CloseableImage
}
