package io.dcloud.uniappxv.shareddata

private const val UNI_DYNAMIC_FIELD_KEY_CHUNK_BITS = 8
private const val UNI_DYNAMIC_FIELD_KEY_CHUNK_SIZE = 1 shl UNI_DYNAMIC_FIELD_KEY_CHUNK_BITS
private const val UNI_DYNAMIC_FIELD_KEY_CHUNK_MASK = UNI_DYNAMIC_FIELD_KEY_CHUNK_SIZE - 1

// Upper bound on the number of field ids that get a cached key.
private const val UNI_DYNAMIC_FIELD_KEY_LIMIT = 65536
/**
 * Gives 256 chunks of 256 keys. (65536 + 255) >>> 8 rounds up, so every id below the limit has a
 * chunk.
 */
private const val UNI_DYNAMIC_FIELD_KEY_CHUNK_COUNT =
	(UNI_DYNAMIC_FIELD_KEY_LIMIT + UNI_DYNAMIC_FIELD_KEY_CHUNK_MASK) ushr UNI_DYNAMIC_FIELD_KEY_CHUNK_BITS

@PublishedApi
internal val uniDynamicSharedDataFieldKeyChunks = arrayOfNulls<Array<String>>(UNI_DYNAMIC_FIELD_KEY_CHUNK_COUNT)
private val uniDynamicSharedDataFieldKeyChunksLock = Any()
// Chunks below this index are built and safely visible to any thread that reads this count.
@Volatile
private var uniDynamicSharedDataFieldKeyReadyChunkCount = 0

internal fun ensureUniDynamicSharedDataFieldKeys(fieldCount: Int) {
	// Counts above the limit are cut down to it, so ids from 65536 up get no cached key. A zero or
	// negative count builds nothing.
	val safeFieldCount = fieldCount.coerceAtMost(UNI_DYNAMIC_FIELD_KEY_LIMIT)
	if (safeFieldCount <= 0) {
		return
	}
	val lastFieldId = safeFieldCount - 1
	val lastChunkIndex = lastFieldId ushr UNI_DYNAMIC_FIELD_KEY_CHUNK_BITS

	for (chunkIndex in 0..lastChunkIndex) {
		// This is the fast path, taken without the lock. A chunk is only ever written while it is
		// null, so once set it is never replaced.
		if (chunkIndex < uniDynamicSharedDataFieldKeyReadyChunkCount) {
			continue
		}
		// Double-checked so each chunk of keys is built only once.
		synchronized(uniDynamicSharedDataFieldKeyChunksLock) {
			if (uniDynamicSharedDataFieldKeyChunks[chunkIndex] == null) {
				val baseFieldId = chunkIndex shl UNI_DYNAMIC_FIELD_KEY_CHUNK_BITS
				uniDynamicSharedDataFieldKeyChunks[chunkIndex] = Array(UNI_DYNAMIC_FIELD_KEY_CHUNK_SIZE) { offset ->
					(baseFieldId + offset).toString()
				}
			}
			if (uniDynamicSharedDataFieldKeyReadyChunkCount <= chunkIndex) {
				uniDynamicSharedDataFieldKeyReadyChunkCount = chunkIndex + 1
			}
		}
	}
}

/**
 * ensureUniDynamicSharedDataFieldKeys must already cover fieldId, or the !! throws. For example,
 * field 513 gives chunk 2, slot 1, key "513".
 */
internal fun getUniDynamicSharedDataFieldKey(fieldId: Int): String {
	return uniDynamicSharedDataFieldKeyChunks[fieldId ushr UNI_DYNAMIC_FIELD_KEY_CHUNK_BITS]!![
		fieldId and UNI_DYNAMIC_FIELD_KEY_CHUNK_MASK
	]
}
