/*
 * Holds a textarea's text in two places, a cached _value string and the "value" attribute, plus an
 * optional native view held weakly. Reading value asks the live native view first and falls back
 * to the cache. Writing value updates the cache, the attribute and the native view together.
 * disabled, focus and blur each store an attribute, then push the change to the view if it is
 * still alive.
 */
package uts.sdk.modules.DCloudUniForm

import android.view.View

import io.dcloud.uniappxv.runtime.UniViewElementImpl

import java.lang.ref.WeakReference

open class UniTextareaElement : UniViewElementImpl() {
    override var tagName: String = "TEXTAREA";
    override var nodeName: String = "TEXTAREA";
    /**
     * Null until a view is attached, and get() may return null once the view is collected, so each
     * use checks both.
     */
    @Suppress("JAVA_CLASS_ON_COMPANION")
    var textareaView: WeakReference<NativeTextareaView>? = null

    /**
     * Starts empty and is returned when no live view supplies text.
     */
    private var _value:String = "";

    var name:String
        get() {
            val nameAttr = this.getAttribute("name");
            return nameAttr ?: "";
        }
        set(value) { this.setAttribute("name", value) }

    var value: String
        get() {
            val textareaViewProp = this.textareaView
            if (textareaViewProp != null) {
                val textareaView = textareaViewProp.get()
                if (textareaView != null) {
                    // Non-null text from the view wins over _value.
                    val value = textareaView.getValue() as String?
                    if (value != null) {
                        return value;
                    }
                }
            }
            return this._value;
        }
        set(value) {
            // Unchanged text returns early, so the attribute and updateValue are left alone.
            if (this._value != value) {
                this._value = value;
                super.setAnyAttribute("value", value)
                val textareaViewProp = this.textareaView
                if (textareaViewProp != null) {
                    textareaViewProp.get()?.updateValue(value);
                }
            }
        }
 
    var disabled:Boolean
        get() {
            val disabledAttr = this.getAnyAttribute("disabled")
            // A missing attribute counts as false.
            return toBoolean(disabledAttr ?: false);
        }
        set(value) {
            this.setAnyAttribute("disabled", value)
            val textareaViewProp = this.textareaView
            if (textareaViewProp != null) {
                textareaViewProp.get()?.updateDisabled(value);
            }
        }

    var autofocus:Boolean
        get() {
            // The key is spelled "autoFocus", not "autofocus".
            val autoFocusAttr = this.getAnyAttribute("autoFocus")
            return toBoolean(autoFocusAttr ?: false);
        }
        set(value) {
            this.setAnyAttribute("autoFocus", value)
        }

    /**
     * For "value", returns the stored attribute, or _value if there is none, and never asks the
     * native view.
     */
    override fun getAttribute(key: String): String? {
        if (key == "value") {
            val value = super.getAnyAttribute(key) as String?;

            if (value != null) {
                return value;
            }
            return this._value;
        } else {
            return super.getAttribute(key);
        }
    }

    open override fun getAnyAttribute(key:String): Any?  {
        if (key == "value") {
            val value = super.getAnyAttribute(key);
            if (value != null) {
                return value;
            }
            return this._value
        } else {
            return super.getAnyAttribute(key)
        }
    }

    /**
     * Routes "value" through the property so the cache, the attribute and the view stay in step.
     */
    open override fun setAttribute(key:String, value:String) {
        if (key == "value") {
            this.value = value
        } else {
            super.setAttribute(key, value)
        }
    }

    /**
     * Records focus even when no view exists.
     */
    open override fun focus() {
        this.setAnyAttribute("focus", true)
        val textareaViewProp = this.textareaView
        if (textareaViewProp != null) {
            textareaViewProp.get()?.updateFocus(true);
        }
    }

    open override fun blur() {
        this.setAnyAttribute("focus", false)
        val textareaViewProp = this.textareaView
        if (textareaViewProp != null) {
            textareaViewProp.get()?.updateFocus(false);
        }
    }

    /**
     * Returns the view's edit text, or null when no view is attached or it was collected; the cast
     * to T is unchecked.
     */
    @Suppress("JAVA_CLASS_ON_COMPANION")
    override fun <T : View> getAndroidView(): T? {
        val textareaView = this.textareaView?.get();
        if (textareaView == null) {
            return null;
        }
        return textareaView.getEditText() as T?
    }
}
