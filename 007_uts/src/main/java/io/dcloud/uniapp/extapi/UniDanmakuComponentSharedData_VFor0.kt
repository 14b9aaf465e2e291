/*
 * Holds one entry of the danmaku list, whose a field the parent component uses as the item key and
 * whose c field it uses as the text. Each getter tracks its key before returning. _setData stores
 * a String, queues jobs for that key and sets flag0 bit 1 for a or bit 4 for c.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

class UniDanmakuComponentSharedData_VFor0 constructor(scope: UniSharedDataPage) : UniSharedData(scope) {
    override fun get_filename(): String =
        "uni_modules/uni-video/components/video/danmaku.uvue"
    var a: String = ""
    var c: String = ""
    fun get_a(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "a")
        return this.a
    }
    fun get_c(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "c")
        return this.c
    }
    /**
     * A null or non-String value makes the cast throw, and keys other than a and c are ignored.
     */
    @Suppress("UNCHECKED_CAST")
    override fun _setData(key: String, value: Any?) {
        if ("a" == key) {
            this.a = value as String
            this._queueJobs("a")
            this.set_flag0(this.get_flag0() or 1)
            return
        }
        if ("c" == key) {
            this.c = value as String
            this._queueJobs("c")
            this.set_flag0(this.get_flag0() or 4)
            return
        }
    }
}
