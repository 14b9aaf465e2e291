// Stand-in for the uni-app x host's pages: an activity's page with its dialog pages and fullscreen element, and a dialog page in its own window; the renderer's members are not rebuilt.
package io.dcloud.uniappxv

import android.app.Activity
import android.app.Dialog
import io.dcloud.uniappxv.runtime.ExtElementRegister
import io.dcloud.uniappxv.runtime.UniDialogPage
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniNativeViewElementImpl
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSArray
import java.lang.reflect.Proxy

open class ActivityPage(val activity: Activity?) : UniPage by notRendered {
    var fullscreenElement: UniBaseElement? = null
    var fullscreen = false
        private set
    override val type: Int
        get() = UniPage.Type.DEFAULT
    override var route: String = ""
    override var parentPage: UniPage? = null
    override val dialogPages = UTSArray<UniDialogPage>()
    private val systemDialogPages = UTSArray<UniDialogPage>()
    override val androidActivity: Activity
        get() = activity!!

    fun setFullscreenMode(on: Boolean) {
        fullscreen = on
    }

    override fun `$getSystemDialogPages`(): UTSArray<UniDialogPage> = systemDialogPages

    /** Dialog pages of the system's routes (uni:*) are kept apart from the app's. */
    override fun setDialogPage(dialogPage: UniDialogPage) {
        (if (dialogPage.route.startsWith("uni:")) systemDialogPages else dialogPages).add(dialogPage)
    }

    override fun removeDialogPage(dialogPage: UniDialogPage) {
        dialogPages.remove(dialogPage)
        systemDialogPages.remove(dialogPage)
    }

    /** An element of the class registered for the tag, on this page and in its activity. */
    override fun createCustomNativeElement(name: String, flatten: Boolean): UniElement? = ExtElementRegister.createElement(name)?.also {
        if (it is UniBaseElement) {
            it.uniPage = this
            it.androidActivity = activity
        }
        if (it is UniNativeViewElementImpl) it.activity = activity
        elements.add(it)
    }

    /** The elements this page made. */
    val elements = ArrayList<UniElement>()

    /** The first element this page made whose id an "#id" selector names. */
    override fun querySelector(selector: String): UniElement? = elements.firstOrNull { "#" + it.id == selector }

    companion object {
        /** The pages of the app's open activities, bottom first. */
        val stack = ArrayList<ActivityPage>()
    }
}

open class DialogPage(activity: Activity?, var dialog: Dialog?) : ActivityPage(activity), UniDialogPage {
    override val type: Int
        get() = UniPage.Type.DIALOG
}

/** The renderer's side of a page, which this stand-in does not rebuild. */
private val notRendered = Proxy.newProxyInstance(UniPage::class.java.classLoader, arrayOf(UniPage::class.java)) { _, method, _ ->
    throw UnsupportedOperationException("UniPage.${method.name}: the host's renderer is not rebuilt")
} as UniPage
