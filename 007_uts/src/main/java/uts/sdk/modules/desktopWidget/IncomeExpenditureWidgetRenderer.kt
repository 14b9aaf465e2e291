/*
 * Turns a JSON snapshot string into IncomeExpenditureWidgetSnapshotData, produces square row-icon
 * bitmaps, and formats amounts as yuan strings for the widget. parseSnapshot returns zero totals
 * and no rows when its input is blank, malformed or not from today, so callers never handle
 * exceptions. Icons come from an inline base64 PNG first, then from WidgetStaticIconLoader. Both
 * amount formatters share formatMoney, which switches to a compact 万 form at 10,000 and above.
 */
package uts.sdk.modules.desktopWidget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

import org.json.JSONArray
import org.json.JSONObject

/**
 * 解析与格式化小组件快照。
 */
object IncomeExpenditureWidgetRenderer {
	const val MAX_ITEMS_SMALL = 3
	/** 默认最多展示 6 条 */
	const val MAX_ITEMS_MEDIUM = 6

	/**
	 * Returns at most maxItems rows, with maxItems raised to at least 1. The limit counts raw
	 * array entries before any are skipped, so an entry that is not an object or has a blank name
	 * still uses a slot. With maxItems 6 and the second of eight entries nameless, five rows come
	 * back.
	 */
	fun parseSnapshot(
		json: String?,
		maxItems: Int = MAX_ITEMS_MEDIUM,
	): IncomeExpenditureWidgetSnapshotData {
		if (json.isNullOrBlank()) {
			return IncomeExpenditureWidgetSnapshotData(0.0, 0.0, emptyList())
		}
		return try {
			val root = JSONObject(json)
			val updatedAt = root.optString("updatedAt").trim().ifEmpty { null }
			// A snapshot that is not from today yields zero totals and no rows, instead of showing
			// older figures.
			if (!WidgetDateUtils.isSnapshotFromToday(updatedAt)) {
				return IncomeExpenditureWidgetSnapshotData(0.0, 0.0, emptyList())
			}
			val todayIncome = root.optDouble("todayIncome", 0.0)
			val todayExpense = root.optDouble("todayExpense", 0.0)
			val array = root.optJSONArray("items") ?: JSONArray()
			val items = ArrayList<IncomeExpenditureWidgetItemData>()
			val limit = min(array.length(), maxItems.coerceAtLeast(1))
			for (i in 0 until limit) {
				val item = array.optJSONObject(i) ?: continue
				val name = item.optString("name").trim()
				if (name.isEmpty()) {
					continue
				}
				val iconPngBase64 = item.optString("iconPngBase64").trim().ifEmpty { null }
				val iconPath = item.optString("iconPath").trim().ifEmpty { null }
				val iconId = item.optString("iconId").trim().ifEmpty { null }
				// A missing id falls back to the array index as text, and a missing recordType is
				// treated as an expense.
				items.add(
					IncomeExpenditureWidgetItemData(
						id = item.optString("id", i.toString()),
						name = name,
						amount = item.optDouble("amount", 0.0),
						recordType = item.optString("recordType", "expense"),
						iconPngBase64 = iconPngBase64,
						iconPath = iconPath,
						iconId = iconId,
					),
				)
			}
			IncomeExpenditureWidgetSnapshotData(todayIncome, todayExpense, items)
		} catch (_: Exception) {
			IncomeExpenditureWidgetSnapshotData(0.0, 0.0, emptyList())
		}
	}

	/**
	 * Returns null for blank input, a non-positive size, undecodable data or any exception;
	 * otherwise it returns a bitmap exactly targetSizePx square.
	 */
	fun decodeIconBitmap(base64: String?, targetSizePx: Int): Bitmap? {
		if (base64.isNullOrBlank() || targetSizePx <= 0) {
			return null
		}
		return try {
			val bytes = Base64.decode(base64, Base64.DEFAULT)
			val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
			scaleIconBitmap(decoded, targetSizePx)
		} catch (_: Exception) {
			null
		}
	}

	fun resolveIconBitmap(
		context: Context,
		iconPngBase64: String?,
		iconPath: String?,
		targetSizePx: Int,
		iconId: String? = null,
	): Bitmap? {
		val fromSnapshot = decodeIconBitmap(iconPngBase64, targetSizePx)
		if (fromSnapshot != null) {
			return fromSnapshot
		}
		return WidgetStaticIconLoader.loadIconBitmap(context, iconPath, iconId, targetSizePx)
	}

	fun loadBundledAssetBitmap(context: Context, assetPath: String?, targetSizePx: Int): Bitmap? {
		return WidgetStaticIconLoader.loadIconBitmap(context, assetPath, null, targetSizePx)
	}

	private fun scaleIconBitmap(decoded: Bitmap?, targetSizePx: Int): Bitmap? {
		if (decoded == null) {
			return null
		}
		if (decoded.width == targetSizePx && decoded.height == targetSizePx) {
			return decoded
		}
		val scaled = Bitmap.createScaledBitmap(decoded, targetSizePx, targetSizePx, true)
		// The source bitmap is recycled only when scaling produced a new object, so the returned
		// bitmap is never one that was recycled.
		if (scaled !== decoded) {
			decoded.recycle()
		}
		return scaled
	}

	fun formatSummaryAmount(value: Double, isIncome: Boolean): String {
		// Non-positive totals print without a sign, so a negative total shows as ¥0.00.
		if (value <= 0.0) {
			return "¥0.00"
		}
		val sign = if (isIncome) "+" else "-"
		return "${sign}¥${formatMoney(value)}"
	}

	fun formatRowAmount(item: IncomeExpenditureWidgetItemData): String {
		val value = abs(item.amount)
		if (value <= 0.0) {
			return "¥0.00"
		}
		// The sign comes from recordType, not from the amount's sign. Any type other than "income"
		// gets a minus, so -25.5 recorded as an expense prints -¥25.50.
		val sign = if (item.recordType == "income") "+" else "-"
		return "${sign}¥${formatMoney(value)}"
	}

	private fun formatMoney(value: Double): String {
		val abs = abs(value)
		return when {
			abs >= 10_000.0 -> "${formatCompactNumber(abs / 10_000.0)}万"
			else -> "%.2f".format(abs)
		}
	}

	/**
	 * Whole values print bare; other values print with up to two decimals, dropping trailing zeros
	 * and the dot. For example, 15000 becomes 1.5 and prints "1.5万", 20000 prints "2万", and 12345
	 * prints "1.23万".
	 */
	private fun formatCompactNumber(value: Double): String {
		val rounded = value.roundToInt()
		if (abs(value - rounded) < 0.001) {
			return rounded.toString()
		}
		var text = "%.2f".format(value)
		while (text.contains('.') && (text.endsWith("0") || text.endsWith("."))) {
			text = text.dropLast(1)
		}
		return text
	}
}
