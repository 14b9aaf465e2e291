// Stand-in for the uni-app x host's script JSON: objects as UTSJSONObject, arrays as UTSArray, UTSObjects by their fields.
package io.dcloud.uts

import io.dcloud.uniapp.IUniError
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.lang.reflect.Modifier

object JSON {
    fun parse(text: String): Any? = fromJson(JSONTokener(text).nextValue())

    /** The object [text] holds; null when it holds no object or is no JSON. */
    fun parseObject(text: String): UTSJSONObject? = try { parse(text) as? UTSJSONObject } catch (e: org.json.JSONException) { null }

    /** The JSON text of [value]; null for a function, which the script leaves out. */
    fun stringify(value: Any?): String? = when (value) {
        null, Unit -> "null"
        is Function<*> -> null
        is String -> JSONObject.quote(value)
        is Boolean -> value.toString()
        is Number -> if (value.toDouble().isFinite()) value.toString(10) else "null"
        is kotlin.collections.Map<*, *> -> members(value.entries.map { it.key.toString() to it.value })
        is Iterable<*> -> value.joinToString(",", "[", "]") { stringify(it) ?: "null" }
        is Array<*> -> stringify(value.asList())
        is UTSObject, is IUniError -> members(fields(value))
        else -> JSONObject.quote(value.toString())
    }

    private fun members(entries: List<Pair<String, Any?>>): String =
        entries.mapNotNull { (key, item) -> stringify(item)?.let { JSONObject.quote(key) + ":" + it } }.joinToString(",", "{", "}")

    /** The object's fields, the most derived declaration of each name first. */
    private fun fields(value: Any): List<Pair<String, Any?>> {
        val found = LinkedHashMap<String, Any?>()
        var type: Class<*> = value.javaClass
        while (type != UTSObject::class.java && type != UTSError::class.java) {
            type.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
                .forEach { found.putIfAbsent(it.name, it.apply { isAccessible = true }.get(value)) }
            type = type.superclass
        }
        return found.toList()
    }

    private fun fromJson(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> UTSJSONObject().apply { value.keys().forEach { put(it, fromJson(value.get(it))) } }
        is JSONArray -> UTSArray<Any?>().apply { for (i in 0 until value.length()) add(fromJson(value.get(i))) }
        else -> value
    }
}
