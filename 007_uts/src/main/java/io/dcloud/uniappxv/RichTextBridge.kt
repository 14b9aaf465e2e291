package io.dcloud.uniappxv

import android.view.View
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * A RichTextView built by RichTextViewFactory and the members found on it; optional ones are null.
 */
class RichTextBridge(
    val view: View,
    val richTextViewClass: Class<*>,
    val getStyleConfig: Method,
    val setStyleConfig: Method,
    val copyMethod: Method?,
    val componentMethods: Array<Method>?,
    val useBusinessHtmlDefaults: Boolean,
    val engineField: Field?,
    val selectionGestureActiveField: Field?,
    val setHtml: Method,
    val analyzeHtmlUpdate: Method?,
    val isStreamingAppendHtml: Method?,
)
