// Stand-in for the uni-app x host's script object literal: an ordered map of its fields.
package io.dcloud.uts

open class UTSJSONObject() : LinkedHashMap<String, Any?>() {
    constructor(map: kotlin.collections.Map<*, *>) : this() {
        map.forEach { (key, value) -> put(key.toString(), value) }
    }
}

fun _uO(vararg fields: Pair<String, Any?>): UTSJSONObject = UTSJSONObject().apply { putAll(fields) }
