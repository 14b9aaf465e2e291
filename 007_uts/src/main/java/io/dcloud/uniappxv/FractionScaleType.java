/*
 * Scales a child uniformly by a fixed factor and places it inside the parent so that the leftover
 * space is split by fractional focus positions.
 */
package io.dcloud.uniappxv;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public final class FractionScaleType implements ScalingUtils.ScaleType {
	public final float focusX;
	public final float focusY;
	public final float scale;

	public FractionScaleType(float focusX, float focusY, float scale) {
		this.focusX = focusX;
		this.focusY = focusY;
		this.scale = scale;
	}

	@Override
	public Matrix getTransform(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY) {
		// The focus arguments are ignored; the fields set in the constructor are used. For
		// example, a parent at left 0 and width 200, a child of width 100, scale 1 and focusX 0.5
		// give dx = (200 - 100) * 0.5 = 50, which centres the child.
		float dx = parentRect.left + (parentRect.width() - childWidth * this.scale) * this.focusX;
		float dy = parentRect.top + (parentRect.height() - childHeight * this.scale) * this.focusY;
		outTransform.setScale(this.scale, this.scale);
		outTransform.postTranslate(dx, dy);
		return outTransform;
	}
}
