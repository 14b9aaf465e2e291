/*
 * Holds six reactive values for the chooseLocation page and defines no render method, so here they
 * are only stored and read. Each get_ method records a GET on its key before returning the field.
 * _setData assigns the field, queues jobs under the key and ORs that key's bit into flag0.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

class UniChooseLocationPageSharedData_VFor0(scope: UniSharedDataPage) : UniSharedData(scope) {

    override fun get_filename(): String = "uni_modules/uni-chooseLocation/pages/chooseLocation/chooseLocation.uvue"
    /**
     * Writing these fields directly bypasses _setData, so no job is queued and no flag0 bit is
     * set.
     */
    var a: String = ""
    var b: Boolean = false
    var c: String = ""
    var g: String = ""
    var i: String = ""
    var j: String = ""

    fun get_a(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }
    fun get_b(r: VueReactivity): Boolean {
        r.track(this, TrackOpTypes.GET, "b")
        return b
    }
    fun get_c(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "c")
        return c
    }
    fun get_g(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "g")
        return g
    }
    fun get_i(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "i")
        return i
    }
    fun get_j(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "j")
        return j
    }
    /**
     * The bits are a 1, b 2, c 4, g 64, i 256 and j 512, so setting b and i ORs 2 or 256 = 258
     * into flag0. Any other key is ignored, and a null or mistyped value throws at the cast.
     */
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                a = value as String
                this._queueJobs("a")
                this.set_flag0(this.get_flag0() or 1)
            }
            "b" -> {
                b = value as Boolean
                this._queueJobs("b")
                this.set_flag0(this.get_flag0() or 2)
            }
            "c" -> {
                c = value as String
                this._queueJobs("c")
                this.set_flag0(this.get_flag0() or 4)
            }
            "g" -> {
                g = value as String
                this._queueJobs("g")
                this.set_flag0(this.get_flag0() or 64)
            }
            "i" -> {
                i = value as String
                this._queueJobs("i")
                this.set_flag0(this.get_flag0() or 256)
            }
            "j" -> {
                j = value as String
                this._queueJobs("j")
                this.set_flag0(this.get_flag0() or 512)
            }
        }
    }
}
