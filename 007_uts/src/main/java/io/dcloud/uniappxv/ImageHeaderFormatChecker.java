/*
 * Identifies an image format by searching the first header bytes for any of the byte patterns in
 * ImageFormatPatterns.
 */
package io.dcloud.uniappxv;

import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatCheckerUtils;

public final class ImageHeaderFormatChecker implements ImageFormat.FormatChecker {

	@Override
	public ImageFormat determineFormat(byte[] headerBytes, int headerSize) {
		// Headers shorter than the 12 requested bytes are rejected as UNKNOWN before any search.
		if (headerSize < getHeaderSize()) {
			return ImageFormat.UNKNOWN;
		}
		for (byte[] pattern : ImageFormatPatterns.patterns) {
			// The pattern may occur at any index within the header, not only at the start. The
			// first pattern found returns the single shared format.
			int matchedIndex = ImageFormatCheckerUtils.indexOfPattern(
					headerBytes,
					headerSize,
					pattern,
					pattern.length
			);
			if (matchedIndex >= 0) {
				return ImageFormatPatterns.format;
			}
		}
		return ImageFormat.UNKNOWN;
	}

	@Override
	public int getHeaderSize() {
		return 12;
	}
}
