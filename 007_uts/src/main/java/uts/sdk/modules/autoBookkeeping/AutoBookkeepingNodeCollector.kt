package uts.sdk.modules.autoBookkeeping

import android.view.accessibility.AccessibilityNodeInfo

/** Walks a window's node tree into its texts, resource ids and node count. */
object AutoBookkeepingNodeCollector {
	const val MAX_SESSION_TEXTS = 128

	fun collect(root: AccessibilityNodeInfo?): AutoBookkeepingNodeSnapshot {
		val raw = ArrayList<String?>()
		val ids = LinkedHashSet<String>()
		var count = 0
		val stack = ArrayDeque<AccessibilityNodeInfo>()
		root?.let { stack.addLast(it) }
		while (stack.isNotEmpty()) {
			val node = stack.removeLast()
			count++
			raw.add(node.text?.toString())
			raw.add(node.contentDescription?.toString())
			node.viewIdResourceName?.takeIf { it.isNotBlank() }?.let { ids.add(it) }
			// Children are pushed in reverse so the texts come out in screen order.
			for (i in node.childCount - 1 downTo 0) node.getChild(i)?.let { stack.addLast(it) }
		}
		return AutoBookkeepingNodeSnapshot(normalizeTexts(raw), ids, count)
	}

	/** Trimmed, blank and repeated lines dropped, capped at [MAX_SESSION_TEXTS]. */
	fun normalizeTexts(raw: List<String?>): List<String> =
		raw.mapNotNull { it?.trim()?.takeIf { t -> t.isNotEmpty() } }.distinct().take(MAX_SESSION_TEXTS)

	fun runSelfCheck(): Boolean {
		if (normalizeTexts(listOf(" 账单详情 ", null, "", "账单详情", "21.32")) != listOf("账单详情", "21.32")) return false
		return normalizeTexts((0 until 200).map { "t$it" }).size == MAX_SESSION_TEXTS
	}
}
