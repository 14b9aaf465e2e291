/*
 * Applies tight line spacing to the textarea's Android EditText; a null element or a missing view
 * changes nothing.
 */
package uts.sdk.modules.jingshaTextareaTight

import android.widget.EditText

import io.dcloud.uniappxv.runtime.UniElement

fun applyTightTextareaLineSpacing(textareaElement: UniElement?): Unit {
	val editText = textareaElement?.getAndroidView() as EditText?
	if (editText != null) {
		JingshaTextareaTightNative.apply(editText)
	}
}
