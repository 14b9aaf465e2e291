package uts.sdk.modules.DCloudUniMedia

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import io.dcloud.uniappxv.runtime.UniActivityCallback
import io.dcloud.uniappxv.runtime.UniActivityParams
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import uts.sdk.modules.albumSave.AlbumSaveAndroidNative
import uts.sdk.modules.apkInstall.ApkInstallFileProvider
import java.io.File

/** EXIF orientation values 0–8 by name. */
private val ORIENTATIONS = listOf("up", "up", "up-mirrored", "down", "down-mirrored", "left-mirrored", "right", "right-mirrored", "left")

private var nextRequestCode = 0x6d00

/**
 * Answers one API call: [work]'s result goes to success, its failure to fail as [error] makes it, either
 * then to complete. A null result means [work] answers later, by another settle.
 */
fun <T : Any, E : Any> settle(
    api: String,
    error: (Number, String) -> E,
    success: ((T) -> Unit)?,
    fail: ((E) -> Unit)?,
    complete: ((Any) -> Unit)?,
    work: () -> T?
) {
    val res = try {
        work() ?: return
    } catch (e: Exception) {
        val err = error((e as? MediaFailure)?.code ?: MEDIA_OTHER, "$api:fail ${e.message}")
        fail?.invoke(err)
        complete?.invoke(err)
        return
    }
    success?.invoke(res)
    complete?.invoke(res)
}

private fun <T : Any> media(api: String, success: ((T) -> Unit)?, fail: ((IMediaError) -> Unit)?, complete: ((Any?) -> Unit)?, work: () -> T?) =
    settle(api, ::MediaErrorImpl, success, fail, complete, work)

/**
 * Starts [intent] from the uni activity; [read] takes the data it returns with RESULT_OK (a camera that returns no
 * URI: its EXTRA_OUTPUT), anything else fails as cancelled.
 */
fun <T : Any, E : Any> pick(
    api: String,
    error: (Number, String) -> E,
    success: ((T) -> Unit)?,
    fail: ((E) -> Unit)?,
    complete: ((Any) -> Unit)?,
    intent: Intent,
    read: (Intent) -> T
) = settle(api, error, success, fail, complete) {
    val activity = UTSAndroid.getUniActivity() ?: throw MediaFailure(MEDIA_OTHER, "activity is null")
    val code = nextRequestCode++
    val callback = object : UniActivityCallback() {
        override fun onActivityResult(params: UniActivityParams, requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != code) return
            UTSAndroid.offActivityCallback(this)
            @Suppress("DEPRECATION")
            val output = Intent().setData(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
            settle(api, error, success, fail, complete) {
                if (resultCode != Activity.RESULT_OK) throw MediaFailure(MEDIA_CANCEL, "cancel")
                read(data?.takeIf { it.data != null || it.clipData != null } ?: output)
            }
        }
    }
    UTSAndroid.onActivityCallback(callback)
    try {
        activity.startActivityForResult(intent, code)
    } catch (e: ActivityNotFoundException) {
        UTSAndroid.offActivityCallback(callback)
        throw MediaFailure(MEDIA_OTHER, "no app to pick with")
    }
    null
}

/**
 * The picker: the camera's [capture] action, writing to a new temp file through the manifest's file provider, when
 * [sourceType] asks for the camera alone, else the documents of [mimes].
 */
fun pickIntent(sourceType: UTSArray<String>?, capture: String, mimes: List<String>, multiple: Boolean): Intent {
    if (sourceType != null && sourceType.includes("camera") && !sourceType.includes("album")) {
        val context = UTSAndroid.getAppContext()!!
        val output = tempFile(if (capture == MediaStore.ACTION_VIDEO_CAPTURE) "mp4" else "jpg")
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.${ApkInstallFileProvider.authoritySuffix()}", output)
        return Intent(capture).putExtra(MediaStore.EXTRA_OUTPUT, uri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }
    return Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mimes.singleOrNull() ?: "*/*")
        .putExtra(Intent.EXTRA_MIME_TYPES, mimes.toTypedArray()).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
}

/** The MIME types of [extension] ("png", ".jpg"), or [all] when none is given or known. */
private fun mimesOf(extension: UTSArray<String>?, all: String): List<String> =
    extension?.mapNotNull { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.removePrefix(".").lowercase()) }?.ifEmpty { null } ?: listOf(all)

/** A new file in the cache dir's uni-media folder. */
fun tempFile(extension: String): File =
    File.createTempFile("media_", ".$extension", File(UTSAndroid.getAppContext()!!.cacheDir, "uni-media").apply { mkdirs() })

