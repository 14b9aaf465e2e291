/*
 * Holds the state of one item of the page's g list. It has a, the string used as the item's key,
 * and e, the string shown as its text. Each is read through a get_ accessor that records the read.
 * _setData assigns a field by key, queues jobs and sets flag0 bit 1 or 16; the page's item effect
 * tests bit 16.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

class UniActionSheetPageSharedData_VFor0(__scope: UniSharedDataPage) : UniSharedData(__scope) {
    var a: String = ""
    fun get_a(__reactive: VueReactivity): String {
        __reactive.track(this, TrackOpTypes.GET, "a")
        return a
    }
    var e: String = ""
    fun get_e(__reactive: VueReactivity): String {
        __reactive.track(this, TrackOpTypes.GET, "e")
        return e
    }
    private val _filename: String = "uni_modules/uni-actionSheet/pages/actionSheet/actionSheet.uvue"
    override fun get_filename(): String {
        return _filename
    }
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                this.a = value as String
                this._queueJobs("a")
                this.set_flag0(this.get_flag0() or 1)
            }
            "e" -> {
                this.e = value as String
                this._queueJobs("e")
                this.set_flag0(this.get_flag0() or 16)
            }
        }
    }
}
