// Stand-in for an on-device OCR engine (none is served here): it reads no text from the image, so a probe finds nothing, unless a test's own call gives it the texts to return.
package ocr

import android.graphics.Bitmap

object OnDeviceTextRecognizer {
    @Volatile
    private var givenTexts: List<String> = emptyList()

    /** The text lines read from [image], top to bottom. */
    fun recognize(image: Bitmap): List<String> = givenTexts

    /** A test's control: the lines the next recognitions return. */
    fun giveTexts(texts: List<String>) {
        givenTexts = texts
    }
}
