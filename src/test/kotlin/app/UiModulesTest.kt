package app

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.AnimatedVectorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import io.dcloud.uniapp.UniError
import io.dcloud.uniapp.extapi.getCurrentPages
import io.dcloud.uniappxv.DialogPage
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import uts.sdk.modules.DCloudUniActionSheet.ShowActionSheetSuccess
import uts.sdk.modules.DCloudUniDialogPage.OpenDialogPageFail
import uts.sdk.modules.DCloudUniLoading.NativeLoading
import uts.sdk.modules.DCloudUniLoading.UniLoadingElement
import uts.sdk.modules.DCloudUniPreviewImage.LongPressActionsSuccessResult
import uts.sdk.modules.DCloudUniShowLoading.HideLoadingSuccess
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UiModulesTest {
    @Test
    fun toastShowsTheTitleUntilHidden() {
        Host.launch()
        val ok = Recorder()
        Host.call("_uni-prompt", 0, _uO("title" to "Saved", "success" to ok))
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ok.calls.size)
        Host.call("_uni-prompt", 1)
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled)
    }

    @Test
    fun loadingOpensASystemDialogPageUntilHidden() {
        val page = Host.launch().get().page
        val ok = Recorder()
        val loading = Host.call("_uni-showLoading", 12, _uO("title" to "Saving", "success" to ok))
        assertSame(loading, page.`$getSystemDialogPages`().single())
        assertTrue(page.`$getSystemDialogPages`().single().route.startsWith("uni:showLoading?readyEventName="))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        Host.idle()
        assertEquals("BODY(VIEW(VIEW(LOADING,TEXT\"Saving\")))", Start.elementTree((loading as DialogPage).bodyElement))
        // The ring shows in the dialog, inside the content view.
        assertEquals("FrameLayout(FrameLayout(FrameLayout(LinearLayout(ProgressBar),TextView\"Saving\")))", Start.viewTree(loading.bodyElement.getAndroidView()!!))
        assertEquals(1, ok.calls.size)

        val hidden = Recorder()
        Host.call("_uni-showLoading", 13, _uO("success" to hidden))
        assertEquals(0, page.`$getSystemDialogPages`().size)
        assertFalse(dialog.isShowing)
        // With none open it still completes with success.
        Host.call("_uni-showLoading", 13, _uO("success" to hidden))
        assertEquals(listOf("hideLoading:ok", "hideLoading:ok"), hidden.calls.map { (it[0] as HideLoadingSuccess).errMsg })
    }

    @Test
    fun loadingElementBindsItsRing() {
        val activity = Host.launch().get()
        val element = activity.page.createCustomNativeElement("LOADING", false) as UniLoadingElement
        val loading = Host.call("_uni-loading", 2, element) as NativeLoading
        val container = element.getAndroidView<View>() as LinearLayout
        assertSame(activity, container.context)
        val bar = container.getChildAt(0) as ProgressBar

        Host.call("_uni-loading", 21, loading, "#ff0000", "thick")
        assertEquals(listOf<Any>("bold", Color.RED), listOf(loading.customBorder, loading.newColor))
        assertTrue(bar.indeterminateDrawable is AnimatedVectorDrawable)
        Host.call("_uni-loading", 20, loading, true)
        assertTrue(loading.mPaused)
        Host.call("_uni-loading", 23, loading)
        assertNull(loading.progressBarView)
    }

    @Test
    fun actionSheetAnswersTheTappedItemOrACancel() {
        Host.launch()
        val ok = Recorder()
        Host.call("_uni-actionSheet", 8, _uO("itemList" to _uA("Edit", "Delete"), "success" to ok))
        val sheet = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf("Edit", "Delete"), shadowOf(sheet).items.map { it.toString() })
        shadowOf(sheet).clickOnItem(1)
        assertEquals(1, (ok.calls.single()[0] as ShowActionSheetSuccess).tapIndex)

        val bad = Recorder()
        Host.call("_uni-actionSheet", 8, _uO("itemList" to _uA("Edit"), "fail" to bad))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Host.idle()
        val err = bad.calls.single()[0] as UniError
        assertEquals(listOf<Any>(4, "showActionSheet:fail cancel"), listOf(err.errCode, err.errMsg))
    }

    @Test
    fun previewShowsTheImagesAndTheirLongPressActions() {
        val activity = Host.launch().get()
        val paths = listOf("a.png", "b.png").map { name ->
            File(activity.cacheDir, name).apply { outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
        }
        val ok = Recorder()
        val action = Recorder()
        Host.call("_uni-previewImage", 0, _uO("urls" to _uA(*paths.toTypedArray()), "current" to 1, "success" to ok,
            "longPressActions" to _uO("itemList" to _uA("Save"), "success" to action)))
        val preview = ShadowDialog.getLatestDialog()
        assertTrue(preview.isShowing)
        assertEquals(1, ok.calls.size)
        val images = (preview.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as HorizontalScrollView).getChildAt(0) as LinearLayout
        assertEquals(2, images.childCount)
        images.getChildAt(1).performLongClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val result = action.calls.single()[0] as LongPressActionsSuccessResult
        assertEquals(listOf<Any>(0, 1), listOf(result.tapIndex, result.index))

        Host.call("_uni-previewImage", 1, _uO())
        assertFalse(preview.isShowing)
    }

    @Test
    fun dialogPagesOpenAndCloseOverTheTopPage() {
        val page = Host.launch().get().page
        val ok = Recorder()
        val opened = Host.call("_uni-dialogPage", 1, _uO("url" to "/pages/x", "success" to ok))
        assertSame(page, getCurrentPages().last())
        assertSame(opened, page.dialogPages.single())
        assertEquals(listOf("pages/x", "openDialogPage: ok"), listOf(page.dialogPages.single().route, ok.calls.single()[0].let { (it as io.dcloud.uniapp.extapi.AsyncApiResult).errMsg }))
        val window = ShadowDialog.getLatestDialog()
        assertTrue(window.isShowing)

        val closed = Recorder()
        Host.call("_uni-dialogPage", 0, _uO("dialogPage" to opened, "success" to closed))
        assertEquals(listOf(0, 1), listOf(page.dialogPages.size, closed.calls.size))
        assertFalse(window.isShowing)

        val bad = Recorder()
        assertNull(Host.call("_uni-dialogPage", 1, _uO("url" to "", "fail" to bad)))
        assertEquals("openDialogPage: fail, url is empty", (bad.calls.single()[0] as OpenDialogPageFail).errMsg)
    }
}
