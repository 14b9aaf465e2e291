/*
 * Backs the picker-view-column component with a single Boolean g and two render paths.
 * _renderKotlinElement builds a root view tagged picker-view-column. The root holds a scroll view
 * that wraps one view, followed by three more views, and the method then creates the default slot.
 * _renderNativeView builds the same shape as a flat array of native views. It registers an effect
 * that passes g to the scroll view's scrollWithAnimation, creates the default slot and hides the
 * scrollbar. Writing g through _setData sets flag0 bit 64, and that is the bit the effect checks.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderNativeViewEffect
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniPickerViewColumnComponentSharedData (scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : UniSharedDataComponent(scope, options) {
    var g: Boolean = false
    private val _filename: String = "uni_modules/uni-form/components/picker-view-column/picker-view-column.uvue"
    override fun get_filename(): String {
        return _filename
    }
    fun get_g(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "g")
        return g
    }
    override fun _setData(key: String, value: Any?) {
        if (key == "g") {
            g = value as Boolean
            _queueJobs("g")
            // Bit 64 is the bit the native render effect tests. For example, flag0 goes from 0 to
            // 64 after g is written.
            set_flag0(get_flag0() or 64)
        }
    }
    override fun _renderKotlinElement(): Any {
        val __root_slot = get_page()
        val _ctx = get__elementVueReactivity()
        val __root_fn_createAND = fun(page: UniPage): UniElement {
            // The flatten test is true only when get_flatten() returns 1. Both 0 and 2 produce an
            // unflattened root view.
            val __root = page.createViewElement(get_flatten() != 0 && get_flatten() == 1)
            __root.setCustomTagName("picker-view-column")
            val _slot_item_child1 = page.createScrollViewElement()
            _slot_item_child1.appendChild(page.createViewElement(false))
            __root.appendChild(_slot_item_child1)
            __root.appendChild(page.createViewElement(false))
            __root.appendChild(page.createViewElement(false))
            __root.appendChild(page.createViewElement(false))
            return __root
        }
        val __root_createAND = elementFactory(__root_slot, __root_fn_createAND, true)
        val __root = __root_createAND() as UniElement
        val _slot_item_child1 = childElement(__root)
        val _slot_item_child2 = childElement(_slot_item_child1)
        // Three nextElement steps from the scroll view land on the last of the three views
        // appended after it.
        val _slot_item_child3 = nextElement(nextElement(nextElement(_slot_item_child1)))
        // The insertion state is pointed at the view inside the scroll view before the default
        // slot is created, so that call runs with the state in place.
        setElementInsertionState(_slot_item_child2, null)
        __root_slot.createElementSlot("default", null)
        return __root
    }
    override fun _renderNativeView(): Any {
        val __root_slot = get_page()
        val _ctx = get__nativeViewVueReactivity()
        val __root_fn_createAND = fun(page: UniPage): Array<io.dcloud.uniappxv.runtime.UniNativeBaseView> {
            val __root = page.createNativeView(get_flatten() != 0 && get_flatten() == 1)
            val _slot_item_child1 = page.createNativeScrollView(io.dcloud.uniappxv.runtime.UniNativeScrollViewOptions(1, false))
            _slot_item_child1.direction(1)
            // The array order fixes the indexes read below: 0 is the root, 1 the scroll view, and
            // 2 to 5 the four plain views.
            return arrayOf(__root, _slot_item_child1, page.createNativeView(false), page.createNativeView(false), page.createNativeView(false), page.createNativeView(false))
        }
        val __root_createAND = nativeViewFactory(__root_slot, __root_fn_createAND, true)
        val __arr1 = __root_createAND() as Array<io.dcloud.uniappxv.runtime.UniNativeBaseView>
        val __root = __arr1[0]
        val _slot_item_child1 = __arr1[1]
        val _slot_item_child2 = __arr1[2]
        val _slot_item_child3 = __arr1[3]
        val _slot_item_child4 = __arr1[4]
        val _slot_item_child5 = __arr1[5]
        // If force is false and g has not been written, the call only tracks g. After g is set to
        // true, bit 64 is set and the scroll view receives scrollWithAnimation(true).
        renderNativeViewEffect { force ->
            // Apply when forced or when "g" changed (flag 64); otherwise only keep "g" tracked
            if (!force && get_flag0() and 64 == 0) {
                get_g(_ctx)
            } else {
                (_slot_item_child1 as io.dcloud.uniappxv.runtime.UniNativeScrollView).scrollWithAnimation(get_g(_ctx))
            }
        }
        __root_slot.createNativeViewSlot("default", null)
        (_slot_item_child1 as io.dcloud.uniappxv.runtime.UniNativeScrollView).showScrollbar(false)
        return __root
    }
}
