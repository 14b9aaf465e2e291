package uts.sdk.modules.DCloudUniFileSystemManager

import io.dcloud.uniappxv.ZipFiles
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.attribute.PosixFileAttributes
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream
import java.util.zip.ZipFile

/** A failure with the module's error code; the message follows "<api>:fail ". */
private class Fault(val code: Number, message: String) : IOException(message)

private fun noSuchFile(path: String) = Fault(1300002, "no such file or directory \"$path\"")

/** An open file of the fd table; [append] sends every write to its end. */
private class OpenFile(val path: File, val file: RandomAccessFile, val append: Boolean)

private val fileSystemManager = FileSystemManager()

fun getFileSystemManager(): FileSystemManager = fileSystemManager

/** The app's files, by the paths the script gives (as the host converts them); fds are Strings over a table of open files. */
open class FileSystemManager {
    private val openFiles = HashMap<String, OpenFile>()
    private var nextFd = 1

    open fun access(options: AccessOptions) = answer("access", options.success, options.fail, options.complete) { existing(options.path); ok("access") }
    open fun accessSync(path: String) = sync("accessSync") { existing(path); Unit }

    open fun appendFile(options: AppendFileOptions) = answer("appendFile", options.success, options.fail, options.complete) {
        existingFile(options.filePath).appendBytes(bytes(options.data, options.encoding)); ok("appendFile")
    }
    open fun appendFileSync(filePath: String, data: Any, encoding: String?) = sync("appendFileSync") { existingFile(filePath).appendBytes(bytes(data, encoding)) }

    open fun close(options: CloseOptions) = answer("close", options.success, options.fail, options.complete) { close(options.fd); ok("close") }
    open fun closeSync(options: CloseSyncOptions) = sync("closeSync") { close(options.fd) }

    open fun copyFile(options: CopyFileOptions) = answer("copyFile", options.success, options.fail, options.complete) { copy(options.srcPath, options.destPath); ok("copyFile") }
    open fun copyFileSync(srcPath: String, destPath: String) = sync("copyFileSync") { copy(srcPath, destPath) }

    open fun fstat(options: FStatOptions) = answer("fstat", options.success, options.fail, options.complete) { FStatSuccessResult(stats(opened(options.fd).path), "fstat:ok") }
    open fun fstatSync(options: FStatSyncOptions): Stats = sync("fstatSync") { stats(opened(options.fd).path) }

    open fun ftruncate(options: FTruncateFileOptions) = answer("ftruncate", options.success, options.fail, options.complete) {
        opened(options.fd).file.setLength(options.length.toLong()); ok("ftruncate")
    }
    open fun ftruncateSync(options: FTruncateFileSyncOptions) = sync("ftruncateSync") { opened(options.fd).file.setLength(options.length.toLong()) }

    /** The file's size and its md5 (default) or sha1 digest. */
    open fun getFileInfo(options: GetFileInfoOptions) = answer("getFileInfo", options.success, options.fail, options.complete) {
        val algorithm = when (options.digestAlgorithm?.lowercase() ?: "md5") {
            "md5" -> "MD5"
            "sha1" -> "SHA-1"
            else -> throw Fault(1300022, "invalid digestAlgorithm \"${options.digestAlgorithm}\"")
        }
        val file = existingFile(options.filePath)
        GetFileInfoSuccessResult(hex(MessageDigest.getInstance(algorithm).digest(file.readBytes())), file.length(), "getFileInfo:ok")
    }

    open fun getSavedFileList(options: GetSavedFileListOptions) = answer("getSavedFileList", options.success, options.fail, options.complete) {
        GetSavedFileListResult(strings(savedFiles().listFiles()?.map { it.path }), "getSavedFileList:ok")
    }

    open fun mkdir(options: MkDirOptions) = answer("mkdir", options.success, options.fail, options.complete) { mkdir(options.dirPath, options.recursive); ok("mkdir") }
    open fun mkdirSync(dirPath: String, recursive: Boolean) = sync("mkdirSync") { mkdir(dirPath, recursive) }