/** Copies what a picker returned into temp files: at most [count] of its content URIs. */
fun copyPicked(data: Intent, count: Int): UTSArray<ChooseFileTempFile> {
    val resolver = UTSAndroid.getAppContext()!!.contentResolver
    val clip = data.clipData
    val uris = if (clip != null) List(clip.itemCount) { clip.getItemAt(it).uri } else listOfNotNull(data.data)
    val files = UTSArray<ChooseFileTempFile>()
    uris.take(count).forEach { uri ->
        val type = resolver.getType(uri)
        val file = tempFile(MimeTypeMap.getSingleton().getExtensionFromMimeType(type) ?: MimeTypeMap.getFileExtensionFromUrl(uri.toString()).ifEmpty { "tmp" })
        resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { if (it.moveToFirst()) it.getString(0) else null }
        files.add(ChooseFileTempFile(name ?: file.name, file.path, file.length(), type ?: ""))
    }
    if (files.isEmpty()) throw MediaFailure(MEDIA_CANCEL, "cancel")
    return files
}

/** The file of an app path ("_doc/a.png", "file:///...", absolute), which must exist. */
private fun existingFile(path: String): File {
    val file = File(UTSAndroid.convert2AbsFullPath(path) ?: path)
    if (!file.isFile) throw MediaFailure(MEDIA_FILE_NOT_FOUND, "file not found: $path")
    return file
}

private fun decode(file: File): Bitmap = BitmapFactory.decodeFile(file.path) ?: throw MediaFailure(MEDIA_DECODE_FAILED, "not an image: ${file.path}")

/** [bitmap] of [file] turned as the file's EXIF orientation says. */
private fun upright(file: File, bitmap: Bitmap): Bitmap {
    val matrix = Matrix()
    when (ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1f, -1f)
        ExifInterface.ORIENTATION_TRANSPOSE -> { matrix.setRotate(90f); matrix.postScale(-1f, 1f) }
        ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
        ExifInterface.ORIENTATION_TRANSVERSE -> { matrix.setRotate(-90f); matrix.postScale(-1f, 1f) }
        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(270f)
        else -> return bitmap
    }
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

private fun writeImage(bitmap: Bitmap, quality: Int): File =
    tempFile("jpg").also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) } }

/** The centre of [bitmap] in the crop's proportions, at the crop's size unless resize is false. */
private fun cropped(bitmap: Bitmap, crop: ChooseImageCropOptions): Bitmap {
    val ratio = crop.width.toDouble() / crop.height.toDouble()
    val width = minOf(bitmap.width.toDouble(), bitmap.height * ratio).toInt()
    val height = (width / ratio).toInt()
    val part = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
    return if (crop.resize == false) part else Bitmap.createScaledBitmap(part, crop.width.toInt(), crop.height.toInt(), true)
}

/** A length in px: "auto" or none is null, "<n>%" a share of [full], "<n>px" or "<n>" itself. */
private fun length(spec: String?, full: Int): Double? = when {
    spec == null || spec == "auto" -> null
    spec.endsWith("%") -> full * spec.removeSuffix("%").toDouble() / 100
    else -> spec.removeSuffix("px").toDouble()
}

private fun videoInfo(file: File): GetVideoInfoSuccess {
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(file.path)
        fun number(key: Int) = retriever.extractMetadata(key)?.toDoubleOrNull() ?: 0.0
        val orientation = when (number(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toInt()) {
            90 -> "right"
            180 -> "down"
            270 -> "left"
            else -> "up"
        }
        return GetVideoInfoSuccess(
            orientation, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE),
            number(MediaMetadataRetriever.METADATA_KEY_DURATION) / 1000, file.length(),
            number(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt(), number(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
        )
    } finally {
        retriever.release()
    }
}

/** Picks up to count images (9) from the documents UI or, for sourceType ["camera"], the camera; crops or compresses them as asked. */
fun chooseImage(options: ChooseImageOptions) {
    val count = options.count?.toInt() ?: 9
    val intent = pickIntent(options.sourceType, MediaStore.ACTION_IMAGE_CAPTURE, mimesOf(options.extension, "image/*"), count > 1)
    pick("chooseImage", ::MediaErrorImpl, options.success, options.fail, options.complete, intent) { data ->
        val files = copyPicked(data, count)
        val crop = options.crop
        if (crop != null || options.sizeType?.includes("original") == false) files.forEach {
            val bitmap = upright(File(it.path), decode(File(it.path)))
            val file = writeImage(if (crop != null) cropped(bitmap, crop) else bitmap, crop?.quality?.toInt() ?: 80)
            it.path = file.path
            it.size = file.length()
            it.type = "image/jpeg"
        }
        ChooseImageSuccess(files.map { it.path }, files)
    }
}

/** Picks up to count files (100) of type image, video, audio or all, or of the given extensions. */
fun chooseFile(options: ChooseFileOptions) {
    val count = options.count?.toInt() ?: 100
    val type = if (options.type in listOf("image", "video", "audio")) "${options.type}/*" else "*/*"
    pick("chooseFile", ::MediaErrorImpl, options.success, options.fail, options.complete, pickIntent(null, "", mimesOf(options.extension, type), count > 1)) { data ->
        val files = copyPicked(data, count)
        ChooseFileSuccess(files.map { it.path }, files)
    }
}

/** Picks a video from the documents UI or, for sourceType ["camera"], records one of at most maxDuration seconds (60). */
fun chooseVideo(options: ChooseVideoOptions) {
    val intent = pickIntent(options.sourceType, MediaStore.ACTION_VIDEO_CAPTURE, mimesOf(options.extension, "video/*"), false)
        .putExtra(MediaStore.EXTRA_DURATION_LIMIT, options.maxDuration?.toInt() ?: 60)
    pick("chooseVideo", ::MediaErrorImpl, options.success, options.fail, options.complete, intent) { data ->
        val file = File(copyPicked(data, 1)[0].path)
        val info = videoInfo(file)
        ChooseVideoSuccess(file.path, info.duration, info.size, info.height, info.width)
    }
}

fun getImageInfo(options: GetImageInfoOptions) = media("getImageInfo", options.success, options.fail, options.complete) {
    val file = existingFile(options.src)
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.path, bounds)
    if (bounds.outWidth <= 0) throw MediaFailure(MEDIA_DECODE_FAILED, "not an image: ${options.src}")
    val orientation = ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    GetImageInfoSuccess(bounds.outWidth, bounds.outHeight, file.path, ORIENTATIONS.getOrElse(orientation) { "up" }, bounds.outMimeType?.substringAfter('/') ?: "unknown")
}

