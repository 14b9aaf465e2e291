// Stand-in for the uni-app x host's element with hover classes, base of its text element: hover settings, parent, background colour and native style values by property id.
package io.dcloud.uniappxv.runtime

import io.dcloud.uniappxv.UniBaseElement

open class UniHoverClassElementImpl : UniBaseElement(), UniViewElement {
    val hover = LinkedHashMap<String, Any>()
    /** Style values applied to the native view, by property id. */
    val nativeStyles = LinkedHashMap<Int, Any?>()
    var destroyed = false
        private set

    override fun hoverStartTime(value: Number) {
        hover["hoverStartTime"] = value
    }

    override fun hoverStayTime(value: Number) {
        hover["hoverStayTime"] = value
    }

    override fun hoverStopPropagation(value: Boolean) {
        hover["hoverStopPropagation"] = value
    }

    open fun backgroundColor(value: Int?) {
        nativeStyles[65] = value
    }

    open fun destroy() {
        destroyed = true
    }

    open fun forEachProperty(action: (String, Any?) -> Unit) {
        forEachAttribute { key, value -> action(key, value) }
    }

    open fun applyStyleProperty(key: Int, value: Any?, syncToC: Boolean) {
        applyStyleProperty(key, value)
        setNativeStyleValue(key, value)
    }

    open fun setNativeStyleValue(key: Int, value: Any?) {
        nativeStyles[key] = value
    }

    open fun getNativeStyleValue(key: Int): Any? = nativeStyles[key]

    open fun getPlatformStyleString(key: Int): String? = nativeStyles[key]?.toString()
}
