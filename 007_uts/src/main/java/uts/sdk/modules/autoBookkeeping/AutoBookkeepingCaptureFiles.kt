/*
 * Turns screenshots into JPEG files under a folder in the app cache and keeps at most one pending
 * file path in private shared preferences. Encoding normalizes the bitmap to ARGB_8888, flattens
 * it onto white and shrinks it to at most 1080 px wide. It writes the file with quality 80 and
 * recycles every bitmap it created, but never the caller's. One caller can store a pending path
 * for another to take once. Files older than two hours can be swept from the folder.
 */
package uts.sdk.modules.autoBookkeeping

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import java.io.File
import java.io.FileOutputStream
import java.security.SecureRandom

internal object AutoBookkeepingCaptureFiles {
    private val RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

    /**
     * Returns null when the format copy fails, when the folder cannot be created, or when writing
     * the file fails.
     */
    fun encodeBitmap(context: Context, source: Bitmap, prefix: String = "capture"): String? {
        val converted = if (source.config == Bitmap.Config.ARGB_8888) {
            source
        } else {
            source.copy(Bitmap.Config.ARGB_8888, false) ?: return null;
        }
        // Flatten onto a white background, since JPEG has no alpha channel
        val white = Bitmap.createBitmap(converted.width, converted.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(white)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(converted, 0f, 0f, null)
        if (converted !== source) {
            converted.recycle()
        }
        val bitmap = if (white.width > MAX_WIDTH_PX) {
            // For example, a 1440×3200 image gives a factor of 0.75 and becomes 1080×2400;
            // coerceAtLeast keeps a very thin image from rounding to zero height.
            val scaledHeight = (white.height * (MAX_WIDTH_PX.toFloat() / white.width.toFloat())).toInt().coerceAtLeast(1)
            Bitmap.createScaledBitmap(white, MAX_WIDTH_PX, scaledHeight, true).also { scaled ->
                if (scaled !== white) {
                    white.recycle()
                }
            }
        } else {
            white;
        };
        val directory = captureDirectory(context);
        if (!directory.exists() && !directory.mkdirs()) {
            bitmap.recycle()
            return null;
        };
        // Produces names like rebook_aB3xY9 followed by the current milliseconds.
        val target = File(directory, prefix + "_" + randomPart() + System.currentTimeMillis() + ".jpeg");
        // Thrown IO errors become false, like a false return from compress, and the bitmap is
        // recycled in both cases.
        val success = runCatching {
            FileOutputStream(target).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
            };
        }.getOrDefault(false);
        bitmap.recycle();
        return if (success) target.absolutePath else null;
    }

    fun savePending(context: Context, path: String) {
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_PENDING_PATH, path)
            .commit();
    }

    fun takePending(context: Context): String? {
        val prefs = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        val path = prefs.getString(KEY_PENDING_PATH, null);
        // The key is removed before the existence check, so a path to a vanished file is cleared
        // and still yields null.
        prefs.edit().remove(KEY_PENDING_PATH).commit();
        return path?.takeIf { File(it).isFile };
    }

    fun delete(path: String?) {
        // Null, empty or blank paths are ignored, and any deletion error is swallowed.
        val safePath = path?.trim()?.takeIf { it.isNotEmpty() } ?: return;
        val file = File(safePath);
        runCatching {
            if (file.isFile) {
                file.delete();
            };
        };
    }

    fun cleanupExpired(context: Context) {
        val threshold = System.currentTimeMillis() - FILE_TTL_MS;
        // listFiles returns null when the folder does not exist, in which case nothing happens.
        captureDirectory(context).listFiles()?.forEach { file ->
            if (file.isFile && file.lastModified() < threshold) {
                runCatching { file.delete() };
            }
        }
    }

    private fun captureDirectory(context: Context): File {
        return File(context.applicationContext.cacheDir, DIRECTORY_NAME);
    }

    private fun randomPart(): String {
        return buildString(6) {
            repeat(6) {
                // Each of the six characters is drawn from 62 letters and digits.
                append(RANDOM_CHARS[secureRandom.nextInt(RANDOM_CHARS.length)]);
            };
        }
    }

    private const val PREFERENCES_NAME = "auto_bookkeeping_capture";
    private const val KEY_PENDING_PATH = "pending_path";
    private const val DIRECTORY_NAME = "auto_bookkeeping";
    private const val JPEG_QUALITY = 80;
    private const val MAX_WIDTH_PX = 1080;
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, or two hours.
     */
    private const val FILE_TTL_MS = 2L * 60L * 60L * 1000L;

    private val secureRandom: SecureRandom = SecureRandom();
}
