/*
 * Turns a label icon id into a Bitmap by trying, in order, a key in a bundled JSON path map, a
 * static-relative path, a case-insensitive search for "<id>.webp" under two icon folders, and
 * finally a fixed default icon. Each relative path is read first from the www tree under the app
 * data directory. If it is not there, it is copied from the APK assets into the cache directory so
 * BitmapFactory.decodeFile can read it. Results are kept per trimmed id in a bitmap cache or a
 * miss set, and the path map is parsed once and then reused.
 */
package uts.sdk.modules.autoBookkeeping

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * 从本机 uni-app www 资源加载标签图标。
 *
 * 支持的传入形式（按解析优先级）：
 * 1) icon_path_maps.json key，如 category_1
 * 2) static/... 或 assets/label-icons/...
 * 3) 裸 iconId，如 pan_friend（在 static/label-icons、static/icons 下递归查找同名 .webp）
 * 4) 远程 URL（当前不拉取）
 * 以上均失败时回退到默认图标。
 */
object AutoBookkeepingLabelIconLoader {
    private const val UNI_APP_ID = "__UNI__APP_ID_PLACEHOLDER"
    private const val ICON_PATH_MAP_ASSET = "icon_path_maps.json"
    private const val LABEL_ICONS_DIR = "static/label-icons"
    private const val ICONS_DIR = "static/icons"
    private const val DEFAULT_ICON_RELATIVE = "$LABEL_ICONS_DIR/custom_pencil.webp"

    /**
     * Both this map and missingLabelIconIds are read and written only while holding the lock on
     * labelIconCache.
     */
    private val labelIconCache = mutableMapOf<String, Bitmap>()
    private val missingLabelIconIds = mutableSetOf<String>()
    private var iconPathMap: Map<String, String>? = null

    fun loadBitmap(context: Context, iconId: String): Bitmap? {
        val id = iconId.trim()
        if (id.isEmpty()) return null
        // The lock is released before decoding, so two threads asking for the same new id may both
        // decode it, and the later store replaces the earlier one.
        synchronized(labelIconCache) {
            labelIconCache[id]?.let { return it }
            if (id in missingLabelIconIds) return null
        }

        val bitmap = decodeIcon(context.applicationContext, id)
        synchronized(labelIconCache) {
            if (bitmap != null) {
                labelIconCache[id] = bitmap
            } else {
                // decodeIcon falls back to the default icon, so an id lands here only when it is
                // an http(s) URL or the default itself cannot be decoded.
                missingLabelIconIds.add(id)
            }
        }
        return bitmap
    }

    private fun decodeIcon(context: android.content.Context, iconId: String): Bitmap? {
        // URLs return before the default fallback, so they yield null rather than the default
        // icon.
        if (iconId.startsWith("http://") || iconId.startsWith("https://")) {
            return null
        }
        resolveMappedPath(context, iconId)?.let { mapped ->
            decodeRelativePath(context, mapped)?.let { return it }
        }
        iconId.normalizeStaticRelative()?.let { relative ->
            decodeRelativePath(context, relative)?.let { return it }
        }
        // Only letters, digits, '_' and '-' pass, so the id cannot add path separators to the
        // "<id>.webp" file name that is searched for.
        if (isSafeIconId(iconId)) {
            resolveFileByIconId(context, iconId, LABEL_ICONS_DIR)?.let { file ->
                return BitmapFactory.decodeFile(file.absolutePath)
            }
            resolveFileByIconId(context, iconId, ICONS_DIR)?.let { file ->
                return BitmapFactory.decodeFile(file.absolutePath)
            }
        }
        return decodeRelativePath(context, DEFAULT_ICON_RELATIVE)
    }

    private fun resolveMappedPath(context: android.content.Context, iconId: String): String? {
        // Lowercased to match the lowercased keys stored by ensureIconPathMap, so "Category_1"
        // finds "category_1".
        val key = iconId.trim().lowercase(Locale.ROOT)
        if (key.isEmpty()) return null
        val map = ensureIconPathMap(context)
        return map[key]?.normalizeStaticRelative()
    }

