package uts.sdk.modules.DCloudUniMedia

import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ChooseImageCropOptions(
    @JsonNotNull
    open var width: Number,
    @JsonNotNull
    open var height: Number,
    open var quality: Number? = null,
    open var resize: Boolean? = null
) : UTSObject()

open class ChooseImageOptions(
    open var pageOrientation: String? = null,
    open var albumMode: String? = null,
    open var count: Number? = null,
    open var sizeType: UTSArray<String>? = null,
    open var sourceType: UTSArray<String>? = null,
    open var extension: UTSArray<String>? = null,
    open var crop: ChooseImageCropOptions? = null,
    open var success: ((res: ChooseImageSuccess) -> Unit)? = null,
    open var fail: ((res: IMediaError) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class ChooseFileOptions(
    open var count: Number? = null,
    open var type: String? = null,
    open var extension: UTSArray<String>? = null,
    open var sizeType: Any? = null,
    open var sourceType: UTSArray<String>? = null,
    open var success: ((res: ChooseFileSuccess) -> Unit)? = null,
    open var fail: ((res: IMediaError) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class ChooseVideoOptions(
    open var pageOrientation: String? = null,
    open var albumMode: String? = null,
    open var sourceType: UTSArray<String>? = null,
    open var compressed: Boolean? = null,
    open var maxDuration: Number? = null,
    open var camera: String? = null,
    open var extension: UTSArray<String>? = null,
    open var success: ((res: ChooseVideoSuccess) -> Unit)? = null,
    open var fail: ((res: IMediaError) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

/** width and height: "auto", "<n>%" of the image or "<n>px"; compressedWidth/Height in px, taking precedence. */
open class CompressImageOptions(
    @JsonNotNull
    open var src: String,
    open var quality: Number? = null,
    open var rotate: Number? = null,
    open var width: String? = null,
    open var height: String? = null,
    open var compressedHeight: Number? = null,
    open var compressedWidth: Number? = null,
    open var success: ((res: CompressImageSuccess) -> Unit)? = null,
    open var fail: ((res: IMediaError) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class CompressVideoOptions(
    @JsonNotNull
    open var src: String,
    open var quality: String? = null,
    open var bitrate: Number? = null,
    open var fps: Number? = null,
    open var resolution: Number? = null,
    open var success: ((res: CompressVideoSuccess) -> Unit)? = null,
    open var fail: ((res: IMediaError) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class GetImageInfoOptions(
    @JsonNotNull
    open var src: String,
    open var success: ((res: GetImageInfoSuccess) -> Unit)? = null,
    open var fail: ((res: IMediaError) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class GetVideoInfoOptions(
    @JsonNotNull
    open var src: String,
    open var success: ((res: GetVideoInfoSuccess) -> Unit)? = null,
    open var fail: ((res: IMediaError) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class SaveImageToPhotosAlbumOptions(
    @JsonNotNull
    open var filePath: String,
    open var success: ((res: SaveImageToPhotosAlbumSuccess) -> Unit)? = null,
    open var fail: ((res: IMediaError) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class SaveVideoToPhotosAlbumOptions(
    @JsonNotNull
    open var filePath: String,
    open var success: ((res: SaveVideoToPhotosAlbumSuccess) -> Unit)? = null,
    open var fail: ((res: IMediaError) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

/** A chosen file in the cache dir; size in bytes, type its MIME type. */
open class ChooseFileTempFile(open var name: String, open var path: String, open var size: Number, open var type: String) : UTSObject()

open class ChooseImageSuccess(
    open var tempFilePaths: UTSArray<String>,
    open var tempFiles: UTSArray<ChooseFileTempFile>,
    open var errMsg: String = "chooseImage:ok"
) : UTSObject()

open class ChooseFileSuccess(
    open var tempFilePaths: UTSArray<String>,
    open var tempFiles: UTSArray<ChooseFileTempFile>,
    open var errMsg: String = "chooseFile:ok"
) : UTSObject()

/** duration in seconds, size in bytes. */
open class ChooseVideoSuccess(
    open var tempFilePath: String,
    open var duration: Number,
    open var size: Number,
    open var height: Number,
    open var width: Number,
    open var errMsg: String = "chooseVideo:ok"
) : UTSObject()

/** orientation: up, down, left, right and their -mirrored forms (EXIF); type: png, jpeg, webp... */
open class GetImageInfoSuccess(
    open var width: Number,
    open var height: Number,
    open var path: String,
    open var orientation: String,
    open var type: String,
    open var errMsg: String = "getImageInfo:ok"
) : UTSObject()

open class CompressImageSuccess(open var tempFilePath: String, open var errMsg: String = "compressImage:ok") : UTSObject()

/** duration in seconds, size in bytes, orientation from the video's rotation, type its MIME type. */
open class GetVideoInfoSuccess(
    open var orientation: String,
    open var type: String?,
    open var duration: Number,
    open var size: Number,
    open var height: Number,
    open var width: Number,
    open var errMsg: String = "getVideoInfo:ok"
) : UTSObject()

open class SaveImageToPhotosAlbumSuccess(open var path: String, open var errMsg: String = "saveImageToPhotosAlbum:ok") : UTSObject()

open class SaveVideoToPhotosAlbumSuccess(open var errMsg: String = "saveVideoToPhotosAlbum:ok") : UTSObject()

open class CompressVideoSuccess(open var tempFilePath: String, open var size: Number, open var errMsg: String = "compressVideo:ok") : UTSObject()

interface IMediaError : IUniError

open class MediaErrorImpl(errCode: Number, errMsg: String) : UniError(errMsg), IMediaError {
    init {
        errSubject = "uni-media"
        this.errCode = errCode
    }
}

/** A failed media call: its errCode and the reason after "<api>:fail ". */
class MediaFailure(val code: Number, message: String) : Exception(message)

const val MEDIA_CANCEL = 1101001
const val MEDIA_FILE_NOT_FOUND = 1101003
const val MEDIA_DECODE_FAILED = 1101004
const val MEDIA_PERMISSION_DENIED = 1101005
const val MEDIA_SAVE_FAILED = 1101006
const val MEDIA_OTHER = 1101010
