// Stand-in for the uni-app x host's script Map: an insertion-ordered map with the script's members.
package io.dcloud.uts

open class Map<K, V> : LinkedHashMap<K, V>() {
    fun set(key: K, value: V): Map<K, V> {
        put(key, value)
        return this
    }

    fun has(key: K): Boolean = containsKey(key)

    fun delete(key: K): Boolean {
        val had = containsKey(key)
        remove(key)
        return had
    }

    /** As the script's forEach: value first, then key. */
    fun forEach(callback: (V, K) -> Unit) {
        for ((key, value) in entries.toList()) callback(value, key)
    }
}

fun <K, V> utsMapOf(vararg entries: Pair<K, V>): Map<K, V> = Map<K, V>().apply { putAll(entries) }
