package io.dcloud.uniappxv.json_bridge.core

import io.dcloud.uts.ArrayBuffer
import java.util.WeakHashMap

/** The ids the JS side knows its ArrayBuffers by, for the instances that came from it (by identity). */
object BridgeArrayBufferIdRegistry {
    private val ids = WeakHashMap<ArrayBuffer, Int>()

    @Synchronized
    fun register(buffer: ArrayBuffer, id: Int) {
        ids[buffer] = id
    }

    @Synchronized
    fun find(buffer: ArrayBuffer): Int? = ids[buffer]
}