    private fun ensureIconPathMap(context: android.content.Context): Map<String, String> {
        iconPathMap?.let { return it }
        val map = mutableMapOf<String, String>()
        try {
            val text = context.assets.open(ICON_PATH_MAP_ASSET).bufferedReader().use { it.readText() }
            val root = JSONObject(text)
            val keys = root.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val path = root.optString(key).trim()
                if (key.isNotBlank() && path.isNotBlank()) {
                    map[key.lowercase(Locale.ROOT)] = path
                }
            }
        } catch (_: Throwable) {
            // 映射缺失时仍支持 static/ 相对路径
        }
        iconPathMap = map
        return map
    }

    private fun decodeRelativePath(context: android.content.Context, relative: String): Bitmap? {
        val file = findExistingFile(context, relative) ?: return null
        return BitmapFactory.decodeFile(file.absolutePath)
    }

    private fun resolveFileByIconId(
        context: android.content.Context,
        iconId: String,
        rootRelative: String
    ): File? {
        val root = staticRoot(context, rootRelative) ?: return null
        val fileName = "$iconId.webp"
        // The folder can exist only inside the APK assets, in which case the asset tree is
        // searched and the match is copied to the cache.
        if (!root.isDirectory) {
            val assetRelative = findAssetRelative(context, rootRelative, fileName) ?: return null
            return readAssetToCacheFile(context, assetRelative)
        }
        // Depth-first walk that returns the first file whose name matches, ignoring case.
        return root.walkTopDown()
            .firstOrNull { file -> file.isFile && file.name.equals(fileName, ignoreCase = true) }
    }

    private fun findAssetRelative(context: Context, relative: String, fileName: String): String? {
        val entries = try {
            context.assets.list(assetEntry(relative))
        } catch (_: Exception) {
            null
        } ?: return null
        for (name in entries) {
            val child = "$relative/$name"
            // An entry that lists children is a directory, so a folder with the icon's name is
            // skipped and descended into instead.
            if (name.equals(fileName, ignoreCase = true) && !assetDirectoryExists(context, child)) {
                return child
            }
            findAssetRelative(context, child, fileName)?.let { return it }
        }
        return null
    }

    private fun staticRoot(context: android.content.Context, relative: String): File? {
        val file = File(wwwRoot(context), relative)
        if (file.isDirectory) return file
        // This File may not exist on disk; callers use isDirectory to tell the on-disk case from
        // the asset-only case.
        return if (assetDirectoryExists(context, relative)) file else null
    }

    private fun findExistingFile(context: android.content.Context, relative: String): File? {
        val file = File(wwwRoot(context), relative)
        if (file.isFile) return file
        return readAssetToCacheFile(context, relative)
    }

    private fun readAssetToCacheFile(context: android.content.Context, relative: String): File? {
        return try {
            context.assets.open(assetEntry(relative)).use { input ->
                val cacheFile = File(
                    context.cacheDir,
                    "auto_bookkeeping_icon_${relative.hashCode()}.webp"
                )
                // An existing non-empty cache copy is reused without reading the asset again, so a
                // changed asset keeps its older cached bytes.
                if (!cacheFile.isFile || cacheFile.length() == 0L) {
                    cacheFile.parentFile?.mkdirs()
                    FileOutputStream(cacheFile).use { output ->
                        input.copyTo(output)
                    }
                }
                if (cacheFile.isFile) cacheFile else null
            }
        } catch (_: Exception) {
            null
        }
    }

    private fun assetDirectoryExists(context: android.content.Context, relative: String): Boolean {
        return try {
            val entries = context.assets.list(assetEntry(relative))
            // An empty or missing asset folder both count as absent, since assets.list gives no
            // entries for either.
            entries != null && entries.isNotEmpty()
        } catch (_: Exception) {
            false
        }
    }

    private fun wwwRoot(context: android.content.Context): File {
        val appDir = File(context.applicationInfo.dataDir)
        return File(appDir, "apps/$UNI_APP_ID/www")
    }

    private fun assetEntry(relative: String): String = "apps/$UNI_APP_ID/www/$relative"

    private fun String?.normalizeStaticRelative(): String? {
        if (this == null || this.isBlank()) return null
        val raw = this.trim().removePrefix("/")
        // For example, "/assets/label-icons/a.WEBP" becomes "static/label-icons/a.webp".
        val normalized = if (raw.startsWith("assets/")) {
            "static/" + raw.removePrefix("assets/")
        } else {
            raw
        }
        // Any path not under static/ is rejected, which makes the caller move on to the next
        // lookup step.
        if (!normalized.startsWith("static/")) return null
        // Only the exact ".WEBP" spelling is lowercased, and mixed cases such as ".Webp" are left
        // unchanged.
        return normalized.replace(".WEBP", ".webp")
    }

    private fun isSafeIconId(value: String): Boolean {
        return value.all { ch ->
            ch in 'a'..'z' || ch in 'A'..'Z' || ch in '0'..'9' || ch == '_' || ch == '-'
        }
    }
}