/** Saves through the album-save module: a MediaStore row in Pictures/, asking for the permission it needs. */
fun saveImageToPhotosAlbum(options: SaveImageToPhotosAlbumOptions) = media("saveImageToPhotosAlbum", options.success, options.fail, options.complete) {
    val file = existingFile(options.filePath)
    val activity = UTSAndroid.getUniActivity() ?: throw MediaFailure(MEDIA_OTHER, "activity is null")
    AlbumSaveAndroidNative.saveImage(activity, file.path) { result ->
        media("saveImageToPhotosAlbum", options.success, options.fail, options.complete) {
            when (result) {
                "saved" -> SaveImageToPhotosAlbumSuccess(options.filePath)
                "denied" -> throw MediaFailure(MEDIA_PERMISSION_DENIED, "permission denied")
                else -> throw MediaFailure(MEDIA_SAVE_FAILED, "save failed")
            }
        }
    }
    null
}

/** A JPEG of the image, rotated, scaled to the given size (one side given keeps the proportions), at quality (80). */
fun compressImage(options: CompressImageOptions) = media("compressImage", options.success, options.fail, options.complete) {
    var bitmap = existingFile(options.src).let { upright(it, decode(it)) }
    val rotate = options.rotate?.toFloat() ?: 0f
    if (rotate % 360f != 0f) bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { setRotate(rotate) }, true)
    val width = options.compressedWidth?.toDouble() ?: length(options.width, bitmap.width)
    val height = options.compressedHeight?.toDouble() ?: length(options.height, bitmap.height)
    val w = width ?: height?.let { it * bitmap.width / bitmap.height } ?: bitmap.width.toDouble()
    val h = height ?: width?.let { it * bitmap.height / bitmap.width } ?: bitmap.height.toDouble()
    bitmap = Bitmap.createScaledBitmap(bitmap, maxOf(1, w.toInt()), maxOf(1, h.toInt()), true)
    CompressImageSuccess(writeImage(bitmap, options.quality?.toInt() ?: 80).path)
}

fun getVideoInfo(options: GetVideoInfoOptions) = media("getVideoInfo", options.success, options.fail, options.complete) {
    videoInfo(existingFile(options.src))
}

/** A MediaStore row in Movies/ with the video's bytes. */
fun saveVideoToPhotosAlbum(options: SaveVideoToPhotosAlbumOptions) = media("saveVideoToPhotosAlbum", options.success, options.fail, options.complete) {
    val file = existingFile(options.filePath)
    val resolver = UTSAndroid.getAppContext()!!.contentResolver
    val values = ContentValues().apply {
        put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
        put(MediaStore.Video.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "video/mp4")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
    }
    val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: throw MediaFailure(MEDIA_SAVE_FAILED, "save failed")
    try {
        resolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
    } catch (e: Exception) {
        resolver.delete(uri, null, null)
        throw MediaFailure(MEDIA_SAVE_FAILED, "save failed: ${e.message}")
    }
    SaveVideoToPhotosAlbumSuccess()
}

/** A copy of the video in a new temp file: no transcoding, so quality, bitrate, fps and resolution are not applied. */
fun compressVideo(options: CompressVideoOptions) = media("compressVideo", options.success, options.fail, options.complete) {
    val file = existingFile(options.src)
    val copy = file.copyTo(tempFile(file.extension.ifEmpty { "mp4" }), overwrite = true)
    CompressVideoSuccess(copy.path, copy.length())
}
