package io.dcloud.uniappxv

import com.facebook.imageformat.ImageFormat

/**
 * AVIF header marks for ImageHeaderFormatChecker: the `ftyp` box with an avif or avis brand.
 */
object ImageFormatPatterns {
    @JvmField
    val patterns: Array<ByteArray> = arrayOf("ftypavif".toByteArray(Charsets.US_ASCII), "ftypavis".toByteArray(Charsets.US_ASCII))

    @JvmField
    val format = ImageFormat("AVIF", "avif")
}
