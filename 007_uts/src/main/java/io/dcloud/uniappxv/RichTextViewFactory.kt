/*
 * Loads the native rich text library, then uses reflection to build a RichTextView and gather its
 * style accessors, optional fields and HTML methods into one RichTextBridge. The library must load
 * before the view class is touched. Any failure in loading or lookup is logged with its underlying
 * cause and yields null, so callers must handle a missing bridge.
 */
package io.dcloud.uniappxv

import android.content.Context
import android.view.View
import io.dcloud.uniappxv.utils.UniLog
import java.lang.reflect.InvocationTargetException

/**
 * 富文本桥接工厂
 * 负责通过反射创建 RichTextView，并查找其可选的方法与字段
 */
object RichTextViewFactory {
    
    @JvmStatic
    fun createRichTextView(context: Context): RichTextBridge? {
        return runCatching {
            // runCatching is inline, so this return exits createRichTextView directly with null
            // and skips the failure log below; the load error was already logged.
            if (!loadRichTextLibrary()) return null
            val richTextViewClass = Class.forName("io.dcloud.uniapp.richtext.RichTextView")
            val instance = richTextViewClass.getConstructor(Context::class.java).newInstance(context)
            val view = instance as View
            val styleClass = Class.forName("io.dcloud.uniapp.richtext.RichTextStyleConfig")
            val getStyleConfig = richTextViewClass.getMethod("getRichTextStyleConfig")
            val setStyleConfig = richTextViewClass.getMethod("setRichTextStyleConfig", styleClass)
            val copyMethod = styleClass.methods.firstOrNull {
                // Picks a copy method that takes at least 24 parameters; its parameter count sets
                // how many componentN getters are fetched, e.g. 25 parameters gives component1
                // through component25.
                it.name == "copy" && it.returnType == styleClass && it.parameterTypes.size >= 24
            }?.apply { isAccessible = true }
            val componentCount = copyMethod?.parameterTypes?.size ?: 0
            val componentMethods = copyMethod?.let {
                Array(componentCount) { index ->
                    styleClass.getMethod("component${index + 1}").apply { isAccessible = true }
                }
            }
            // True only when copy takes more than 24 parameters and the getter exists.
            val useBusinessHtmlDefaults = componentCount > 24 && runCatching {
                styleClass.getMethod("getUseBusinessHtmlDefaults")
            }.isSuccess
            // These fields are optional and stay null when absent, unlike the required style and
            // setHtml methods, whose absence throws and makes the whole creation return null.
            val engineField = runCatching { richTextViewClass.getDeclaredField("engine").apply { isAccessible = true } }.getOrNull()
            val selectionGestureActiveField = runCatching {
                richTextViewClass.getDeclaredField("selectionGestureActive").apply { isAccessible = true }
            }.getOrNull()
            val setHtml = checkNotNull(richTextViewClass.getMethod("setHtml", String::class.java))
            val analyzeHtmlUpdate = runCatching {
                richTextViewClass.getMethod("analyzeHtmlUpdate", String::class.java, String::class.java)
            }.getOrNull()
            val isStreamingAppendHtml = runCatching {
                richTextViewClass.getMethod("isStreamingAppendHtml", String::class.java, String::class.java)
            }.getOrNull()
            RichTextBridge(view, richTextViewClass, getStyleConfig, setStyleConfig, copyMethod, componentMethods, useBusinessHtmlDefaults, engineField, selectionGestureActiveField, setHtml, analyzeHtmlUpdate, isStreamingAppendHtml)
        }.onFailure { error ->
            var cause: Throwable = error
            // Unwraps nested reflection wrappers so the log shows the constructor's real error,
            // stopping at a null target.
            while (cause is InvocationTargetException) {
                cause = cause.targetException ?: break
            }
            UniLog.e("UniRichText", "Create RichTextView failed; check richtext-release.aar is packaged", cause)
        }.getOrNull()
    }


    @JvmStatic
    fun loadRichTextLibrary(): Boolean {
        // runCatching also catches Errors, so a missing or wrong-ABI library becomes false instead
        // of crashing.
        return runCatching {
            System.loadLibrary("richtext")
        }.onFailure { error ->
            var cause: Throwable = error
            while (cause is InvocationTargetException) {
                cause = cause.targetException ?: break
            }
            UniLog.e("UniRichText", "Load librichtext.so failed; check richtext-release.aar contains the current ABI", cause)
        }.isSuccess
    }
}
