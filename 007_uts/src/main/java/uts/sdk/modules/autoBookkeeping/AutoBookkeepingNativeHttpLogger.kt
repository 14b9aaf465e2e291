/*
 * Collects debug log lines and sends each one to a file in the cache dir and to a local HTTP
 * collector, using one background daemon thread. The public log methods first check an enable
 * condition. That is either the env setting not being "prod" or a boolean the caller passes in.
 * They then format a line and call emit, which folds repeated messages under fileLock and offers
 * the line to a bounded queue. A lazily started worker takes lines in order, appends them to the
 * file with size rollover, then POSTs them with a backoff after failures. writeFile needs a
 * context from attach, which the logRequest/logResponse/logError/logValidation methods never call.
 */
package uts.sdk.modules.autoBookkeeping

import android.content.Context
import android.os.SystemClock
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject

internal object AutoBookkeepingNativeHttpLogger {
	private const val DEBUG_PORT = 17890
	// 本机调试日志收集端
	private const val DEBUG_URL = "http://127.0.0.1:${DEBUG_PORT}/log"

	/**
	 * Used for both connect and read, so one unreachable collector costs the worker at most about
	 * 200 ms per attempt.
	 */
	private const val HTTP_TIMEOUT_MS = 200
	// POST 失败后的退避截止时间（elapsedRealtime），在此之前跳过 HTTP 投递。
	@Volatile
	private var httpDisabledUntil: Long = 0L

