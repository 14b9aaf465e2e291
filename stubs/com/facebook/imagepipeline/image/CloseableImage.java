// Stand-in for Fresco's CloseableImage (Fresco is served only as AARs): a decoded image.
package com.facebook.imagepipeline.image;

public interface CloseableImage {
    default java.util.Map<String, Object> getExtras() {
        return java.util.Map.of();
    }

    default int getWidth() {
        return 0;
    }

    default int getHeight() {
        return 0;
    }
}
