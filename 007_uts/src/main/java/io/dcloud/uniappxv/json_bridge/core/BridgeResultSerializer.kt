/*
 * Turns an arbitrary result value into a fastjson-compatible tree and then into a JSON string.
 * Bridge objects become maps tagged with "__uni_type": callbacks, array buffers, elements,
 * component instances and other JSAble values. serialize creates one SerializationState and an
 * identity-based stack, and convertValue then dispatches on type. It recurses into containers and
 * falls back to encodeObject, which reads the Kotlin properties found by getSerializableMembers.
 * The JSON refers to array buffers only by id, and their bytes travel in the result's buffer map.
 * Member lists are cached per class across calls.
 */
package io.dcloud.uniappxv.json_bridge.core

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniappxv.js_invoke.JSAble
import io.dcloud.uniappxv.js_invoke.ensureUniPageJSHandle
import io.dcloud.uniappxv.json_bridge.uts.ReturnResult
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import java.nio.ByteBuffer
import java.util.Collections
import java.util.IdentityHashMap
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.reflect.KProperty1
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.isAccessible
import org.json.JSONObject

object BridgeResultSerializer {
    /**
     * These values are written under the "__uni_type" key so the receiving side can tell bridge
     * references apart from plain JSON data.
     */
    object BridgeTypes {
        const val VALUE = "JSAble"
        const val CALLBACK = "UTSCallback"
        const val ARRAY_BUFFER = "Arraybuffer"
        const val UNI_ELEMENT = "UniElement"
        const val UNI_COMPONENT_PUBLIC_INSTANCE = "ComponentPublicInstance"
    }

    /** 将 `JSAble` 序列化为其 native handle；`UniPage` 的 handle 通过 ensureUniPageJSHandle 获取。 */
    private fun encodeJSAble(value: JSAble): LinkedHashMap<String, Any?> {
        // A UniPage gets its handle from ensureUniPageJSHandle instead of nativeHandle. A result
        // of 0 means there is no JS counterpart and fails with IllegalStateException.
        val handleValue = if (value is UniPage) {
            ensureUniPageJSHandle(value).also {
                check(it != 0L) {
                    "UniPage appId=${value.appId} pageId=${value.pageId} has no matching JS object"
                }
            }
        } else {
            value.nativeHandle
        }

        // The handle goes out as a decimal string rather than a number, so handle 42 is written as
        // "42".
        return linkedMapOf(
            "__uni_type" to BridgeTypes.VALUE,
            "value" to handleValue.toString()
        )
    }

    data class SerializableMembers(
        val properties: Map<String, KProperty1<Any, *>>
    )

    /**
     * Holds the per-serialize bookkeeping for array buffers. buffers holds the bytes to ship,
     * keyed by id in first-seen order, and assignedBufferIds keeps one id per buffer instance,
     * compared by identity.
     */
    class SerializationState {
        val buffers = LinkedHashMap<Int, ByteBuffer>()
        val assignedBufferIds = IdentityHashMap<ArrayBuffer, Int>()

        /**
         * Reuses the id already given to this exact instance. Otherwise it takes the id from
         * BridgeArrayBufferIdRegistry, or the next negative id from the shared counter if the
         * registry has none; for example, two unregistered buffers in a fresh process get -1 and
         * -2.
         */
        fun resolveBufferId(value: ArrayBuffer): Int {
            assignedBufferIds[value]?.let { return it }
            val bufferId =
                BridgeArrayBufferIdRegistry.find(value)
                    ?: nextBufferId.getAndDecrement()
            assignedBufferIds[value] = bufferId
            return bufferId
        }
    }

    /**
     * This counter is shared by all serialize calls and only decremented, so fallback ids are
     * negative and do not repeat until the counter wraps.
     */
    private val nextBufferId = AtomicInteger(-1)
    private val membersCache = ConcurrentHashMap<Class<*>, SerializableMembers>()
    /**
     * The hierarchy walk stops at the first class whose name starts with one of these prefixes. A
     * value whose own class is a platform class therefore encodes as an empty object.
     */
    private val platformPrefixes = arrayOf(
        "java.", "javax.", "kotlin.", "android.", "androidx.", "org.json.",
        "com.alibaba.fastjson."
    )

