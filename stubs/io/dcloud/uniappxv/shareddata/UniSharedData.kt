// Stand-in for the uni-app x host's shared-data bases: the data a script writes and a page or component renders.
package io.dcloud.uniappxv.shareddata

import io.dcloud.uniappxv.runtime.UniPage

class UniSharedDataComponentOptions(val vueId: Int = 0, val flatten: Int = 0, val nativePtr: Long = 0L)

open class UniSharedData(scope: UniSharedDataPage?) {
    open var _scope: UniSharedDataPage? = scope

    /** Change bits of the first flag group; a flush resets them. */
    @JvmField
    var _flag0: Int = 0

    fun get_flag0(): Int = _flag0

    fun set_flag0(value: Int) {
        _flag0 = value
    }

    open val reactiveTrackTarget: Any
        get() = this

    open fun get_filename(): String = ""

    open fun _setData(key: String, value: Any?) {}

    /** Marks this data changed under [key], so that the scope page's next flush resets its flags. */
    open fun _queueJobs(key: String) {
        _scope?._sharedDataSet?.add(this)
    }

    open fun _resetFlags() {
        _flag0 = 0
    }
}

open class UniSharedDataComponent(scope: UniSharedDataPage?, options: UniSharedDataComponentOptions) : UniSharedData(scope) {
    open lateinit var _page: UniPage

    @JvmField
    var _vueId: Int = options.vueId

    @JvmField
    var _flatten: Int = options.flatten

    @JvmField
    var nativePtr: Long = options.nativePtr

    init {
        if (scope != null) {
            _page = scope._page
            scope._registerComponent(this)
        }
    }

    @JvmName("pageOf")
    fun get_page(): UniPage = _page

    fun get_vueId(): Int = _vueId

    fun get_flatten(): Int = _flatten

    open fun _renderKotlinElement(): Any? = null

    open fun _renderNativeView(): Any? = null

    open fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {}
}