    open fun open(options: OpenFileOptions) = answer("open", options.success, options.fail, options.complete) { OpenFileSuccessResult(open(options.filePath, options.flag), "open:ok") }
    open fun openSync(options: OpenFileSyncOptions): String = sync("openSync") { open(options.filePath, options.flag) }

    open fun readFile(options: ReadFileOptions) = answer("readFile", options.success, options.fail, options.complete) {
        ReadFileSuccessResult(data(existingFile(options.filePath).readBytes(), options.encoding), "readFile:ok")
    }
    open fun readFileSync(filePath: String, encoding: String?): Any = sync("readFileSync") { data(existingFile(filePath).readBytes(), encoding) }

    open fun read(options: ReadOption) = answer("read", options.success, options.fail, options.complete) {
        read(options.fd, options.arrayBuffer, options.offset, options.length, options.position, "read:ok")
    }
    open fun readSync(options: ReadSyncOption): ReadSuccessCallbackResult = sync("readSync") {
        read(options.fd, options.arrayBuffer, options.offset, options.length, options.position, "readSync:ok")
    }

    open fun readdir(options: ReadDirOptions) = answer("readdir", options.success, options.fail, options.complete) { ReadDirSuccessResult(readdir(options.dirPath), "readdir:ok") }
    open fun readdirSync(dirPath: String): UTSArray<String> = sync("readdirSync") { readdir(dirPath) }

    /** The given entries (all file entries when none are given) as `{data, errMsg}` by path. */
    open fun readZipEntry(options: ReadZipEntryOptions) = answer("readZipEntry", options.success, options.fail, options.complete) {
        val entries = UTSJSONObject()
        ZipFile(existingFile(options.filePath)).use { zip ->
            val items = options.entries ?: zip.entries().toList().filter { !it.isDirectory }.map { EntryItem(it.name, options.encoding) }
            items.forEach { item ->
                val entry = zip.getEntry(item.path)
                entries[item.path] = if (entry == null) _uO("errMsg" to "readZipEntry:fail no such file or directory \"${item.path}\"")
                    else _uO("data" to data(zip.getInputStream(entry).use { it.readBytes() }, item.encoding), "errMsg" to "readZipEntry:ok")
            }
        }
        EntriesResult(entries, "readZipEntry:ok")
    }

    open fun rmdir(options: RmDirOptions) = answer("rmdir", options.success, options.fail, options.complete) { rmdir(options.dirPath, options.recursive); ok("rmdir") }
    open fun rmdirSync(dirPath: String, recursive: Boolean) = sync("rmdirSync") { rmdir(dirPath, recursive) }

    open fun rename(options: RenameOptions) = answer("rename", options.success, options.fail, options.complete) { rename(options.oldPath, options.newPath); ok("rename") }
    open fun renameSync(oldPath: String, newPath: String) = sync("renameSync") { rename(oldPath, newPath) }

    open fun removeSavedFile(options: RemoveSavedFileOptions) = answer("removeSavedFile", options.success, options.fail, options.complete) {
        if (!existingFile(options.filePath).delete()) throw IOException("cannot delete \"${options.filePath}\""); ok("removeSavedFile")
    }

    open fun readCompressedFile(options: ReadCompressedFileOptions) = answer("readCompressedFile", options.success, options.fail, options.complete) {
        ReadCompressedFileResult(decompress(options.filePath, options.compressionAlgorithm), "readCompressedFile:ok")
    }
    open fun readCompressedFileSync(filePath: String, compressionAlgorithm: String): ArrayBuffer =
        sync("readCompressedFileSync") { decompress(filePath, compressionAlgorithm) }

    open fun saveFile(options: SaveFileOptions) = answer("saveFile", options.success, options.fail, options.complete) {
        SaveFileSuccessResult(save(options.tempFilePath, options.filePath), "saveFile:ok")
    }
    open fun saveFileSync(tempFilePath: String, filePath: String?): String = sync("saveFileSync") { save(tempFilePath, filePath) }

