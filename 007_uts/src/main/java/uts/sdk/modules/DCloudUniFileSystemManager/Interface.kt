package uts.sdk.modules.DCloudUniFileSystemManager

import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class AccessOptions(
    @JsonNotNull open var path: String,
    open var success: ((res: FileManagerSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class AppendFileOptions(
    @JsonNotNull open var filePath: String,
    open var encoding: String? = null,
    @JsonNotNull open var data: Any,
    open var success: ((res: FileManagerSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class CloseOptions(
    @JsonNotNull open var fd: String,
    open var success: ((res: FileManagerSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class CloseSyncOptions(@JsonNotNull open var fd: String) : UTSObject()

open class CopyFileOptions(
    @JsonNotNull open var srcPath: String,
    @JsonNotNull open var destPath: String,
    open var success: ((res: FileManagerSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

/** One entry of readZipEntry: its path in the zip and the encoding to read it in (null: an ArrayBuffer). */
open class EntryItem(@JsonNotNull open var path: String, open var encoding: String? = null) : UTSObject()

open class FStatOptions(
    @JsonNotNull open var fd: String,
    open var success: ((res: FStatSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class FStatSyncOptions(@JsonNotNull open var fd: String) : UTSObject()

open class FTruncateFileOptions(
    @JsonNotNull open var fd: String,
    @JsonNotNull open var length: Number,
    open var success: ((res: FileManagerSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class FTruncateFileSyncOptions(@JsonNotNull open var fd: String, @JsonNotNull open var length: Number) : UTSObject()

open class GetFileInfoOptions(
    @JsonNotNull open var filePath: String,
    open var digestAlgorithm: String? = null,
    open var success: ((res: GetFileInfoSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class GetSavedFileListOptions(
    open var success: ((res: GetSavedFileListResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class MkDirOptions(
    @JsonNotNull open var dirPath: String,
    @JsonNotNull open var recursive: Boolean,
    open var success: ((res: FileManagerSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class OpenFileOptions(
    @JsonNotNull open var filePath: String,
    @JsonNotNull open var flag: String,
    open var success: ((res: OpenFileSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class OpenFileSyncOptions(@JsonNotNull open var filePath: String, @JsonNotNull open var flag: String) : UTSObject()

open class ReadCompressedFileOptions(
    @JsonNotNull open var filePath: String,
    @JsonNotNull open var compressionAlgorithm: String,
    open var success: ((res: ReadCompressedFileResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class ReadDirOptions(
    @JsonNotNull open var dirPath: String,
    open var success: ((res: ReadDirSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class ReadFileOptions(
    open var encoding: String? = null,
    @JsonNotNull open var filePath: String,
    open var success: ((res: ReadFileSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

/** Reads up to [length] bytes at the file's [position] (null: where the last read or write ended) into [arrayBuffer] from [offset]. */
open class ReadOption(
    @JsonNotNull open var arrayBuffer: ArrayBuffer,
    @JsonNotNull open var fd: String,
    open var length: Number? = null,
    open var offset: Number? = null,
    open var position: Number? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var success: ((res: ReadSuccessCallbackResult) -> Unit)? = null
) : UTSObject()

open class ReadSyncOption(
    @JsonNotNull open var arrayBuffer: ArrayBuffer,
    @JsonNotNull open var fd: String,
    open var length: Number? = null,
    open var offset: Number? = null,
    open var position: Number? = null
) : UTSObject()

/** [entries] null reads every file entry in [encoding]. */
open class ReadZipEntryOptions(
    @JsonNotNull open var filePath: String,
    open var encoding: String? = null,
    open var entries: UTSArray<EntryItem>? = null,
    open var success: ((res: EntriesResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class RemoveSavedFileOptions(
    @JsonNotNull open var filePath: String,
    open var success: ((res: FileManagerSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class RenameOptions(
    @JsonNotNull open var oldPath: String,
    @JsonNotNull open var newPath: String,
    open var success: ((res: FileManagerSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class RmDirOptions(
    @JsonNotNull open var dirPath: String,
    @JsonNotNull open var recursive: Boolean,
    open var success: ((res: FileManagerSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class SaveFileOptions(
    @JsonNotNull open var tempFilePath: String,
    open var filePath: String? = null,
    open var success: ((res: SaveFileSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class StatOptions(
    @JsonNotNull open var path: String,
    @JsonNotNull open var recursive: Boolean,
    open var success: ((res: StatSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class TruncateFileOptions(
    @JsonNotNull open var filePath: String,
    @JsonNotNull open var length: Number,
    open var success: ((res: FileManagerSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class UnLinkOptions(
    @JsonNotNull open var filePath: String,
    open var success: ((res: FileManagerSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class UnzipFileOptions(
    @JsonNotNull open var zipFilePath: String,
    @JsonNotNull open var targetPath: String,
    open var success: ((res: FileManagerSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class WriteFileOptions(
    @JsonNotNull open var filePath: String,
    open var encoding: String? = null,
    @JsonNotNull open var data: Any,
    open var success: ((res: FileManagerSuccessResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

/** Writes [data] (text in [encoding], or [length] bytes of an ArrayBuffer from [offset]) at the file's [position]. */
open class WriteOptions(
    @JsonNotNull open var fd: String,
    @JsonNotNull open var data: Any,
    open var offset: Number? = null,
    open var length: Number? = null,
    open var position: Number? = null,
    open var encoding: String? = null,
    open var success: ((res: WriteResult) -> Unit)? = null,
    open var fail: ((res: IFileSystemManagerFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()

open class WriteSyncOptions(
    @JsonNotNull open var fd: String,
    @JsonNotNull open var data: Any,
    open var encoding: String? = null,
    open var length: Number? = null,
    open var offset: Number? = null,
    open var position: Number? = null
) : UTSObject()

open class FileManagerSuccessResult(open var errMsg: String) : UTSObject()

open class FStatSuccessResult(open var stats: Stats, open var errMsg: String) : UTSObject()

/** [digest] in lower-case hex; [size] in bytes. */
open class GetFileInfoSuccessResult(open var digest: String, open var size: Number, open var errMsg: String) : UTSObject()

/** The paths of the saved files. */
open class GetSavedFileListResult(open var fileList: UTSArray<String>, open var errMsg: String) : UTSObject()

open class OpenFileSuccessResult(open var fd: String, open var errMsg: String) : UTSObject()

open class ReadCompressedFileResult(open var data: ArrayBuffer, open var errMsg: String) : UTSObject()

open class ReadDirSuccessResult(open var files: UTSArray<String>, open var errMsg: String) : UTSObject()

/** [data] is text when an encoding was given, else an ArrayBuffer. */
open class ReadFileSuccessResult(open var data: Any, open var errMsg: String) : UTSObject()

open class ReadSuccessCallbackResult(open var bytesRead: Number, open var arrayBuffer: ArrayBuffer, open var errMsg: String) : UTSObject()

/** [entries] maps each entry path to `{data, errMsg}` (or `{errMsg}` when the zip has no such entry). */
open class EntriesResult(open var entries: UTSJSONObject, open var errMsg: String) : UTSObject()

open class SaveFileSuccessResult(open var savedFilePath: String, open var errMsg: String) : UTSObject()

/** The path and Stats of the file or directory, then of each file under it when asked recursively. */
open class FileStats(open var path: String, open var stats: Stats) : UTSObject()

open class StatSuccessResult(open var stats: UTSArray<FileStats>, open var errMsg: String) : UTSObject()

open class WriteResult(open var bytesWritten: Number, open var errMsg: String) : UTSObject()

/** [mode] holds the type and permission bits as stat(2) gives them; the times are in seconds. */
open class Stats(
    open var mode: Number,
    open var size: Number,
    open var lastAccessedTime: Number,
    open var lastModifiedTime: Number,
    open var mIsFile: Boolean
) : UTSObject() {
    open fun isDirectory(): Boolean = !mIsFile

    open fun isFile(): Boolean = mIsFile
}

interface IFileSystemManagerFail : IUniError

open class FileSystemManagerFailImpl(errCode: Number, errMsg: String) : UniError(errMsg), IFileSystemManagerFail {
    init {
        errSubject = "uni-fileSystemManager"
        this.errCode = errCode
    }
}

/** What a sync method throws: [fail] is what the async form hands its fail callback. */
class FileSystemManagerError(val fail: IFileSystemManagerFail) : UTSError(fail.errMsg)
