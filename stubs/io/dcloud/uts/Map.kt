// Stand-in for the uni-app x host's script Map: insertion-ordered, number keys equal by value.
package io.dcloud.uts

open class Map<K, V>() : LinkedHashMap<K, V>() {
    /** A map of the [key, value] pairs in [entries]. */
    @Suppress("UNCHECKED_CAST")
    constructor(entries: UTSArray<UTSArray<Any>>?) : this() {
        entries?.forEach { put(it[0] as K, it[1] as V) }
    }

    override fun get(key: K): V? = super.get(sameKey(key))

    override fun containsKey(key: K): Boolean = super.containsKey(sameKey(key))

    override fun put(key: K, value: V): V? = super.put(sameKey(key), value)

    operator fun set(key: K, value: V): Map<K, V> {
        put(key, value)
        return this
    }

    fun has(key: K): Boolean = containsKey(key)

    fun delete(key: K): Boolean {
        val had = containsKey(key)
        super.remove(sameKey(key))
        return had
    }

    /** As the script's forEach: value first, then key. */
    fun forEach(callback: (V, K) -> Unit) {
        for ((key, value) in entries.toList()) callback(value, key)
    }

    /** The key already held that equals [key] as a number (1 and 1.0 are one key), else [key]. */
    private fun sameKey(key: K): K =
        if (key is Number) keys.firstOrNull { it is Number && it.toDouble() == key.toDouble() } ?: key else key
}

fun <K, V> utsMapOf(vararg entries: Pair<K, V>): Map<K, V> = Map<K, V>().apply { entries.forEach { put(it.first, it.second) } }

/** The script's Map literal. */
fun <K, V> _uM(vararg entries: Pair<K, V>): Map<K, V> = utsMapOf(*entries)
