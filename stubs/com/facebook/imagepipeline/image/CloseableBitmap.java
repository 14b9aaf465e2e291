// Stand-in for Fresco's CloseableBitmap (Fresco is served only as AARs): a decoded image over a bitmap.
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

public interface CloseableBitmap extends CloseableImage {
    Bitmap getUnderlyingBitmap();
}
