/*
 * Shrinks EditText line spacing to 0.82 times normal, with no added pixels.
 */
package uts.sdk.modules.jingshaTextareaTight

import android.widget.EditText

import kotlin.jvm.JvmStatic

object JingshaTextareaTightNative {
	@JvmStatic
	fun apply(editText: EditText) {
		editText.setLineSpacing(0f, 0.82f)
	}
}