    open fun stat(options: StatOptions) = answer("stat", options.success, options.fail, options.complete) { StatSuccessResult(stat(options.path, options.recursive), "stat:ok") }
    open fun statSync(path: String, recursive: Boolean): UTSArray<FileStats> = sync("statSync") { stat(path, recursive) }

    open fun truncate(options: TruncateFileOptions) = answer("truncate", options.success, options.fail, options.complete) { truncate(options.filePath, options.length); ok("truncate") }
    open fun truncateSync(filePath: String, length: Number?) = sync("truncateSync") { truncate(filePath, length) }

    open fun unlink(options: UnLinkOptions) = answer("unlink", options.success, options.fail, options.complete) { if (!existingFile(options.filePath).delete()) throw IOException("cannot delete \"${options.filePath}\""); ok("unlink") }
    open fun unlinkSync(filePath: String) = sync("unlinkSync") { if (!existingFile(filePath).delete()) throw IOException("cannot delete \"$filePath\""); Unit }

    open fun unzip(options: UnzipFileOptions) = answer("unzip", options.success, options.fail, options.complete) { unzip(options.zipFilePath, options.targetPath); ok("unzip") }
    open fun unzipSync(options: UnzipSyncOptions) = sync("unzipSync") { unzip(options.zipFilePath, options.targetPath) }

    open fun writeFile(options: WriteFileOptions) = answer("writeFile", options.success, options.fail, options.complete) {
        target(options.filePath).writeBytes(bytes(options.data, options.encoding)); ok("writeFile")
    }
    open fun writeFileSync(filePath: String, data: Any, encoding: String?) = sync("writeFileSync") { target(filePath).writeBytes(bytes(data, encoding)) }

    open fun write(options: WriteOptions) = answer("write", options.success, options.fail, options.complete) {
        write(options.fd, options.data, options.offset, options.length, options.position, options.encoding, "write:ok")
    }
    open fun writeSync(options: WriteSyncOptions): WriteResult = sync("writeSync") {
        write(options.fd, options.data, options.offset, options.length, options.position, options.encoding, "writeSync:ok")
    }

    /** Runs [block]; a failure becomes the module's error, thrown, its message led by "[api]:fail". */
    private fun <R> sync(api: String, block: () -> R): R = try {
        block()
    } catch (e: Exception) {
        // Known failures keep their code; other I/O is a system error, anything else a bad argument (base64, hex, a range).
        val code = if (e is Fault) e.code else if (e is IOException) 1300201 else 1300022
        throw FileSystemManagerError(FileSystemManagerFailImpl(code, "$api:fail ${e.message}"))
    }

    /** Runs [block] and hands its result to success, or its error to fail; then either to complete. */
    private fun <R> answer(api: String, success: ((R) -> Unit)?, fail: ((IFileSystemManagerFail) -> Unit)?, complete: ((Any?) -> Unit)?, block: () -> R) {
        val result = try {
            sync(api, block)
        } catch (e: FileSystemManagerError) {
            fail?.invoke(e.fail)
            complete?.invoke(e.fail)
            return
        }
        success?.invoke(result)
        complete?.invoke(result)
    }

    private fun ok(api: String) = FileManagerSuccessResult("$api:ok")

    private fun file(path: String) = File(UTSAndroid.convert2AbsFullPath(path) ?: path)

    private fun existing(path: String) = file(path).also { if (!it.exists()) throw noSuchFile(path) }

    private fun existingFile(path: String) = existing(path).also { if (it.isDirectory) throw Fault(1300021, "illegal operation on a directory \"$path\"") }

    private fun existingDir(path: String) = existing(path).also { if (!it.isDirectory) throw Fault(1300020, "not a directory \"$path\"") }

    /** A file to write: its directory must exist, and it must not be a directory. */
    private fun target(path: String) = file(path).also {
        if (it.parentFile?.isDirectory != true) throw noSuchFile(path)
        if (it.isDirectory) throw Fault(1300021, "illegal operation on a directory \"$path\"")
    }

