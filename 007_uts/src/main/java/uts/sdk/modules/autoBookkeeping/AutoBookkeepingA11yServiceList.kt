package uts.sdk.modules.autoBookkeeping

/**
 * Pure operations on the system's ":"-separated list of enabled accessibility services
 * ("pkg/cls", or the short form "pkg/.cls" when the class lies under the package).
 */
object AutoBookkeepingA11yServiceList {
	fun longForm(component: String): String {
		val pkg = component.substringBefore("/")
		val cls = component.substringAfter("/", "")
		return if (cls.startsWith(".")) "$pkg/$pkg$cls" else component
	}

	fun shortForm(component: String): String {
		val long = longForm(component)
		val pkg = long.substringBefore("/")
		val cls = long.substringAfter("/", "")
		return if (cls.startsWith("$pkg.")) "$pkg/" + cls.removePrefix(pkg) else long
	}

	private fun entries(list: String?): List<String> =
		(list ?: "").split(':').map { it.trim() }.filter { it.isNotEmpty() }

	fun contains(list: String?, component: String): Boolean {
		val target = longForm(component)
		return entries(list).any { longForm(it).equals(target, ignoreCase = true) }
	}

	fun append(list: String?, component: String): String {
		if (contains(list, component)) return entries(list).joinToString(":")
		return (entries(list) + longForm(component)).joinToString(":")
	}

	fun remove(list: String?, component: String): String {
		val target = longForm(component)
		return entries(list).filterNot { longForm(it).equals(target, ignoreCase = true) }.joinToString(":")
	}

	fun runSelfCheck(): Boolean {
		val own = "com.a/uts.sdk.modules.autoBookkeeping.AutoBookkeepingAccessibilityService"
		val other = "com.b/com.b.Svc"
		if (shortForm(other) != "com.b/.Svc" || longForm("com.b/.Svc") != other) return false
		if (!contains("$other:$own", own) || !contains("com.b/.Svc", other) || contains(other, own)) return false
		if (append(other, own) != "$other:$own" || append("$other:$own", own) != "$other:$own") return false
		if (append("", own) != own) return false
		return remove("$other:$own", own) == other && remove(own, own) == ""
	}
}
