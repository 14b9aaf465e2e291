package uts.sdk.modules.DCloudUniNetwork

import android.os.Handler
import android.os.Looper
import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.JSON
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.SequenceInputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import java.util.Collections
import kotlin.concurrent.thread

open class RequestOptions<T>(
    @JsonNotNull
    open var url: String,
    open var data: Any? = null,
    open var header: UTSJSONObject? = null,
    open var method: String? = null,
    open var timeout: Number? = null,
    open var enableQuic: Boolean? = null,
    open var dataType: String? = null,
    open var responseType: String? = null,
    open var sslVerify: Boolean? = null,
    open var withCredentials: Boolean? = null,
    open var firstIpv4: Boolean? = null,
    open var enableChunked: Boolean? = null,
    open var success: ((res: RequestSuccess<T>) -> Unit)? = null,
    open var fail: ((res: RequestFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class RequestSuccess<T>(
    open var data: T?,
    @JsonNotNull
    open var statusCode: Number,
    @JsonNotNull
    open var header: Any,
    @JsonNotNull
    open var cookies: UTSArray<String>,
    open var errMsg: String = "request:ok"
) : UTSObject()

open class RequestTaskOnHeadersReceivedListenerResult(
    open var statusCode: Number?,
    open var header: Any?,
    open var cookies: UTSArray<String>?
) : UTSObject()

open class RequestTaskOnChunkReceivedListenerResult(@JsonNotNull open var data: ArrayBuffer) : UTSObject()

open class UploadFileOptionFiles(
    open var name: String? = null,
    @JsonNotNull
    open var uri: String,
    open var file: Any? = null
) : UTSObject()

open class UploadFileOptions(
    @JsonNotNull
    open var url: String,
    open var filePath: String? = null,
    open var name: String? = null,
    open var files: UTSArray<UploadFileOptionFiles>? = null,
    open var header: UTSJSONObject? = null,
    open var formData: UTSJSONObject? = null,
    open var timeout: Number? = null,
    open var success: ((res: UploadFileSuccess) -> Unit)? = null,
    open var fail: ((res: UploadFileFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

/** data: the server's reply as text. */
open class UploadFileSuccess(
    @JsonNotNull
    open var data: String,
    @JsonNotNull
    open var statusCode: Number,
    open var errMsg: String = "uploadFile:ok"
) : UTSObject()

open class OnProgressUpdateResult(
    @JsonNotNull
    open var progress: Number,
    @JsonNotNull
    open var totalBytesSent: Number,
    @JsonNotNull
    open var totalBytesExpectedToSend: Number
) : UTSObject()

open class DownloadFileOptions(
    @JsonNotNull
    open var url: String,
    open var header: UTSJSONObject? = null,
    open var filePath: String? = null,
    open var timeout: Number? = null,
    open var success: ((res: DownloadFileSuccess) -> Unit)? = null,
    open var fail: ((res: DownloadFileFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class DownloadFileSuccess(
    @JsonNotNull
    open var tempFilePath: String,
    @JsonNotNull
    open var statusCode: Number,
    open var errMsg: String = "downloadFile:ok"
) : UTSObject()

open class OnProgressDownloadResult(
    @JsonNotNull
    open var progress: Number,
    @JsonNotNull
    open var totalBytesWritten: Number,
    @JsonNotNull
    open var totalBytesExpectedToWrite: Number
) : UTSObject()

interface RequestFail : IUniError

interface UploadFileFail : IUniError

interface DownloadFileFail : IUniError

/**
 * The error of a request, upload or download. Codes: 5 timeout, 600003 aborted, 600009 invalid URL,
 * 602001 any other failure of the exchange (the system's message follows "fail").
 */
open class NetworkFailImpl(api: String, errCode: Number, reason: String) :
    UniError("$api:fail $reason"), RequestFail, UploadFileFail, DownloadFileFail {
    init {
        this.errSubject = "uni-$api"
        this.errCode = errCode
    }
}

/** A task's listeners; off takes null (all of them), the id that on returned, or the listener itself. */
class TaskListeners<R> {
    private val listeners = LinkedHashMap<Int, (R) -> Unit>()
    private var nextId = 1

    fun add(listener: (R) -> Unit): Number {
        listeners[nextId] = listener
        return nextId++
    }

    fun remove(listener: Any?) {
        listeners.entries.removeAll { listener == null || listener === it.value || (listener is Number && listener.toInt() == it.key) }
    }

    fun emit(result: R) = listeners.values.toList().forEach { it(result) }
}

/**
 * One HTTP exchange on HttpURLConnection: [exchange] runs on its own thread, and what it reports reaches the
 * main looper. The task settles once, on success, failure or abort, whichever comes first; complete follows.
 */
abstract class NetworkTask<S>(
    private val api: String,
    timeout: Number?,
    private val success: ((S) -> Unit)?,
    private val fail: ((NetworkFailImpl) -> Unit)?,
    private val complete: ((Any?) -> Unit)?
) {
    private val timeoutMillis = timeout?.toInt() ?: 60000
    @Volatile private var connection: HttpURLConnection? = null
    @Volatile private var aborted = false
    private var settled = false
    private var lastPercent = -1

    /** Runs on the worker thread; returns the success result or throws what ends the exchange. */
    protected abstract fun exchange(): S

    fun start() {
        thread(name = "uni-$api") {
            val result = try {
                exchange()
            } catch (e: Exception) {
                if (aborted) return@thread // abort() settles the task itself
                return@thread settle { failed(failureOf(e)) }
            }
            settle {
                success?.invoke(result)
                complete?.invoke(result)
            }
        }
    }

    fun abort() {
        aborted = true
        settle { failed(NetworkFailImpl(api, 600003, "abort")) }
        connection?.disconnect()
    }

    private fun failed(error: NetworkFailImpl) {
        fail?.invoke(error)
        complete?.invoke(error)
    }

    private fun failureOf(e: Exception): NetworkFailImpl = when (e) {
        is SocketTimeoutException -> NetworkFailImpl(api, 5, "timeout")
        is MalformedURLException -> NetworkFailImpl(api, 600009, "invalid URL")
        else -> NetworkFailImpl(api, 602001, e.message ?: e.toString())
    }

    protected fun connect(url: String, method: String, header: UTSJSONObject?): HttpURLConnection {
        val target = URL(url).takeIf { it.protocol == "http" || it.protocol == "https" } ?: throw MalformedURLException(url)
        val opened = target.openConnection() as HttpURLConnection
        connection = opened
        if (aborted) throw IOException("abort")
        opened.requestMethod = method
        opened.connectTimeout = timeoutMillis
        opened.readTimeout = timeoutMillis
        header?.forEach { (name, value) -> opened.setRequestProperty(name, value as? String ?: JSON.stringify(value)) }
        return opened
    }

    /** Runs [block] on the main looper unless the task has settled. */
    protected fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post { if (!settled) block() }
    }

    /** Runs [block] on the main looper as the task's outcome, unless it already has one. */
    protected fun settle(block: () -> Unit) = post {
        settled = true
        block()
    }

    /** Reports the percent of [done] in [total] (0 while the total is unknown) each time it changes. */
    protected fun progress(done: Long, total: Long, report: (Number) -> Unit) {
        val percent = if (total > 0) (done * 100 / total).toInt() else 0
        if (percent != lastPercent) {
            lastPercent = percent
            post { report(percent) }
        }
    }

    /** The reply's body; a failure status answers on the error stream. */
    protected fun HttpURLConnection.body(): InputStream =
        (if (responseCode >= 400) errorStream else inputStream) ?: ByteArrayInputStream(ByteArray(0))

    protected fun HttpURLConnection.headers(): UTSJSONObject =
        UTSJSONObject().apply { headerFields.forEach { (name, values) -> if (name != null) put(name, values.joinToString(",")) } }

    protected fun HttpURLConnection.cookies(): UTSArray<String> =
        UTSArray<String>().apply { headerFields.forEach { (name, values) -> if ("Set-Cookie".equals(name, true)) addAll(values) } }

    /** Copies [input] to [output], calling [each] with every piece read and the count so far. */
    protected fun copy(input: InputStream, output: OutputStream, each: (ByteArray, Long) -> Unit) {
        val buffer = ByteArray(8192)
        var done = 0L
        input.use {
            while (true) {
                val read = it.read(buffer)
                if (read < 0) break
                output.write(buffer, 0, read)
                done += read
                each(buffer.copyOf(read), done)
            }
        }
    }
}

/** [data] for a query string or a form body: an object's fields URL-encoded, anything else as its text. */
private fun queryOf(data: Any): String {
    if (data !is kotlin.collections.Map<*, *>) return data as? String ?: JSON.stringify(data) ?: ""
    return data.entries.joinToString("&") { (name, value) ->
        URLEncoder.encode(name.toString(), "UTF-8") + "=" + URLEncoder.encode(value as? String ?: JSON.stringify(value) ?: "", "UTF-8")
    }
}

open class RequestTask(private val options: RequestOptions<Any?>) :
    NetworkTask<RequestSuccess<Any?>>("request", options.timeout, options.success, options.fail, options.complete) {
    private val chunkListeners = TaskListeners<RequestTaskOnChunkReceivedListenerResult>()
    private val headersListeners = TaskListeners<RequestTaskOnHeadersReceivedListenerResult>()

    fun onChunkReceived(listener: (RequestTaskOnChunkReceivedListenerResult) -> Unit): Number = chunkListeners.add(listener)

    fun offChunkReceived(listener: Any?) = chunkListeners.remove(listener)

    fun onHeadersReceived(listener: (RequestTaskOnHeadersReceivedListenerResult) -> Unit): Number = headersListeners.add(listener)

    fun offHeadersReceived(listener: Any?) = headersListeners.remove(listener)

    /**
     * GET sends data in the query; other methods send it as the body: an ArrayBuffer's bytes, a string as
     * it is, an object form-encoded under a form content type, else as JSON (the default content type).
     */
    override fun exchange(): RequestSuccess<Any?> {
        val method = (options.method ?: "GET").uppercase()
        val contentType = options.header?.entries?.find { it.key.equals("Content-Type", true) }?.value?.toString()
        val data = options.data
        var url = options.url
        var body: ByteArray? = null
        if (data != null && method == "GET") {
            url += (if ('?' in url) "&" else "?") + queryOf(data)
        } else if (data != null) {
            body = when {
                data is ArrayBuffer -> data.bytes
                data is String -> data.toByteArray()
                contentType?.startsWith("application/x-www-form-urlencoded") == true -> queryOf(data).toByteArray()
                else -> JSON.stringify(data)!!.toByteArray()
            }
        }
        val connection = connect(url, method, options.header)
        if (body != null) {
            if (contentType == null) connection.setRequestProperty("Content-Type", "application/json")
            connection.doOutput = true
            connection.outputStream.use { it.write(body) }
        }
        val statusCode = connection.responseCode
        val header = connection.headers()
        val cookies = connection.cookies()
        post { headersListeners.emit(RequestTaskOnHeadersReceivedListenerResult(statusCode, header, cookies)) }
        val bytes = ByteArrayOutputStream()
        copy(connection.body(), bytes) { chunk, _ ->
            if (options.enableChunked == true) post { chunkListeners.emit(RequestTaskOnChunkReceivedListenerResult(ArrayBuffer(chunk))) }
        }
        return RequestSuccess(replyData(bytes.toByteArray()), statusCode, header, cookies)
    }

    /** The reply as responseType and dataType ask: an ArrayBuffer, parsed JSON (text when it isn't), or text. */
    private fun replyData(bytes: ByteArray): Any? {
        if (options.responseType == "arraybuffer") return ArrayBuffer(bytes)
        val text = String(bytes, Charsets.UTF_8)
        if (options.dataType != null && options.dataType != "json") return text
        // The parser reads a bare word as a string, so only quoted text counts as a JSON string.
        val parsed = try { JSON.parse(text) } catch (e: Exception) { return text }
        return if (parsed is String && !text.trimStart().startsWith("\"")) text else parsed
    }

}

@Suppress("UNCHECKED_CAST")
fun <T> UTSAndroid.request(options: RequestOptions<T>): RequestTask = RequestTask(options as RequestOptions<Any?>).apply { start() }

open class UploadTask(private val options: UploadFileOptions) :
    NetworkTask<UploadFileSuccess>("uploadFile", options.timeout, options.success, options.fail, options.complete) {
    private val progressListeners = TaskListeners<OnProgressUpdateResult>()

    fun onProgressUpdate(listener: (OnProgressUpdateResult) -> Unit): Number = progressListeners.add(listener)

    /** Sends formData's fields, then each file (files, else filePath under name), as multipart/form-data. */
    override fun exchange(): UploadFileSuccess {
        val boundary = "----UniFormBoundary" + System.nanoTime()
        val files = options.files?.map { (it.name ?: "file") to it.uri } ?: listOf((options.name ?: "file") to (options.filePath ?: ""))
        val parts = ArrayList<InputStream>()
        var total = 0L
        fun text(value: String) {
            val bytes = value.toByteArray()
            parts.add(ByteArrayInputStream(bytes))
            total += bytes.size
        }
        options.formData?.forEach { (name, value) ->
            text("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n${value as? String ?: JSON.stringify(value)}\r\n")
        }
        val connection = try {
            files.forEach { (name, path) ->
                val file = File(UTSAndroid.convert2AbsFullPath(path) ?: path)
                val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
                text("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"${file.name}\"\r\nContent-Type: $type\r\n\r\n")
                parts.add(FileInputStream(file))
                total += file.length()
                text("\r\n")
            }
            text("--$boundary--\r\n")
            val connection = connect(options.url, "POST", options.header)
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            connection.setFixedLengthStreamingMode(total)
            connection.doOutput = true
            connection.outputStream.use { output ->
                copy(SequenceInputStream(Collections.enumeration(parts)), output) { _, sent ->
                    progress(sent, total) { progressListeners.emit(OnProgressUpdateResult(it, sent, total)) }
                }
            }
            connection
        } catch (e: Exception) {
            parts.forEach { try { it.close() } catch (ignored: IOException) { } }
            throw e
        }
        val statusCode = connection.responseCode
        return UploadFileSuccess(String(connection.body().use { it.readBytes() }, Charsets.UTF_8), statusCode)
    }

}

val uploadFile: (options: UploadFileOptions) -> UploadTask = { options -> UploadTask(options).apply { start() } }

open class DownloadTask(private val options: DownloadFileOptions) :
    NetworkTask<DownloadFileSuccess>("downloadFile", options.timeout, options.success, options.fail, options.complete) {
    private val progressListeners = TaskListeners<OnProgressDownloadResult>()

    fun onProgressUpdate(listener: (OnProgressDownloadResult) -> Unit): Number = progressListeners.add(listener)

    /** Saves the reply at filePath when given, else as a new file under the cache's uni-download folder. */
    override fun exchange(): DownloadFileSuccess {
        val connection = connect(options.url, "GET", options.header)
        val statusCode = connection.responseCode
        val target = options.filePath?.let { File(UTSAndroid.convert2AbsFullPath(it) ?: it) }
            ?: File.createTempFile("download", "-" + File(connection.url.path).name, File(UTSAndroid.getAppContext()!!.cacheDir, "uni-download").apply { mkdirs() })
        target.parentFile?.mkdirs()
        val total = connection.contentLengthLong
        FileOutputStream(target).use { output ->
            copy(connection.body(), output) { _, written ->
                progress(written, total) { progressListeners.emit(OnProgressDownloadResult(it, written, total)) }
            }
        }
        return DownloadFileSuccess(target.absolutePath, statusCode)
    }

}

val downloadFile: (options: DownloadFileOptions) -> DownloadTask = { options -> DownloadTask(options).apply { start() } }
