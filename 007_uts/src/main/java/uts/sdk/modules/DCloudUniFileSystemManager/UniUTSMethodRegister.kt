/*
 * Turns loosely typed calls arriving from JavaScript into typed calls on FileSystemManager and
 * Stats. Each createUTS* factory in the companion object reads named keys out of a UTSJSONObject
 * and casts them to the field types of one options class. It also wraps any success, fail or
 * complete UTSCallback as a Kotlin function and caches that function on the callback's fnJS field.
 * registerUTSMethod installs a single handler under the module name "_uni-fileSystemManager",
 * which picks a branch by numeric method id and checks the argument count. It then treats _args[0]
 * as the receiver and passes the remaining arguments either straight through or through the
 * matching factory. Id 0 is the only branch here that produces a FileSystemManager, and every
 * other manager branch casts _args[0] to one.
 */
package uts.sdk.modules.DCloudUniFileSystemManager

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Has no instance state. All behaviour lives in the companion object, so the dispatcher and the
 * factories are reached without constructing this class.
 */
public class UniUTSMethodRegister {
    /**
     * Members here act like statics. registerUTSMethod calls the factories directly by name, and
     * createUTSReadZipEntryOptions calls createUTSEntryItem once for each element of its entries
     * array.
     */
    companion object {
        /**
         * Builds AccessOptions from a JS options object. "path" is cast to a non-null String, so a
         * null or non-string value throws before any callback is wrapped and no options object is
         * returned. Each of success, fail and complete is null when its key is absent or holds
         * null. Otherwise it is a Kotlin function that forwards its argument to the UTSCallback
         * stored under that key.
         */
        public fun createUTSAccessOptions(
            jsonObject: UTSJSONObject,
        ): AccessOptions {
            // This is a plain local alias, so every lookup below reads the object the caller
            // passed in. The only change made to it is the fnJS field set on its callbacks.
            val utsJSONObject = jsonObject;
            // Required field. The non-null cast throws on a null lookup result and on any
            // non-string value, such as a number sent from JS.
            val path = utsJSONObject["path"] as String;
            // If the UTSCallback already holds a function in fnJS, that function is reused.
            // Otherwise a new lambda is created, stored into fnJS by also, and returned. Building
            // options twice from the same callback therefore yields the same function object both
            // times. The lambda re-reads the "success" key on each call instead of capturing the
            // callback, so it invokes whatever that key holds at call time. The outer cast checks
            // only that the value is a one-argument function; the parameter type is erased at
            // runtime.
            val success: ((result: FileManagerSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: FileManagerSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: FileManagerSuccessResult) -> Unit) else null
            // Same lookup-and-cache pattern as success, keyed on "fail". The cached lambda is
            // stored on the fail callback's own fnJS, separate from the one on the success
            // callback.
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            // Typed to accept Any?, so whatever value the caller hands to complete, including
            // null, is forwarded to the UTSCallback unchanged.
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            // A callback left null here means its key was absent or null in the JS object. Callers
            // of these options must treat each of the three as optional.
            return AccessOptions(
                path = path,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds AppendFileOptions. filePath is required, encoding may be null, and data accepts
         * any non-null value, so its concrete type is left for AppendFileOptions and its consumer
         * to interpret. Callbacks follow the pattern described in createUTSAccessOptions.
         */
        public fun createUTSAppendFileOptions(
            jsonObject: UTSJSONObject,
        ): AppendFileOptions {
            val utsJSONObject = jsonObject;
            val filePath = utsJSONObject["filePath"] as String;
            // Nullable cast: a missing or null encoding passes through as null, but a non-string
            // value such as a number still throws.
            val encoding = utsJSONObject["encoding"] as String?;
            // Cast to non-null Any. A null data value throws here, while a string, an ArrayBuffer
            // or any other object passes unchanged.
            val data = utsJSONObject["data"] as Any;
            // Success callback for AppendFileOptions, cached on the callback's fnJS as in
            // createUTSAccessOptions.
            val success: ((result: FileManagerSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: FileManagerSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: FileManagerSuccessResult) -> Unit) else null
            // Fail callback, built the same way and forwarding an IFileSystemManagerFail to the JS
            // side.
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            // Complete callback, forwarded with whatever argument it receives.
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return AppendFileOptions(
                filePath = filePath,
                encoding = encoding,
                data = data,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds CloseOptions. fd is read as a String, so a descriptor that reaches the bridge as
         * a number fails the cast. The callbacks mirror createUTSAccessOptions.
         */
        public fun createUTSCloseOptions(
            jsonObject: UTSJSONObject,
        ): CloseOptions {
            val utsJSONObject = jsonObject;
            // Required descriptor string; null or non-string values throw before any callback is
            // built.
            val fd = utsJSONObject["fd"] as String;
            val success: ((result: FileManagerSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: FileManagerSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: FileManagerSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return CloseOptions(
                fd = fd,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * The synchronous variant carries only fd. Any success, fail or complete keys present in
         * the object are ignored, so nothing is written to their fnJS.
         */
        public fun createUTSCloseSyncOptions(
            jsonObject: UTSJSONObject,
        ): CloseSyncOptions {
            val utsJSONObject = jsonObject;
            // Same String-only rule for fd as in createUTSCloseOptions.
            val fd = utsJSONObject["fd"] as String;
            return CloseSyncOptions(
                fd = fd,
            )
        }
        /**
         * Builds CopyFileOptions. Both paths are required and are read in order, srcPath before
         * destPath, so a bad srcPath throws first even if destPath is also wrong.
         */
        public fun createUTSCopyFileOptions(
            jsonObject: UTSJSONObject,
        ): CopyFileOptions {
            val utsJSONObject = jsonObject;
            val srcPath = utsJSONObject["srcPath"] as String;
            val destPath = utsJSONObject["destPath"] as String;
            // Success callback typed for FileManagerSuccessResult, cached on fnJS like the others.
            val success: ((result: FileManagerSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: FileManagerSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: FileManagerSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return CopyFileOptions(
                srcPath = srcPath,
                destPath = destPath,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds one EntryItem from a plain object with a required path and an optional encoding.
         * It reads no callbacks, and each element of a readZipEntry entries array passes through
         * here.
         */
        public fun createUTSEntryItem(
            jsonObject: UTSJSONObject,
        ): EntryItem {
            val utsJSONObject = jsonObject;
            // A null or non-string path throws, which also aborts the whole entries conversion in
            // createUTSReadZipEntryOptions.
            val path = utsJSONObject["path"] as String;
            val encoding = utsJSONObject["encoding"] as String?;
            return EntryItem(
                path = path,
                encoding = encoding,
            )
        }
        /**
         * Builds FStatOptions around a string fd. Unlike most option factories here, its success
         * callback receives an FStatSuccessResult rather than a FileManagerSuccessResult.
         */
        public fun createUTSFStatOptions(
            jsonObject: UTSJSONObject,
        ): FStatOptions {
            val utsJSONObject = jsonObject;
            val fd = utsJSONObject["fd"] as String;
            // The result type differs from the common FileManagerSuccessResult, but caching on
            // fnJS works the same way.
            val success: ((result: FStatSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: FStatSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: FStatSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return FStatOptions(
                fd = fd,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Sync variant holding only fd; callbacks in the object are not read.
         */
        public fun createUTSFStatSyncOptions(
            jsonObject: UTSJSONObject,
        ): FStatSyncOptions {
            val utsJSONObject = jsonObject;
            val fd = utsJSONObject["fd"] as String;
            return FStatSyncOptions(
                fd = fd,
            )
        }
        /**
         * Builds FTruncateFileOptions. length is cast to Number, which accepts any boxed numeric
         * type (Int, Long, Double and so on) that the bridge delivers, but a null length throws.
         */
        public fun createUTSFTruncateFileOptions(
            jsonObject: UTSJSONObject,
        ): FTruncateFileOptions {
            val utsJSONObject = jsonObject;
            val fd = utsJSONObject["fd"] as String;
            // Required. A numeric string such as "10" is not a Number and fails the cast.
            val length = utsJSONObject["length"] as Number;
            val success: ((result: FileManagerSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: FileManagerSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: FileManagerSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            // fd and length are both non-null by this point, since either cast would have thrown
            // otherwise.
            return FTruncateFileOptions(
                fd = fd,
                length = length,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Sync counterpart with the same fd and length rules and no callbacks.
         */
        public fun createUTSFTruncateFileSyncOptions(
            jsonObject: UTSJSONObject,
        ): FTruncateFileSyncOptions {
            val utsJSONObject = jsonObject;
            val fd = utsJSONObject["fd"] as String;
            val length = utsJSONObject["length"] as Number;
            return FTruncateFileSyncOptions(
                fd = fd,
                length = length,
            )
        }
        /**
         * Builds GetFileInfoOptions. filePath is required, and digestAlgorithm is optional and
         * passed through as given, without any check against a list of algorithm names.
         */
        public fun createUTSGetFileInfoOptions(
            jsonObject: UTSJSONObject,
        ): GetFileInfoOptions {
            val utsJSONObject = jsonObject;
            val filePath = utsJSONObject["filePath"] as String;
            // Null is allowed here, so leaving digestAlgorithm out yields options with
            // digestAlgorithm == null.
            val digestAlgorithm = utsJSONObject["digestAlgorithm"] as String?;
            // The success callback here receives a GetFileInfoSuccessResult.
            val success: ((result: GetFileInfoSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: GetFileInfoSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: GetFileInfoSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return GetFileInfoOptions(
                filePath = filePath,
                digestAlgorithm = digestAlgorithm,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds GetSavedFileListOptions from callbacks alone. An empty object is valid input and
         * yields options whose three callbacks are all null.
         */
        public fun createUTSGetSavedFileListOptions(
            jsonObject: UTSJSONObject,
        ): GetSavedFileListOptions {
            val utsJSONObject = jsonObject;
            // The only typed result here is GetSavedFileListResult.
            val success: ((result: GetSavedFileListResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: GetSavedFileListResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: GetSavedFileListResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return GetSavedFileListOptions(
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds MkDirOptions. recursive is a non-null Boolean, so the JS side must supply it
         * explicitly. Leaving it out makes the cast throw, and it is never defaulted to false.
         */
        public fun createUTSMkDirOptions(
            jsonObject: UTSJSONObject,
        ): MkDirOptions {
            val utsJSONObject = jsonObject;
            val dirPath = utsJSONObject["dirPath"] as String;
            // A truthy non-boolean such as 1 or "true" also fails this cast.
            val recursive = utsJSONObject["recursive"] as Boolean;
            val success: ((result: FileManagerSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: FileManagerSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: FileManagerSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return MkDirOptions(
                dirPath = dirPath,
                recursive = recursive,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds OpenFileOptions. Both filePath and flag are required strings, and flag is not
         * checked against any set of values here.
         */
        public fun createUTSOpenFileOptions(
            jsonObject: UTSJSONObject,
        ): OpenFileOptions {
            val utsJSONObject = jsonObject;
            val filePath = utsJSONObject["filePath"] as String;
            val flag = utsJSONObject["flag"] as String;
            // The success callback receives an OpenFileSuccessResult.
            val success: ((result: OpenFileSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: OpenFileSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: OpenFileSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return OpenFileOptions(
                filePath = filePath,
                flag = flag,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Sync counterpart with the same two required strings. Its result is returned by the
         * dispatcher at id 18.
         */
        public fun createUTSOpenFileSyncOptions(
            jsonObject: UTSJSONObject,
        ): OpenFileSyncOptions {
            val utsJSONObject = jsonObject;
            val filePath = utsJSONObject["filePath"] as String;
            val flag = utsJSONObject["flag"] as String;
            return OpenFileSyncOptions(
                filePath = filePath,
                flag = flag,
            )
        }
        /**
         * Builds ReadCompressedFileOptions. compressionAlgorithm is required and passed as given,
         * with no validation in this factory.
         */
        public fun createUTSReadCompressedFileOptions(
            jsonObject: UTSJSONObject,
        ): ReadCompressedFileOptions {
            val utsJSONObject = jsonObject;
            val filePath = utsJSONObject["filePath"] as String;
            val compressionAlgorithm = utsJSONObject["compressionAlgorithm"] as String;
            // The success callback receives a ReadCompressedFileResult.
            val success: ((result: ReadCompressedFileResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: ReadCompressedFileResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: ReadCompressedFileResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return ReadCompressedFileOptions(
                filePath = filePath,
                compressionAlgorithm = compressionAlgorithm,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds ReadDirOptions from a required dirPath plus the usual three optional callbacks.
         */
        public fun createUTSReadDirOptions(
            jsonObject: UTSJSONObject,
        ): ReadDirOptions {
            val utsJSONObject = jsonObject;
            val dirPath = utsJSONObject["dirPath"] as String;
            // The success callback receives a ReadDirSuccessResult.
            val success: ((result: ReadDirSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: ReadDirSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: ReadDirSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return ReadDirOptions(
                dirPath = dirPath,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds ReadFileOptions. encoding is read before filePath, so a wrongly typed encoding
         * throws even when filePath is fine. A null encoding is simply passed on.
         */
        public fun createUTSReadFileOptions(
            jsonObject: UTSJSONObject,
        ): ReadFileOptions {
            val utsJSONObject = jsonObject;
            val encoding = utsJSONObject["encoding"] as String?;
            val filePath = utsJSONObject["filePath"] as String;
            // The success callback receives a ReadFileSuccessResult.
            val success: ((result: ReadFileSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: ReadFileSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: ReadFileSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return ReadFileOptions(
                encoding = encoding,
                filePath = filePath,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds ReadOption for a descriptor read into a caller-supplied buffer. arrayBuffer and
         * fd are required, while length, offset and position may each be null and are passed on
         * without range checks. For example, {fd, arrayBuffer} alone yields all three as null.
         */
        public fun createUTSReadOption(
            jsonObject: UTSJSONObject,
        ): ReadOption {
            val utsJSONObject = jsonObject;
            // Non-null cast: a missing buffer or a value of another type throws here.
            val arrayBuffer = utsJSONObject["arrayBuffer"] as ArrayBuffer;
            val fd = utsJSONObject["fd"] as String;
            // These three numbers are not compared against the buffer size or with each other in
            // this factory.
            val length = utsJSONObject["length"] as Number?;
            val offset = utsJSONObject["offset"] as Number?;
            val position = utsJSONObject["position"] as Number?;
            // Callbacks are built in the order complete, fail, success. Each reads only its own
            // key, so this order does not change the result.
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            // The success parameter is named callResult and receives a ReadSuccessCallbackResult.
            val success: ((callResult: ReadSuccessCallbackResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { callResult: ReadSuccessCallbackResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(callResult);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((callResult: ReadSuccessCallbackResult) -> Unit) else null
            return ReadOption(
                arrayBuffer = arrayBuffer,
                fd = fd,
                length = length,
                offset = offset,
                position = position,
                complete = complete,
                fail = fail,
                success = success,
            )
        }
        /**
         * Sync counterpart of createUTSReadOption, with the same required buffer and fd and the
         * same nullable numbers. It carries no callbacks.
         */
        public fun createUTSReadSyncOption(
            jsonObject: UTSJSONObject,
        ): ReadSyncOption {
            val utsJSONObject = jsonObject;
            val arrayBuffer = utsJSONObject["arrayBuffer"] as ArrayBuffer;
            val fd = utsJSONObject["fd"] as String;
            val length = utsJSONObject["length"] as Number?;
            val offset = utsJSONObject["offset"] as Number?;
            val position = utsJSONObject["position"] as Number?;
            return ReadSyncOption(
                arrayBuffer = arrayBuffer,
                fd = fd,
                length = length,
                offset = offset,
                position = position,
            )
        }
        /**
         * Builds ReadZipEntryOptions. filePath is required, encoding is optional, and entries is
         * optional but, when present, must be an array of plain objects that are each converted to
         * an EntryItem.
         */
        public fun createUTSReadZipEntryOptions(
            jsonObject: UTSJSONObject,
        ): ReadZipEntryOptions {
            val utsJSONObject = jsonObject;
            val filePath = utsJSONObject["filePath"] as String;
            val encoding = utsJSONObject["encoding"] as String?;
            // A missing or null entries key gives null rather than an empty array. Otherwise
            // UTSArray.from maps each element through createUTSEntryItem, ignoring the index
            // argument. For example, [{path:"a.txt"}] becomes one EntryItem with path "a.txt" and
            // encoding null. A bad element throws and aborts the whole conversion.
            val entries: UTSArray<EntryItem>? = if (utsJSONObject.hasOwnProperty("entries") && utsJSONObject["entries"] != null) UTSArray.from<EntryItem>(utsJSONObject["entries"] as UTSArray<UTSJSONObject>, { arrayLike, _ -> 
                createUTSEntryItem(arrayLike as UTSJSONObject)
             }) else null
            // The success callback receives an EntriesResult.
            val success: ((callResult: EntriesResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { callResult: EntriesResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(callResult);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((callResult: EntriesResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return ReadZipEntryOptions(
                filePath = filePath,
                encoding = encoding,
                entries = entries,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds RemoveSavedFileOptions from a required filePath and the three optional callbacks.
         */
        public fun createUTSRemoveSavedFileOptions(
            jsonObject: UTSJSONObject,
        ): RemoveSavedFileOptions {
            val utsJSONObject = jsonObject;
            val filePath = utsJSONObject["filePath"] as String;
            val success: ((result: FileManagerSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: FileManagerSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: FileManagerSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return RemoveSavedFileOptions(
                filePath = filePath,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds RenameOptions. oldPath is cast before newPath, so a bad oldPath is the error
         * raised even if both paths are invalid.
         */
        public fun createUTSRenameOptions(
            jsonObject: UTSJSONObject,
        ): RenameOptions {
            val utsJSONObject = jsonObject;
            val oldPath = utsJSONObject["oldPath"] as String;
            val newPath = utsJSONObject["newPath"] as String;
            val success: ((result: FileManagerSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: FileManagerSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: FileManagerSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return RenameOptions(
                oldPath = oldPath,
                newPath = newPath,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds RmDirOptions. As in mkdir, recursive is a required non-null Boolean.
         */
        public fun createUTSRmDirOptions(
            jsonObject: UTSJSONObject,
        ): RmDirOptions {
            val utsJSONObject = jsonObject;
            val dirPath = utsJSONObject["dirPath"] as String;
            // A missing recursive key makes the cast throw; it is not treated as false.
            val recursive = utsJSONObject["recursive"] as Boolean;
            val success: ((result: FileManagerSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: FileManagerSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: FileManagerSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return RmDirOptions(
                dirPath = dirPath,
                recursive = recursive,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds SaveFileOptions. tempFilePath is required and filePath is optional, so a null
         * filePath is forwarded for SaveFileOptions' consumer to handle.
         */
        public fun createUTSSaveFileOptions(
            jsonObject: UTSJSONObject,
        ): SaveFileOptions {
            val utsJSONObject = jsonObject;
            val tempFilePath = utsJSONObject["tempFilePath"] as String;
            val filePath = utsJSONObject["filePath"] as String?;
            // The success callback receives a SaveFileSuccessResult.
            val success: ((result: SaveFileSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: SaveFileSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: SaveFileSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return SaveFileOptions(
                tempFilePath = tempFilePath,
                filePath = filePath,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds StatOptions. path and a non-null Boolean recursive are both required, and the
         * success callback receives a StatSuccessResult.
         */
        public fun createUTSStatOptions(
            jsonObject: UTSJSONObject,
        ): StatOptions {
            val utsJSONObject = jsonObject;
            val path = utsJSONObject["path"] as String;
            val recursive = utsJSONObject["recursive"] as Boolean;
            val success: ((result: StatSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: StatSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: StatSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return StatOptions(
                path = path,
                recursive = recursive,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds TruncateFileOptions. This is the path-based counterpart of
         * createUTSFTruncateFileOptions, with the same Number rule for length.
         */
        public fun createUTSTruncateFileOptions(
            jsonObject: UTSJSONObject,
        ): TruncateFileOptions {
            val utsJSONObject = jsonObject;
            val filePath = utsJSONObject["filePath"] as String;
            val length = utsJSONObject["length"] as Number;
            val success: ((result: FileManagerSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: FileManagerSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: FileManagerSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return TruncateFileOptions(
                filePath = filePath,
                length = length,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds UnLinkOptions from a required filePath and the three optional callbacks.
         */
        public fun createUTSUnLinkOptions(
            jsonObject: UTSJSONObject,
        ): UnLinkOptions {
            val utsJSONObject = jsonObject;
            val filePath = utsJSONObject["filePath"] as String;
            val success: ((result: FileManagerSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: FileManagerSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: FileManagerSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return UnLinkOptions(
                filePath = filePath,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds UnzipFileOptions. Both zipFilePath and targetPath are required strings, read in
         * that order.
         */
        public fun createUTSUnzipFileOptions(
            jsonObject: UTSJSONObject,
        ): UnzipFileOptions {
            val utsJSONObject = jsonObject;
            val zipFilePath = utsJSONObject["zipFilePath"] as String;
            val targetPath = utsJSONObject["targetPath"] as String;
            val success: ((result: FileManagerSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: FileManagerSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: FileManagerSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return UnzipFileOptions(
                zipFilePath = zipFilePath,
                targetPath = targetPath,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Sync counterpart carrying only the two paths. Its result is returned by the dispatcher
         * at id 42.
         */
        public fun createUTSUnzipSyncOptions(
            jsonObject: UTSJSONObject,
        ): UnzipSyncOptions {
            val utsJSONObject = jsonObject;
            val zipFilePath = utsJSONObject["zipFilePath"] as String;
            val targetPath = utsJSONObject["targetPath"] as String;
            return UnzipSyncOptions(
                zipFilePath = zipFilePath,
                targetPath = targetPath,
            )
        }
        /**
         * Builds WriteFileOptions. filePath is required, encoding is optional, and data must be
         * non-null but may be of any type, matching createUTSAppendFileOptions.
         */
        public fun createUTSWriteFileOptions(
            jsonObject: UTSJSONObject,
        ): WriteFileOptions {
            val utsJSONObject = jsonObject;
            val filePath = utsJSONObject["filePath"] as String;
            val encoding = utsJSONObject["encoding"] as String?;
            // Like appendFile, only null is rejected here; the meaning of each data type is
            // decided further on.
            val data = utsJSONObject["data"] as Any;
            val success: ((result: FileManagerSuccessResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { result: FileManagerSuccessResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(result);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((result: FileManagerSuccessResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return WriteFileOptions(
                filePath = filePath,
                encoding = encoding,
                data = data,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Builds WriteOptions for a descriptor write. fd and data are required, and offset,
         * length, position and encoding are optional and passed on as given, without checks
         * against the size of data.
         */
        public fun createUTSWriteOptions(
            jsonObject: UTSJSONObject,
        ): WriteOptions {
            val utsJSONObject = jsonObject;
            val fd = utsJSONObject["fd"] as String;
            val data = utsJSONObject["data"] as Any;
            val offset = utsJSONObject["offset"] as Number?;
            val length = utsJSONObject["length"] as Number?;
            val position = utsJSONObject["position"] as Number?;
            val encoding = utsJSONObject["encoding"] as String?;
            // The success callback receives a WriteResult.
            val success: ((callResult: WriteResult) -> Unit)? = if (utsJSONObject.hasOwnProperty("success") && utsJSONObject["success"] != null) ((utsJSONObject["success"] as UTSCallback).fnJS ?: { callResult: WriteResult ->
                (utsJSONObject["success"] as UTSCallback).invoke(callResult);
            }.also {
                (utsJSONObject["success"] as UTSCallback).fnJS = (it)
            }) as ((callResult: WriteResult) -> Unit) else null
            val fail: ((fail: IFileSystemManagerFail) -> Unit)? = if (utsJSONObject.hasOwnProperty("fail") && utsJSONObject["fail"] != null) ((utsJSONObject["fail"] as UTSCallback).fnJS ?: { fail: IFileSystemManagerFail ->
                (utsJSONObject["fail"] as UTSCallback).invoke(fail);
            }.also {
                (utsJSONObject["fail"] as UTSCallback).fnJS = (it)
            }) as ((fail: IFileSystemManagerFail) -> Unit) else null
            val complete: ((complete: Any?) -> Unit)? = if (utsJSONObject.hasOwnProperty("complete") && utsJSONObject["complete"] != null) ((utsJSONObject["complete"] as UTSCallback).fnJS ?: { complete: Any? ->
                (utsJSONObject["complete"] as UTSCallback).invoke(complete);
            }.also {
                (utsJSONObject["complete"] as UTSCallback).fnJS = (it)
            }) as ((complete: Any?) -> Unit) else null
            return WriteOptions(
                fd = fd,
                data = data,
                offset = offset,
                length = length,
                position = position,
                encoding = encoding,
                success = success,
                fail = fail,
                complete = complete,
            )
        }
        /**
         * Sync counterpart of createUTSWriteOptions, with the same required and optional fields
         * but a different parameter order in the constructor call. Named arguments keep that order
         * safe.
         */
        public fun createUTSWriteSyncOptions(
            jsonObject: UTSJSONObject,
        ): WriteSyncOptions {
            val utsJSONObject = jsonObject;
            val fd = utsJSONObject["fd"] as String;
            val data = utsJSONObject["data"] as Any;
            val encoding = utsJSONObject["encoding"] as String?;
            val length = utsJSONObject["length"] as Number?;
            val offset = utsJSONObject["offset"] as Number?;
            val position = utsJSONObject["position"] as Number?;
            return WriteSyncOptions(
                fd = fd,
                data = data,
                encoding = encoding,
                length = length,
                offset = offset,
                position = position,
            )
        }
        // Routes bridge calls from JavaScript by numeric method id
        @UTSAutoRegister
        public fun registerUTSMethod() {
            // The handler receives a numeric id and an argument array. For instance methods,
            // _args[0] is the receiver, so a JS call with n arguments arrives with _args.size == n
            // + 1. A branch either returns explicitly with return@registerUTSMethod, or ends with
            // the call, whose value becomes the value of the when expression and so of the lambda.
            UTSBridge.registerUTSMethod("_uni-fileSystemManager", { _methodId, _args ->
            when {
                // Id 0 takes no receiver. It hands the new manager to
                // registerJavaScriptClassInstance before returning it, and the manager branches
                // below expect such a manager back in _args[0].
                numberEquals(_methodId, 0) -> {
                    // Here the check is against 0 and the message reports _args.size directly,
                    // because there is no receiver to subtract.
                    if (_args.size != 0) {
                        throw UTSError("getFileSystemManager parameters length error, got " + _args.size + " parameters")
                    }
                    return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(getFileSystemManager())
                }
                // Ids 1 to 46 dispatch to FileSystemManager. The options form (here access) needs
                // exactly the receiver and one options object, which is converted by the matching
                // factory.
                numberEquals(_methodId, 1) -> {
                    if (_args.size != 2) {
                        // The count in the message leaves out the receiver. For example, JS
                        // access(a, b) arrives with three elements and reports "got 2 parameters".
                        throw UTSError("FileSystemManager.access parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    // A receiver of another type makes this cast throw before any file work
                    // starts.
                    val _self = _args[0] as FileSystemManager
                    _self.access(createUTSAccessOptions(_args[1] as UTSJSONObject))
                }
                // The sync form takes the path string directly rather than an options object.
                numberEquals(_methodId, 2) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.accessSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.accessSync(_args[1] as String)
                }
                // The options object is converted before the call, so a malformed field throws
                // before appendFile runs.
                numberEquals(_methodId, 3) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.appendFile parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.appendFile(createUTSAppendFileOptions(_args[1] as UTSJSONObject))
                }
                // The trailing encoding is optional. Three elements mean (receiver, path, data)
                // and encoding is passed as null. Four elements forward the fourth, which may
                // itself be null. Any other size throws.
                numberEquals(_methodId, 4) -> {
                    if (_args.size == 3) {
                        val _self = _args[0] as FileSystemManager
                        // Two JS arguments: encoding is passed as null.
                        _self.appendFileSync(_args[1] as String, _args[2] as Any, null)
                    } else if (_args.size == 4) {
                        val _self = _args[0] as FileSystemManager
                        // Three JS arguments: the third is cast to String?, so an explicit null is
                        // accepted.
                        _self.appendFileSync(_args[1] as String, _args[2] as Any, _args[3] as String?)
                    } else {
                        throw UTSError("FileSystemManager.appendFileSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                }
                // Asynchronous close through CloseOptions.
                numberEquals(_methodId, 5) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.close parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.close(createUTSCloseOptions(_args[1] as UTSJSONObject))
                }
                // Even the sync close goes through an options object, unlike copyFileSync and
                // renameSync, which take plain strings.
                numberEquals(_methodId, 6) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.closeSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.closeSync(createUTSCloseSyncOptions(_args[1] as UTSJSONObject))
                }
                // copyFile uses CopyFileOptions, so both paths must be present in the options
                // object.
                numberEquals(_methodId, 7) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.copyFile parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.copyFile(createUTSCopyFileOptions(_args[1] as UTSJSONObject))
                }
                // Positional source and destination paths, both required and non-null.
                numberEquals(_methodId, 8) -> {
                    if (_args.size != 3) {
                        throw UTSError("FileSystemManager.copyFileSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.copyFileSync(_args[1] as String, _args[2] as String)
                }
                // Asynchronous fstat; the result arrives only through the success callback.
                numberEquals(_methodId, 9) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.fstat parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.fstat(createUTSFStatOptions(_args[1] as UTSJSONObject))
                }
                // Like id 0, the result is passed through registerJavaScriptClassInstance before
                // it is returned. statSync at id 36 returns its result without this step.
                numberEquals(_methodId, 10) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.fstatSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(_self.fstatSync(createUTSFStatSyncOptions(_args[1] as UTSJSONObject)))
                }
                // Asynchronous truncate by descriptor through FTruncateFileOptions.
                numberEquals(_methodId, 11) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.ftruncate parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.ftruncate(createUTSFTruncateFileOptions(_args[1] as UTSJSONObject))
                }
                // Sync truncate by descriptor. Its length must be present, unlike truncateSync at
                // id 38.
                numberEquals(_methodId, 12) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.ftruncateSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.ftruncateSync(createUTSFTruncateFileSyncOptions(_args[1] as UTSJSONObject))
                }
                // getFileInfo through GetFileInfoOptions; digestAlgorithm may be omitted.
                numberEquals(_methodId, 13) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.getFileInfo parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.getFileInfo(createUTSGetFileInfoOptions(_args[1] as UTSJSONObject))
                }
                // Still needs the options argument even though it may hold only callbacks, since
                // the size must be exactly 2.
                numberEquals(_methodId, 14) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.getSavedFileList parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.getSavedFileList(createUTSGetSavedFileListOptions(_args[1] as UTSJSONObject))
                }
                // Asynchronous mkdir; recursive must be set in the options object.
                numberEquals(_methodId, 15) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.mkdir parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.mkdir(createUTSMkDirOptions(_args[1] as UTSJSONObject))
                }
                // Positional form: dirPath and a non-null Boolean recursive, so both must be
                // supplied.
                numberEquals(_methodId, 16) -> {
                    if (_args.size != 3) {
                        throw UTSError("FileSystemManager.mkdirSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.mkdirSync(_args[1] as String, _args[2] as Boolean)
                }
                // Asynchronous open; the descriptor arrives through OpenFileSuccessResult.
                numberEquals(_methodId, 17) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.open parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.open(createUTSOpenFileOptions(_args[1] as UTSJSONObject))
                }
                // The value returned by openSync is sent back to JS directly.
                numberEquals(_methodId, 18) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.openSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    return@registerUTSMethod _self.openSync(createUTSOpenFileSyncOptions(_args[1] as UTSJSONObject))
                }
                // Asynchronous readFile through ReadFileOptions.
                numberEquals(_methodId, 19) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.readFile parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.readFile(createUTSReadFileOptions(_args[1] as UTSJSONObject))
                }
                // Same optional-trailing-argument scheme as appendFileSync. Two elements pass a
                // null encoding and three forward the given one, and in both cases the read result
                // is returned.
                numberEquals(_methodId, 20) -> {
                    if (_args.size == 2) {
                        val _self = _args[0] as FileSystemManager
                        return@registerUTSMethod _self.readFileSync(_args[1] as String, null)
                    } else if (_args.size == 3) {
                        val _self = _args[0] as FileSystemManager
                        return@registerUTSMethod _self.readFileSync(_args[1] as String, _args[2] as String?)
                    } else {
                        throw UTSError("FileSystemManager.readFileSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                }
                // Asynchronous descriptor read into the supplied ArrayBuffer.
                numberEquals(_methodId, 21) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.read parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.read(createUTSReadOption(_args[1] as UTSJSONObject))
                }
                // Returns the readSync result directly to JS.
                numberEquals(_methodId, 22) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.readSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    return@registerUTSMethod _self.readSync(createUTSReadSyncOption(_args[1] as UTSJSONObject))
                }
                // Asynchronous directory listing through ReadDirOptions.
                numberEquals(_methodId, 23) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.readdir parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.readdir(createUTSReadDirOptions(_args[1] as UTSJSONObject))
                }
                // Takes the directory path as a plain string and returns the listing directly.
                numberEquals(_methodId, 24) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.readdirSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    return@registerUTSMethod _self.readdirSync(_args[1] as String)
                }
                // Zip entry read; the entries array is converted element by element before the
                // call.
                numberEquals(_methodId, 25) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.readZipEntry parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.readZipEntry(createUTSReadZipEntryOptions(_args[1] as UTSJSONObject))
                }
                // Asynchronous rmdir; recursive is required inside the options object.
                numberEquals(_methodId, 26) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.rmdir parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.rmdir(createUTSRmDirOptions(_args[1] as UTSJSONObject))
                }
                // Positional form with a required Boolean, mirroring mkdirSync.
                numberEquals(_methodId, 27) -> {
                    if (_args.size != 3) {
                        throw UTSError("FileSystemManager.rmdirSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.rmdirSync(_args[1] as String, _args[2] as Boolean)
                }
                // Asynchronous rename through RenameOptions.
                numberEquals(_methodId, 28) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.rename parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.rename(createUTSRenameOptions(_args[1] as UTSJSONObject))
                }
                // Positional old and new paths, both required.
                numberEquals(_methodId, 29) -> {
                    if (_args.size != 3) {
                        throw UTSError("FileSystemManager.renameSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.renameSync(_args[1] as String, _args[2] as String)
                }
                // removeSavedFile through RemoveSavedFileOptions.
                numberEquals(_methodId, 30) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.removeSavedFile parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.removeSavedFile(createUTSRemoveSavedFileOptions(_args[1] as UTSJSONObject))
                }
                // Asynchronous decompressing read through ReadCompressedFileOptions.
                numberEquals(_methodId, 31) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.readCompressedFile parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.readCompressedFile(createUTSReadCompressedFileOptions(_args[1] as UTSJSONObject))
                }
                // Both the path and the algorithm name are required here, so the count must be
                // exactly 3. The result is returned directly.
                numberEquals(_methodId, 32) -> {
                    if (_args.size != 3) {
                        throw UTSError("FileSystemManager.readCompressedFileSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    return@registerUTSMethod _self.readCompressedFileSync(_args[1] as String, _args[2] as String)
                }
                // Asynchronous save through SaveFileOptions.
                numberEquals(_methodId, 33) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.saveFile parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.saveFile(createUTSSaveFileOptions(_args[1] as UTSJSONObject))
                }
                // The destination path is optional. Two elements save with a null filePath and
                // three forward the given value, and in both cases the result goes back to JS.
                numberEquals(_methodId, 34) -> {
                    if (_args.size == 2) {
                        val _self = _args[0] as FileSystemManager
                        return@registerUTSMethod _self.saveFileSync(_args[1] as String, null)
                    } else if (_args.size == 3) {
                        val _self = _args[0] as FileSystemManager
                        return@registerUTSMethod _self.saveFileSync(_args[1] as String, _args[2] as String?)
                    } else {
                        throw UTSError("FileSystemManager.saveFileSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                }
                // Asynchronous stat through StatOptions.
                numberEquals(_methodId, 35) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.stat parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.stat(createUTSStatOptions(_args[1] as UTSJSONObject))
                }
                // The recursive flag is required positionally, and the result is returned without
                // registerJavaScriptClassInstance.
                numberEquals(_methodId, 36) -> {
                    if (_args.size != 3) {
                        throw UTSError("FileSystemManager.statSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    return@registerUTSMethod _self.statSync(_args[1] as String, _args[2] as Boolean)
                }
                // Path-based truncate through TruncateFileOptions.
                numberEquals(_methodId, 37) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.truncate parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.truncate(createUTSTruncateFileOptions(_args[1] as UTSJSONObject))
                }
                // length is optional here. Two elements pass null and three forward a Number that
                // may itself be null. This differs from ftruncateSync, where length is required.
                numberEquals(_methodId, 38) -> {
                    if (_args.size == 2) {
                        val _self = _args[0] as FileSystemManager
                        _self.truncateSync(_args[1] as String, null)
                    } else if (_args.size == 3) {
                        val _self = _args[0] as FileSystemManager
                        _self.truncateSync(_args[1] as String, _args[2] as Number?)
                    } else {
                        throw UTSError("FileSystemManager.truncateSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                }
                // Asynchronous unlink through UnLinkOptions.
                numberEquals(_methodId, 39) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.unlink parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.unlink(createUTSUnLinkOptions(_args[1] as UTSJSONObject))
                }
                // Takes the file path as a plain string.
                numberEquals(_methodId, 40) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.unlinkSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.unlinkSync(_args[1] as String)
                }
                // Asynchronous unzip through UnzipFileOptions.
                numberEquals(_methodId, 41) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.unzip parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.unzip(createUTSUnzipFileOptions(_args[1] as UTSJSONObject))
                }
                // Converts the options and returns the unzipSync result directly.
                numberEquals(_methodId, 42) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.unzipSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    return@registerUTSMethod _self.unzipSync(createUTSUnzipSyncOptions(_args[1] as UTSJSONObject))
                }
                // Asynchronous writeFile through WriteFileOptions.
                numberEquals(_methodId, 43) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.writeFile parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.writeFile(createUTSWriteFileOptions(_args[1] as UTSJSONObject))
                }
                // Same three-or-four element scheme as appendFileSync, with encoding defaulting to
                // null when left out.
                numberEquals(_methodId, 44) -> {
                    if (_args.size == 3) {
                        val _self = _args[0] as FileSystemManager
                        _self.writeFileSync(_args[1] as String, _args[2] as Any, null)
                    } else if (_args.size == 4) {
                        val _self = _args[0] as FileSystemManager
                        _self.writeFileSync(_args[1] as String, _args[2] as Any, _args[3] as String?)
                    } else {
                        throw UTSError("FileSystemManager.writeFileSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                }
                // Asynchronous descriptor write through WriteOptions.
                numberEquals(_methodId, 45) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.write parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    _self.write(createUTSWriteOptions(_args[1] as UTSJSONObject))
                }
                // Returns the writeSync result directly.
                numberEquals(_methodId, 46) -> {
                    if (_args.size != 2) {
                        throw UTSError("FileSystemManager.writeSync parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    val _self = _args[0] as FileSystemManager
                    return@registerUTSMethod _self.writeSync(createUTSWriteSyncOptions(_args[1] as UTSJSONObject))
                }
                // Ids 47 to 56 are getter and setter pairs for Stats fields: odd ids read a field,
                // and the next even id writes it. These branches do not check _args.size; a getter
                // reads only _args[0], and a setter reads _args[1] as the new value.
                numberEquals(_methodId, 47) -> {
                    return@registerUTSMethod (_args[0] as Stats).mode
                }
                // The setter casts the value to Number, so a non-numeric value throws before
                // assignment. It returns true once the field is written.
                numberEquals(_methodId, 48) -> {
                    val _self = _args[0] as Stats
                    _self.mode = _args[1] as Number
                    return@registerUTSMethod true
                }
                // Getter for size, same shape as the mode getter.
                numberEquals(_methodId, 49) -> {
                    return@registerUTSMethod (_args[0] as Stats).size
                }
                // The setter for size follows the same cast-assign-return-true steps.
                numberEquals(_methodId, 50) -> {
                    val _self = _args[0] as Stats
                    _self.size = _args[1] as Number
                    return@registerUTSMethod true
                }
                // Getter for lastAccessedTime.
                numberEquals(_methodId, 51) -> {
                    return@registerUTSMethod (_args[0] as Stats).lastAccessedTime
                }
                // Setter for lastAccessedTime; the value must be a Number.
                numberEquals(_methodId, 52) -> {
                    val _self = _args[0] as Stats
                    _self.lastAccessedTime = _args[1] as Number
                    return@registerUTSMethod true
                }
                // Getter for lastModifiedTime.
                numberEquals(_methodId, 53) -> {
                    return@registerUTSMethod (_args[0] as Stats).lastModifiedTime
                }
                // Setter for lastModifiedTime; the value must be a Number.
                numberEquals(_methodId, 54) -> {
                    val _self = _args[0] as Stats
                    _self.lastModifiedTime = _args[1] as Number
                    return@registerUTSMethod true
                }
                // Reads the mIsFile field directly, unlike id 58, which calls the isFile method.
                numberEquals(_methodId, 55) -> {
                    return@registerUTSMethod (_args[0] as Stats).mIsFile
                }
                // The value must be a non-null Boolean, or the cast throws.
                numberEquals(_methodId, 56) -> {
                    val _self = _args[0] as Stats
                    _self.mIsFile = _args[1] as Boolean
                    return@registerUTSMethod true
                }
                // Ids 57 and 58 are Stats methods with no JS arguments, so _args must hold only
                // the receiver.
                numberEquals(_methodId, 57) -> {
                    if (_args.size != 1) {
                        throw UTSError("Stats.isDirectory parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    return@registerUTSMethod (_args[0] as Stats).isDirectory()
                }
                // Same receiver-only check as isDirectory.
                numberEquals(_methodId, 58) -> {
                    if (_args.size != 1) {
                        throw UTSError("Stats.isFile parameters length error, got " + (_args.size - 1) + " parameters")
                    }
                    return@registerUTSMethod (_args[0] as Stats).isFile()
                }
                else -> {
                    // Any id outside 0 to 58 ends here. The id is formatted in base 10, so an
                    // unknown id 59 produces "methodId 59 not found in module
                    // _uni-fileSystemManager".
                    throw UTSError("methodId " + _methodId.toString(10) + " not found in module _uni-fileSystemManager")
                }
            }
            });
        }
    }
}
