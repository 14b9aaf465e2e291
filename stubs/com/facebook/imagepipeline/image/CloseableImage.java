// Stand-in for Fresco's CloseableImage (Fresco is served only as AARs): a decoded image.
package com.facebook.imagepipeline.image;

public interface CloseableImage {
}
