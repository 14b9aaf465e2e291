package uts.sdk.modules.DCloudUniChooseMedia

import android.provider.MediaStore
import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject
import io.dcloud.uts._uA
import uts.sdk.modules.DCloudUniMedia.copyPicked
import uts.sdk.modules.DCloudUniMedia.pick
import uts.sdk.modules.DCloudUniMedia.pickIntent

open class ChooseMediaOptions(
    open var pageOrientation: String? = null,
    open var count: Number? = null,
    open var mediaType: UTSArray<String>? = null,
    open var sourceType: UTSArray<String>? = null,
    open var maxDuration: Number? = null,
    open var camera: String? = null,
    open var success: ((result: ChooseMediaSuccess) -> Unit)? = null,
    open var fail: ((result: IChooseMediaError) -> Unit)? = null,
    open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()

/** A chosen file in the cache dir; fileType image or video, size in bytes. */
open class ChooseMediaTempFile(open var tempFilePath: String, open var fileType: String, open var size: Number) : UTSObject()

/** type: image, video or mix, as asked for. */
open class ChooseMediaSuccess(
    open var tempFiles: UTSArray<ChooseMediaTempFile>,
    open var type: String,
    open var errMsg: String = "chooseMedia:ok"
) : UTSObject()

interface IChooseMediaError : IUniError

open class ChooseMediaErrorImpl(errCode: Number, errMsg: String) : UniError(errMsg), IChooseMediaError {
    init {
        errSubject = "uni-chooseMedia"
        this.errCode = errCode
    }
}

/** Picks up to count (9) images and videos from the documents UI or, for sourceType ["camera"], the camera. */
val chooseMedia: (ChooseMediaOptions) -> Unit = { options ->
    val types = options.mediaType ?: _uA("image", "video")
    val type = if (types.includes("mix") || types.includes("image") && types.includes("video")) "mix" else if (types.includes("video")) "video" else "image"
    val count = options.count?.toInt() ?: 9
    val capture = if (type == "video") MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE
    val intent = pickIntent(options.sourceType, capture, if (type == "mix") listOf("image/*", "video/*") else listOf("$type/*"), count > 1)
        .putExtra(MediaStore.EXTRA_DURATION_LIMIT, options.maxDuration?.toInt() ?: 10)
    pick("chooseMedia", ::ChooseMediaErrorImpl, options.success, options.fail, options.complete, intent) { data ->
        val files = copyPicked(data, count).map {
            ChooseMediaTempFile(it.path, if (type != "mix") type else if (it.type.startsWith("video")) "video" else "image", it.size)
        }
        ChooseMediaSuccess(files, type)
    }
}