    /**
     * Branch order decides the encoding. The callback-id lookup runs before any type test, and
     * UniElement and ComponentPublicInstance are tested before the general JSAble branch. stack
     * holds the containers currently being descended, compared by identity. When state is null,
     * ArrayBuffers pass through unconverted.
     */
    private fun convertValue(
        value: Any?,
        state: SerializationState?,
        stack: MutableSet<Any?>
    ): Any? {
        // The org.json NULL sentinel becomes a real null, so fastjson writes null.
        if (value == JSONObject.NULL) {
            return null
        }

        if (value == null || value is String || value is Number || value is Boolean) {
            return value
        }

        if (value is Char) {
            return value.toString()
        }

        if (value is Enum<*>) {
            return value.name
        }

        // Any object that has a registered callback id is encoded as a callback reference,
        // whatever its type.
        UTSCallback.findCallbackId(value)?.let { callbackId ->
            return linkedMapOf(
                "__uni_type" to BridgeTypes.CALLBACK,
                "value" to callbackId.toInt()
            )
        }

        if (value is ReturnResult) {
            return convertValue(value.toJSON(), state, stack)
        }

        if (value is ArrayBuffer) {
            if (state == null) return value
            val bufferId = state.resolveBufferId(value)
            // Bytes are stored only the first time an id is seen; later references to the same
            // buffer reuse that entry.
            if (!state.buffers.containsKey(bufferId)) {
                // Working on a duplicate leaves the caller's position and limit unchanged. clear
                // then spans the whole capacity, so a 16-byte buffer at position 4 with limit 8 is
                // exported as all 16 bytes.
                var buffer = value.toByteBuffer().duplicate()
                buffer.clear()
                // 非 direct buffer 时复制为 direct buffer
                if (!buffer.isDirect) {
                    val direct = ByteBuffer.allocateDirect(buffer.remaining())
                    direct.put(buffer)
                    direct.flip()
                    buffer = direct
                }
                state.buffers[bufferId] = buffer
            }
            return linkedMapOf(
                "__uni_type" to BridgeTypes.ARRAY_BUFFER,
                "value" to bufferId
            )
        }

        // Elements are identified by page id plus node id rather than by a handle.
        if (value is UniElement) {
            return linkedMapOf(
                "__uni_type" to BridgeTypes.UNI_ELEMENT,
                "pageId" to value.uniPage.pageId,
                "nodeId" to value.nodeId
            )

        }

        if (value is ComponentPublicInstance) {
            return linkedMapOf(
                "__uni_type" to BridgeTypes.UNI_COMPONENT_PUBLIC_INSTANCE,
                "pageId" to value.pageId,
                "nodeId" to value.nodeId,
                "uid" to value.uid
            )
        }

        if (value is JSAble) {
            return encodeJSAble(value)
        }

        // The object is converted to org.json form and dispatched again, so it lands in the
        // JSONObject branch below.
        if (value is UTSJSONObject) {
            return convertValue(value.toJSONObject(), state, stack)
        }

        if (value is com.alibaba.fastjson.JSONObject) {
            // An object already on the current path becomes an empty object. Because it is removed
            // in finally, the same object reached again through a sibling branch is still fully
            // encoded, and only real cycles are cut.
            if (!stack.add(value)) return com.alibaba.fastjson.JSONObject()

            try {
                val converted = com.alibaba.fastjson.JSONObject()
                value.forEach { (propertyName, propertyValue) ->
                    converted[propertyName] =
                        convertValue(propertyValue as Any?, state, stack)
                }
                return converted
            } finally {
                stack.remove(value)
            }
        }

        if (value is JSONArray) {
            if (!stack.add(value)) return JSONArray()

            try {
                val converted = JSONArray()
                value.forEach { converted.add(convertValue(it, state, stack)) }
                return converted
            } finally {
                stack.remove(value)
            }
        }

        // org.json objects are rebuilt as fastjson objects so the whole tree uses one JSON type.
        if (value is JSONObject) {
            if (!stack.add(value)) return com.alibaba.fastjson.JSONObject()

            try {
                val converted = com.alibaba.fastjson.JSONObject()
                val keys = value.keys()
                while (keys.hasNext()) {
                    val propertyName = keys.next()
                    converted[propertyName] =
                        convertValue(value.opt(propertyName), state, stack)
                }
                return converted
            } finally {
                stack.remove(value)
            }
        }

        if (value is org.json.JSONArray) {
            if (!stack.add(value)) return JSONArray()

            try {
                val converted = JSONArray()
                val length = value.length()
                for (index in 0 until length) {
                    converted.add(convertValue(value.opt(index), state, stack))
                }
                return converted
            } finally {
                stack.remove(value)
            }
        }

        // Null keys are dropped and other keys are turned into strings. Keys with the same
        // toString overwrite earlier ones, so keys 1 and "1" leave a single entry.
        if (value is Map<*, *>) {
            if (!stack.add(value)) return linkedMapOf<String, Any?>()

            try {
                val converted = linkedMapOf<String, Any?>()
                value.forEach { (rawKey, rawEntryValue) ->
                    if (rawKey != null) {
                        converted[rawKey.toString()] =
                            convertValue(rawEntryValue, state, stack)
                    }
                }
                return converted
            } finally {
                stack.remove(value)
            }
        }

        if (value is UTSArray<*>) {
            return encodeIterable(value, state, stack)
        }

        if (value is Iterable<*>) {
            return encodeIterable(value, state, stack)
        }

        if (value is Array<*>) {
            if (!stack.add(value)) return emptyList<Any?>()

            try {
                return value.map { convertValue(it, state, stack) }
            } finally {
                stack.remove(value)
            }
        }

        // Primitive arrays cannot hold references, so they become lists without cycle tracking.
        // Chars become one-character strings, as in the Char branch.
        if (value is ByteArray) return value.toList()
        if (value is ShortArray) return value.toList()
        if (value is IntArray) return value.toList()
        if (value is LongArray) return value.toList()
        if (value is FloatArray) return value.toList()
        if (value is DoubleArray) return value.toList()
        if (value is BooleanArray) return value.toList()
        if (value is CharArray) return value.map { it.toString() }
        
        if (value.javaClass.isArray) {
            if (!stack.add(value)) return emptyList<Any?>()
            try {
                val length = java.lang.reflect.Array.getLength(value)
                return List(length) { index ->
                    convertValue(java.lang.reflect.Array.get(value, index), state, stack)
                }
            } finally {
                stack.remove(value)
            }
        }

        // Any value not matched above is encoded from its Kotlin properties.
        return encodeObject(value, state, stack)
    }

