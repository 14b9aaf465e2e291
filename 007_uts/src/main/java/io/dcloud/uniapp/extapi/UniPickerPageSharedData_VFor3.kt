/*
 * Keeps the strings a and c for one picker-page scope. Each getter registers a GET on its key with
 * the caller's VueReactivity and then returns the field. A write through _setData updates the
 * field, queues the key and ORs that key's bit into flag0.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

class UniPickerPageSharedData_VFor3 (scope: UniSharedDataPage) : UniSharedData(scope) {
    var a: String = ""
    var c: String = ""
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
    /**
     * The cast throws on a null or non-String value. Writing c alone turns flag0 0 into 4, because
     * bit 2 belongs to a key this class lacks.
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
        }
    }
}
