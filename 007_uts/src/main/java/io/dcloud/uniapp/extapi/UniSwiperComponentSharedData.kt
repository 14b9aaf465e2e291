/*
 * holds the swiper's shared data, a boolean a and a list b of UniSwiperComponentSharedData_VFor0
 * items, and renders the swiper as a UniElement tree or as native views. Updates arrive through
 * _setData, which stores the value, queues jobs under the key and sets that key's bit in _flag0.
 * The get_ methods record a GET on the given VueReactivity before returning, so reads made inside
 * render lambdas are tracked. Each render opens "default" and "indicator" slots and, while a is
 * true, adds one item per entry of b, keyed by that entry's own a.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue._elementVueReactivity
import io.dcloud.uniappxv.vue._nativeViewVueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementFor
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createElementSlot
import io.dcloud.uniappxv.vue.createNativeViewFor
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createNativeViewSlot
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.toVueForItemKey
import io.dcloud.uniappxv.vue.useSharedDataVFor
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

class UniSwiperComponentSharedData: UniSharedDataComponent {
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options)

    override fun get_filename(): String = "uni_modules/uni-swiper/components/swiper/swiper.uvue"

    /**
     * starts false, so the conditional list adds nothing until _setData("a", true) is applied.
     */
    var a: Boolean = false
    /**
     * reading b before _setData("b", ...) throws UninitializedPropertyAccessException; render
     * reads it only inside the branch taken when a is true.
     */
    lateinit var b: UniSharedDataVFor<UniSwiperComponentSharedData_VFor0>

    fun get_a(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }
    fun get_b(r: VueReactivity): UniSharedDataVFor<UniSwiperComponentSharedData_VFor0> {
        r.track(this, TrackOpTypes.GET, "b")
        return b
    }
    /**
     * each key sets its own bit: "a" ORs in 1 and "b" ORs in 2, so setting both leaves _flag0 at
     * 3. Unknown keys are ignored, and a null or wrongly typed value makes the cast throw.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.a = value as Boolean
                _queueJobs("a")
                _flag0 = _flag0.or(1)
            }
            "b" -> {
                this.b = value as UniSharedDataVFor<UniSwiperComponentSharedData_VFor0>
                _queueJobs("b")
                _flag0 = _flag0.or(2)
            }
        }
    }
    override fun _renderKotlinElement(): Any {
        val page = _page
        val reactivity = _elementVueReactivity
        // builds one indicator item per entry of b
        val itemFactory = elementFactory(page, fun (page: UniPage): UniElement {
            return page.createViewElement(false)
        })
        @Suppress("NAME_SHADOWING") val _renderKotlinElement = @Suppress("USELESS_CAST") (elementFactory(page, fun (page: UniPage): UniElement {
            // the root view is flattened only when _flatten is 1
            val element = page.createViewElement(_flatten != 0 && _flatten == 1);
            element.setCustomTagName("swiper");
            element.appendChild(page.createViewElement(false));
            element.appendChild(page.createViewElement(false));
            return element
        }, true))
        val element = @Suppress("USELESS_CAST") _renderKotlinElement() as UniElement
        // default is the root's first child and indicatorContainer its next sibling, matching the
        // order the factory appended them.
        val default = element.childElement()
        val indicatorContainer = default.nextElement()
        default.setElementInsertionState(null)
        page.createElementSlot("default", null)
        indicatorContainer.setElementInsertionState(null)
        page.createElementSlot("indicator", null)
        // set again on the same container after the indicator slot, so the conditional block below
        // gets the same setup as a slot does.
        indicatorContainer.setElementInsertionState(null)
        // condition and list source are lambdas, so get_a and get_b are read with tracking while
        // rendering; when a is false the branch holding get_b is not entered.
        page.createElementIf({ get_a(reactivity) }, {
            page.createElementFor({ get_b(reactivity) }, { b, _index, _indexKey ->
                @Suppress("NAME_SHADOWING") val b = useSharedDataVFor<UniSwiperComponentSharedData_VFor0>(b)
                // every call of itemFactory builds a new plain view, so each entry gets its own
                // node.
                itemFactory() as UniElement
            }, { b, _index, _indexKey ->
                toVueForItemKey(useSharedDataVFor<UniSwiperComponentSharedData_VFor0>(b).get_a(reactivity))
            })
        })
        return element
    }
    override fun _renderNativeView(): Any {
        val page = _page
        val reactivity = _nativeViewVueReactivity
        // builds one indicator item per entry of b
        val itemFactory = nativeViewFactory(page, fun (page: UniPage): Array<UniNativeBaseView> {
            return arrayOf(page.createNativeView(false))
        })
        @Suppress("NAME_SHADOWING") val _renderNativeView = @Suppress("USELESS_CAST") (nativeViewFactory(page, fun (page: UniPage): Array<UniNativeBaseView> {
            return arrayOf(page.createNativeView(_flatten != 0 && _flatten == 1), page.createNativeView(false), page.createNativeView(false))
        }, true))
        val nativeViewArray = @Suppress("USELESS_CAST") _renderNativeView() as Array<UniNativeBaseView>
        // index 0 is the root created with the flatten check and is the view this method returns.
        val default = nativeViewArray[0]
        val indicatorContainer = nativeViewArray[1]
        val indicatorImage = nativeViewArray[2]
        page.createNativeViewSlot("default", null)
        page.createNativeViewSlot("indicator", null)
        page.createNativeViewIf({ get_a(reactivity) }, {
            page.createNativeViewFor({ get_b(reactivity) }, { b, _index, _indexKey ->
                @Suppress("NAME_SHADOWING") val b = useSharedDataVFor<UniSwiperComponentSharedData_VFor0>(b)
                // the item factory returns a one-element array, so [0] is the item's only view.
                itemFactory()[0]
            }, { b, _index, _indexKey ->
                toVueForItemKey(useSharedDataVFor<UniSwiperComponentSharedData_VFor0>(b).get_a(reactivity))
            })
        })
        return default
    }
}
