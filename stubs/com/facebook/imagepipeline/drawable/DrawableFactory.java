// Stand-in for Fresco's DrawableFactory (Fresco is served only as AARs): makes a Drawable for a decoded image.
package com.facebook.imagepipeline.drawable;

import android.graphics.drawable.Drawable;

import com.facebook.imagepipeline.image.CloseableImage;

public interface DrawableFactory {
    boolean supportsImageType(CloseableImage image);

    Drawable createDrawable(CloseableImage image);
}
