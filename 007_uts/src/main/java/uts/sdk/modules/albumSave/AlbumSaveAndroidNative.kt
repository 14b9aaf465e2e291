package uts.sdk.modules.albumSave

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Android 端相册保存实现
 *
 * - 28 及以下：需要 WRITE_EXTERNAL_STORAGE → 授权后公有目录写文件
 * - 29+：直接 MediaStore insert
 * - 缺少权限：走权限 Activity 请求 → onLegacyPermissionResult → 继续保存流程
 */
class AlbumSaveAndroidNative private constructor() {
    companion object {
        private const val TAG = "AlbumSave"
        private const val ALBUM_NAME = "鲸鲨记账"
        private const val RESULT_SAVED = "saved"
        private const val RESULT_DENIED = "denied"
        private const val RESULT_FAILED = "failed"

        /**
         * All writes run one at a time on this single worker thread, off the caller's thread;
         * results come back through callbackOnMain.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
        private val pendingLock = Any()
        /**
         * The three pending fields are always set together in requestSavePermission and cleared
         * together, each time under pendingLock, so a non-null pendingCallback means a permission
         * flow is in progress.
         */
        private var pendingCallback: ((String) -> Unit)? = null
        private var pendingSourcePath: String? = null
        /**
         * Held weakly so a parked request does not keep the activity alive; if the activity is
         * collected first, onLegacyPermissionResult drops the request without invoking its
         * callback.
         */
        private var pendingActivity: WeakReference<Activity>? = null

        @JvmStatic
        fun saveImage(
            activity: Activity,
            sourcePath: String,
            callback: (String) -> Unit
        ) {
            // A blank path reports failed at once, without a permission check or any work on the
            // executor.
            if (sourcePath.isBlank()) {
                callbackOnMain(activity, callback, RESULT_FAILED)
                return
            }
            // allowPermissionRequest is true here, so a missing permission may start one
            // permission round.
            saveAfterOptionalPermission(activity, sourcePath, callback, allowPermissionRequest = true)
        }

        @JvmStatic
        fun onLegacyPermissionResult(granted: Boolean) {
            // The parked request is copied and cleared in one locked step, so a repeated result
            // call finds nothing and returns, and a new request can be parked afterwards.
            var activity: Activity?
            var sourcePath: String?
            var callback: ((String) -> Unit)?
            synchronized(pendingLock) {
                activity = pendingActivity?.get()
                sourcePath = pendingSourcePath
                callback = pendingCallback
                pendingActivity = null
                pendingSourcePath = null
                pendingCallback = null
            }
            // With no parked request, or an activity that has been collected, there is no one to
            // report to, so the call simply returns.
            val targetActivity = activity ?: return
            val targetPath = sourcePath ?: return
            val targetCallback = callback ?: return

            if (!granted) {
                callbackOnMain(targetActivity, targetCallback, RESULT_DENIED)
                return
            }
            // The request resumes with allowPermissionRequest false, so a still-missing permission
            // or a failed write ends as denied or failed instead of asking again.
            saveAfterOptionalPermission(
                targetActivity,
                targetPath,
                targetCallback,
                allowPermissionRequest = false
            )
        }

        private fun saveAfterOptionalPermission(
            activity: Activity,
            sourcePath: String,
            callback: (String) -> Unit,
            allowPermissionRequest: Boolean
        ) {
            // Only API 28 (P) and below check WRITE_EXTERNAL_STORAGE before writing; on API 29+
            // control goes straight to the executor.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                val granted = activity.checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
                if (!granted) {
                    // On a resumed request the permission screen has already been shown, so the
                    // result is reported as denied rather than asking a second time.
                    if (!allowPermissionRequest) {
                        callbackOnMain(activity, callback, RESULT_DENIED)
                        return
                    }
                    requestSavePermission(activity, sourcePath, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    return
                }
            }

            executor.execute {
                var saved = false
                // Any throwable from writeImage is logged and treated as a failed write, so an
                // exception never escapes the worker thread.
                try {
                    saved = writeImage(activity, sourcePath)
                } catch (e: Throwable) {
                    Log.e(TAG, "保存失败 sdk=${Build.VERSION.SDK_INT} brand=${Build.BRAND}", e)
                }
                if (saved) {
                    callbackOnMain(activity, callback, RESULT_SAVED)
                    return@execute
                }
                // Android 13+ 保存失败且未授予 READ_MEDIA_IMAGES 时，先请求权限再重试
                if (allowPermissionRequest && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val mediaGranted = activity.checkSelfPermission(
                        Manifest.permission.READ_MEDIA_IMAGES
                    ) == PackageManager.PERMISSION_GRANTED
                    if (!mediaGranted) {
                        // The permission request is posted to the UI thread because this block
                        // runs on the executor, and the activity check and launch belong on the UI
                        // side.
                        activity.runOnUiThread {
                            requestSavePermission(
                                activity,
                                sourcePath,
                                callback,
                                Manifest.permission.READ_MEDIA_IMAGES
                            )
                        }
                        return@execute
                    }
                }
                callbackOnMain(activity, callback, RESULT_FAILED)
            }
        }

        /**
         * Chooses the write path by API level: for example, API 30 uses saveWithMediaStore and API
         * 28 uses saveToLegacyPictures.
         */
        private fun writeImage(context: Context, sourcePath: String): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return saveWithMediaStore(context, sourcePath)
            }
            return saveToLegacyPictures(context, sourcePath)
        }

        /**
         * Parks the request and opens the permission screen; if another request is already parked,
         * this one fails at once so the earlier callback is not overwritten.
         */
        private fun requestSavePermission(
            activity: Activity,
            sourcePath: String,
            callback: (String) -> Unit,
            permission: String
        ) {
            synchronized(pendingLock) {
                if (pendingCallback != null) {
                    callbackOnMain(activity, callback, RESULT_FAILED)
                    return
                }
                pendingActivity = WeakReference(activity)
                pendingSourcePath = sourcePath
                pendingCallback = callback
            }

            // The permission to request reaches the activity through the "extra_permission" extra;
            // if startActivity throws, the parked request is cleared and reported as failed.
            activity.runOnUiThread {
                try {
                    val intent = Intent(activity, AlbumSavePermissionActivity::class.java)
                    intent.putExtra("extra_permission", permission)
                    activity.startActivity(intent)
                } catch (e: Throwable) {
                    clearPendingAsFailed(activity)
                }
            }
        }

        /**
         * Takes whatever callback is parked, clears all pending fields under the lock and reports
         * failed; if nothing is parked, no callback is made.
         */
        private fun clearPendingAsFailed(activity: Activity) {
            val callback: ((String) -> Unit)?
            synchronized(pendingLock) {
                callback = pendingCallback
                pendingActivity = null
                pendingSourcePath = null
                pendingCallback = null
            }
            callback?.let { callbackOnMain(activity, it, RESULT_FAILED) }
        }

        private fun saveWithMediaStore(context: Context, sourcePath: String): Boolean {
            val mimeType = resolveMimeType(context, sourcePath)
            val extension = resolveExtension(sourcePath, mimeType)
            // The same display name, jsjz_<millis>.<extension>, is reused for every attempt below
            // and for the insertImage fallback.
            val displayName = "jsjz_${System.currentTimeMillis()}.$extension"
            // Folders are tried in order until one insert works: when isHuaweiFamily() is true,
            // DCIM folders come first; otherwise Pictures folders come first.
            val candidates = if (isHuaweiFamily()) {
                listOf(
                    "${Environment.DIRECTORY_DCIM}/$ALBUM_NAME",
                    Environment.DIRECTORY_DCIM,
                    "${Environment.DIRECTORY_PICTURES}/$ALBUM_NAME",
                    Environment.DIRECTORY_PICTURES
                )
            } else {
                listOf(
                    "${Environment.DIRECTORY_PICTURES}/$ALBUM_NAME",
                    Environment.DIRECTORY_PICTURES,
                    "${Environment.DIRECTORY_DCIM}/$ALBUM_NAME"
                )
            }
            // For devices outside isHuaweiFamily, each folder is tried first with IS_PENDING and
            // then without, giving up to six attempts; for isHuaweiFamily, only four attempts
            // without IS_PENDING are made.
            for (relativePath in candidates) {
                if (insertIntoMediaStore(context, sourcePath, displayName, mimeType, relativePath, !isHuaweiFamily())) {
                    return true
                }
                if (!isHuaweiFamily()) {
                    if (insertIntoMediaStore(context, sourcePath, displayName, mimeType, relativePath, false)) {
                        return true
                    }
                }
            }
            // When every folder attempt fails, the last resort is insertImage, which needs a real
            // file.
            return insertImageByFile(context, sourcePath, displayName)
        }

        private fun imagesCollection(): Uri {
            // API 29+ targets the primary external volume; older levels use the legacy external
            // images URI.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            } else {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
        }

        private fun isHuaweiFamily(): Boolean {
            // A null brand or manufacturer is treated as empty, and the match is a
            // case-insensitive substring test on either value.
            val brand = (Build.BRAND ?: "").lowercase(Locale.ROOT)
            val manufacturer = (Build.MANUFACTURER ?: "").lowercase(Locale.ROOT)
            return brand.contains("huawei") || brand.contains("honor") ||
                manufacturer.contains("huawei") || manufacturer.contains("honor")
        }

        /**
         * Inserts one MediaStore row, copies the source bytes into it and returns true. On any
         * failure after the insert, the row is deleted so no empty entry is left behind, and false
         * is returned so the caller can try the next folder.
         */
        private fun insertIntoMediaStore(
            context: Context,
            sourcePath: String,
            displayName: String,
            mimeType: String,
            relativePath: String,
            usePending: Boolean
        ): Boolean {
            val resolver = context.contentResolver
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
                put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
                // DATE_ADDED is stored in seconds, hence the division of the millisecond clock by
                // 1000.
                put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
                if (usePending) {
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
            }
            // An insert that throws and an insert that returns null both end in false, with no row
            // to clean up.
            val targetUri = try {
                resolver.insert(imagesCollection(), values)
            } catch (e: Throwable) {
                Log.w(TAG, "插入相册失败 path=$relativePath pending=$usePending", e)
                null
            } ?: return false

            try {
                // The return inside run exits insertIntoMediaStore itself, after deleting the row
                // that was just created.
                val input = openSourceInput(context, sourcePath) ?: run {
                    resolver.delete(targetUri, null, null)
                    return false
                }
                input.use { stream ->
                    val output = resolver.openOutputStream(targetUri) ?: run {
                        resolver.delete(targetUri, null, null)
                        return false
                    }
                    output.use { out ->
                        stream.copyTo(out)
                        out.flush()
                    }
                }
                // Clearing IS_PENDING after the copy is what makes the item visible to other apps;
                // it is only needed when the row was created as pending.
                if (usePending) {
                    val update = ContentValues().apply {
                        put(MediaStore.Images.Media.IS_PENDING, 0)
                    }
                    resolver.update(targetUri, update, null, null)
                }
                scanMediaStoreItem(context, targetUri, mimeType)
                return true
            } catch (e: Throwable) {
                Log.w(TAG, "写入相册失败 path=$relativePath pending=$usePending", e)
                resolver.delete(targetUri, null, null)
                return false
            }
        }

        /**
         * insertImage takes a file path, so content URIs are first copied to a cache file; success
         * means a non-blank URI string came back. ALBUM_NAME is passed as the description
         * argument.
         */
        private fun insertImageByFile(context: Context, sourcePath: String, displayName: String): Boolean {
            val source = materializeSourceFile(context, sourcePath) ?: return false
            return try {
                val result = MediaStore.Images.Media.insertImage(
                    context.contentResolver,
                    source.absolutePath,
                    displayName,
                    ALBUM_NAME
                )
                !result.isNullOrBlank()
            } catch (e: Throwable) {
                Log.w(TAG, "insertImage 回退失败", e)
                false
            }
        }

        /**
         * Looks up the row's file path in the DATA column and asks the media scanner to index it.
         * Any query error, empty cursor or missing column just skips the scan, and the save result
         * is not affected.
         */
        private fun scanMediaStoreItem(context: Context, uri: Uri, mimeType: String) {
            val path = try {
                context.contentResolver.query(
                    uri,
                    arrayOf(MediaStore.Images.Media.DATA),
                    null,
                    null,
                    null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                        if (idx >= 0) cursor.getString(idx) else null
                    } else {
                        null
                    }
                }
            } catch (_: Throwable) {
                null
            }
            if (!path.isNullOrBlank()) {
                MediaScannerConnection.scanFile(context, arrayOf(path), arrayOf(mimeType), null)
            }
        }

        /**
         * Used on API 28 and below: copies the source to
         * Pictures/ALBUM_NAME/jsjz_<millis>.<extension>, then scans that file.
         */
        @Suppress("DEPRECATION")
        private fun saveToLegacyPictures(context: Context, sourcePath: String): Boolean {
            val mimeType = resolveMimeType(context, sourcePath)
            val extension = resolveExtension(sourcePath, mimeType)
            val publicPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val albumDir = File(publicPictures, ALBUM_NAME)
            // If the album folder is missing and cannot be created, the file-based insertImage
            // path is used instead.
            if (!albumDir.exists() && !albumDir.mkdirs()) {
                return insertImageByFile(context, sourcePath, "jsjz_${System.currentTimeMillis()}.$extension")
            }
            val targetFile = File(albumDir, "jsjz_${System.currentTimeMillis()}.$extension")
            var copied = false
            try {
                // A source that cannot be opened returns false directly, without the insertImage
                // fallback.
                val input = openSourceInput(context, sourcePath) ?: return false
                input.use { stream ->
                    FileOutputStream(targetFile).use { out ->
                        stream.copyTo(out)
                        out.flush()
                    }
                }
                copied = true
            } catch (e: Throwable) {
                Log.w(TAG, "旧系统写入公共相册失败", e)
                // A partly written target file is removed before the fallback is tried.
                targetFile.delete()
            }
            if (!copied) {
                // The fallback builds a fresh timestamped name, so it may differ from targetFile's
                // name.
                return insertImageByFile(context, sourcePath, "jsjz_${System.currentTimeMillis()}.$extension")
            }
            MediaScannerConnection.scanFile(context, arrayOf(targetFile.absolutePath), arrayOf(mimeType), null)
            return true
        }

        /**
         * An existing, non-empty local file is used as it is; anything else is copied into
         * cacheDir as album_save_<millis>.<extension>, and an empty copy yields null.
         */
        private fun materializeSourceFile(context: Context, sourcePath: String): File? {
            existingLocalFile(sourcePath)?.let { return it }
            val extension = resolveExtension(sourcePath, resolveMimeType(context, sourcePath))
            val cacheFile = File(context.cacheDir, "album_save_${System.currentTimeMillis()}.$extension")
            return try {
                val input = openSourceInput(context, sourcePath) ?: return null
                input.use { stream ->
                    FileOutputStream(cacheFile).use { out ->
                        stream.copyTo(out)
                        out.flush()
                    }
                }
                if (cacheFile.exists() && cacheFile.length() > 0L) cacheFile else null
            } catch (e: Throwable) {
                Log.w(TAG, "准备临时图片失败", e)
                cacheFile.delete()
                null
            }
        }

        private fun existingLocalFile(sourcePath: String): File? {
            // Content URIs never map to a local file, so they always go through the cache copy.
            if (sourcePath.startsWith("content://")) {
                return null
            }
            val path = if (sourcePath.startsWith("file://")) {
                Uri.parse(sourcePath).path
            } else {
                sourcePath
            }
            if (path.isNullOrBlank()) {
                return null
            }
            val file = File(path)
            // A missing or zero-length file counts as absent.
            return if (file.exists() && file.length() > 0L) file else null
        }

        private fun openSourceInput(context: Context, sourcePath: String): java.io.InputStream? {
            if (sourcePath.startsWith("content://")) {
                return context.contentResolver.openInputStream(Uri.parse(sourcePath))
            }
            val path = if (sourcePath.startsWith("file://")) {
                Uri.parse(sourcePath).path ?: ""
            } else {
                sourcePath
            }
            if (path.isBlank()) {
                return null
            }
            val file = File(path)
            if (file.exists() && file.length() > 0L) {
                return FileInputStream(file)
            }
            return null
        }

        private fun resolveMimeType(context: Context, sourcePath: String): String {
            if (sourcePath.startsWith("content://")) {
                val type = context.contentResolver.getType(Uri.parse(sourcePath))
                if (!type.isNullOrBlank() && type.startsWith("image/")) {
                    return type
                }
            }
            val extension = sourceExtension(sourcePath)
            val mapped = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            if (!mapped.isNullOrBlank() && mapped.startsWith("image/")) {
                return mapped
            }
            return "image/jpeg"
        }

        private fun resolveExtension(sourcePath: String, mimeType: String): String {
            val fromPath = sourceExtension(sourcePath)
            // A known image extension from the path is kept as written, so "jpeg" stays "jpeg" and
            // is not turned into "jpg".
            if (fromPath in listOf("jpg", "jpeg", "png", "webp", "gif", "heic", "heif")) {
                return fromPath
            }
            // Otherwise the extension comes from the MIME type: for example, a content URI with no
            // extension and type image/heif gives "heic", and any unknown type gives "jpg".
            return when (mimeType.lowercase(Locale.ROOT)) {
                "image/png" -> "png"
                "image/webp" -> "webp"
                "image/gif" -> "gif"
                "image/heic", "image/heif" -> "heic"
                else -> "jpg"
            }
        }

        private fun sourceExtension(sourcePath: String): String {
            val raw = try {
                Uri.parse(sourcePath).lastPathSegment ?: ""
            } catch (_: Throwable) {
                sourcePath
            }
            // Takes the lowercase text after the last dot of the final segment, with any query or
            // fragment cut off first: "/data/img.JPG" gives "jpg", and a name with no dot gives
            // "".
            return raw.substringBefore('?').substringBefore('#').substringAfterLast('.', "")
                .lowercase(Locale.ROOT)
        }

        /**
         * Every result is delivered through runOnUiThread, so callers receive it on the main
         * thread whichever thread finished the work.
         */
        private fun callbackOnMain(activity: Activity, callback: (String) -> Unit, result: String) {
            activity.runOnUiThread {
                callback(result)
            }
        }
    }
}
