// Stand-in for the uni-app x host's dialog pages (uni.openDialogPage/closeDialogPage, getCurrentPages) over its page stack, its system pages (uni:*) rendered from their shared data, with the script part of uni:showLoading.
package io.dcloud.uniapp.extapi

import android.app.Dialog
import io.dcloud.uniappxv.ActivityPage
import io.dcloud.uniappxv.DialogPage
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uniappxv.shareddata.ExtApiSharedDataNativeFactory
import io.dcloud.uniappxv.shareddata.UniSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniSharedDataPage
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSJSONObject
import uts.sdk.modules.DCloudUniDialogPage.CloseDialogPageOptions
import uts.sdk.modules.DCloudUniDialogPage.OpenDialogPageOptions

fun getCurrentPages(): UTSArray<UniPage> = io.dcloud.uniappxv.js_invoke.getCurrentPages()

fun openDialogPage(options: OpenDialogPageOptions): UniPage? = uts.sdk.modules.DCloudUniDialogPage.openDialogPage(options)

fun closeDialogPage(options: CloseDialogPageOptions?) = uts.sdk.modules.DCloudUniDialogPage.closeDialogPage(options)

/** Opens the url as a dialog page of the given parent, else of the top page, in a window over it; a system page runs its script part. */
fun nativeOpenDialogPage(options: OpenDialogPageOptions, onSuccess: () -> Unit, onFail: (Map<String, Any>) -> Unit): Any? {
    val parent = (options.parentPage ?: ActivityPage.stack.lastOrNull()) as ActivityPage?
    val activity = parent?.activity
    if (options.url.isEmpty() || activity == null) {
        onFail(errMsg("openDialogPage: fail, " + if (options.url.isEmpty()) "url is empty" else "no current page"))
        return null
    }
    val page = DialogPage(activity, null)
    page.route = options.url.removePrefix("/")
    page.parentPage = parent
    parent.setDialogPage(page)
    page.dialog = Dialog(activity).apply {
        setCancelable(options.disableEscBack != true)
        setOnCancelListener { close(page) }
        show()
    }
    if (page.route.startsWith("uni:")) openSystemPage(page)
    onSuccess()
    return page
}

/** Closes the given dialog page, else every app dialog page of the top page. */
fun nativeCloseDialogPage(options: CloseDialogPageOptions?, onSuccess: () -> Unit, onFail: (Map<String, Any>) -> Unit) {
    val pages = options?.dialogPage?.let { listOf(it) } ?: ActivityPage.stack.lastOrNull()?.dialogPages?.toList().orEmpty()
    for (page in pages) {
        if (page !is DialogPage || page.parentPage == null) {
            onFail(errMsg("closeDialogPage: fail, dialogPage is not open"))
            return
        }
        close(page)
    }
    onSuccess()
}

private fun close(page: DialogPage) {
    page.parentPage?.removeDialogPage(page)
    page.parentPage = null
    page.dialog?.dismiss()
}

private fun errMsg(text: String) = Map<String, Any>().apply { put("errMsg", text) }

/** A system page uni:<name> is the host's page Uni<Name>PageSharedData, rendered in the dialog; showLoading plays its script part. */
private fun openSystemPage(page: DialogPage) {
    val name = page.route.removePrefix("uni:").substringBefore('?')
    val options = UniSharedDataComponentOptions(vueId = 1, nativePtr = 1)
    val data = ExtApiSharedDataNativeFactory.createFromNative("Uni" + name.replaceFirstChar { it.uppercase() } + "PageSharedData", page.pageId.toLong(), options)
        as? UniSharedDataPage ?: return
    page.dialog?.setContentView(page.bodyElement.getAndroidView<android.view.View>()!!)
    if (name == "showLoading") playShowLoading(page, data) else data._renderAsync(0)
}

/** The script part of uni:showLoading: on the options it is sent, the loading ring and their title, then the render and the ring's script part. */
private fun playShowLoading(page: DialogPage, data: UniSharedDataPage) {
    val query = page.route.substringAfter('?').split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
    emitter.once(query["optionsEventName"].orEmpty(), fun(options: Any?) {
        val title = (options as? UTSJSONObject)?.get("title") as String?
        data._setData("a", ExtApiSharedDataNativeFactory.createFromNative("UniLoadingComponentSharedData", data, UniSharedDataComponentOptions(vueId = 2)))
        data._setData("b", !title.isNullOrEmpty())
        data._setData("c", title.orEmpty())
        data._renderAsync(0)
        // The loading component's script part: once rendered, its element takes the ring.
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            page.customElements.filter { it.tagName == "LOADING" }.forEach { UTSBridge.callMethod("_uni-loading", 2, arrayOf(it)) }
        }
        emitter.emit(query["successEventName"].orEmpty(), "")
    })
    emitter.emit(query["readyEventName"].orEmpty())
}