    private fun savedFiles() = File(UTSAndroid.getAppContext()!!.filesDir, "saved_files")

    private fun strings(items: List<String>?) = UTSArray<String>().apply { addAll(items.orEmpty().sorted()) }

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    private fun charset(encoding: String): Charset = when (encoding.lowercase()) {
        "utf8", "utf-8" -> Charsets.UTF_8
        "ascii" -> Charsets.US_ASCII
        "binary", "latin1" -> Charsets.ISO_8859_1
        "ucs2", "ucs-2", "utf16le", "utf-16le" -> Charsets.UTF_16LE
        else -> throw Fault(1300022, "invalid encoding \"$encoding\"")
    }

    /** The bytes of an ArrayBuffer, or of text in [encoding] (utf8 when null). */
    private fun bytes(data: Any, encoding: String?): ByteArray = if (data is ArrayBuffer) data.bytes else when (encoding?.lowercase() ?: "utf8") {
        "base64" -> Base64.getDecoder().decode(data.toString())
        "hex" -> data.toString().windowed(2, 2).map { it.toInt(16).toByte() }.toByteArray()
        else -> data.toString().toByteArray(charset(encoding ?: "utf8"))
    }

    /** [bytes] as text in [encoding], or as an ArrayBuffer when it is null. */
    private fun data(bytes: ByteArray, encoding: String?): Any = when (encoding?.lowercase()) {
        null -> ArrayBuffer(bytes)
        "base64" -> Base64.getEncoder().encodeToString(bytes)
        "hex" -> hex(bytes)
        else -> String(bytes, charset(encoding))
    }

    private fun copy(srcPath: String, destPath: String) {
        existingFile(srcPath).copyTo(target(destPath), overwrite = true)
    }

    private fun mkdir(dirPath: String, recursive: Boolean) {
        val dir = file(dirPath)
        if (dir.exists()) throw Fault(1301005, "file already exists \"$dirPath\"")
        if (!recursive && dir.parentFile?.isDirectory != true) throw noSuchFile(dirPath)
        if (!(if (recursive) dir.mkdirs() else dir.mkdir())) throw IOException("cannot create \"$dirPath\"")
    }

    private fun readdir(dirPath: String) = strings(existingDir(dirPath).list()?.toList())

    private fun rmdir(dirPath: String, recursive: Boolean) {
        val dir = existingDir(dirPath)
        if (!recursive && !dir.list().isNullOrEmpty()) throw Fault(1300066, "directory not empty \"$dirPath\"")
        if (!dir.deleteRecursively()) throw IOException("cannot delete \"$dirPath\"")
    }

    private fun rename(oldPath: String, newPath: String) {
        val from = existing(oldPath)
        val to = file(newPath)
        if (to.parentFile?.isDirectory != true) throw noSuchFile(newPath)
        if (!from.renameTo(to)) throw IOException("cannot rename \"$oldPath\" to \"$newPath\"")
    }

    private fun truncate(filePath: String, length: Number?) {
        RandomAccessFile(existingFile(filePath), "rw").use { it.setLength(length?.toLong() ?: 0) }
    }

    private fun stats(file: File): Stats {
        val attributes = Files.readAttributes(file.toPath(), PosixFileAttributes::class.java)
        // Type bits (S_IFDIR, S_IFREG), then rwx for owner, group and others in the order PosixFilePermission lists them.
        val type = if (attributes.isDirectory) 0x4000 else 0x8000
        val mode = attributes.permissions().fold(type) { bits, permission -> bits or (0x100 shr permission.ordinal) }
        return Stats(mode, attributes.size(), attributes.lastAccessTime().to(TimeUnit.SECONDS),
            attributes.lastModifiedTime().to(TimeUnit.SECONDS), attributes.isRegularFile)
    }

