// Stand-in for the uni-app x host's element fullscreen options and error.
package io.dcloud.uniappxv.runtime

class FullscreenError(val errCode: Int, val errMsg: String)

open class RequestFullscreenOptions(
    var navigationUI: String? = null,
    var orientation: String? = null,
    var success: (() -> Unit)? = null,
    var fail: ((FullscreenError) -> Unit)? = null,
    var complete: ((Any?) -> Unit)? = null,
)

open class ExitFullscreenOptions(
    var success: (() -> Unit)? = null,
    var fail: ((FullscreenError) -> Unit)? = null,
    var complete: ((Any?) -> Unit)? = null,
)
