// Stand-in for the uni-app x host's object types: UTSObject, the JsonNotNull marker, UTSArray.
package io.dcloud.uts

open class UTSObject

@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class JsonNotNull

open class UTSArray<E>() : ArrayList<E>() {
    constructor(vararg items: E) : this() {
        addAll(items)
    }

    /** Setting a smaller length drops the items past it, as in the script. */
    var length: Number
        get() = size
        set(value) = subList(value.toInt().coerceIn(0, size), size).clear()

    operator fun get(index: Number): E = get(index.toInt())

    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }

    /** Removes [deleteCount] items from [start] and returns them, as the script's splice. */
    fun splice(start: Number, deleteCount: Number): UTSArray<E> {
        val from = start.toInt().coerceIn(0, size)
        val to = (from + deleteCount.toInt()).coerceIn(from, size)
        val removed = UTSArray<E>()
        removed.addAll(subList(from, to))
        subList(from, to).clear()
        return removed
    }

    fun includes(item: E): Boolean = contains(item)

    fun some(predicate: (E) -> Boolean): Boolean = any(predicate)

    fun some(predicate: (E, Number) -> Boolean): Boolean = withIndex().any { predicate(it.value, it.index) }

    fun <R> map(transform: (E) -> R): UTSArray<R> = UTSArray<R>().also { result -> forEach { result.add(transform(it)) } }

    companion object {
        /** A new array of [mapFn] applied to each item of [arrayLike] and its index. */
        fun <T> from(arrayLike: UTSArray<*>, mapFn: (Any?, Number) -> T): UTSArray<T> =
            UTSArray<T>().also { result -> arrayLike.forEachIndexed { index, item -> result.add(mapFn(item, index)) } }

        fun <E> of(vararg items: E): UTSArray<E> = UTSArray(*items)
    }
}

fun <E> utsArrayOf(vararg items: E): UTSArray<E> = _uA(*items)

fun <E> _uA(vararg items: E): UTSArray<E> = UTSArray<E>().apply { addAll(items) }

/** What the script's for..of visits: an array's items. */
fun <T> resolveUTSValueIterator(value: UTSArray<T>): Iterable<T> = value

/** What the script's for..of visits: a map's [key, value] pairs. */
fun <K, V> resolveUTSValueIterator(value: kotlin.collections.Map<K, V>): Iterable<UTSArray<Any?>> = value.entries.map { _uA(it.key, it.value) }
