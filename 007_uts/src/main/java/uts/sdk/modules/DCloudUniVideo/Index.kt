/*
 * Finds a video element by id and wraps it in a VideoContextImpl, returning null when none is
 * found.
 */
package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniapp.extapi.getCurrentPages
import io.dcloud.uniappxv.runtime.UniDialogPage
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus

val createVideoContext: (String, ComponentPublicInstance?) -> VideoContext? = { id, instance ->
    var media: UniVideoElement? = null
    if (instance != null) {
        val parentNode = instance.`$el`?.parentElement
        if (parentNode != null) {
            media = parentNode?.querySelector("#${id}") as UniVideoElement?
        }
    } else {
        val currentPages = getCurrentPages()
        if (currentPages.length > 0) {
            val currentWebview = currentPages[currentPages.length - 1] as UniPage
            media = currentWebview.querySelector("#${id}") as UniVideoElement?
            if(media == null){
                val dialogPages = currentWebview.dialogPages
                if(dialogPages.length > 0){
                    val currentDialogPage = dialogPages[dialogPages.length - 1] as UniDialogPage
                    media = currentDialogPage.querySelector("#${id}") as UniVideoElement?
                }
            }
        }
    }
    if (media == null) {
        // The result is null both when the element is missing and when no page or parent node
        // exists.
        null
    } else {
        VideoContextImpl(media)
    } 
}
