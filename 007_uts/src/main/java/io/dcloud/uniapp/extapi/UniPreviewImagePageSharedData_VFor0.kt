/*
 * Holds the per-item data of a v-for loop in the previewImage page: a string, a boolean and two
 * nullable component references under the keys a to d. Reads go through the get_ methods, which
 * record a GET dependency on this object and key with the given VueReactivity before returning the
 * field. Writes come in through _setData by key. Each write stores the value, queues jobs for that
 * key and sets that key's bit in flag0.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

class UniPreviewImagePageSharedData_VFor0(scope: UniSharedDataPage) : UniSharedData(scope) {
    override fun get_filename(): String {
        return _filename
    }
    fun `get_a`(__vueReactivity: VueReactivity): String {
        __vueReactivity.track(target = this, opType = TrackOpTypes.GET, key = "a")
        return this.a
    }
    fun `get_b`(__vueReactivity: VueReactivity): UniSharedDataComponent? {
        __vueReactivity.track(target = this, opType = TrackOpTypes.GET, key = "b")
        return this.b
    }
    fun `get_c`(__vueReactivity: VueReactivity): Boolean {
        __vueReactivity.track(target = this, opType = TrackOpTypes.GET, key = "c")
        return this.c
    }
    fun `get_d`(__vueReactivity: VueReactivity): UniSharedDataComponent? {
        __vueReactivity.track(target = this, opType = TrackOpTypes.GET, key = "d")
        return this.d
    }
    /**
     * Each key owns one bit of flag0: a=1, b=2, c=4, d=8. For example, writing a and then c ORs 5
     * into flag0. Other keys match no branch and are ignored. A value of the wrong type fails the
     * cast and throws, and so does null for a or c.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.a = value as String
                _queueJobs("a")
                set_flag0(get_flag0() or 1)
            }
            "b" -> {
                this.b = value as UniSharedDataComponent?
                _queueJobs("b")
                set_flag0(get_flag0() or 2)
            }
            "c" -> {
                this.c = value as Boolean
                _queueJobs("c")
                set_flag0(get_flag0() or 4)
            }
            "d" -> {
                this.d = value as UniSharedDataComponent?
                _queueJobs("d")
                set_flag0(get_flag0() or 8)
            }
        }
    }
    /**
     * The fields start as an empty string, false and null. Assigning them directly skips
     * _queueJobs and the flag bit that _setData sets.
     */
    var a: String = ""

    var b: UniSharedDataComponent? = null

    var c: Boolean = false

    var d: UniSharedDataComponent? = null

    private val _filename: String = "uni_modules/uni-previewImage/pages/previewImage/previewImage.uvue"
}
