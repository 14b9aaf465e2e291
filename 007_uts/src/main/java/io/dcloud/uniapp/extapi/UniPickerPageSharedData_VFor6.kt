/*
 * Keeps the strings a, c and d for one scope of the picker page. Each getter records a GET on its
 * own key before returning. _setData casts the incoming value to String, stores it, queues the key
 * and ORs the key's bit into flag0.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

class UniPickerPageSharedData_VFor6 (scope: UniSharedDataPage) : UniSharedData(scope) {
    var a: String = ""
    var c: String = ""
    var d: String = ""
    private val _filename: String = "uni_modules/uni-form/pages/picker/picker.uvue"
    override fun get_filename(): String {
        return _filename
    }
    fun get_a(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }
    fun get_c(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "c")
        return c
    }
    fun get_d(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "d")
        return d
    }
    /**
     * The bits are a 1, c 4 and d 8, so writing all three turns flag0 0 into 13. A null or
     * non-String value makes the cast throw, and other keys are ignored.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                a = value as String
                _queueJobs("a")
                set_flag0(get_flag0() or 1)
            }
            "c" -> {
                c = value as String
                _queueJobs("c")
                set_flag0(get_flag0() or 4)
            }
            "d" -> {
                d = value as String
                _queueJobs("d")
                set_flag0(get_flag0() or 8)
            }
        }
    }
}
