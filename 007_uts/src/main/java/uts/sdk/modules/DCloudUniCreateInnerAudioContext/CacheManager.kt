/*
 * Lazily creates a single shared ExoPlayer disk cache in the "uni-audio/inner" folder under the
 * app cache path and returns it on each later call. releaseCache frees it and clears the field, so
 * the next getSimpleCache call builds a new cache instead of returning the released one.
 */
package uts.sdk.modules.DCloudUniCreateInnerAudioContext

import android.annotation.SuppressLint
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import io.dcloud.uts.UTSAndroid
import java.io.File

@SuppressLint("UnsafeOptInUsageError")
object CacheManager {
	private var simpleCache: SimpleCache? = null
	/**
	 * If no cache exists yet, this creates the folder and a SimpleCache whose LRU evictor caps the
	 * cache at 100 * 1024 * 1024 = 104,857,600 bytes.
	 */
	fun getSimpleCache(): SimpleCache {
		if (simpleCache == null) {
			// 缓存目录
			val cacheDir = File(UTSAndroid.appCachePath, "uni-audio/inner")
			if (!cacheDir.exists()) {
				cacheDir.mkdirs()
			}
			println("cacheDir=>" + cacheDir.path)
			// Cache 是一个接口，它的实现类是 SimpleCache。
			// SimpleCache 类的构造函数接收两个参数。第一个参数是一个 File 对象，表示缓存目录。第二个参数是一个 CacheEvictor 对象，
			// 它将用于从缓存中清除旧数据。在这里，我们使用了 LeastRecentlyUsedCacheEvictor，即**最近最少使用算法**。
			// 具体来说，就是当缓存大小超过设定的最大值时，它会自动删除最近最少使用的数据，从而保证缓存空间的合理利用。
			simpleCache = SimpleCache(cacheDir, LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024.toLong()))
		}

		return simpleCache!!;
	}

	fun releaseCache() {
		simpleCache?.release()
		simpleCache = null
	}
}
