/*
 * holds one entry of the swiper's list: a single string a, which the swiper uses as the entry's
 * key. get_a records a GET on a before returning it. _setData("a", value) casts value to String,
 * queues jobs for "a" and sets bit 1 in _flag0, and other keys are ignored.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uniappxv.shareddata.UniSharedData
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uniappxv.vue.reactivity.TrackOpTypes
import io.dcloud.uniappxv.vue.reactivity.VueReactivity

class UniSwiperComponentSharedData_VFor0: UniSharedData {
    constructor(scope: UniSharedDataPage) : super(scope)

    override fun get_filename(): String = "uni_modules/uni-swiper/components/swiper/swiper.uvue"

    var a: String = ""

    fun get_a(r: VueReactivity): String {
        r.track(this, TrackOpTypes.GET, "a")
        return a
    }
    override fun _setData(key: String, value: Any?) {
        when (key) {
            "a" -> {
                // a null or non-String value makes this cast throw before any job is queued.
                this.a = value as String
                _queueJobs("a")
                _flag0 = _flag0.or(1)
            }
        }
    }
}
