// Stand-in for the uni-app x host's script object literal: an ordered map of its fields.
package io.dcloud.uts

open class UTSJSONObject private constructor(private val fields: LinkedHashMap<String, Any?>) :
    UTSObject(), MutableMap<String, Any?> by fields {
    constructor() : this(LinkedHashMap())

    /** A copy of [map], its keys as text; a script object's handle map gives that object's fields. */
    constructor(map: kotlin.collections.Map<*, *>) : this(LinkedHashMap(io.dcloud.uniappxv.HostJSNatives.fieldsOf(map).entries.associate { it.key.toString() to it.value }))

    /** A copy of [value] when it is a map; else empty. */
    constructor(value: Any?) : this(value as? kotlin.collections.Map<*, *> ?: emptyMap<String, Any?>())

    fun hasOwnProperty(key: String): Boolean = fields.containsKey(key)

    /** The fields as a JSON object (values as they are). */
    fun toJSONObject(): com.alibaba.fastjson.JSONObject = com.alibaba.fastjson.JSONObject(LinkedHashMap(fields))

    fun getString(key: String): String? = fields[key] as? String

    fun getString(key: String, def: String): String = getString(key) ?: def

    fun getJSON(key: String): UTSJSONObject? = fields[key] as? UTSJSONObject

    /** The script's for-in: the keys in order. */
    operator fun iterator(): Iterator<String> = fields.keys.toList().iterator()

    fun getNumber(key: String): Number? = fields[key] as? Number

    fun getBoolean(key: String, def: Boolean): Boolean = fields[key] as? Boolean ?: def

    override fun equals(other: Any?): Boolean = fields == other

    override fun hashCode(): Int = fields.hashCode()

    override fun toString(): String = fields.toString()
}

fun _uO(vararg fields: Pair<String, Any?>): UTSJSONObject = UTSJSONObject().apply { putAll(fields) }
