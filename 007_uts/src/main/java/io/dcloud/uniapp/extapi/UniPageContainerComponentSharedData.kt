/*
 * Declares the shared data for page-container.uvue: two boolean keys, a and d, each controlling
 * one conditional block. Both render paths fill a two-slot block array, one for each key, and
 * combine it into a shared block vector. Each block's condition reads its key through a tracking
 * getter. When a is true, a bare view is produced; when d is true, a view holding the default slot
 * is produced. _setData stores the value, queues jobs under the key and sets a flag0 bit, 1 for a
 * and 8 for d.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createElementSharedBlockVector
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.createNativeViewSharedBlockVector

@Suppress("UNCHECKED_CAST", "USELESS_CAST", "INAPPLICABLE_JVM_NAME", "UNUSED_ANONYMOUS_PARAMETER")
class UniPageContainerComponentSharedData : UniSharedDataComponent {
  constructor(__uniScopeObj: UniSharedDataPage, __uniOptions: UniSharedDataComponentOptions): super(__uniScopeObj, __uniOptions) {}
  override fun get_filename(): String = "uni_modules/uni-page-container/components/page-container/page-container.uvue"
  /**
   * Both keys default to false, so neither block renders until _setData sets it to true.
   */
  var a: Boolean = false
  var d: Boolean = false
  fun get_a(r: VueReactivity): Boolean {
    r.track(this, TrackOpTypes.GET, "a")
    return a
  }
  fun get_d(r: VueReactivity): Boolean {
    r.track(this, TrackOpTypes.GET, "d")
    return d
  }
  /**
   * Keys other than "a" and "d" are ignored; a null or non-Boolean value fails the cast and leaves
   * state unchanged.
   */
  override fun _setData(__propName: String, __propValue: Any?) {
    when (__propName) {
      "a" -> { this.a = __propValue as Boolean;this._queueJobs("a");this.set_flag0(this.get_flag0() or 1) }
      "d" -> { this.d = __propValue as Boolean;this._queueJobs("d");this.set_flag0(this.get_flag0() or 8) }
    }
  }
  override fun _renderKotlinElement(): Any {
    // Slot 0 belongs to a and slot 1 to d, and that order is the order passed to
    // createElementSharedBlockVector.
    val _block = arrayOfNulls<Any>(2)
    val __uniPage = this.get_page()
    val __elementVueReactivity = get__elementVueReactivity()
    // The one view factory is shared by both branches, and each branch calls invoke on it
    // separately.
    val _container = elementFactory(__uniPage, fun(__uniPage: UniPage): Any {
      val _view = __uniPage.createViewElement(false);
      return _view;
    })
    // The condition reads a through get_a, so the read is tracked with the element reactivity.
    _block[0] = createElementIf(__uniPage, fun(): Boolean {
      return (this.get_a(__elementVueReactivity) as Boolean)
    }, fun(): Any {
      val _view = _container.invoke() as UniElement
      return _view
    })
    _block[1] = createElementIf(__uniPage, fun(): Boolean {
      return (this.get_d(__elementVueReactivity) as Boolean)
    }, fun(): Any {
      val _view = _container.invoke() as UniElement
      // A null anchor with the new view as parent precedes createElementSlot, so the default
      // slot's content goes into this view.
      setElementInsertionState(_view, null)
      createElementSlot(__uniPage, "default", null)
      return _view
    })
    val _vector = createElementSharedBlockVector(_block)
    return _vector
  }
  override fun _renderNativeView(): Any {
    val _block = arrayOfNulls<Any>(2)
    val __uniPage = this.get_page()
    val __nativeViewVueReactivity = get__nativeViewVueReactivity()
    // The native path mirrors the element path, with a one-view array factory and index 0 taken in
    // each branch.
    val _container_1 = nativeViewFactory(__uniPage, fun(__uniPage: UniPage): Array<UniNativeBaseView> {
      val _r = arrayOf<UniNativeBaseView>(__uniPage.createNativeView(false));
      return _r;
    })
    _block[0] = createNativeViewIf(__uniPage, fun(): Boolean {
      return (this.get_a(__nativeViewVueReactivity) as Boolean)
    }, fun(): Any {
      val __v = _container_1.invoke() as Array<UniNativeBaseView>
      val _view = __v[0]
      return _view
    })
    _block[1] = createNativeViewIf(__uniPage, fun(): Boolean {
      return (this.get_d(__nativeViewVueReactivity) as Boolean)
    }, fun(): Any {
      val __v = _container_1.invoke() as Array<UniNativeBaseView>
      val _view = __v[0]
      // Only the d branch creates the default native slot; the a branch returns an empty view.
      createNativeViewSlot(__uniPage, "default", null)
      return _view
    })
    val _vector = createNativeViewSharedBlockVector(_block)
    return _vector
  }
}
