/*
 * Holds the state of a preview-image page as seven fields and builds its view tree from them, once
 * as UniElement nodes and once as native views. Each get_ method records a reactive GET for its
 * key before returning the field, so any render callback or effect that calls it depends on that
 * key. _setData is the write path: it assigns the field named by the key, passes the key to
 * _queueJobs and sets one bit per key in _flag0. The text effect checks that bit to skip its
 * write. Both render methods build the same three blocks: a component from a holding an optional
 * keyed list from c, a text block shown under d, and a list from g shown under f.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.__elementVueReactivity
import io.dcloud.uniappxv.vue.__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.withElementVaporCtx
import io.dcloud.uniappxv.vue.withNativeViewVaporCtx
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.createElementSharedBlockVector
import io.dcloud.uniappxv.vue.createNativeViewSharedBlockVector
import io.dcloud.uniappxv.vue.createElementFor
import io.dcloud.uniappxv.vue.createNativeViewFor
import io.dcloud.uniappxv.vue.createElementComponent
import io.dcloud.uniappxv.vue.createNativeViewComponent
import io.dcloud.uniappxv.vue.useSharedDataVFor
import io.dcloud.uniappxv.vue.toVueForItemKey
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uts._uM

/**
 * The casts in _setData and in the loop callbacks target generic UniSharedDataVFor types and
 * nullable values, which the compiler cannot check.
 */
@Suppress("UNCHECKED_CAST", "USELESS_CAST")
class UniPreviewImagePageSharedData(scope: Any, options: UniSharedDataComponentOptions) : UniSharedDataPage(scope, options) {
    /**
     * Returns a fixed path string naming the .uvue page this data belongs to.
     */
    override fun get_filename(): String {
            return "uni_modules/uni-previewImage/pages/previewImage/previewImage.uvue"
        }
    /**
     * Passed as the component to createElementComponentWithFallback with a null fallback argument;
     * null is a legal value.
     */
    var a: UniSharedDataComponent? = null
    var b: Boolean = false
    /**
     * Lateinit, so get_c throws UninitializedPropertyAccessException if the render reads it before
     * _setData("c") has assigned it; the same holds for g.
     */
    lateinit var c: UniSharedDataVFor<UniPreviewImagePageSharedData_VFor0>
    var d: Boolean = false
    /**
     * Starts empty, so the text block shows an empty string until "e" is set.
     */
    var e: String = ""
    var f: Boolean = false
    lateinit var g: UniSharedDataVFor<UniPreviewImagePageSharedData_VFor1>

