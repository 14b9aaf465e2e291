/*
 * Holds one scope of the picker page's shared data: a string a, an optional component b, and c, a
 * UniSharedDataVFor whose items are UniPickerPageSharedData_VFor2. Each get_ method calls track
 * for its key before returning the field. Writes arrive through _setData, which assigns the field,
 * queues the key and sets the key's bit in flag0.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.shareddata.UniSharedDataVFor
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

class UniPickerPageSharedData_VFor1 (scope: UniSharedDataPage) : UniSharedData(scope) {
    var a: String = ""
    var b: UniSharedDataComponent? = null
    /**
     * c is lateinit, so get_c or any other read of c before _setData("c", ...) throws
     * UninitializedPropertyAccessException.
     */
    lateinit var c: UniSharedDataVFor<UniPickerPageSharedData_VFor2>
    private val _filename: String = "uni_modules/uni-form/pages/picker/picker.uvue"
    override fun get_filename(): String {
        return _filename
    }
    fun get_a(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }
    fun get_b(r: VueReactivity): io.dcloud.uniappxv.shareddata.UniSharedDataComponent? {
        r.track(this, TrackOpTypes.GET, "b")
        return b
    }
    fun get_c(r: VueReactivity): UniSharedDataVFor<UniPickerPageSharedData_VFor2> {
        r.track(this, TrackOpTypes.GET, "c")
        return c
    }
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                a = value as String
                _queueJobs("a")
                set_flag0(get_flag0() or 1)
            }
            "b" -> {
                // The nullable cast accepts null, which clears b; any value that is neither null
                // nor a UniSharedDataComponent throws.
                b = value as io.dcloud.uniappxv.shareddata.UniSharedDataComponent?
                _queueJobs("b")
                // a, b and c set bits 1, 2 and 4, so once all three have been written flag0 has at
                // least 7 set.
                set_flag0(get_flag0() or 2)
            }
            "c" -> {
                // Only the UniSharedDataVFor type is checked at runtime. The item type argument is
                // erased, so a list with the wrong item type is not caught here.
                c = value as UniSharedDataVFor<UniPickerPageSharedData_VFor2>
                _queueJobs("c")
                set_flag0(get_flag0() or 4)
            }
        }
    }
}
