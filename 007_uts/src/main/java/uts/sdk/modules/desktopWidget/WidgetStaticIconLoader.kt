/*
 * Finds label icon files for desktop widget items and turns them into Base64 text inside a
 * snapshot JSON, or into square bitmaps of a requested size. Every lookup goes through
 * resolveIconFile, which tries an explicit iconPath, then an iconId searched by file name, then
 * the default pencil icon. A static relative path is looked up first under the app's www folder in
 * the data directory. If it is missing there, the same path is read from APK assets and copied
 * into cacheDir so that a File can still be returned.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import java.io.File

import org.json.JSONObject

/**
 * 桌面组件静态图标加载：先读 data 目录 apps/{appid}/www/static/label-icons，
 * 不存在时回退到 APK assets 并缓存到 cacheDir。
 */
object WidgetStaticIconLoader {
	/**
	 * Shared segment of both the data-directory path and the assets path, so one relative path
	 * names the same icon in either place.
	 */
	private const val UNI_APP_ID = "__UNI__0000000"
	private const val LABEL_ICONS_DIR = "static/label-icons"
	/**
	 * Last fallback in resolveIconFile; the leading slash added there is stripped again by
	 * normalizeStaticRelative.
	 */
	private const val DEFAULT_ICON_RELATIVE = "static/label-icons/custom_pencil.webp"

	/**
	 * Returns the input unchanged when it is blank or when parsing or embedding throws, otherwise
	 * the re-serialized JSON with icons filled in.
	 */
	fun enrichSnapshotJson(context: Context, snapshotJson: String): String {
		if (snapshotJson.isBlank()) {
			return snapshotJson
		}
		return try {
			val root = JSONObject(snapshotJson)
			val ctx = context.applicationContext
			embedItemsIcons(ctx, root)
			root.toString()
		} catch (_: Exception) {
			snapshotJson
		}
	}

	/** 为缺少 iconPngBase64 的 items 补充图标文件的 Base64 */
	fun embedItemsIcons(context: Context, root: JSONObject) {
		val items = root.optJSONArray("items") ?: return
		for (i in 0 until items.length()) {
			val item = items.optJSONObject(i) ?: continue
			if (!item.optString("iconPngBase64").isNullOrBlank()) {
				continue
			}
			// Blank values become null, which makes resolveIconFile skip that source; an item with
			// neither value still gets the default icon.
			val iconPath = item.optString("iconPath").trim().takeIf { it.isNotEmpty() }
			val iconId = item.optString("iconId").trim().takeIf { it.isNotEmpty() }
			val base64 = readIconBase64(context, iconPath, iconId)
			// Nothing is written when no file resolves or reading fails, so the item stays as it
			// was.
			if (!base64.isNullOrBlank()) {
				item.put("iconPngBase64", base64)
			}
		}
	}

	fun loadIconBitmap(
		context: Context,
		iconPath: String?,
		iconId: String?,
		targetSizePx: Int
	): Bitmap? {
		if (targetSizePx <= 0) {
			return null
		}
		val file = resolveIconFile(context, iconPath, iconId) ?: return null
		// The whole file is decoded at its own size before scaling; a decode failure yields null.
		val decoded = BitmapFactory.decodeFile(file.absolutePath) ?: return null
		return scaleIconBitmap(decoded, targetSizePx)
	}

	fun readIconBase64(context: Context, iconPath: String?, iconId: String? = null): String? {
		val file = resolveIconFile(context, iconPath, iconId) ?: return null
		return try {
			Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
		} catch (_: Exception) {
			null
		}
	}

	private fun resolveIconFile(context: Context, iconPath: String?, iconId: String?): File? {
		resolveFileByIconPath(context, iconPath)?.let { return it }
		resolveFileByIconId(context, iconId)?.let { return it }
		return resolveFileByIconPath(context, "/$DEFAULT_ICON_RELATIVE")
	}

	private fun resolveFileByIconPath(context: Context, iconPath: String?): File? {
		val relative = normalizeStaticRelative(iconPath) ?: return null
		return findExistingFile(context, relative)
	}

	private fun resolveFileByIconId(context: Context, iconId: String?): File? {
		val id = iconId?.trim() ?: return null
		// Only letters, digits, underscore and hyphen pass, so an id cannot carry path separators.
		if (id.isEmpty() || !id.matches(Regex("^[A-Za-z0-9_-]+$"))) {
			return null
		}
		val root = labelIconsRoot(context) ?: return null
		if (!root.isDirectory) {
			return null
		}
		val fileName = "$id.webp"
		// The search is recursive and case-insensitive, so id star matches sub/Star.webp, and the
		// first hit in walk order wins; only the www folder is searched, not assets.
		return root.walkTopDown().firstOrNull { it.isFile && it.name.equals(fileName, ignoreCase = true) }
	}

	private fun findExistingFile(context: Context, relative: String): File? {
		val fromWww = File(wwwRoot(context), relative)
		if (fromWww.isFile) {
			return fromWww
		}
		return try {
			// assets 内的文件无法直接按路径访问，复制到缓存目录后返回
			context.assets.open(assetEntry(relative)).use { input ->
				val cacheFile = File(context.cacheDir, "widget_icon_${relative.hashCode()}.webp")
				// The cache name depends only on the relative path's hash, and an existing
				// non-empty copy is reused without being rewritten.
				if (!cacheFile.isFile || cacheFile.length() == 0L) {
					cacheFile.parentFile?.mkdirs()
					cacheFile.outputStream().use { output -> input.copyTo(output) }
				}
				cacheFile.takeIf { it.isFile }
			}
		} catch (_: Exception) {
			null
		}
	}

	private fun labelIconsRoot(context: Context): File? {
		val wwwDir = File(wwwRoot(context), LABEL_ICONS_DIR)
		if (wwwDir.isDirectory) {
			return wwwDir
		}
		return null
	}

	private fun wwwRoot(context: Context): File {
		return File(context.applicationInfo.dataDir, "apps/$UNI_APP_ID/www")
	}

	private fun assetEntry(relative: String): String {
		return "apps/$UNI_APP_ID/www/$relative"
	}

	private fun normalizeStaticRelative(raw: String?): String? {
		if (raw.isNullOrBlank()) {
			return null
		}
		var path = raw.trim().removePrefix("/")
		if (path.startsWith("assets/")) {
			// For example /assets/a.WEBP becomes static/a.webp; a path outside static/ is
			// rejected.
			path = "static/" + path.removePrefix("assets/")
		}
		if (!path.startsWith("static/")) {
			return null
		}
		return path.replace(".WEBP", ".webp")
	}

	private fun scaleIconBitmap(decoded: Bitmap?, targetSizePx: Int): Bitmap? {
		if (decoded == null) {
			return null
		}
		if (decoded.width == targetSizePx && decoded.height == targetSizePx) {
			return decoded
		}
		val scaled = Bitmap.createScaledBitmap(decoded, targetSizePx, targetSizePx, true)
		// createScaledBitmap can hand back the same object, so only a distinct source is recycled,
		// which keeps the returned bitmap usable.
		if (scaled != decoded) {
			decoded.recycle()
		}
		return scaled
	}
}
