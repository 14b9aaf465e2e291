/*
 * Renders a danmaku list as one view container with a text element per entry of the shared v-for
 * list a, for two back ends: Kotlin elements and native views. _setData stores a pushed list,
 * queues jobs for key a and sets bit 1 of flag0. Each render reads a through get_a, so the read is
 * tracked by that back end's VueReactivity. Entries are UniDanmakuComponentSharedData_VFor0
 * objects, keyed by their own a field, and in the element path each entry's c field becomes its
 * text. _createTextLayout configures the layout for that text node.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity
import io.dcloud.uniappxv.vue.get__elementVueReactivity
import io.dcloud.uniappxv.vue.get__nativeViewVueReactivity
import io.dcloud.uniappxv.vue.elementFactory
import io.dcloud.uniappxv.vue.nativeViewFactory
import io.dcloud.uniappxv.vue.setElementInsertionState
import io.dcloud.uniappxv.vue.createElementFor
import io.dcloud.uniappxv.vue.createNativeViewFor
import io.dcloud.uniappxv.vue.childElement
import io.dcloud.uniappxv.vue.renderElementEffect
import io.dcloud.uniappxv.vue.setElementText
import io.dcloud.uniappxv.vue.toVueForItemKey
import io.dcloud.uniappxv.vue.useSharedDataVFor

class UniDanmakuComponentSharedData constructor(scope: UniSharedDataPage, options: UniSharedDataComponentOptions) : UniSharedDataComponent(scope, options) {
    /**
     * Declared lateinit, so reading it through get_a before _setData has stored a list throws
     * UninitializedPropertyAccessException.
     */
    lateinit var a: UniSharedDataVFor<UniDanmakuComponentSharedData_VFor0>
    override fun get_filename(): String =
        "uni_modules/uni-video/components/video/danmaku.uvue"
    /**
     * Registers a GET on key a with the given reactivity before returning the list, so the
     * caller's read of a is tracked.
     */
    fun get_a(r: VueReactivity): UniSharedDataVFor<UniDanmakuComponentSharedData_VFor0> {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }
    /**
     * Only key a is handled and any other key is ignored; the generic cast is unchecked, so an
     * entry type that does not match is not caught here, and null makes the cast throw.
     */
    @Suppress("UNCHECKED_CAST")
    override fun _setData(key: String, value: Any?) {
        if ("a" == key) {
            a = value as UniSharedDataVFor<UniDanmakuComponentSharedData_VFor0>
            this._queueJobs("a")
            // The OR keeps any bits already set in flag0 and adds bit 1 to record that a was set.
            this.set_flag0(this.get_flag0() or 1)
            return
        }
    }
    /**
     * Only the pair fid 0, eid 0 gets a layout, created for nodeId with white-space and color set;
     * any other pair returns without doing anything.
     */
    override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
        if (fid == 0) {
        if (eid == 0) {
        val textLayout = this.get_page().createTextLayout(nodeId)
        textLayout.setWhiteSpace(1)
        textLayout.setColor(0)
        return
        }
        }
    }
    override fun _renderKotlinElement(): Any {
        val `$page` = this.get_page()
        val `$reactive` = get__elementVueReactivity()
        val textFactory = elementFactory (`$page`, { `$page`: UniPage ->`$page`.createTextElement(false) })
        // The argument is true only when get_flatten() returns 1: for 0 the first test fails, and
        // for 2 the second one does.
        val viewFactory = elementFactory (`$page`, { `$page`: UniPage ->`$page`.createViewElement(!(this.get_flatten() == 0) && this.get_flatten() == 1) }, true)
        val root = viewFactory()
        setElementInsertionState(root, null)
        // Creates one text element per entry of a, reading the list inside a lambda through get_a;
        // the last lambda turns each entry's a field into its item key.
        createElementFor(`$page`, { this.get_a(`$reactive`) }, { item: Any?, _: Any?, _: Number ->
            val itemData = useSharedDataVFor(item) as UniDanmakuComponentSharedData_VFor0
            val element = textFactory()
            val textNode = childElement(element)
            renderElementEffect({ watchCollect: Boolean ->
                if (watchCollect || (itemData.get_flag0() and 4) != 0) {
                    setElementText(textNode, itemData.get_c(`$reactive`))
                } else {
                    // c is still read so get_c keeps tracking key c for this effect.
                    itemData.get_c(`$reactive`)
                }
            })
            element
        }, { item: Any?, _: Any?, _: Number -> (useSharedDataVFor(item) as UniDanmakuComponentSharedData_VFor0)
            .get_a(`$reactive`).toVueForItemKey() }, 1)
        return root
    }
    override fun _renderNativeView(): Any {
        val `$page` = this.get_page()
        val `$reactive` = get__nativeViewVueReactivity()
        val textFactory = nativeViewFactory (`$page`, { `$page`: UniPage ->
            val textView = `$page`.createNativeTextView(false)
            textView.position(1)
            // Each entry's native text view starts with position(1) and opacity 0.0.
            textView.opacity(0.0f)
            arrayOf(textView)
        })
        val viewFactory = nativeViewFactory (`$page`, { `$page`: UniPage ->
            val view = `$page`.createNativeView(!(this.get_flatten() == 0) && this.get_flatten() == 1)
            view.position(1)
            view.overflow(1)
            view.pointerEvents(1)
            arrayOf(view)
        }, true)
        // nativeViewFactory returns an array, and only its first view becomes the root.
        val root = viewFactory()[0]
        // Same list and same key rule as the element path, with a new native text view per entry.
        createNativeViewFor(`$page`, { this.get_a(`$reactive`) }, { item: Any?, _: Any?, _: Number ->
            // the item is checked for its type; the text view itself does not read it
            useSharedDataVFor(item) as UniDanmakuComponentSharedData_VFor0
            textFactory()[0]
        }, { item: Any?, _: Any?, _: Number -> (useSharedDataVFor(item) as UniDanmakuComponentSharedData_VFor0)
            .get_a(`$reactive`).toVueForItemKey() }, 1)
        return root
    }
}
