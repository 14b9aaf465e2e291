package uts.sdk.modules.deviceReport

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.util.Log
import com.bun.miitmdid.core.MdidSdkHelper
import io.dcloud.uts.UTSAndroid
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * 设备上报的原生部分：MSA 预加载、DIE 载荷加密、Android ID 与 OAID（MSA，其后开源库兜底，结果缓存）。
 */
object DeviceReportAndroidNative {
	private const val TAG = "DeviceReport"
	private const val DIE_AES_BASE_KEY = "DIE_AES_KEY_PLACEHOLDER"
	private const val CERT_ASSET = "com.solritor.jingshajizhang.cert.pem"
	private const val OAID_PREFS = "oaid_cache"
	private const val CACHED_OAID_KEY = "cached_oaid"
	private const val OAID_TIMESTAMP_KEY = "oaid_timestamp"

	private var msaLibraryLoaded: Boolean? = null
	private var certLoaded = false
	private val mainHandler = Handler(Looper.getMainLooper())

	/** Loads the MSA native library once; later calls answer the first result. */
	@JvmStatic
	fun preloadMsaNativeLibrary(): Boolean {
		msaLibraryLoaded?.let { return it }
		val loaded = try {
			System.loadLibrary("msaoaidsec")
			true
		} catch (e: Throwable) {
			Log.w(TAG, "MSA SDK native库加载失败", e)
			false
		}
		msaLibraryLoaded = loaded
		return loaded
	}

	/** A missing or empty certificate asset leaves the certificate unloaded; a later call retries. */
	@JvmStatic
	fun preloadMsaCertificate(context: Context) {
		if (certLoaded) return
		try {
			val cert = context.assets.open(CERT_ASSET).bufferedReader().use { it.readText() }
			if (cert.isNotEmpty()) {
				MdidSdkHelper.InitCert(context, cert)
				certLoaded = true
			}
		} catch (e: Throwable) {
			Log.w(TAG, "MSA SDK证书初始化失败", e)
		}
	}

	/** AES/ECB/PKCS5Padding with the DIE key, Base64 without wrapping; null on failure. */
	@JvmStatic
	fun encryptDiePayload(plaintext: String): String? {
		return runCatching {
			val key = Base64.decode(DIE_AES_BASE_KEY, Base64.DEFAULT)
			val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"))
			Base64.encodeToString(cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
		}.getOrNull()
	}

	/** Empty without privacy consent or context. */
	@JvmStatic
	fun getAndroidId(privacyAgreed: Boolean): String {
		if (!privacyAgreed) return ""
		val context = UTSAndroid.getAppContext() ?: return ""
		return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
	}

	@JvmStatic
	fun buildAndroidExtJson(): String {
		return JSONObject()
			.put("sdkInt", Build.VERSION.SDK_INT)
			.put("manufacturer", Build.MANUFACTURER ?: "")
			.put("timestamp", System.currentTimeMillis())
			.toString()
	}

	/**
	 * Sources in order: consent, the cached value, the MSA SDK, then the open-source fallback.
	 * Non-empty results are cached; the callback gets null when nothing was found.
	 */
	@JvmStatic
	fun fetchOaidAsync(privacyAgreed: Boolean, callback: (String?) -> Unit) {
		val context = UTSAndroid.getAppContext()
		if (!privacyAgreed || context == null) {
			callback(null)
			return
		}
		val cached = readCachedOaid(true)
		if (!cached.isNullOrEmpty()) {
			callback(cached)
			return
		}
		val finish = { oaid: String? ->
			if (!oaid.isNullOrEmpty()) saveOaid(context, oaid)
			callback(oaid)
		}
		val fallback = { OaidFallbackHelper.fetchViaOpenSource(context, { Log.d(TAG, it ?: "") }, finish) }
		if (!preloadMsaNativeLibrary()) {
			fallback()
			return
		}
		preloadMsaCertificate(context)
		val code = try {
			MdidSdkHelper.InitSdk(context, true) { supplier ->
				mainHandler.post {
					val oaid = if (supplier != null && supplier.isSupported) supplier.oaid else null
					if (oaid.isNullOrEmpty()) fallback() else finish(oaid)
				}
			}
		} catch (e: Throwable) {
			Log.e(TAG, "MSA SDK初始化异常", e)
			0
		}
		// 1008610 (sync) and 1008614 (async) leave the answer to the listener.
		if (code != 1008610 && code != 1008614) {
			fallback()
		}
	}

	@JvmStatic
	fun readCachedOaid(privacyAgreed: Boolean): String? {
		if (!privacyAgreed) return null
		val context = UTSAndroid.getAppContext() ?: return null
		return context.getSharedPreferences(OAID_PREFS, Context.MODE_PRIVATE).getString(CACHED_OAID_KEY, null)
	}

	@JvmStatic
	fun clearOaidCache() {
		val context = UTSAndroid.getAppContext() ?: return
		context.getSharedPreferences(OAID_PREFS, Context.MODE_PRIVATE).edit().clear().apply()
	}

	private fun saveOaid(context: Context, oaid: String) {
		context.getSharedPreferences(OAID_PREFS, Context.MODE_PRIVATE).edit()
			.putString(CACHED_OAID_KEY, oaid)
			.putLong(OAID_TIMESTAMP_KEY, System.currentTimeMillis())
			.apply()
	}
}
