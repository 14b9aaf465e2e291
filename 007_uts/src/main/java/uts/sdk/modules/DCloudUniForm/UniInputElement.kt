/*
 * Element for the input tag that keeps its attribute state and mirrors it into a NativeInputView
 * held by a weak reference. Setters write the attribute first, then push the change to the native
 * view if it is still alive. The value getter prefers the native view's text and falls back to the
 * cached _value. Writes of the "value" attribute go through the value property so that the cache,
 * the attribute and the native view stay in step.
 */
package uts.sdk.modules.DCloudUniForm

import android.view.View
import io.dcloud.uniappxv.runtime.UniViewElementImpl
import java.lang.ref.WeakReference

class UniInputElement : UniViewElementImpl() {
  override var tagName: String = "INPUT";
  override var nodeName: String = "INPUT";
  var inputView: WeakReference<NativeInputView>? = null
  private var _value: String = "";
  var value: String
    set(value) {
      // An equal value skips both the attribute write and the native update.
      if (_value != value) {
        _value = value
        super.setAnyAttribute("value", value)
        inputView?.get()?.updateValue(value)
      }
    }
    get() {
      // The native text can differ from _value once the user has typed, so it wins whenever the
      // view is alive.
      return inputView?.get()?.getValue() ?: _value
    };

  var name: String
    set(value) {
      setAttribute("name", value)
    }
    get() {
      return getAttribute("name") ?: ""
    }

  var type: String
    set(value) {
      setAttribute("type", value)
      inputView?.get()?.updateType(value)
    }
    get() {
      return getAttribute("type") ?: "text"
    }
  var disabled: Boolean
    set(value) {
      setAnyAttribute("disabled", value)
      inputView?.get()?.updateDisabled(value)
    }
    get() {
      return toBoolean(getAnyAttribute("disabled") ?: false);
    }
  var autofocus: Boolean
    set(value) {
      // Stored under the "autoFocus" key, whose casing differs from the property name.
      setAnyAttribute("autoFocus", value)
    }
    get() {
      return toBoolean(getAnyAttribute("autoFocus") ?: false);
    }

  override fun getAttribute(key: String): String? {
    if (key == "value") {
      // An unset "value" attribute falls back to the cached _value.
      return super.getAnyAttribute(key) as String? ?: this._value
    }

    return super.getAttribute(key)
  }

  override fun getAnyAttribute(key: String): Any? {
    if (key == "value") {
      return super.getAnyAttribute(key) ?: this._value
    }

    return super.getAnyAttribute(key)
  }

  override fun setAttribute(key: String, value: String) {
    if (key == "value") {
      this.value = value
      return
    }

    super.setAttribute(key, value)
  }

  override fun focus() {
    setAnyAttribute("focus", true)
    inputView?.get()?.updateFocus(true)
  }


  override fun blur() {
    setAnyAttribute("focus", false)
    inputView?.get()?.updateFocus(false)
  }

  override fun <T : View?> getAndroidView(): T? {
    val nativeView: NativeInputView? = inputView?.get()
    if (nativeView == null) {
      return null
    }
    // Returns the inner editText rather than the NativeInputView, and null once the view has been
    // collected.
    return nativeView.editText as? T
  }
}
