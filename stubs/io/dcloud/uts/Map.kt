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

    /** The key already held that equals [key] as a number (1 and 1.0 are one key), else [key]. */
    private fun sameKey(key: K): K =
        if (key is Number) keys.firstOrNull { it is Number && it.toDouble() == key.toDouble() } ?: key else key
}