	/**
	 * SimpleDateFormat keeps mutable state, but formatLine is only reached under fileLock, so
	 * calls to it are serialized.
	 */
	private val timeFmt = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)
	@Volatile
	private var appContext: Context? = null

	private const val A11Y_DEBUG_PREFS = "auto_bookkeeping_a11y_debug"
	private const val A11Y_DEBUG_KEY = "last_line"
	/**
	 * Stores the application context, which the worker thread later reads in writeFile.
	 */
	fun attach(context: Context) {
		appContext = context.applicationContext
	}

	/** 无障碍调试日志：环境非 prod 时记录，并保存最后一条供读取。 */
	fun logA11y(context: Context, message: String) {
		if (!enabled(context)) return
		attach(context)
		val app = context.applicationContext
		// The prefs are written before emit, so readA11yDump returns this message even when emit
		// folds it as a repeat.
		app.getSharedPreferences(A11Y_DEBUG_PREFS, Context.MODE_PRIVATE)
			.edit().putString(A11Y_DEBUG_KEY, message).apply()
		emit("D", "[AutoBookkeeping] $message", dedup = true)
	}

	/** 读取最后一条无障碍 debug dump。 */
	fun readA11yDump(context: Context): String =
		context.applicationContext
			.getSharedPreferences(A11Y_DEBUG_PREFS, Context.MODE_PRIVATE)
			.getString(A11Y_DEBUG_KEY, "").orEmpty()

	fun logFlow(context: Context, message: String) {
		if (!enabled(context)) return
		attach(context)
		emit("D", "[AutoBookkeeping] $message", dedup = true)
	}

	fun logStability(context: Context, message: String) {
		if (!enabled(context)) return
		attach(context)
		// With dedup off, every repeat is written, at level W.
		emit("W", "[AutoBookkeeping][稳定性] $message", dedup = false)
	}

	/**
	 * Capacity is 256 lines, and enqueue uses offer, so callers never block; once the queue is
	 * full, new lines are dropped.
	 */
	private val httpQueue = LinkedBlockingQueue<String>(256)
	@Volatile
	private var workerStarted = false
	/**
	 * A single thread keeps file writes and posts in queue order, and daemon mode keeps the
	 * process from waiting on it.
	 */
	private val httpExecutor = Executors.newSingleThreadExecutor { r ->
		Thread(r, "auto-bookkeeping-log").apply { isDaemon = true }
	}

	// 轮询等待队列被后台线程取空，最长等待 timeoutMs。
	private fun awaitPendingFlush(timeoutMs: Long = 800L) {
		ensureWorker()
		val awaitMark = SystemClock.uptimeMillis() + timeoutMs
		// The queue empties as soon as the worker takes a line, so when this returns the last line
		// may still be inside writeFile or postHttp.
		while (!httpQueue.isEmpty() && SystemClock.uptimeMillis() < awaitMark) {
			Thread.sleep(20)
		}
	}

	/**
	 * 读取 cacheDir 下的日志文件（先旧后新），无内容时返回 "(空)"。
	 */
	fun readDebugLogFiles(context: Context): String {
		attach(context)
		synchronized(fileLock) {
			// Dedup state is guarded by fileLock, and the folded-count line joins the queue, so
			// awaitPendingFlush waits for it too.
			flushSuppressedRepeats()
		}
		awaitPendingFlush()
		val app = context.applicationContext
		val sb = ArrayList<String>()
		// 先读旧文件（历史），再读新文件（当前，最近日志在末尾）
		for (name in arrayOf(FILE_NAME + ".old", FILE_NAME)) {
			val f = File(app.cacheDir, name)
			if (f.exists() && f.length() > 0) {
				sb.add("===== $name =====")
				sb.add(f.readText(Charsets.UTF_8))
			}
		}
		// exportDebugLogFile compares against this exact marker to detect "no logs".
		return sb.joinToString("\n").ifBlank { "(空)" }
	}

	/** 清除本地日志文件与无障碍 dump。 */
	fun clearDebugLogFiles(context: Context): Boolean {
		attach(context)
		synchronized(fileLock) {
			flushSuppressedRepeats()
			// Resetting the key stops the first message after clearing from being counted as a
			// repeat of one logged before.
			lastDedupKey = ""
			lastDedupAt = 0L
			suppressedRepeats = 0
		}
		// Drops lines not yet taken, so they are not written into a fresh file after the deletes.
		httpQueue.clear()
		val app = context.applicationContext
		return try {
			// delete returns false rather than throwing when the file is missing, so the result is
			// true unless something throws.
			File(app.cacheDir, FILE_NAME).delete()
			File(app.cacheDir, FILE_NAME + ".old").delete()
			app.getSharedPreferences(A11Y_DEBUG_PREFS, Context.MODE_PRIVATE).edit().remove(A11Y_DEBUG_KEY).apply()
			true
		} catch (_: Exception) {
			false
		}
	}

	/** 导出日志到文件，返回绝对路径（无日志时返回空串）。 */
	fun exportDebugLogFile(context: Context): String {
		val content = readDebugLogFiles(context)
		if (content == "(空)") return ""
		val app = context.applicationContext
		// getExternalFilesDir can return null, for example when shared storage is unavailable, and
		// then internal filesDir is used.
		val dir = app.getExternalFilesDir(null) ?: app.filesDir
		val outDir = File(dir, "auto_bookkeeping_logs")
		if (!outDir.exists()) outDir.mkdirs()
		// The stamp has one-second resolution, so two exports in the same second give the same
		// name, and writeText replaces the earlier file.
		val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(java.util.Date())
		val out = File(outDir, "auto_bookkeeping_$stamp.log")
		out.writeText(content, Charsets.UTF_8)
		return out.absolutePath
	}

	/** 脱敏：递归处理 JSONObject 内所有 key（敏感 key 直接置 ***，其余递归子对象/数组） */
	private fun sanitizeObject(source: JSONObject): JSONObject {
		// Builds a new object and leaves the caller's JSON unchanged;
		// {"accessToken":"x","user":{"Password":"y"}} becomes
		// {"accessToken":"***","user":{"Password":"***"}}.
		val clone = JSONObject()
		val keys = source.keys()
		while (keys.hasNext()) {
			val key = keys.next()
			if (isSensitiveKey(key)) {
				clone.put(key, "***")
			} else {
				clone.put(key, sanitizeValue(source.opt(key)))
			}
		}
		return clone
	}

	/** 递归脱敏 JSONArray 内元素 */
	private fun sanitizeArray(source: JSONArray): JSONArray {
		val clone = JSONArray()
		for (i in 0 until source.length()) {
			clone.put(sanitizeValue(source.opt(i)))
		}
		return clone
	}

	/** 递归脱敏任意值：对象→sanitizeObject，数组→sanitizeArray，其余原样 */
	private fun sanitizeValue(value: Any?): Any {
		return when (value) {
			is JSONObject -> sanitizeObject(value)
			is JSONArray -> sanitizeArray(value)
			else -> value ?: JSONObject.NULL
		}
	}

	/** 判定是否敏感 key（须 *** 打码，避免日志埋 token/password 等） */
	private fun isSensitiveKey(key: String): Boolean {
		// The three words match as substrings ("refresh_token" is masked); the rest match exactly
		// ("sign" is masked, "signature" is not).
		val k = key.lowercase(Locale.ROOT)
		return k.contains("token") || k.contains("password") || k.contains("secret") ||
				k == "authorization" || k == "sign" || k == "die" ||
				k == "uploadurl" || k == "upload_url" || k == "presignedurl" || k == "presigned_url"
	}

	/**
	 * HTTP 请求日志：标题行、脱敏后的入参与结尾边框。
	 */
	fun logRequest(enabled: Boolean, remark: String, method: String, displayUrl: String, data: JSONObject? = null) {
		if (!enabled) return
		val headline = "╔═✅✅${remark}✅✅║ Request ║ ${method.uppercase(Locale.ROOT)} ║ \n$displayUrl"
		val bodyText = if (data != null) {
			val safeBody = sanitizeObject(data)
			formatBody(safeBody)
		} else null
		// Headline, body and footer are joined into one multi-line entry, so they share one
		// timestamp.
		val out = buildList {
			add(headline)
			if (bodyText != null) add(bodyText)
			add("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 ")
		}.joinToString("\n")
		emit("D", out, dedup = false)
	}

	/** 出参（含 Status + 耗时）；displayUrl 同 logRequest。 */
	fun logResponse(enabled: Boolean, remark: String, method: String, displayUrl: String, statusCode: Int, data: JSONObject?, durationMs: Long) {
		if (!enabled) return
		val headline = "╔═✅✅${remark}-请求结果✅✅║ Response ║ ${method.uppercase(Locale.ROOT)} ║ Status: ${statusCode} ║ 耗时: ${durationMs}ms ║ \n$displayUrl"
		val bodyText = if (data != null) {
			val safeBody = sanitizeObject(data)
			formatBody(safeBody)
		} else null
		val out = buildList {
			add(headline)
			if (bodyText != null) add(bodyText)
			add("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 ")
		}.joinToString("\n")
		emit("D", out, dedup = false)
	}

	/** 接口报错日志。 */
	fun logError(enabled: Boolean, remark: String, method: String, statusCode: Int, durationMs: Long, message: String) {
		if (!enabled) return
		// Only the first 200 characters of the message are kept.
		val out = "╔════✅✅${remark}-错误✅✅║Error ║ ${method.uppercase(Locale.ROOT)} ║ Status: ${statusCode} ║ 耗时: ${durationMs}ms ║ ${message.take(200)}"
		emit("E", out, dedup = false)
	}

	/** 参数校验日志。 */
	fun logValidation(enabled: Boolean, operation: String, dataIdPresent: Boolean, accSummaryId: Int, credentialUsable: Boolean) {
		if (!enabled) return
		val out = "╔═✅✅${operation}-参数检查✅✅║ dataIdPresent=${dataIdPresent} ║ accSummaryId=${accSummaryId} ║ credentialUsable=${credentialUsable}"
		emit("D", out, dedup = false)
	}

	/** 环境非 prod 即开启日志输出。 */
	private fun enabled(context: Context): Boolean {
		// The value is trimmed and lower-cased, so " PROD " also turns logging off.
		return AutoBookkeepingNativeContext.credentialContext(context).env.trim().lowercase(Locale.ROOT) != "prod"
	}

	/** 格式化入参：缩进 JSON 去掉首尾花括号行，每行加框前缀。 */
	private fun formatBody(body: JSONObject): String {
		// Indents by 2. For {"a":1} the lines are "{", "  \"a\": 1", "}", so only "║   \"a\": 1"
		// remains; an empty object prints "{}" on one line and is kept as "║ {}".
		val lines = body.toString(2).lines()
		return lines
			.filterIndexed { i, it -> !((i == 0 && it.trim() == "{") || (i == lines.lastIndex && it.trim() == "}")) }
			.joinToString("\n") { "║ $it" }
	}

	private fun formatLine(now: Long, level: String, message: String): String =
		"${timeFmt.format(Date(now))} [$level] $message"

	// --- 去重抑制状态 ---
	private const val DEDUP_MS = 2_000L
	/**
	 * These three fields are only touched under fileLock.
	 */
	private var lastDedupKey: String = ""
	private var lastDedupAt: Long = 0L
	private var suppressedRepeats: Int = 0

	// --- 本地文件输出 ---
	private const val FILE_NAME = "auto_bookkeeping.log"
	/**
	 * The size is checked before each append, so the file can pass 10 MiB by one line; with a
	 * single .old kept, the two files hold roughly 20 MiB at most.
	 */
	private const val MAX_BYTES = 10 * 1024 * 1024L
	private val fileLock = Any()

	private fun flushSuppressedRepeats() {
		if (suppressedRepeats <= 0) return
		// Enqueued directly, so the summary bypasses dedup; DEDUP_MS / 1000 prints as 2.
		enqueue(formatLine(System.currentTimeMillis(), "D", "[AutoBookkeeping] ... 上条日志 ${DEDUP_MS / 1000}s 内重复 $suppressedRepeats 次（已折叠）"))
		suppressedRepeats = 0
	}

	private fun enqueue(line: String) {
		ensureWorker()
		httpQueue.offer(line)
	}

	private fun ensureWorker() {
		// Double-checked start: the volatile flag avoids locking after the first call, and the
		// second check under the lock ensures only one worker is submitted.
		if (workerStarted) return
		synchronized(this) {
			if (workerStarted) return
			workerStarted = true
			httpExecutor.execute {
				while (true) {
					val line = try {
						// take blocks until a line arrives; an interrupt ends the loop and the
						// worker.
						httpQueue.take()
					} catch (_: InterruptedException) {
						return@execute
					}
					// The file is written first, so HTTP timeouts or backoff never keep a line out
					// of the file.
					writeFile(line)
					postHttp(line)
				}
			}
		}
	}

	private fun emit(level: String, message: String, dedup: Boolean) {
		synchronized(fileLock) {
			val now = System.currentTimeMillis()
			// A repeat of the last message within DEDUP_MS is only counted, then folded into one line.
			if (dedup && message == lastDedupKey && now - lastDedupAt < DEDUP_MS) {
				suppressedRepeats++
				return
			}
			// Flushing here puts the folded count after the repeated line and before the next
			// different message.
			flushSuppressedRepeats()
			lastDedupKey = message
			lastDedupAt = now
			enqueue(formatLine(now, level, message))
		}
	}

	/** 追加写入 cacheDir 日志文件，超过上限时滚动为 .old（保留一份历史）。 */
	private fun writeFile(line: String) {
		val ctx = appContext ?: return
		try {
			val dir = ctx.cacheDir
			val cur = File(dir, FILE_NAME)
			if (cur.exists() && cur.length() > MAX_BYTES) {
				val old = File(dir, "$FILE_NAME.old")
				old.delete()
				// Any older .old is deleted first, so only one history file survives each
				// rollover.
				cur.renameTo(old)
			}
			// Each line opens, appends and closes its own stream, so nothing stays open between
			// lines.
			FileOutputStream(cur, true).use { it.write((line + "\n").toByteArray(Charsets.UTF_8)) }
		} catch (_: Exception) {
			// 文件写入失败不影响主流程
		}
	}

	private const val HTTP_BACKOFF_MS = 3_000L

	/** 将一行日志 POST 到本机调试收集端；失败后进入退避期。 */
	private fun postHttp(line: String) {
		// elapsedRealtime does not follow wall-clock changes, so the backoff cannot be stretched
		// or skipped by clock adjustments.
		if (SystemClock.elapsedRealtime() < httpDisabledUntil) return
		var conn: HttpURLConnection? = null
		try {
			conn = URL(DEBUG_URL).openConnection() as HttpURLConnection
			conn.connectTimeout = HTTP_TIMEOUT_MS
			conn.readTimeout = HTTP_TIMEOUT_MS
			conn.requestMethod = "POST"
			conn.doOutput = true
			conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8")
			conn.outputStream.use { it.write(line.toByteArray(Charsets.UTF_8)) }
			// Reading responseCode sends the request and waits for the reply; the code itself is
			// ignored.
			conn.responseCode
			runCatching { conn.inputStream?.close() }
			runCatching { conn.errorStream?.close() }
		} catch (e: Exception) {
			// 收集端不可用：进入退避期，期间不再逐条尝试连接。
			httpDisabledUntil = SystemClock.elapsedRealtime() + HTTP_BACKOFF_MS
		} finally {
			conn?.disconnect()
		}
	}
}
