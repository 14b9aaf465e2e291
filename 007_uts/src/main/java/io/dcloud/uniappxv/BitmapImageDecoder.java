/*
 * Decodes encoded image bytes into a bitmap with the platform ImageDecoder and wraps the result in
 * a BitmapCloseableImage. decode first copies the bytes, either from the pooled byte buffer or
 * from the input stream. It then builds a decoder source from them, and configureDecoder picks the
 * allocator during decoding. A null result means no image, whether the cause is an old platform
 * release, missing data or a failed decode.
 */
package io.dcloud.uniappxv;

import android.graphics.Bitmap;
import android.os.Build;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.QualityInfo;

import java.io.InputStream;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

public final class BitmapImageDecoder implements ImageDecoder {

	// 请求硬件位图时使用硬件分配器，否则使用软件分配器
	public static void configureDecoder(ImageDecodeOptions options, android.graphics.ImageDecoder decoder,
			android.graphics.ImageDecoder.ImageInfo info, android.graphics.ImageDecoder.Source source) {
		decoder.setAllocator(options.bitmapConfig == Bitmap.Config.HARDWARE
				? android.graphics.ImageDecoder.ALLOCATOR_HARDWARE
				: android.graphics.ImageDecoder.ALLOCATOR_SOFTWARE);
	}

	@Override
	public CloseableImage decode(EncodedImage encodedImage, int i,
			QualityInfo qualityInfo, ImageDecodeOptions imageDecodeOptions) {
		// Below API 31 this decoder produces nothing and returns null.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
			return null;
		}
		try {
			final android.graphics.ImageDecoder.Source source;
			CloseableReference<PooledByteBuffer> ref = encodedImage.getByteBufferRef();
			PooledByteBuffer buffer = ref != null ? ref.get() : null;
			if (buffer != null) {
				try {
					// A positive length argument caps the copy; otherwise the whole encoded size
					// is read. For example, length 0 with size 4096 gives a 4096-byte array.
					byte[] bytes = new byte[i > 0 ? i : encodedImage.getSize()];
					buffer.read(0, bytes, 0, bytes.length);
					source = android.graphics.ImageDecoder.createSource(bytes);
				} finally {
					// The buffer reference is closed once the bytes are copied, even if the read
					// throws.
					CloseableReference.closeSafely(ref);
				}
			} else {
				// Without a pooled buffer the bytes come from the stream, which is read to the end
				// and then closed.
				InputStream inputStream = encodedImage.getInputStream();
				if (inputStream == null) {
					source = null;
				} else {
					try {
						byte[] bytes = ByteStreamsKt.readBytes(inputStream);
						source = android.graphics.ImageDecoder.createSource(bytes);
					} finally {
						CloseableKt.closeFinally(inputStream, null);
					}
				}
			}

			if (source == null) return null;
			Bitmap bitmap = android.graphics.ImageDecoder.decodeBitmap(source, (decoder, info, source1) -> {
				configureDecoder(imageDecodeOptions, decoder, info, source1);
			});
			return new BitmapCloseableImage(bitmap);
		} catch (Exception e) {
			return null;
		}
	}

}
