package app

import android.app.Application
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uts.sdk.modules.DCloudUniFileSystemManager.EntriesResult
import uts.sdk.modules.DCloudUniFileSystemManager.FStatSuccessResult
import uts.sdk.modules.DCloudUniFileSystemManager.FileManagerSuccessResult
import uts.sdk.modules.DCloudUniFileSystemManager.FileStats
import uts.sdk.modules.DCloudUniFileSystemManager.FileSystemManagerError
import uts.sdk.modules.DCloudUniFileSystemManager.GetFileInfoSuccessResult
import uts.sdk.modules.DCloudUniFileSystemManager.GetSavedFileListResult
import uts.sdk.modules.DCloudUniFileSystemManager.IFileSystemManagerFail
import uts.sdk.modules.DCloudUniFileSystemManager.OpenFileSuccessResult
import uts.sdk.modules.DCloudUniFileSystemManager.ReadCompressedFileResult
import uts.sdk.modules.DCloudUniFileSystemManager.ReadDirSuccessResult
import uts.sdk.modules.DCloudUniFileSystemManager.ReadFileSuccessResult
import uts.sdk.modules.DCloudUniFileSystemManager.ReadSuccessCallbackResult
import uts.sdk.modules.DCloudUniFileSystemManager.SaveFileSuccessResult
import uts.sdk.modules.DCloudUniFileSystemManager.StatSuccessResult
import uts.sdk.modules.DCloudUniFileSystemManager.Stats
import uts.sdk.modules.DCloudUniFileSystemManager.WriteResult
import java.io.File
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class FileSystemManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val fs = call(0)

    private fun call(id: Int, vararg args: Any?): Any? = Host.call(M, id, *(if (id in 1..46) arrayOf(fs, *args) else args))

    private fun file(name: String) = File(app.filesDir, name)

    /** Calls async method [id] with [options]; success and complete each get the one result, which is returned. */
    private fun async(id: Int, options: UTSJSONObject): Any? {
        val ok = Recorder()
        val done = Recorder()
        call(id, options.apply { put("success", ok); put("complete", done) })
        assertEquals(listOf(1, 1), listOf(ok.calls.size, done.calls.size))
        assertEquals(ok.calls[0], done.calls[0])
        return ok.calls[0][0]
    }

    /** The module's error code of sync method [id], which must fail. */
    private fun syncFails(id: Int, vararg args: Any?): Number {
        try {
            call(id, *args)
        } catch (e: FileSystemManagerError) {
            assertEquals("uni-fileSystemManager", e.fail.errSubject)
            return e.fail.errCode
        }
        fail("expected an error")
        return 0
    }

    @Test
    fun writeReadAndAppendInEachEncoding() {
        call(44, "a.txt", "hello", "utf8")
        assertEquals("hello", call(20, "a.txt", "utf8"))
        call(4, "a.txt", "IQ==", "base64")
        assertEquals("aGVsbG8h", call(20, "a.txt", "base64"))
        assertEquals("writeFile:ok", (async(43, _uO("filePath" to "b.bin", "data" to ArrayBuffer(byteArrayOf(-1, 65)))) as FileManagerSuccessResult).errMsg)
        assertEquals("\u00ffA", call(20, "b.bin", "binary"))
        assertArrayEquals(byteArrayOf(-1, 65), (call(20, "b.bin") as ArrayBuffer).bytes)
        async(3, _uO("filePath" to "b.bin", "data" to "42", "encoding" to "hex"))
        assertEquals("ff4142", (async(19, _uO("filePath" to "b.bin", "encoding" to "hex")) as ReadFileSuccessResult).data)
        call(44, "c.bin", "abc", "hex")
        assertEquals("ab", call(20, "c.bin", "hex"))
    }

    @Test
    fun directoriesMadeListedAndRemoved() {
        async(15, _uO("dirPath" to "d/e/f", "recursive" to true))
        call(16, "d/g", false)
        call(44, "d/e/x.txt", "x")
        assertEquals(listOf("e", "g"), (async(23, _uO("dirPath" to "d")) as ReadDirSuccessResult).files)
        assertEquals(listOf("f", "x.txt"), call(24, "d/e"))
        assertEquals(1300066, syncFails(27, "d", false))
        call(27, "d/g", false)
        async(26, _uO("dirPath" to "d", "recursive" to true))
        assertFalse(file("d").exists())
    }

    @Test
    fun filesRenamedCopiedUnlinkedAndAccessed() {
        call(44, "a.txt", "abc")
        async(28, _uO("oldPath" to "a.txt", "newPath" to "b.txt"))
        call(29, "b.txt", "c.txt")
        async(7, _uO("srcPath" to "c.txt", "destPath" to "d.txt"))
        call(8, "d.txt", "e.txt")
        assertEquals(listOf(false, false, true, true, true), listOf("a.txt", "b.txt", "c.txt", "d.txt", "e.txt").map { file(it).exists() })
        async(39, _uO("filePath" to "c.txt"))
        call(40, "d.txt")
        async(1, _uO("path" to "e.txt"))
        call(2, "e.txt")
        assertEquals(1300002, syncFails(2, "c.txt"))
        assertEquals("abc", file("e.txt").readText())
    }

    @Test
    fun statsOfAFileAndADirectory() {
        call(16, "s", false)
        call(44, "s/a.txt", "four")
        file("s/a.txt").setLastModified(1_700_000_000_000)
        val stats = (async(35, _uO("path" to "s", "recursive" to true)) as StatSuccessResult).stats
        assertEquals(listOf("s", "s/a.txt"), stats.map { it.path })
        val dir = stats[0].stats
        val txt = (call(36, "s/a.txt", false) as UTSArray<*>).single().let { (it as FileStats).stats }
        assertEquals(listOf(false, true, true, false), listOf(call(58, dir), call(57, dir), call(58, txt), call(57, txt)))
        assertEquals(listOf<Any>(4L, 1_700_000_000L, true), listOf(call(49, txt), call(53, txt), call(55, txt)))
        assertEquals(0x8000, (call(47, txt) as Int) and 0xf000)
        assertEquals(0x4000, (call(47, dir) as Int) and 0xf000)
        assertTrue((call(51, txt) as Long) > 0)
        listOf(48 to 1, 50 to 2, 52 to 3, 54 to 5).forEach { (id, value) -> assertEquals(true, call(id, txt, value)) }
        call(56, txt, false)
        assertEquals(listOf<Any>(1, 2, 3, 5, true), listOf(call(47, txt), call(49, txt), call(51, txt), call(53, txt), call(57, txt)))
    }

    @Test
    fun openWriteReadStatTruncateClose() {
        val fd = (async(17, _uO("filePath" to "f.bin", "flag" to "w+")) as OpenFileSuccessResult).fd
        assertEquals(3, (async(45, _uO("fd" to fd, "data" to "abc")) as WriteResult).bytesWritten)
        assertEquals(2, (call(46, _uO("fd" to fd, "data" to ArrayBuffer(byteArrayOf(9, 1, 2, 9)), "offset" to 1, "length" to 2)) as WriteResult).bytesWritten)
        val buffer = ArrayBuffer(6)
        val read = async(21, _uO("fd" to fd, "arrayBuffer" to buffer, "offset" to 1, "length" to 5, "position" to 0)) as ReadSuccessCallbackResult
        assertEquals(5, read.bytesRead)
        assertArrayEquals(byteArrayOf(0, 97, 98, 99, 1, 2), buffer.bytes)
        assertEquals(2, (call(22, _uO("fd" to fd, "arrayBuffer" to ArrayBuffer(2), "position" to 3)) as ReadSuccessCallbackResult).bytesRead)
        assertEquals(5L, call(49, (async(9, _uO("fd" to fd)) as FStatSuccessResult).stats))
        async(11, _uO("fd" to fd, "length" to 4))
        call(12, _uO("fd" to fd, "length" to 2))
        assertEquals(2L, (call(10, _uO("fd" to fd)) as Stats).size)
        async(5, _uO("fd" to fd))
        assertEquals(1300009, syncFails(6, _uO("fd" to fd)))

        val append = call(18, _uO("filePath" to "f.bin", "flag" to "a")) as String
        call(46, _uO("fd" to append, "data" to "z", "position" to 0))
        call(6, _uO("fd" to append))
        assertEquals("abz", file("f.bin").readText())
        assertEquals(1301005, syncFails(18, _uO("filePath" to "f.bin", "flag" to "wx")))
    }

    @Test
    fun truncateShortensAFile() {
        call(44, "t.txt", "abcdef")
        async(37, _uO("filePath" to "t.txt", "length" to 4))
        assertEquals("abcd", file("t.txt").readText())
        call(38, "t.txt", 1)
        assertEquals("a", file("t.txt").readText())
        call(38, "t.txt")
        assertEquals(0L, file("t.txt").length())
    }

    @Test
    fun fileInfoDigests() {
        call(44, "i.txt", "abc")
        val md5 = async(13, _uO("filePath" to "i.txt")) as GetFileInfoSuccessResult
        assertEquals(listOf<Any>("900150983cd24fb0d6963f7d28e17f72", 3L), listOf(md5.digest, md5.size))
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
            (async(13, _uO("filePath" to "i.txt", "digestAlgorithm" to "sha1")) as GetFileInfoSuccessResult).digest)
    }

    @Test
    fun savedFilesKeptListedAndRemoved() {
        File(app.cacheDir, "tmp.png").writeText("png")
        val saved = (async(33, _uO("tempFilePath" to File(app.cacheDir, "tmp.png").path)) as SaveFileSuccessResult).savedFilePath
        assertFalse(File(app.cacheDir, "tmp.png").exists())
        call(44, "other.txt", "o")
        assertEquals("o2.txt", File(call(34, "other.txt", "o2.txt") as String).name)
        assertEquals(listOf(saved), (async(14, _uO()) as GetSavedFileListResult).fileList)
        async(30, _uO("filePath" to saved))
        assertEquals(0, (async(14, _uO()) as GetSavedFileListResult).fileList.size)
    }

    @Test
    fun zipUnpackedAndReadRefusingEscapes() {
        zip("z.zip", "a.txt" to "A", "sub/b.txt" to "B")
        async(41, _uO("zipFilePath" to "z.zip", "targetPath" to "out"))
        assertEquals(listOf("A", "B"), listOf(file("out/a.txt").readText(), file("out/sub/b.txt").readText()))
        val all = (async(25, _uO("filePath" to "z.zip", "encoding" to "utf8")) as EntriesResult).entries
        assertEquals(listOf("A", "B"), listOf("a.txt", "sub/b.txt").map { (all[it] as UTSJSONObject)["data"] })
        val some = (async(25, _uO("filePath" to "z.zip", "entries" to _uA(_uO("path" to "sub/b.txt", "encoding" to "base64"), _uO("path" to "no")))) as EntriesResult).entries
        assertEquals("Qg==", (some["sub/b.txt"] as UTSJSONObject)["data"])
        assertFalse((some["no"] as UTSJSONObject).containsKey("data"))

        zip("slip.zip", "ok.txt" to "k", "../escaped.txt" to "x")
        assertEquals(1300201, syncFails(42, _uO("zipFilePath" to "slip.zip", "targetPath" to "out2")))
        assertFalse(file("escaped.txt").exists() || file("out2/ok.txt").exists())
    }

    @Test
    fun gzipFileReadUncompressed() {
        GZIPOutputStream(file("c.gz").outputStream()).use { it.write("packed".toByteArray()) }
        assertEquals("packed", String((async(31, _uO("filePath" to "c.gz", "compressionAlgorithm" to "gzip")) as ReadCompressedFileResult).data.bytes))
        assertEquals("packed", String((call(32, "c.gz", "gzip") as ArrayBuffer).bytes))
        assertEquals(1300022, syncFails(32, "c.gz", "br"))
    }

    @Test
    fun errorsCarryTheModulesCodes() {
        val bad = Recorder()
        val done = Recorder()
        call(19, _uO("filePath" to "none.txt", "fail" to bad, "complete" to done))
        val err = bad.calls.single()[0] as IFileSystemManagerFail
        assertEquals(listOf<Any>(1300002, "readFile:fail no such file or directory \"none.txt\""), listOf(err.errCode, err.errMsg))
        assertEquals(err, done.calls.single()[0])
        call(16, "dir", false)
        assertEquals(1301005, syncFails(16, "dir", true))
        assertEquals(1300021, syncFails(20, "dir", "utf8"))
        assertEquals(1300009, syncFails(10, _uO("fd" to "999")))
        assertEquals(1300022, syncFails(44, "e.txt", "x", "klingon"))
        Host.callFails("FileSystemManager.readFileSync parameters length error, got 3 parameters", M, 20, fs, "a", "utf8", 1)
    }

    private fun zip(name: String, vararg entries: Pair<String, String>) {
        ZipOutputStream(file(name).outputStream()).use { zip ->
            entries.forEach { (path, text) -> zip.putNextEntry(ZipEntry(path)); zip.write(text.toByteArray()); zip.closeEntry() }
        }
    }

    private companion object {
        const val M = "_uni-fileSystemManager"
    }
}
