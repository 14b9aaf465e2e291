/*
 * Finds a web-view element by its id and wraps it in a WebViewContextImpl, returning null when
 * nothing matches. Without a component instance, the search runs in the topmost current page and,
 * if that misses, in that page's topmost dialog page. With an instance, it runs under the parent
 * of the component's root element. Both top-level functions follow these same steps and differ
 * only in the capitalisation of their names.
 */
package uts.sdk.modules.DCloudUniWebView

import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniapp.extapi.getCurrentPages
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus

val createWebViewContext = fun(id: String, componentPublicInstance: ComponentPublicInstance?): WebViewContext? {
    var el: UniElement? = null
    if (componentPublicInstance == null) {
        var pages = getCurrentPages();
        // An empty page stack leaves el null, so the function returns null.
        if (pages.length > 0) {
            var uniPage = pages.get(pages.length - 1);
            el = uniPage.querySelector("#".plus(id));
            if (el == null) {
                var dialogPages = uniPage.dialogPages;
                if (dialogPages.length > 0) {
                    var uniDialogPage = dialogPages.get(dialogPages.length - 1);
                    el = uniDialogPage.querySelector("#".plus(id));
                }
            }
        }
    } else {
        el = componentPublicInstance.`$el`;
        if (el != null) {
            var parent = el.parentElement;
            if (parent != null) {
                // Querying from the parent lets the id match the component's root itself or any
                // element beside it; a root with no parent yields null.
                el = parent.querySelector("#".plus(id));
            } else {
                el = null;
            }
        }
    }

    if (el == null) {
        return null;
    }
    // The cast assumes the matched element is a UniWebViewElement; an element of another type
    // makes it throw ClassCastException.
    return  WebViewContextImpl(el as UniWebViewElement);
}

val createWebviewContext = fun(id: String, componentPublicInstance: ComponentPublicInstance?,): WebViewContext? {
    var el: UniElement? = null
    if (componentPublicInstance == null) {
        var pages = getCurrentPages();
        if (pages.length > 0) {
            var uniPage = pages.get(pages.length - 1);
            el = uniPage.querySelector("#".plus(id));
            if (el == null) {
                var dialogPages = uniPage.dialogPages;
                if (dialogPages.length > 0) {
                    var uniDialogPage = dialogPages.get(dialogPages.length - 1);
                    el = uniDialogPage.querySelector("#".plus(id));
                }
            }
        }
    } else {
        el = componentPublicInstance.`$el`;
        if (el != null) {
            var parent = el.parentElement;
            if (parent != null) {
                el = parent.querySelector("#".plus(id));
            } else {
                el = null;
            }
        }
    }

    if (el == null) {
        return null;
    }
    return  WebViewContextImpl(el as UniWebViewElement);
}
