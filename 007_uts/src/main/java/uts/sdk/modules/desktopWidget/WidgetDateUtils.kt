/*
 * Parses ISO-style timestamps and turns them into day counts and scheduling delays, all in the
 * device's default time zone and calendar. parseIsoDate first normalizes the text, then tries each
 * pattern in turn with strict parsing that must consume the whole string.
 * remainingDaysFromTargetDate and isSnapshotFromToday build on that parser. The two millisUntil
 * functions return delays that are never shorter than one minute.
 */
package uts.sdk.modules.desktopWidget

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** 小组件日期解析与「目标日倒计时 → 剩余天数」计算。 */
object WidgetDateUtils {
	/**
	 * Patterns are tried in this order, most specific first. Offsets must already be in the +HHmm
	 * form that normalizeFraction produces, so that the Z pattern letter accepts them.
	 */
	private val isoPatterns = listOf(
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ",
		"yyyy-MM-dd'T'HH:mm:ssZ",
		"yyyy-MM-dd'T'HH:mm:ss.SSS",
		"yyyy-MM-dd'T'HH:mm:ss",
		"yyyy-MM-dd",
	)

	/** 今天 00:00 与目标 0 点差值（整天） */
	fun remainingDaysFromTargetDate(targetDate: String?, fallback: Int = 0, referenceMs: Long = System.currentTimeMillis()): Int {
		// Null, blank or unparseable input returns fallback instead of a day count.
		val target = parseTargetDate(targetDate) ?: return fallback
		val today = Calendar.getInstance().apply {
			timeInMillis = referenceMs
			zeroTime(this)
		}
		val targetDay = Calendar.getInstance().apply {
			time = target
			zeroTime(this)
		}
		val diffMillis = targetDay.timeInMillis - today.timeInMillis
		// Rounded division: a past target gives a negative count. Across a daylight-saving
		// change one span is 23 h, so 47 h / 24 h rounds to 2.
		return Math.round(diffMillis / (24 * 60 * 60 * 1000.0)).toInt()
	}

	/** snapshot.updatedAt 是否为同一公历日 */
	fun isSnapshotFromToday(updatedAt: String?, referenceMs: Long = System.currentTimeMillis()): Boolean {
		if (updatedAt.isNullOrBlank()) {
			return false
		}
		val snapshotDate = parseIsoDate(updatedAt) ?: return false
		val todayCal = Calendar.getInstance().apply { timeInMillis = referenceMs }
		val snapshotCal = Calendar.getInstance().apply { time = snapshotDate }
		// Compares calendar fields in the default zone, so 23:59 yesterday and 00:01 today count
		// as different days although they are two minutes apart.
		return todayCal.get(Calendar.YEAR) == snapshotCal.get(Calendar.YEAR) &&
			todayCal.get(Calendar.DAY_OF_YEAR) == snapshotCal.get(Calendar.DAY_OF_YEAR)
	}

	/** daysAhead 天后 0 点的毫秒延迟（daysAhead=0 为明天 0 点），至少 1 分钟 */
	fun millisUntilMidnightDaysAhead(daysAhead: Int, referenceMs: Long = System.currentTimeMillis()): Long {
		val cal = Calendar.getInstance().apply {
			timeInMillis = referenceMs
			zeroTime(this)
			// Adds one extra day because daysAhead 0 means the coming midnight. At 22:00 Monday,
			// daysAhead 2 lands on Thursday 00:00, which is 50 h away.
			add(Calendar.DAY_OF_YEAR, daysAhead + 1)
		}
		return (cal.timeInMillis - referenceMs).coerceAtLeast(60_000L)
	}

	/** 下一个 00:05 的毫秒延迟，至少 1 分钟 */
	fun millisUntilNextMidnight(referenceMs: Long = System.currentTimeMillis()): Long {
		val cal = Calendar.getInstance().apply {
			timeInMillis = referenceMs
			// Always targets tomorrow's 00:05. At 00:02 this gives about 24 h 3 min, not 3 min.
			add(Calendar.DAY_OF_YEAR, 1)
			set(Calendar.HOUR_OF_DAY, 0)
			set(Calendar.MINUTE, 5)
			set(Calendar.SECOND, 0)
			set(Calendar.MILLISECOND, 0)
		}
		return (cal.timeInMillis - referenceMs).coerceAtLeast(60_000L)
	}

	private fun zeroTime(cal: Calendar) {
		cal.set(Calendar.HOUR_OF_DAY, 0)
		cal.set(Calendar.MINUTE, 0)
		cal.set(Calendar.SECOND, 0)
		cal.set(Calendar.MILLISECOND, 0)
	}

	fun parseTargetDate(value: String?): Date? {
		if (value.isNullOrBlank()) {
			return null
		}
		return parseIsoDate(value)
	}

	fun parseIsoDate(value: String): Date? {
		val normalized = normalizeFraction(value.trim())
		if (normalized.isEmpty()) {
			return null
		}
		for (pattern in isoPatterns) {
			val parsed = parseExact(normalized, pattern)
			if (parsed != null) {
				return parsed
			}
		}
		return null
	}

	private fun normalizeFraction(value: String): String {
		// Keeps only three fraction digits, so .123456 becomes .123 and matches SSS.
		var out = Regex("(\\.\\d{3})\\d+").replace(value, "$1")
		// A trailing Z or z becomes +0000. A colon offset such as +08:00 is then collapsed to
		// +0800 below.
		if (out.endsWith("Z", true)) {
			out = out.dropLast(1) + "+0000"
		}
		return Regex("([+-]\\d{2}):(\\d{2})$").replace(out, "$1$2")
	}

	private fun parseExact(value: String, pattern: String): Date? {
		val format = SimpleDateFormat(pattern, Locale.US)
		format.isLenient = false
		// Strings that carry no offset are read as local time.
		format.timeZone = TimeZone.getDefault()
		val pos = ParsePosition(0)
		val parsed = format.parse(value, pos) ?: return null
		// Rejects input with leftover characters, so a full timestamp that fails the earlier
		// patterns is not accepted as a plain yyyy-MM-dd date.
		return if (pos.index == value.length) parsed else null
	}
}
