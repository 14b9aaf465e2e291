/*
 * Holds the shared state of one preview-image item and renders it two ways, as an element tree and
 * as a native view tree of the same shape: a root view holding an image and a second view, plus
 * two blocks created only under a condition. _setData stores each of the five fields, queues jobs
 * for its key and ORs that key's bit into flag0. The get_ accessors record a reactivity read
 * before returning. In the native path an effect copies n and o onto the root's image, while a
 * decides whether a view showing component b is built and c decides whether a view with a fixed
 * image is built.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeBaseView
import io.dcloud.uniappxv.runtime.UniNativeImageView
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.createElementComponentWithFallback
import io.dcloud.uniappxv.vue.createElementIf
import io.dcloud.uniappxv.vue.createNativeViewComponentWithFallback
import io.dcloud.uniappxv.vue.createNativeViewIf
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.nextElement
import io.dcloud.uniappxv.vue.renderNativeViewEffect
import io.dcloud.uniappxv.vue.setElementInsertionState

class UniUniPreviewImageItemComponentSharedData : UniSharedDataComponent {
    /**
     * Passes scope and options straight to the base and sets nothing itself, so the fields start
     * at false, null, false, 0 and the empty string until _setData writes them.
     */
    constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : super(scope, options) {
    }

    var a: Boolean = false;
    /**
     * Records a GET on key "a" against this object before returning, so whatever runs under the
     * given reactivity depends on a; reading the plain property a records nothing.
     */
    fun get_a(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "a");
        return a;
    }
    var b: UniSharedDataComponent? = null;
    fun get_b(reactivity: VueReactivity): UniSharedDataComponent? {
        reactivity.track(this, TrackOpTypes.GET, "b");
        return b;
    }
    var c: Boolean = false;
    fun get_c(reactivity: VueReactivity): Boolean {
        reactivity.track(this, TrackOpTypes.GET, "c");
        return c;
    }
    var n: Int = 0;
    fun get_n(reactivity: VueReactivity): Int {
        reactivity.track(this, TrackOpTypes.GET, "n");
        return n;
    }
    var o: String = "";
    fun get_o(reactivity: VueReactivity): String {
        reactivity.track(this, TrackOpTypes.GET, "o");
        return o;
    }
    private val _filename: String = "uni_modules/uni-previewImage/components/uni-previewImageItem/uni-previewImageItem.uvue";
    override fun get_filename(): String {
        return _filename;
    }
    // Each key sets its own bit in flag0 so the render effects know which fields changed.
    override fun _setData(key: String, value: Any?) {
        // A key that matches no branch stores, queues and flags nothing. Each branch casts value
        // with as, so a value of the wrong type throws, as does null for a, c, n or o; only b
        // accepts null.
        when(key) {
            "a" -> {
                a = value as Boolean;
                _queueJobs("a");
                // The bits 1, 2, 4, 8192 and 16384 are distinct, so OR-ing one in never clears
                // another; the native effect below tests only the bits for n and o.
                set_flag0(get_flag0() or 1);
            }
            "b" -> {
                b = value as UniSharedDataComponent?;
                _queueJobs("b");
                set_flag0(get_flag0() or 2);
            }
            "c" -> {
                c = value as Boolean;
                _queueJobs("c");
                set_flag0(get_flag0() or 4);
            }
            "n" -> {
                n = value as Int;
                _queueJobs("n");
                // Worked example: with flag0 at 0, setting n to 3 leaves flag0 at 8192, which is
                // the bit the effect checks before calling mode(3) on the image.
                set_flag0(get_flag0() or 8192);
            }
            "o" -> {
                o = value as String;
                _queueJobs("o");
                // Likewise, setting o sets bit 16384, which the effect checks before passing the
                // new string to src.
                set_flag0(get_flag0() or 16384);
            }
        }
    }
    override fun _renderKotlinElement(): Any {
        val _ctx: UniPage = get_page() as UniPage;
        val _reactivity: VueReactivity = get__elementVueReactivity();
        // Each builder takes the page and returns a new subtree; elementFactory turns it into a
        // function, and the tree is only built when that function is called.
        val UniViewGtk2: (UniPage) -> UniElement = UniViewGtk2@fun(page: UniPage): UniElement {
            return page.createViewElement(false);
        }
        val UniViewItem: (UniPage) -> UniElement = UniViewItem@fun(page: UniPage): UniElement {
            val node: UniElement = page.createViewElement(false);
            node.appendChild(page.createImageElement(false));
            return node;
        }
        val UniViewSwiper_item: (UniPage) -> UniElement = UniViewSwiper_item@fun(page: UniPage): UniElement {
            // The root is created flattened only when get_flatten() returns 1; any other value,
            // including 0, gives false.
            val node: UniElement = page.createViewElement(get_flatten() != 0 && get_flatten() == 1);
            node.appendChild(page.createImageElement(false));
            node.appendChild(page.createViewElement(false));
            return node;
        }
        val n0 = elementFactory(_ctx, UniViewGtk2);
        val n1 = elementFactory(_ctx, UniViewItem);
        // Only the root builder runs at once; n0 and n1 run inside their if-blocks, so those views
        // are built only while a or c is true.
        val n2 = elementFactory(_ctx, UniViewSwiper_item, true)() as UniElement;
        val node = n2;
        nextElement(childElement(node));
        setElementInsertionState(node, null);
        // The condition reads a through get_a, so it is tracked; when it holds, a plain view is
        // built and b is rendered into it through the fallback helper, which gets null while b is
        // unset.
        createElementIf(_ctx, { get_a(_reactivity) }, {
            val node = n0() as UniElement;
            setElementInsertionState(node, null);
            createElementComponentWithFallback(_ctx, get_b(_reactivity));
            return@createElementIf node;
        });
        // Insertion state is pointed at the root again before the second block, so both blocks
        // start from the same root state.
        setElementInsertionState(node, null);
        createElementIf(_ctx, { get_c(_reactivity) }, {
            val node = n1() as UniElement;
            childElement(node);
            return@createElementIf node;
        });
        // The root element is returned whatever a and c are; the conditional blocks are attached
        // through the helpers, not through this value.
        return node;
    }
    override fun _renderNativeView(): Any? {
        val _ctx: UniPage = get_page() as UniPage;
        val _reactivity: VueReactivity = get__nativeViewVueReactivity();
        val UniViewGtk2: (UniPage) -> Array<UniNativeBaseView?> = UniViewGtk2@fun(page: UniPage): Array<UniNativeBaseView?> {
            val node: UniNativeBaseView = page.createNativeView(false);
            return arrayOf(node);
        }
        val UniViewItem: (UniPage) -> Array<UniNativeBaseView?> = UniViewItem@fun(page: UniPage): Array<UniNativeBaseView?> {
            val node: UniNativeBaseView = page.createNativeView(false);
            node.position(1);
            val node1: UniNativeImageView = page.createNativeImageView(false);
            // This image always gets the same inline PNG data URI and mode 1; n and o never reach
            // it, as they drive only the root's image.
            node1.src("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAMAAADQmBKKAAAAilBMVEUAAAD////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////2N2iNAAAALXRSTlMAf/kN/BOp7IxPBsMz9NzMRi0h4L7Q5pFjnhfVmIN3WUo6W6NUPrVtJ0yhcR84ApfrAAADTElEQVR42u3b3XaiMBSG4V1CABFBhFr/f1q1Tmf2/d/eHJoYrNJvu1a6Vp7zzrwthAAJFARBEARBEARBEPxmqtiuk3bZTJmnzbJN1ttC0SNeSJ76k71yhyrbqbs9LF4zG8Z8U9TO1Pc9wkG7JOI7Rh/jb3pkg96X/JBqcKtHNGhW8sOW284eyaD9K/cyrN0ewSA9577iTDk9YkGDlH+gOVo9ckH5G/9MvHF7mGCTin/spK978KAiZUA5sXvwoPGIO8XVfDM4TxZEi0k92HzdGoTTwuzBg7ZR5//yNlDOQDysUu4wOlo9DPbE7Ihuzg354RSzI2a5oHHk/sLZgr5xnrs/IhdUjNyrnb47KJOnBU3SrvngvnH5nKC8Ylv0iVxJ8aDrf7Us6GGHVD5owLZW9TrcpXSQTtmS5NTLohIOmrNlRX2pRjRoz5aEenth0SB7ampzrAcPmtnjS4E9eJA1RqIC7MGD3tn0ifbgQUtrvkB78KCddcBqtAcPStiQoT14kIrM+x8t28PomM/gHjxoaJ5BC7QHD1IxX3zAPXjQHzaM4R48KDOfd8R7GJtX38R7GDuFBnAPHlTwRazFexiaWCvywNoImpMHzIlsQx4YWue0B8xRX5MHGiNoQh5IjSBNHoiMoJw84F2Qd4fMu5Pau2Hv3YXRu6nDu8nVu9sP5wYNpmNz4MK3sLiD9dQA3+TjVnxxIvgxCDflixeSfVCEX+4cCX2Ulr2wpUT4ywbQv8i+sOGvY0AZO6MWfWEF0SPziOX4UecMHfPOVQR/6QmoYzacyQC/FoYHCLdkwV+c97dh045M+NJCf3UE/KnhxReXbhi46qPLU668ZeAMghfwXAkDo1V+iZO+2LImBL4InCdsKXMC4MvkumVLfCQAvpGgKNm2IQC81YI+I7adCABvRqmHfKXRBAC36+gs4ivpmQDYhqbFeuT+yJ4AyJYvOnZtJo6AORXZFKfGqyl3GDn5z942qCf14O/qNeZOKXS85DdWNjUB5LeetppA+OZc4AHh6duXkdNZfoM3rxQBxLfAV8j0Lv+RQHkggPxnFDMCSH9oEid7Akh/inOaaQKIfqwUV28HRTD8c660aYYf6/e9oiAIgiAIgiAIguAX+w9i21DdU9TtnwAAAABJRU5ErkJggg==");
            node1.mode(1);
            return arrayOf(node, node1);
        }
        val UniViewSwiper_item: (UniPage) -> Array<UniNativeBaseView?> = UniViewSwiper_item@fun(page: UniPage): Array<UniNativeBaseView?> {
            val node: UniNativeBaseView = page.createNativeView(get_flatten() != 0 && get_flatten() == 1);
            val node1: UniNativeImageView = page.createNativeImageView(false);
            val node2: UniNativeBaseView = page.createNativeView(false);
            return arrayOf(node, node1, node2);
        }
        val n0 = nativeViewFactory(_ctx, UniViewGtk2);
        val n1 = nativeViewFactory(_ctx, UniViewItem);
        val n2 = nativeViewFactory(_ctx, UniViewSwiper_item, true)() as Array<UniNativeBaseView?>;
        // n3 is the root and is returned, n4 is the image that the effect updates, and n5 is the
        // second plain view.
        val n3 = n2[0];
        val n4 = n2[1];
        val n5 = n2[2];
        // Update the image only when forced or when the matching field has changed.
        renderNativeViewEffect({ force ->
            if (!force && (get_flag0() and 8192) == 0) {
                // n is still read when its bit is clear, so this effect keeps n recorded as a
                // dependency on every run even when it skips the update.
                get_n(_reactivity);
            } else {
                (n4 as UniNativeImageView).mode(get_n(_reactivity));
            }
            if (!force && (get_flag0() and 16384) == 0) {
                get_o(_reactivity);
            } else {
                (n4 as UniNativeImageView).src(get_o(_reactivity));
            }
        });
        // Unlike the element path, only the first entry of n0's array is returned as the block's
        // view.
        createNativeViewIf(_ctx, { get_a(_reactivity) }, {
            val node = (n0() as Array<UniNativeBaseView?>)[0];
            createNativeViewComponentWithFallback(_ctx, get_b(_reactivity));
            return@createNativeViewIf node;
        });
        createNativeViewIf(_ctx, { get_c(_reactivity) }, {
            val nodes = n1() as Array<UniNativeBaseView?>;
            val node = nodes[0];
            val node1 = nodes[1];
            return@createNativeViewIf node;
        });
        // Only the root n3 goes to the caller; the image n4 stays reachable to the effect through
        // its closure.
        return n3;
    }
}
