package uts.sdk.modules.DCloudUniPreviewImage

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject
import java.io.IOException
import java.net.URL

open class PreviewImageOptions(
    open var current: Any? = null,
    open var urls: UTSArray<*>,
    open var showmenu: Boolean? = null,
    open var indicator: String? = null,
    open var loop: Boolean? = null,
    open var longPressActions: LongPressActionsOptions? = null,
    open var success: ((res: PreviewImageSuccess) -> Unit)? = null,
    open var fail: ((res: IPreviewImageError) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class LongPressActionsOptions(
    open var itemList: UTSArray<String>,
    open var itemColor: String? = null,
    open var success: ((res: LongPressActionsSuccessResult) -> Unit)? = null,
    open var fail: ((res: IPreviewImageError) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class ClosePreviewImageOptions(
    open var success: ((res: ClosePreviewImageSuccess) -> Unit)? = null,
    open var fail: ((res: IPreviewImageError) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

open class PreviewImageSuccess(open var errMsg: String = "previewImage:ok") : UTSObject()

open class ClosePreviewImageSuccess(open var errMsg: String = "closePreviewImage:ok") : UTSObject()

/** tapIndex is the action chosen, index the image it was chosen on. */
open class LongPressActionsSuccessResult(open var tapIndex: Number, open var index: Number) : UTSObject()

interface IPreviewImageError : IUniError

open class PreviewImageFailImpl(errMsg: String) : UniError(errMsg), IPreviewImageError {
    init {
        errSubject = "uni-previewImage"
    }
}

/** The preview on screen, which closePreviewImage dismisses. */
private var shownPreview: Dialog? = null

/** Shows the images side by side in a full-screen dialog, at the current one; a long press on one offers the long-press actions. */
fun previewImage(options: PreviewImageOptions) {
    val activity = UTSAndroid.getUniActivity()
    val res: Any = if (activity == null || options.urls.isEmpty()) {
        PreviewImageFailImpl("previewImage:fail " + if (activity == null) "no activity" else "urls is empty").also { options.fail?.invoke(it) }
    } else {
        val width = activity.resources.displayMetrics.widthPixels
        val row = LinearLayout(activity)
        options.urls.forEachIndexed { index, url ->
            val image = ImageView(activity)
            load(image, url.toString())
            image.setOnLongClickListener {
                options.longPressActions?.let { showActions(activity, it, index) }
                true
            }
            row.addView(image, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        val scroll = HorizontalScrollView(activity)
        scroll.setBackgroundColor(Color.BLACK)
        scroll.addView(row)
        val current = options.current.let { if (it is Number) it.toInt() else options.urls.indexOfFirst { url -> url == it }.coerceAtLeast(0) }
        scroll.post { scroll.scrollTo(current * width, 0) }
        shownPreview?.dismiss()
        shownPreview = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(scroll)
            show()
        }
        PreviewImageSuccess().also { options.success?.invoke(it) }
    }
    options.complete?.invoke(res)
}

fun closePreviewImage(options: ClosePreviewImageOptions) {
    shownPreview?.dismiss()
    shownPreview = null
    val res = ClosePreviewImageSuccess()
    options.success?.invoke(res)
    options.complete?.invoke(res)
}

/** A local or app path is read at once, an http(s) url on a worker thread. */
private fun load(image: ImageView, url: String) {
    if (!url.startsWith("http")) {
        image.setImageBitmap(BitmapFactory.decodeFile(UTSAndroid.convert2AbsFullPath(url)))
        return
    }
    Thread {
        val bitmap = try {
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
        image.post { image.setImageBitmap(bitmap) }
    }.start()
}

private fun showActions(activity: Activity, actions: LongPressActionsOptions, index: Int) {
    AlertDialog.Builder(activity)
        .setItems(actions.itemList.toTypedArray()) { _, which ->
            val res = LongPressActionsSuccessResult(which, index)
            actions.success?.invoke(res)
            actions.complete?.invoke(res)
        }
        .setOnCancelListener {
            val err = PreviewImageFailImpl("previewImage:fail cancel")
            actions.fail?.invoke(err)
            actions.complete?.invoke(err)
        }
        .show()
}
