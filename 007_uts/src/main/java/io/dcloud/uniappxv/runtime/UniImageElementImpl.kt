/*
 * Image element that handles the attributes fade-show, lazy-load, mode and src by queuing a render
 * task, and passes every other key to UniBaseElement. Each task is given to setPropTaskToRender,
 * which takes a block; when the task runs, it checks that nativeView is a UniNativeImageView and
 * drops the value if it is not. Reading "flatten" asks the native view and answers false while
 * there is none.
 */
package io.dcloud.uniappxv.runtime

import io.dcloud.uniappxv.UniBaseElement

class UniImageElementImpl : UniBaseElement(), UniImageElement {

    override fun getAnyAttribute(key: String): Any {
        return when (key) {
            "flatten" -> nativeView?.isFlatten ?: false
            else -> super.getAnyAttribute(key)
        }
    }

    companion object {
        @JvmStatic
        private fun applyFadeShow(impl: UniImageElementImpl, value: Any?) {
            // The cast and null check happen when the task runs, not when the attribute is set, so
            // a view attached in between still receives the value.
            val view = impl.nativeView as? UniNativeImageView ?: return
            if (value is Boolean) view.fadeShow(value)
        }

        @JvmStatic
        private fun applyLazyLoad(impl: UniImageElementImpl, value: Any?) {
            val view = impl.nativeView as? UniNativeImageView ?: return
            if (value is Boolean) view.lazyLoad(value)
        }

        @JvmStatic
        private fun applyMode(impl: UniImageElementImpl, value: Any?) {
            val view = impl.nativeView as? UniNativeImageView ?: return
            // A null or unrecognised value is not ignored; UniImageModeType.from turns it into
            // ScaleToFill (0), and that code is passed to the view.
            view.mode(UniImageModeType.from(value))
        }

        @JvmStatic
        private fun applySrc(impl: UniImageElementImpl, value: Any?) {
            val view = impl.nativeView as? UniNativeImageView ?: return
            val url = value as? String ?: return
            view.src(url)
        }
    }

    override fun setAttrProp(key: String, value: Any?): Boolean {
        when (key) {
            "fade-show" -> {
                setPropTaskToRender { applyFadeShow(this, value) }
                return true
            }
            "lazy-load" -> {
                setPropTaskToRender { applyLazyLoad(this, value) }
                return true
            }
            "mode" -> {
                setPropTaskToRender { applyMode(this, value) }
                return true
            }
            "src" -> {
                setPropTaskToRender { applySrc(this, value) }
                return true
            }
        }
        return super.setAttrProp(key, value)
    }

    /**
     * Only id and flatten are reported, so values set through setAttrProp never appear in this
     * iteration.
     */
    override fun forEachAttribute(action: (key: String, value: Any) -> Unit) {
        action("id", id)
        action("flatten", getAnyAttribute("flatten"))
    }
}
