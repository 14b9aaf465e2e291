/*
 * Remembers the last touch on a native view element for a short time, so that a later check can
 * tell whether that touch fell inside the same element. recordTouchEnd stores the element with
 * client coordinates and a timestamp. recordNativeTouch stores only the element.
 * isRecentTouchInsideElement uses up a matching record. All state lives in the companion object,
 * so there is one record in the process, and each new record replaces the previous one.
 */
package uts.sdk.modules.DCloudUniForm

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.Date
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus
import io.dcloud.uts.plus
import java.lang.ref.WeakReference

internal class UniAndroidEditorTouchCache {
  companion object {
    private var touchElement: WeakReference<UniNativeViewElement>? = null
    private var touchClientX: Number = -1
    private var touchClientY: Number = -1
    /**
     * A value of 0 means nothing is recorded, and the check returns false at once.
     */
    private var touchAt: Number = 0
    /**
     * This is the age limit for a record. It is compared against Date.now() - touchAt, and an
     * older record is discarded on the next check.
     */
    private val cacheDuration: Number = 300

    fun recordTouchEnd(element: UniNativeViewElement, clientX: Number, clientY: Number): Unit {
      touchElement = WeakReference<UniNativeViewElement>(element)
      touchClientX = clientX
      touchClientY = clientY
      touchAt = Date.now()
    }

    fun recordNativeTouch(element: UniNativeViewElement): Unit {
      touchElement = WeakReference<UniNativeViewElement>(element)
      // Coordinates of -1 mark a touch with no position, and the check then accepts the element
      // without a bounds test.
      touchClientX = -1
      touchClientY = -1
      touchAt = Date.now()
    }

    fun isRecentTouchInsideElement(element: UniNativeViewElement): Boolean {
      if (touchAt <= 0) {
        return false
      }
      if (Date.now() - touchAt > cacheDuration) {
        clear()
        return false
      }
      val cachedRef: UniNativeViewElement? = touchElement?.get()
      if (cachedRef == null) {
        clear()
        return false
      }
      // A different element leaves the record untouched, so it can still match its own element
      // before it expires.
      if (cachedRef !== element) {
        return false
      }
      if (touchClientX < 0 || touchClientY < 0) {
        clear()
        return true
      }
      // The edges count as inside. For example, x=10 and width=100 accept touchClientX from 10 to
      // 110. A hit clears the record so it matches only once, and a miss keeps it.
      val rect = element.boundingClientRect
      val isInside = touchClientX >= rect.x &&
        touchClientX <= rect.x + rect.width &&
        touchClientY >= rect.y &&
        touchClientY <= rect.y + rect.height
      if (isInside) {
        clear()
      }
      return isInside
    }

    private fun clear(): Unit {
      touchElement = null
      touchClientX = -1
      touchClientY = -1
      touchAt = 0
    }
  }
}
