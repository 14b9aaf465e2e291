// Stand-in for Fresco's ScalingUtils (Fresco is served only as AARs): the scale type interface.
package com.facebook.drawee.drawable;

import android.graphics.Matrix;
import android.graphics.Rect;

public final class ScalingUtils {
    private ScalingUtils() {
    }

    public interface ScaleType {
        Matrix getTransform(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY);
    }
}