    /**
     * Every getter follows this pattern: track first, then return, so the read is registered even
     * when the value is unchanged.
     */
    fun get_a(reactivity: VueReactivity): UniSharedDataComponent? {
        reactivity.track(this, TrackOpTypes.GET, "a")
        return a
    }
    fun get_b(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "b")
        return b
    }
    fun get_c(reactivity: VueReactivity): UniSharedDataVFor<UniPreviewImagePageSharedData_VFor0> {
        reactivity.track(this, TrackOpTypes.GET, "c")
        return c
    }
    fun get_d(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "d")
        return d
    }
    fun get_e(reactivity: VueReactivity): String {
        reactivity.track(this, TrackOpTypes.GET, "e")
        return e
    }
    fun get_f(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "f")
        return f
    }
    fun get_g(reactivity: VueReactivity): UniSharedDataVFor<UniPreviewImagePageSharedData_VFor1> {
        reactivity.track(this, TrackOpTypes.GET, "g")
        return g
    }
    /**
     * Keys outside "a" to "g" match no branch and are ignored without error. Each key owns one bit
     * of _flag0, from 1 for "a" up to 64 for "g". For example, _setData("e", "x") then
     * _setData("f", true) ORs in 16 and then 32, so the flags gain 48.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.a = value as UniSharedDataComponent?;
                _queueJobs("a")
                _flag0 = _flag0 or 1
            }
            "b" -> {
                // A null or non-Boolean value makes this cast throw before the field, the job
                // queue or the flag is touched. The same applies to the String cast for "e" and
                // the non-null casts for c and g.
                this.b = value as Boolean;
                _queueJobs("b")
                _flag0 = _flag0 or 2
            }
            "c" -> {
                this.c = value as UniSharedDataVFor<UniPreviewImagePageSharedData_VFor0>;
                _queueJobs("c")
                _flag0 = _flag0 or 4
            }
            "d" -> {
                this.d = value as Boolean;
                _queueJobs("d")
                _flag0 = _flag0 or 8
            }
            "e" -> {
                this.e = value as String;
                _queueJobs("e")
                _flag0 = _flag0 or 16
            }
            "f" -> {
                this.f = value as Boolean;
                _queueJobs("f")
                _flag0 = _flag0 or 32
            }
            "g" -> {
                this.g = value as UniSharedDataVFor<UniPreviewImagePageSharedData_VFor1>;
                _queueJobs("g")
                _flag0 = _flag0 or 64
            }
        }
    }
    /**
     * Builds the UniElement version of the page. The three blocks in the returned vector keep this
     * order: the component, the text block, then the list.
     */
    override fun _renderKotlinElement(): Any? {
        val page = _page
        val reactivity = __elementVueReactivity
        // Each template creates a view element; this one also appends a text element as its child,
        // and the text is written there later.
        val textBlockFactory = elementFactory(page, fun(p: UniPage): UniElement {
            return p.createViewElement(false).also{ it.appendChild(p.createTextElement(false)) };
        }
        )
        val listItemFactory = elementFactory(page, fun(p: UniPage): UniElement {
            return p.createViewElement(false);
        }
        )
        val listFactory = elementFactory(page, fun(p: UniPage): UniElement {
            return p.createViewElement(false);
        }
        )
        return createElementSharedBlockVector(
            createElementComponentWithFallback(page, get_a(reactivity), null, _uM("default" to withElementVaporCtx({
                // The list from c is created inside the component's default slot only while b is
                // true.
                return@withElementVaporCtx createElementIf(page, fun(): Boolean {
                    return get_b(reactivity);
                }
                , {
                    createElementFor(page, fun(): UniSharedDataVFor<UniPreviewImagePageSharedData_VFor0> {
                        return get_c(reactivity);
                    }
                    , { __source, _i, _c ->
                        val item = useSharedDataVFor(__source) as UniPreviewImagePageSharedData_VFor0;
                        // Each item of c renders its own component, taken from item.get_b, and
                        // that component's default slot shows the component from item.get_d only
                        // while item.get_c is true.
                        createElementComponentWithFallback(page, item.get_b(reactivity), null, _uM("default" to withElementVaporCtx({
                            return@withElementVaporCtx createElementIf(page, fun(): Boolean {
                                return item.get_c(reactivity);
                            }
                            , {
                                createElementComponent(item.get_d(reactivity))
                            }
                            );
                        }
                        )));
                    }
                    , { __source, _i, _c ->
                        val item = useSharedDataVFor(__source) as UniPreviewImagePageSharedData_VFor0;
                        // The key function reads item.get_a, so items are matched across updates
                        // by that value rather than by position.
                        toVueForItemKey(item.get_a(reactivity));
                    }
                    , 2);
                }
                );
            }
            ))),
            createElementIf(page, fun(): Boolean {
                // The text block exists only while d is true; it is rebuilt from textBlockFactory
                // each time the condition becomes true.
                return get_d(reactivity);
            }
            , fun(): UniElement {
                val n0 = textBlockFactory();
                // Two childElement steps from n0 reach the node that setElementText writes.
                val n1 = childElement(childElement(n0));
                renderElementEffect({ force: Boolean ->
                    // Only write the text on a forced render or after "e" changed.
                    if (!force && (_flag0 and 16) == 0) {
                        // The value is read even when nothing is written, so the effect keeps its
                        // tracked dependency on "e". For example, with _flag0 equal to 32 after
                        // only "f" changed, bit 16 is clear and the text is left as it was.
                        get_e(reactivity)
                    } else {
                        setElementText(n1, get_e(reactivity))
                    }
                }
                );
                return n0;
            }
            ),
            createElementIf(page, fun(): Boolean {
                return get_f(reactivity);
            }
            , fun(): UniElement {
                val n0 = listFactory();
                // Called right before the loop for g is built, with n0 as the element and a null
                // second argument.
                setElementInsertionState(n0, null);
                createElementFor(page, fun(): UniSharedDataVFor<UniPreviewImagePageSharedData_VFor1> {
                    return get_g(reactivity);
                }
                , { __source, _i, _c ->
                    val item = useSharedDataVFor(__source) as UniPreviewImagePageSharedData_VFor1;
                    // The item is cast but not read; each entry of g yields one empty view from
                    // listItemFactory. Unlike the list from c, this loop passes null instead of a
                    // key function.
                    listItemFactory();
                }
                , null, 1);
                return n0;
            }
            )
        );
    }
    /**
     * Builds the native-view counterpart of _renderKotlinElement, with the same conditions, loops
     * and key function driven by the same getters.
     */
    override fun _renderNativeView(): Any? {
        val page = _page
        val reactivity = __nativeViewVueReactivity
        // Index 0 is the container view and index 1 is the text view; the code below relies on
        // that order.
        val textBlockFactory = nativeViewFactory(page, fun(p: UniPage): Array<UniNativeBaseView> {
            return arrayOf(p.createNativeView(false), p.createNativeTextView(false));
        }
        )
        val listItemFactory = nativeViewFactory(page, fun(p: UniPage): Array<UniNativeBaseView> {
            return arrayOf(p.createNativeView(false));
        }
        )
        val listFactory = nativeViewFactory(page, fun(p: UniPage): Array<UniNativeBaseView> {
            return arrayOf(p.createNativeView(false));
        }
        )
        return createNativeViewSharedBlockVector(
            createNativeViewComponentWithFallback(page, get_a(reactivity), null, _uM("default" to withNativeViewVaporCtx({
                return@withNativeViewVaporCtx createNativeViewIf(page, fun(): Boolean {
                    return get_b(reactivity);
                }
                , {
                    createNativeViewFor(page, fun(): UniSharedDataVFor<UniPreviewImagePageSharedData_VFor0> {
                        return get_c(reactivity);
                    }
                    , { __source, _i, _c ->
                        val item = useSharedDataVFor(__source) as UniPreviewImagePageSharedData_VFor0;
                        createNativeViewComponentWithFallback(page, item.get_b(reactivity), null, _uM("default" to withNativeViewVaporCtx({
                            return@withNativeViewVaporCtx createNativeViewIf(page, fun(): Boolean {
                                return item.get_c(reactivity);
                            }
                            , {
                                createNativeViewComponent(item.get_d(reactivity))
                            }
                            );
                        }
                        )));
                    }
                    , { __source, _i, _c ->
                        val item = useSharedDataVFor(__source) as UniPreviewImagePageSharedData_VFor0;
                        toVueForItemKey(item.get_a(reactivity));
                    }
                    , 2);
                }
                );
            }
            ))),
            createNativeViewIf(page, fun(): Boolean {
                return get_d(reactivity);
            }
            , fun(): UniNativeBaseView {
                val views = textBlockFactory();
                val n0 = views[0];
                val n1 = views[1];
                // Only the container at index 0 is returned as the block's root.
                return n0;
            }
            ),
            createNativeViewIf(page, fun(): Boolean {
                return get_f(reactivity);
            }
            , fun(): UniNativeBaseView {
                // The list templates produce one-element arrays, so index 0 is the only view.
                val n0 = listFactory()[0];
                createNativeViewFor(page, fun(): UniSharedDataVFor<UniPreviewImagePageSharedData_VFor1> {
                    return get_g(reactivity);
                }
                , { __source, _i, _c ->
                    val item = useSharedDataVFor(__source) as UniPreviewImagePageSharedData_VFor1;
                    listItemFactory()[0];
                }
                , null, 1);
                return n0;
            }
            )
        );
    }
}
