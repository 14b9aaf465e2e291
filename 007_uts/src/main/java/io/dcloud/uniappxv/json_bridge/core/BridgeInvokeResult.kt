package io.dcloud.uniappxv.json_bridge.core

import java.nio.ByteBuffer

/** A serialized result: its JSON, and the bytes of the ArrayBuffers it names, by id (null when none). */
class BridgeInvokeResult(val resultJson: String, val arrayBuffers: Map<Int, ByteBuffer>?)
