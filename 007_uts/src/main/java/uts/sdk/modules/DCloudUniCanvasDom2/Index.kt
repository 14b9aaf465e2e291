package uts.sdk.modules.DCloudUniCanvasDom2

import io.dcloud.canvas.UniCanvasContext
import io.dcloud.uniapp.UniError
import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniapp.extapi.getCurrentPages
import io.dcloud.uniappxv.UniBaseElement
import io.dcloud.uniappxv.js_invoke.JSAble
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSObject

open class CreateCanvasContextAsyncOptions(
    var id: String,
    var component: ComponentPublicInstance? = null,
    var success: ((res: JSAble) -> Unit)? = null,
    var fail: ((err: UniError) -> Unit)? = null,
    var complete: (() -> Unit)? = null,
) : UTSObject()

/**
 * The context of the canvas with the given id, on the component's page (else the current page), once
 * its view is ready; an id with no canvas fails.
 */
val createCanvasContextAsync = fun(options: CreateCanvasContextAsyncOptions) {
    val page = ((options.component?.`$el` as? UniBaseElement)?.uniPage ?: getCurrentPages().lastOrNull()) as UniPage?
    val element = page?.getElementById(options.id) as? UniCanvasElement
    if (element == null) {
        val err = UniError("canvas id \"" + options.id + "\" not found")
        err.errSubject = "uni-createCanvasContextAsync"
        options.fail?.invoke(err)
        options.complete?.invoke()
        return
    }
    element.onViewReady {
        val view = element.renderView
        options.success?.invoke(UniCanvasContext(view.appId, page.pageId, view.nativeElement.nodeId, view.canvasKey))
        options.complete?.invoke()
    }
}