    private fun stat(path: String, recursive: Boolean): UTSArray<FileStats> {
        val root = existing(path)
        val files = if (recursive) root.walkTopDown().toList() else listOf(root)
        return UTSArray<FileStats>().apply {
            files.forEach { add(FileStats(if (it == root) path else path.trimEnd('/') + "/" + it.relativeTo(root).path, stats(it))) }
        }
    }

    /** Moves [tempFilePath] to [filePath], or into the saved files when it is null; returns where it now is. */
    private fun save(tempFilePath: String, filePath: String?): String {
        val from = existingFile(tempFilePath)
        val to = if (filePath != null) target(filePath) else File(savedFiles().apply { mkdirs() }, from.name)
        from.copyTo(to, overwrite = true)
        from.delete()
        return to.path
    }

    /** Extracts every entry under [targetPath]; an entry that would land outside it refuses the whole zip. */
    private fun unzip(zipFilePath: String, targetPath: String) {
        val target = file(targetPath).canonicalFile
        ZipFile(existingFile(zipFilePath)).use { zip ->
            val entries = zip.entries().toList().map { it to ZipFiles.resolveEntryFile(target, it) }
            entries.forEach { (entry, out) ->
                if (entry.isDirectory) {
                    ZipFiles.ensureDirectory(out)
                } else {
                    ZipFiles.ensureDirectory(out.parentFile)
                    zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                }
            }
        }
    }

    private fun decompress(filePath: String, compressionAlgorithm: String): ArrayBuffer = existingFile(filePath).inputStream().use {
        val stream = when (compressionAlgorithm.lowercase()) {
            "gzip" -> GZIPInputStream(it)
            "deflate" -> InflaterInputStream(it)
            else -> throw Fault(1300022, "invalid compressionAlgorithm \"$compressionAlgorithm\"")
        }
        ArrayBuffer(stream.use { input -> input.readBytes() })
    }

    /** Opens [filePath] by [flag] (r, w, a, with x: must not exist, with +: also read or write); returns its fd. */
    private fun open(filePath: String, flag: String): String {
        val base = flag.removeSuffix("+")
        if (base !in listOf("r", "w", "wx", "a", "ax", "as")) throw Fault(1302003, "invalid flag \"$flag\"")
        val path = if (base == "r") existingFile(filePath) else target(filePath)
        if (base.endsWith("x") && path.exists()) throw Fault(1301005, "file already exists \"$filePath\"")
        val file = RandomAccessFile(path, if (flag == "r") "r" else "rw")
        if (base.startsWith("w")) file.setLength(0)
        val fd = (nextFd++).toString()
        openFiles[fd] = OpenFile(path, file, base.startsWith("a"))
        return fd
    }

    private fun opened(fd: String): OpenFile = openFiles[fd] ?: throw Fault(1300009, "bad file descriptor \"$fd\"")

    private fun close(fd: String) {
        opened(fd).file.close()
        openFiles.remove(fd)
    }

    private fun read(fd: String, arrayBuffer: ArrayBuffer, offset: Number?, length: Number?, position: Number?, errMsg: String): ReadSuccessCallbackResult {
        val file = opened(fd).file
        val from = offset?.toInt() ?: 0
        if (position != null) file.seek(position.toLong())
        val count = file.read(arrayBuffer.bytes, from, length?.toInt() ?: (arrayBuffer.bytes.size - from))
        return ReadSuccessCallbackResult(maxOf(count, 0), arrayBuffer, errMsg)
    }

    private fun write(fd: String, data: Any, offset: Number?, length: Number?, position: Number?, encoding: String?, errMsg: String): WriteResult {
        val open = opened(fd)
        var bytes = bytes(data, encoding)
        if (data is ArrayBuffer) {
            val from = offset?.toInt() ?: 0
            bytes = bytes.copyOfRange(from, from + (length?.toInt() ?: (bytes.size - from)))
        }
        if (open.append) open.file.seek(open.file.length()) else if (position != null) open.file.seek(position.toLong())
        open.file.write(bytes)
        return WriteResult(bytes.size, errMsg)
    }
}
