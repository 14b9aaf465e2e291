/*
 * Declares the shared data for picker.uvue, which has no data keys and renders one container. The
 * element path makes a view tagged "picker" and fills it from the default slot. The native path
 * makes one native view and creates the default slot there.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.createNativeViewSlot

@Suppress("UNCHECKED_CAST", "USELESS_CAST", "INAPPLICABLE_JVM_NAME", "UNUSED_ANONYMOUS_PARAMETER")
class UniPickerComponentSharedData : UniSharedDataComponent {
  constructor(__uniScopeObj: UniSharedDataPage, __uniOptions: UniSharedDataComponentOptions): super(__uniScopeObj, __uniOptions) {}
  override fun get_filename(): String = "uni_modules/uni-form/components/picker/picker.uvue"
  override fun _renderKotlinElement(): Any {
    val __uniPage = this.get_page()
    get__elementVueReactivity()
    val _container = elementFactory(__uniPage, fun(__uniPage: UniPage): Any {
      // Flattening is requested only when get_flatten() is exactly 1.
      val _picker = __uniPage.createViewElement(this.get_flatten() != 0 && this.get_flatten() == 1);
      _picker.setCustomTagName("picker")
      return _picker;
    }, true)
    val _picker = _container.invoke() as UniElement
    // The insertion state must be set to this element with a null anchor before createElementSlot,
    // so the default slot's content goes inside the picker.
    setElementInsertionState(_picker, null)
    createElementSlot(__uniPage, "default", null)
    return _picker
  }
  override fun _renderNativeView(): Any {
    val __uniPage = this.get_page()
    get__nativeViewVueReactivity()
    val _container_1 = nativeViewFactory(__uniPage, fun(__uniPage: UniPage): Array<UniNativeBaseView> {
      // Unlike the element path, no custom tag name is set on the native view.
      val _r = arrayOf<UniNativeBaseView>(__uniPage.createNativeView(this.get_flatten() != 0 && this.get_flatten() == 1));
      return _r;
    }, true)
    val __v = _container_1.invoke() as Array<UniNativeBaseView>
    val _picker = __v[0]
    createNativeViewSlot(__uniPage, "default", null)
    return _picker
  }
}
