/*
 * Wraps a native image view as a page component. createNativeView chooses either a modern or a
 * default implementation. The setters, getters and applySrc all reach that view through an
 * ImageHostView cast, so each of them does nothing while nativeView is null. Attribute names
 * arrive as strings through applySrc and are read back through getAnyAttribute, and a src change
 * can be deferred through the page's task queue.
 */
package io.dcloud.uniappxv

import android.content.Context
import android.view.View

import io.dcloud.uniappxv.runtime.UniImageModeType
import io.dcloud.uniappxv.runtime.UniNativeImageView
import io.dcloud.uniappxv.utils.ValueHelper

import kotlin.jvm.functions.Function2

class NativeImageComponent(id: Int, page: ActivityPage) :
    ComponentBase(id, page), UniNativeImageView {
    /**
     * Holds the chosen image view; getHostView and getAndroidView cast it to HostView, and the
     * attribute code casts it to ImageHostView.
     */
    var nativeView: Any? = null
        set(value) {
            field = value
        }

    override fun createNativeView(context: Context) {
        // Uses the modern view only when it is requested and ImageFeatureCheck allows it. An
        // unsupported modern request gives null, and the elvis then falls back to
        // DefaultImageView, so the result is never null.
        nativeView = (if (useModernImage()) {
            if (ImageFeatureCheck.isSupported()) ModernImageView(this) else null
        } else {
            DefaultImageView(context, this)
        }) ?: DefaultImageView(context, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        (nativeView as ImageHostView?)?.release()
    }

    override fun applySrc(name: String, value: Any?): Boolean {
        // Returns true for the four handled names and false for any other name. src goes through
        // the queued path, and lazy-load defaults to true.
        when (name) {
            "mode" -> {
                this.mode(UniImageModeType.from(value))
                return true
            }
            "src" -> {
                // If value2String returns null, the !! throws a NullPointerException.
                this.src(ValueHelper.value2String(value)!!, true)
                return true
            }
            "lazy-load" -> {
                this.lazyLoad(ValueHelper.toBoolean(value, true))
                return true
            }
            "fade-show" -> {
                this.fadeShow(ValueHelper.toBoolean(value))
                return true
            }
        }
        return false
    }

    /**
     * Reports only src, mode, lazy-load and fade-show, in that order; flatten can be read through
     * getAnyAttribute but is not listed here.
     */
    override fun queryAttributeAll(function: Function2<String, Any?, Unit>) {
        function("src", this.getAnyAttribute("src"))
        function("mode", this.getAnyAttribute("mode"))
        function("lazy-load", this.getAnyAttribute("lazy-load"))
        function("fade-show", this.getAnyAttribute("fade-show"))
    }

    override fun getAnyAttribute(name: String): Any? {
        // Values are read back from the native view, with mode turned back into its name; an
        // absent view or an unknown name gives null.
        return when (name) {
            "flatten" -> this.flatten
            "mode" -> UniImageModeType.toName((nativeView as ImageHostView?)?.mode)
            "fade-show" -> (nativeView as ImageHostView?)?.fadeShow as Any?
            "src" -> (nativeView as ImageHostView?)?.currentSrc
            "lazy-load" -> (nativeView as ImageHostView?)?.lazyLoad as Any?
            else -> null
        }
    }

    override fun mode(mode: Int) {
        (nativeView as ImageHostView?)?.mode = mode
    }

    override fun src(value: String) {
        this.src(value, true)
    }

    override fun src(value: String, queue: Boolean) {
        // When queued, the update runs as a RenderTask appended to the page queue, and the queue
        // is drained at once; otherwise the source is set directly.
        if (queue) {
            val r = RenderTask {
                (nativeView as ImageHostView?)?.src(value)
            }
            page.taskQueue.value.also { it.append(r) }.drain()
        } else {
            (nativeView as ImageHostView?)?.src(value)
        }
    }

    override fun lazyLoad(lazy: Boolean) {
        val isLazyLoad = ValueHelper.toBoolean(lazy, true)
        (nativeView as ImageHostView?)?.lazyLoad = isLazyLoad
    }

    override fun fadeShow(show: Boolean) {
        val isFadeShow = ValueHelper.toBoolean(show, false)
        (nativeView as ImageHostView?)?.fadeShow = isFadeShow
    }

    override fun getHostView(): HostView? {
        return nativeView as HostView?
    }

    override fun getAndroidView(): View? {
        return (nativeView as HostView?)?.androidView
    }
}
