/*
 * Lets the image pipeline show decoded images of type BitmapCloseableImage by wrapping each one's
 * bitmap in a BitmapDrawable.
 */
package io.dcloud.uniappxv;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.CloseableImage;

public final class BitmapDrawableFactory implements DrawableFactory {

	@Override
	public boolean supportsImageType(CloseableImage closeableImage) {
		return closeableImage instanceof BitmapCloseableImage;
	}

	@Override
	public Drawable createDrawable(CloseableImage closeableImage) {
		// Only reached for images that supportsImageType accepted, so the cast holds. The drawable
		// uses system resources rather than an app context.
		return new BitmapDrawable(Resources.getSystem() , ((BitmapCloseableImage) closeableImage).bitmap);
	}
}
