package app

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uts.sdk.modules.DCloudUniNetwork.DownloadFileSuccess
import uts.sdk.modules.DCloudUniNetwork.NetworkFailImpl
import uts.sdk.modules.DCloudUniNetwork.OnProgressDownloadResult
import uts.sdk.modules.DCloudUniNetwork.OnProgressUpdateResult
import uts.sdk.modules.DCloudUniNetwork.RequestSuccess
import uts.sdk.modules.DCloudUniNetwork.RequestTaskOnChunkReceivedListenerResult
import uts.sdk.modules.DCloudUniNetwork.RequestTaskOnHeadersReceivedListenerResult
import uts.sdk.modules.DCloudUniNetwork.UploadFileSuccess
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"
    private val release = CountDownLatch(1)
    private val received = ArrayList<String>()

    /** Serves [path]: records the request's method, headers and body, then answers [reply] with [status]. */
    private fun serve(path: String, status: Int = 200, reply: ByteArray = ByteArray(0), answer: (HttpExchange) -> Unit = {}) =
        server.createContext(path) { exchange ->
            synchronized(received) {
                received.add(exchange.requestMethod + " " + exchange.requestURI + " " + exchange.requestHeaders.entries +
                    " " + String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1))
            }
            answer(exchange)
            exchange.sendResponseHeaders(status, if (reply.isEmpty()) -1 else reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }

    @After
    fun stop() {
        release.countDown()
        server.stop(0)
    }

    /** Starts network method [methodId] with [options] and waits until it calls success or fail. */
    private fun run(methodId: Int, options: UTSJSONObject, ok: Recorder = Recorder(), bad: Recorder = Recorder()): Any? {
        options["success"] = ok
        options["fail"] = bad
        Host.call("_uni-network", methodId, options)
        Host.idleUntil { ok.calls.size + bad.calls.size > 0 }
        return (ok.calls + bad.calls).single()[0]
    }

    @Test
    fun getParsesJsonUnlessTextOrArrayBufferIsAsked() {
        serve("/x", reply = """{"a":[1,2]}""".toByteArray())
        val json = run(0, _uO("url" to "$base/x", "data" to _uO("q" to "a b"))) as RequestSuccess<*>
        assertEquals(listOf(200, _uO("a" to _uA(1, 2))), listOf(json.statusCode, json.data))
        assertTrue(received.single().startsWith("GET /x?q=a+b "))
        assertEquals("""{"a":[1,2]}""", (run(0, _uO("url" to "$base/x", "dataType" to "text")) as RequestSuccess<*>).data)
        val buffer = (run(0, _uO("url" to "$base/x", "responseType" to "arraybuffer")) as RequestSuccess<*>).data as ArrayBuffer
        assertEquals("""{"a":[1,2]}""", String(buffer.bytes))
    }

    @Test
    fun postSendsJsonAndFormBodies() {
        serve("/p")
        run(0, _uO("url" to "$base/p", "method" to "post", "data" to _uO("n" to 1, "s" to "x")))
        run(0, _uO("url" to "$base/p", "method" to "POST", "data" to _uO("n" to 1, "s" to "a&b"),
            "header" to _uO("content-type" to "application/x-www-form-urlencoded")))
        assertTrue(received[0], received[0].startsWith("POST /p ") && "Content-type=[application/json]" in received[0] &&
            received[0].endsWith(""" {"n":1,"s":"x"}"""))
        assertTrue(received[1], "Content-type=[application/x-www-form-urlencoded]" in received[1] && received[1].endsWith(" n=1&s=a%26b"))
    }

    @Test
    fun headersGoOutAndComeBackBeforeSuccess() {
        serve("/h", reply = "hi".toByteArray()) { it.responseHeaders.add("Set-Cookie", "k=v") }
        val headers = Recorder()
        var headersAtSuccess = -1
        val ok = object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? {
                headersAtSuccess = headers.calls.size
                return null
            }
        }
        Host.call("_uni-network", 8, Host.call("_uni-network", 0, _uO("url" to "$base/h", "header" to _uO("X-Token" to "t1"), "success" to ok)), headers)
        Host.idleUntil { headersAtSuccess >= 0 }
        assertEquals(1, headersAtSuccess)
        assertTrue("X-token=[t1]" in received.single())
        val got = headers.calls.single()[0] as RequestTaskOnHeadersReceivedListenerResult
        assertEquals(listOf(200, "k=v", listOf("k=v")), listOf(got.statusCode, (got.header as UTSJSONObject)["Set-cookie"], got.cookies))
    }

    @Test
    fun timeoutFails() {
        serve("/slow") { release.await() }
        val error = run(0, _uO("url" to "$base/slow", "timeout" to 200)) as NetworkFailImpl
        assertEquals(listOf(5, "request:fail timeout", "uni-request"), listOf(error.errCode, error.errMsg, error.errSubject))
    }

    @Test
    fun abortFails() {
        serve("/slow") { release.await() }
        val bad = Recorder()
        val done = Recorder()
        Host.call("_uni-network", 5, Host.call("_uni-network", 0, _uO("url" to "$base/slow", "fail" to bad, "complete" to done)))
        Host.idleUntil { bad.calls.isNotEmpty() }
        assertEquals(600003, (bad.calls.single()[0] as NetworkFailImpl).errCode)
        assertEquals(bad.calls, done.calls)
    }

    @Test
    fun chunkedReplyReachesTheChunkListeners() {
        server.createContext("/c") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use {
                it.write("one".toByteArray())
                it.flush()
                Thread.sleep(200)
                it.write("two".toByteArray())
            }
        }
        val chunks = Recorder()
        val ok = Recorder()
        val task = Host.call("_uni-network", 0, _uO("url" to "$base/c", "enableChunked" to true, "dataType" to "text", "success" to ok))
        Host.call("_uni-network", 6, task, chunks)
        Host.idleUntil { ok.calls.isNotEmpty() }
        assertEquals(listOf("one", "two"), chunks.calls.map { String(((it[0] as RequestTaskOnChunkReceivedListenerResult).data).bytes) })
        assertEquals("onetwo", (ok.calls.single()[0] as RequestSuccess<*>).data)
    }

    @Test
    fun listenersGoByFunctionByIdAndAll() {
        serve("/o", reply = "x".toByteArray())
        val ok = Recorder()
        val (byFunction, byId, kept, all) = List(4) { Recorder() }
        val task = Host.call("_uni-network", 0, _uO("url" to "$base/o", "enableChunked" to true, "success" to ok))
        Host.call("_uni-network", 6, task, byFunction)
        val id = Host.call("_uni-network", 6, task, byId)
        Host.call("_uni-network", 6, task, kept)
        Host.call("_uni-network", 7, task, byFunction)
        Host.call("_uni-network", 7, task, id)
        Host.call("_uni-network", 8, task, all)
        Host.call("_uni-network", 9, task)
        Host.idleUntil { ok.calls.isNotEmpty() }
        assertEquals(listOf(0, 0, 1, 0), listOf(byFunction, byId, kept, all).map { it.calls.size })
    }

    @Test
    fun uploadSendsTheFileAndFieldsAsMultipartWithProgress() {
        serve("/u", reply = "stored".toByteArray())
        val file = File(RuntimeEnvironment.getApplication().filesDir, "a.bin").apply { writeBytes(ByteArray(20000) { it.toByte() }) }
        val ok = Recorder()
        val progress = Recorder()
        val task = Host.call("_uni-network", 1, _uO("url" to "$base/u", "filePath" to file.path, "name" to "photo",
            "formData" to _uO("note" to "hi"), "success" to ok))
        Host.call("_uni-network", 11, task, progress)
        Host.idleUntil { ok.calls.isNotEmpty() }
        val result = ok.calls.single()[0] as UploadFileSuccess
        assertEquals(listOf<Any>("stored", 200), listOf(result.data, result.statusCode))
        val request = received.single()
        assertTrue(request.startsWith("POST /u ") && "Content-type=[multipart/form-data; boundary=" in request)
        assertTrue("name=\"note\"\r\n\r\nhi\r\n" in request)
        assertTrue("name=\"photo\"; filename=\"a.bin\"\r\nContent-Type: application/octet-stream\r\n\r\n" +
            String(file.readBytes(), Charsets.ISO_8859_1) + "\r\n" in request)
        assertEquals(100, (progress.calls.last()[0] as OnProgressUpdateResult).progress)
    }

    @Test
    fun downloadToATempFileAndToAGivenPathWithProgress() {
        val bytes = ByteArray(50000) { (it % 251).toByte() }
        serve("/d.bin", reply = bytes)
        val ok = Recorder()
        val progress = Recorder()
        Host.call("_uni-network", 4, Host.call("_uni-network", 2, _uO("url" to "$base/d.bin", "success" to ok)), progress)
        Host.idleUntil { ok.calls.isNotEmpty() }
        val temp = File((ok.calls.single()[0] as DownloadFileSuccess).tempFilePath)
        assertArrayEquals(bytes, temp.readBytes())
        assertTrue(temp.name.endsWith("-d.bin"))
        assertEquals(100, (progress.calls.last()[0] as OnProgressDownloadResult).progress)

        val given = File(RuntimeEnvironment.getApplication().filesDir, "saved/d.bin")
        val saved = run(2, _uO("url" to "$base/d.bin", "filePath" to given.path)) as DownloadFileSuccess
        assertEquals(given.path, saved.tempFilePath)
        assertArrayEquals(bytes, given.readBytes())
    }

    @Test
    fun notFoundIsStillASuccess() {
        serve("/none", status = 404, reply = "missing".toByteArray())
        val result = run(0, _uO("url" to "$base/none")) as RequestSuccess<*>
        assertEquals(listOf<Any?>(404, "missing"), listOf(result.statusCode, result.data))
    }

    @Test
    fun unreachablePortFails() {
        val port = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val error = run(0, _uO("url" to "http://127.0.0.1:$port/")) as NetworkFailImpl
        assertEquals(602001, error.errCode)
        assertTrue(error.errMsg.startsWith("request:fail "))
    }
}