    /**
     * Each call starts with a fresh state and an empty identity set. arrayBuffers is null rather
     * than an empty map when no buffer was found.
     */
    fun serialize(value: Any?): BridgeInvokeResult {
        val state = SerializationState()
        val result = convertValue(
            value = value,
            state = state,
            stack = Collections.newSetFromMap(IdentityHashMap())
        )
        return BridgeInvokeResult(
            resultJson = JSON.toJSONString(result),
            arrayBuffers = state.buffers.takeIf { it.isNotEmpty() }
        )
    }

    /**
     * Walks from clazz up through its superclasses, at most four classes (depth 0 to 3), stopping
     * at Any or a platform class. It then gathers declared Kotlin properties subclass-first, so a
     * subclass property hides a superclass one with the same name. Companion, "$"-prefixed and
     * "$delegate" names are skipped, and a class whose Kotlin reflection throws contributes
     * nothing.
     */
    private fun getSerializableMembers(clazz: Class<*>): SerializableMembers {
        membersCache[clazz]?.let { return it }

        val properties = linkedMapOf<String, KProperty1<Any, *>>()
        val seenNames = hashSetOf<String>()

        var current: Class<*>? = clazz
        val hierarchy = ArrayList<Class<*>>(4)
        
        var depth = 0
        while (current != null && current != Any::class.java && current != Any::class.java && depth <= 3) {
            val name = current.name
            var isPlatform = false
            for (i in platformPrefixes.indices) {
                if (name.startsWith(platformPrefixes[i])) {
                    isPlatform = true
                    break
                }
            }
            if (isPlatform) break
            
            hierarchy.add(current)
            current = current.superclass
            depth++
        }

        for (c in hierarchy) {
            val props = try {
                val kClass = c.kotlin
                kClass.declaredMemberProperties
            } catch (t: Throwable) {
                emptyList<KProperty1<*, *>>()
            }
            
            for (property in props) {
                val propertyName = property.name
                if (propertyName == "Companion" ||
                    propertyName.startsWith("$") ||
                    propertyName.endsWith("\$delegate")
                ) {
                    continue
                }

                if (!seenNames.add(propertyName)) continue

                @Suppress("UNCHECKED_CAST")
                properties[propertyName] = property as KProperty1<Any, *>
            }
        }

        val members = SerializableMembers(properties.toMap())
        // If another thread cached this class first, that entry is kept and returned, so all
        // callers share one instance.
        return membersCache.putIfAbsent(clazz, members) ?: members
    }

    /**
     * Encodes value as a fastjson object built from its cached properties. A value already on the
     * stack becomes null, not an empty object.
     */
    private fun encodeObject(
        value: Any,
        state: SerializationState?,
        stack: MutableSet<Any?>
    ): Any? {
        if (value is String || value is Number || value is Boolean ||
            value is Char || value is Enum<*>) {
            return value
        }

        val valueClass = value.javaClass
        if (valueClass.isPrimitive) return value

        if (!stack.add(value)) return null
        try {
            val converted = com.alibaba.fastjson.JSONObject()
            val members = getSerializableMembers(valueClass)
            for ((propertyName, property) in members.properties) {
                try {
                    // This lets private properties be read. A property whose access or conversion
                    // throws is left out instead of failing the whole result.
                    property.isAccessible = true
                    val propertyValue = property.get(value)
                    converted[propertyName] =
                        convertValue(propertyValue, state, stack)
                } catch (t: Throwable) {
                    // 忽略单个属性访问失败。
                }
            }
            return converted
        } finally {
            stack.remove(value)
        }
    }

    private fun encodeIterable(
        iterable: Iterable<*>,
        state: SerializationState?,
        stack: MutableSet<Any?>
    ): List<Any?> {
        // A cycle back to this iterable yields an empty list.
        if (!stack.add(iterable)) {
            return emptyList()
        }

        try {
            // The list is presized with the collection's size when it is known, otherwise 10.
            val converted = ArrayList<Any?>((iterable as? Collection<*>)?.size ?: 10)
            for (element in iterable) {
                converted.add(convertValue(element, state, stack))
            }
            return converted
        } finally {
            stack.remove(iterable)
        }
    }
}
