// Stand-in for Fresco's ImageDecodeOptions (Fresco is served only as AARs): the bitmap config asked for.
package com.facebook.imagepipeline.common;

import android.graphics.Bitmap;

public class ImageDecodeOptions {
    public final Bitmap.Config bitmapConfig;

    public ImageDecodeOptions(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }
}
