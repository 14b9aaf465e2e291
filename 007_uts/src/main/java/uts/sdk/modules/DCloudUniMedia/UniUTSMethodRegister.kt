/*
 * Turns bridge calls for the "_uni-media" module into typed Kotlin calls. registerUTSMethod
 * registers one handler with UTSBridge. The handler picks a media function by numeric methodId and
 * checks that exactly one argument was passed. It then hands that UTSJSONObject to the matching
 * createUTS*Options factory. Each factory reads plain fields by key and casts them, and wraps any
 * success, fail or complete UTSCallback in a typed Kotlin function cached on the callback's fnJS.
 * The handler returns whatever the media function returns, and throws UTSError for a wrong
 * argument count or an unknown id.
 */
package uts.sdk.modules.DCloudUniMedia

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.autoregister.UTSAutoRegister
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds no instance state; all of its work is in the companion object, so instances of this open
 * class add nothing.
 */
open class UniUTSMethodRegister {
    /**
     * Inside the lambda registered below, `this` refers to this companion, which is how the
     * handler reaches the factory methods.
     */
    companion object {
        /**
         * Builds ChooseFileOptions by reading each key, then wrapping each callback key that is
         * present and non-null. Every plain field is optional, so an empty object yields options
         * with all nulls.
         */
        fun createUTSChooseFileOptions(options:UTSJSONObject):ChooseFileOptions {
            // A missing key gives null here, but a value of the wrong runtime type throws
            // ClassCastException, for example a string in count.
            val count=options.get("count") as Number?
            val type=options.get("type") as String?
            val extension=options.get("extension") as UTSArray<String>?
            val sizeType=options.get("sizeType")
            // Unlike its neighbours, sizeType above is not cast, so whatever value type the caller
            // sent reaches ChooseFileOptions unchanged.
            val sourceType=options.get("sourceType") as UTSArray<String>?
            // The Kotlin wrapper is cached on the callback and created on first use
            val success=if (options.hasOwnProperty("success") && options.get("success") != null) {
                // Both hasOwnProperty and a non-null value are required, so a key set to null
                // yields a null callback, the same as an absent key.
                var fnJS = (options.get("success")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    // The wrapper captures options and reads "success" again on each call rather
                    // than holding the callback it saw here. A cached wrapper therefore keeps
                    // reading from the options object it was first built from, even when a later
                    // call passes a new options object holding the same callback.
                    fnJS = fun(res: ChooseFileSuccess) { (options.get("success")!! as UTSCallback).invoke(res) }
                    (options.get("success")!! as UTSCallback).fnJS = fnJS
                }
                // Generic parameter types are erased at runtime, so this cast checks only that
                // fnJS is a one-argument function, not its parameter type.
                fnJS as (res: ChooseFileSuccess) -> Unit
            } else (null)
            // Same pattern as success, with the wrapper typed to take an IMediaError.
            val fail=if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: IMediaError) { (options.get("fail")!! as UTSCallback).invoke(res) }
                    (options.get("fail")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: IMediaError) -> Unit
            } else (null)
            // complete takes Any? because it receives whatever the success or fail path passes on,
            // and this code does not narrow it.
            val complete=if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var fnJS = (options.get("complete")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: Any?) { (options.get("complete")!! as UTSCallback).invoke(res) }
                    (options.get("complete")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: Any?) -> Unit
            } else (null)
            // Arguments are positional, so the order here must match the ChooseFileOptions
            // constructor; swapping two fields of the same type would still compile.
            return ChooseFileOptions(count, type, extension, sizeType, sourceType, success, fail, complete)
        }
        /**
         * Builds the nested crop settings for chooseImage; width and height are required and
         * quality and resize are optional.
         */
        fun createUTSChooseImageCropOptions(options:UTSJSONObject):ChooseImageCropOptions {
            // The `!!` throws NullPointerException when width is absent or null, so a crop object
            // without both dimensions fails the whole chooseImage call.
            val width=options.get("width")!! as Number
            val height=options.get("height")!! as Number
            // quality is a Number here, while createUTSCompressVideoOptions reads its quality as a
            // String.
            val quality=options.get("quality") as Number?
            val resize=options.get("resize") as Boolean?
            return ChooseImageCropOptions(width, height, quality, resize)
        }
        /**
         * Builds ChooseImageOptions. The only nested object is crop: when crop is present and
         * non-null it is converted with createUTSChooseImageCropOptions, otherwise it stays null.
         */
        fun createUTSChooseImageOptions(options:UTSJSONObject):ChooseImageOptions {
            val pageOrientation=options.get("pageOrientation") as String?
            val albumMode=options.get("albumMode") as String?
            val count=options.get("count") as Number?
            val sizeType=options.get("sizeType") as UTSArray<String>?
            val sourceType=options.get("sourceType") as UTSArray<String>?
            val extension=options.get("extension") as UTSArray<String>?
            val crop=if (options.hasOwnProperty("crop") && options.get("crop") != null) (this.createUTSChooseImageCropOptions(options.get("crop")!! as UTSJSONObject)) else (null)
            // Callbacks follow the same wrap-and-cache steps as in createUTSChooseFileOptions,
            // typed to ChooseImageSuccess.
            val success=if (options.hasOwnProperty("success") && options.get("success") != null) {
                var fnJS = (options.get("success")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: ChooseImageSuccess) { (options.get("success")!! as UTSCallback).invoke(res) }
                    (options.get("success")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: ChooseImageSuccess) -> Unit
            } else (null)
            val fail=if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: IMediaError) { (options.get("fail")!! as UTSCallback).invoke(res) }
                    (options.get("fail")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: IMediaError) -> Unit
            } else (null)
            val complete=if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var fnJS = (options.get("complete")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: Any?) { (options.get("complete")!! as UTSCallback).invoke(res) }
                    (options.get("complete")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: Any?) -> Unit
            } else (null)
            // Ten positional arguments; crop sits between extension and the callbacks.
            return ChooseImageOptions(pageOrientation, albumMode, count, sizeType, sourceType, extension, crop, success, fail, complete)
        }
        /**
         * Builds ChooseVideoOptions; every plain field is optional, and compressed is read as a
         * Boolean and maxDuration as a Number.
         */
        fun createUTSChooseVideoOptions(options:UTSJSONObject):ChooseVideoOptions {
            val pageOrientation=options.get("pageOrientation") as String?
            val albumMode=options.get("albumMode") as String?
            val sourceType=options.get("sourceType") as UTSArray<String>?
            val compressed=options.get("compressed") as Boolean?
            val maxDuration=options.get("maxDuration") as Number?
            val camera=options.get("camera") as String?
            val extension=options.get("extension") as UTSArray<String>?
            val success=if (options.hasOwnProperty("success") && options.get("success") != null) {
                // The cached fnJS is shared by every later options object that carries the same
                // UTSCallback instance.
                var fnJS = (options.get("success")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: ChooseVideoSuccess) { (options.get("success")!! as UTSCallback).invoke(res) }
                    (options.get("success")!! as UTSCallback).fnJS = fnJS
                }
                // If fnJS was first cached by a factory with a different success type, this cast
                // still passes because of erasure.
                fnJS as (res: ChooseVideoSuccess) -> Unit
            } else (null)
            val fail=if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: IMediaError) { (options.get("fail")!! as UTSCallback).invoke(res) }
                    (options.get("fail")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: IMediaError) -> Unit
            } else (null)
            // Like success and fail, complete is wrapped and cached on UTSCallback.fnJS.
            val complete=if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var fnJS = (options.get("complete")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: Any?) { (options.get("complete")!! as UTSCallback).invoke(res) }
                    (options.get("complete")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: Any?) -> Unit
            } else (null)
            // Positional order: pageOrientation, albumMode, sourceType, compressed, maxDuration,
            // camera, extension, then the three callbacks.
            return ChooseVideoOptions(pageOrientation, albumMode, sourceType, compressed, maxDuration, camera, extension, success, fail, complete)
        }
        /**
         * Builds CompressImageOptions; src is the only required field. width and height are read
         * as Strings, while compressedHeight and compressedWidth are Numbers.
         */
        fun createUTSCompressImageOptions(options:UTSJSONObject):CompressImageOptions {
            // A missing or null src throws NullPointerException before any callback is wrapped, so
            // none of this call's callbacks are cached on fnJS.
            val src=options.get("src")!! as String
            val quality=options.get("quality") as Number?
            val rotate=options.get("rotate") as Number?
            val width=options.get("width") as String?
            val height=options.get("height") as String?
            val compressedHeight=options.get("compressedHeight") as Number?
            val compressedWidth=options.get("compressedWidth") as Number?
            val success=if (options.hasOwnProperty("success") && options.get("success") != null) {
                var fnJS = (options.get("success")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: CompressImageSuccess) { (options.get("success")!! as UTSCallback).invoke(res) }
                    (options.get("success")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: CompressImageSuccess) -> Unit
            } else (null)
            val fail=if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: IMediaError) { (options.get("fail")!! as UTSCallback).invoke(res) }
                    (options.get("fail")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: IMediaError) -> Unit
            } else (null)
            val complete=if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var fnJS = (options.get("complete")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: Any?) { (options.get("complete")!! as UTSCallback).invoke(res) }
                    (options.get("complete")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: Any?) -> Unit
            } else (null)
            // compressedHeight is passed before compressedWidth; both are Number?, so swapping
            // them would still compile.
            return CompressImageOptions(src, quality, rotate, width, height, compressedHeight, compressedWidth, success, fail, complete)
        }
        /**
         * Builds CompressVideoOptions with a required src; quality is a String here, and bitrate,
         * fps and resolution are Numbers.
         */
        fun createUTSCompressVideoOptions(options:UTSJSONObject):CompressVideoOptions {
            val src=options.get("src")!! as String
            val quality=options.get("quality") as String?
            val bitrate=options.get("bitrate") as Number?
            val fps=options.get("fps") as Number?
            val resolution=options.get("resolution") as Number?
            val success=if (options.hasOwnProperty("success") && options.get("success") != null) {
                var fnJS = (options.get("success")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: CompressVideoSuccess) { (options.get("success")!! as UTSCallback).invoke(res) }
                    (options.get("success")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: CompressVideoSuccess) -> Unit
            } else (null)
            val fail=if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: IMediaError) { (options.get("fail")!! as UTSCallback).invoke(res) }
                    (options.get("fail")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: IMediaError) -> Unit
            } else (null)
            val complete=if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var fnJS = (options.get("complete")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: Any?) { (options.get("complete")!! as UTSCallback).invoke(res) }
                    (options.get("complete")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: Any?) -> Unit
            } else (null)
            // Positional order: src, quality, bitrate, fps, resolution, then success, fail,
            // complete.
            return CompressVideoOptions(src, quality, bitrate, fps, resolution, success, fail, complete)
        }
        /**
         * Builds GetImageInfoOptions from a required src plus the three optional callbacks.
         */
        fun createUTSGetImageInfoOptions(options:UTSJSONObject):GetImageInfoOptions {
            val src=options.get("src")!! as String
            val success=if (options.hasOwnProperty("success") && options.get("success") != null) {
                var fnJS = (options.get("success")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: GetImageInfoSuccess) { (options.get("success")!! as UTSCallback).invoke(res) }
                    (options.get("success")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: GetImageInfoSuccess) -> Unit
            } else (null)
            val fail=if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: IMediaError) { (options.get("fail")!! as UTSCallback).invoke(res) }
                    (options.get("fail")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: IMediaError) -> Unit
            } else (null)
            val complete=if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var fnJS = (options.get("complete")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: Any?) { (options.get("complete")!! as UTSCallback).invoke(res) }
                    (options.get("complete")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: Any?) -> Unit
            } else (null)
            // With only src given, the result holds src and three null callbacks.
            return GetImageInfoOptions(src, success, fail, complete)
        }
        /**
         * Same shape as createUTSGetImageInfoOptions, with success typed to GetVideoInfoSuccess.
         */
        fun createUTSGetVideoInfoOptions(options:UTSJSONObject):GetVideoInfoOptions {
            val src=options.get("src")!! as String
            val success=if (options.hasOwnProperty("success") && options.get("success") != null) {
                var fnJS = (options.get("success")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: GetVideoInfoSuccess) { (options.get("success")!! as UTSCallback).invoke(res) }
                    (options.get("success")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: GetVideoInfoSuccess) -> Unit
            } else (null)
            val fail=if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: IMediaError) { (options.get("fail")!! as UTSCallback).invoke(res) }
                    (options.get("fail")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: IMediaError) -> Unit
            } else (null)
            val complete=if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var fnJS = (options.get("complete")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: Any?) { (options.get("complete")!! as UTSCallback).invoke(res) }
                    (options.get("complete")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: Any?) -> Unit
            } else (null)
            return GetVideoInfoOptions(src, success, fail, complete)
        }
        /**
         * Builds SaveImageToPhotosAlbumOptions; the required key is filePath, not src as in the
         * info and compress factories.
         */
        fun createUTSSaveImageToPhotosAlbumOptions(options:UTSJSONObject):SaveImageToPhotosAlbumOptions {
            val filePath=options.get("filePath")!! as String
            val success=if (options.hasOwnProperty("success") && options.get("success") != null) {
                var fnJS = (options.get("success")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: SaveImageToPhotosAlbumSuccess) { (options.get("success")!! as UTSCallback).invoke(res) }
                    (options.get("success")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: SaveImageToPhotosAlbumSuccess) -> Unit
            } else (null)
            val fail=if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: IMediaError) { (options.get("fail")!! as UTSCallback).invoke(res) }
                    (options.get("fail")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: IMediaError) -> Unit
            } else (null)
            val complete=if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var fnJS = (options.get("complete")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: Any?) { (options.get("complete")!! as UTSCallback).invoke(res) }
                    (options.get("complete")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: Any?) -> Unit
            } else (null)
            // With only filePath given, the result holds filePath and three null callbacks.
            return SaveImageToPhotosAlbumOptions(filePath, success, fail, complete)
        }
        /**
         * Same shape as createUTSSaveImageToPhotosAlbumOptions, with success typed to
         * SaveVideoToPhotosAlbumSuccess.
         */
        fun createUTSSaveVideoToPhotosAlbumOptions(options:UTSJSONObject):SaveVideoToPhotosAlbumOptions {
            val filePath=options.get("filePath")!! as String
            val success=if (options.hasOwnProperty("success") && options.get("success") != null) {
                var fnJS = (options.get("success")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: SaveVideoToPhotosAlbumSuccess) { (options.get("success")!! as UTSCallback).invoke(res) }
                    (options.get("success")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: SaveVideoToPhotosAlbumSuccess) -> Unit
            } else (null)
            val fail=if (options.hasOwnProperty("fail") && options.get("fail") != null) {
                var fnJS = (options.get("fail")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: IMediaError) { (options.get("fail")!! as UTSCallback).invoke(res) }
                    (options.get("fail")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: IMediaError) -> Unit
            } else (null)
            val complete=if (options.hasOwnProperty("complete") && options.get("complete") != null) {
                var fnJS = (options.get("complete")!! as UTSCallback).fnJS
                if (fnJS == null) {
                    fnJS = fun(res: Any?) { (options.get("complete")!! as UTSCallback).invoke(res) }
                    (options.get("complete")!! as UTSCallback).fnJS = fnJS
                }
                fnJS as (res: Any?) -> Unit
            } else (null)
            return SaveVideoToPhotosAlbumOptions(filePath, success, fail, complete)
        }
        /**
         * Registers one dispatcher for all nine media methods rather than one registration per
         * method.
         */
        @UTSAutoRegister
        fun registerUTSMethod() {
            // The lambda gets a numeric methodId and the argument array. Each id is tested in
            // turn, the first match returns, and the ids must match the ones the calling side
            // sends.
            UTSBridge.registerUTSMethod("_uni-media", { methodId, args ->
                if (numberEquals(methodId, 0)) {
                    // Every method takes exactly one options object. Passing none gives, for
                    // example, "chooseImage parameters length error, got 0 parameters".
                    if (args.size != 1) {
                        throw UTSError("chooseImage parameters length error, got ${args.size} parameters")
                    }
                    // args[0] must be a UTSJSONObject, or the cast throws ClassCastException
                    // before chooseImage runs.
                    return@registerUTSMethod chooseImage(this.createUTSChooseImageOptions(args[0] as UTSJSONObject))
                }
                // Id 1 maps to chooseFile, not chooseVideo; video selection is id 5.
                if (numberEquals(methodId, 1)) {
                    if (args.size != 1) {
                        throw UTSError("chooseFile parameters length error, got ${args.size} parameters")
                    }
                    return@registerUTSMethod chooseFile(this.createUTSChooseFileOptions(args[0] as UTSJSONObject))
                }
                // Ids 2 and 3 cover image info and saving an image to the album; the image
                // compressor follows at 4.
                if (numberEquals(methodId, 2)) {
                    if (args.size != 1) {
                        throw UTSError("getImageInfo parameters length error, got ${args.size} parameters")
                    }
                    return@registerUTSMethod getImageInfo(this.createUTSGetImageInfoOptions(args[0] as UTSJSONObject))
                }
                if (numberEquals(methodId, 3)) {
                    if (args.size != 1) {
                        throw UTSError("saveImageToPhotosAlbum parameters length error, got ${args.size} parameters")
                    }
                    // A missing filePath surfaces here as a NullPointerException from the factory,
                    // not as a UTSError.
                    return@registerUTSMethod saveImageToPhotosAlbum(this.createUTSSaveImageToPhotosAlbumOptions(args[0] as UTSJSONObject))
                }
                if (numberEquals(methodId, 4)) {
                    if (args.size != 1) {
                        throw UTSError("compressImage parameters length error, got ${args.size} parameters")
                    }
                    return@registerUTSMethod compressImage(this.createUTSCompressImageOptions(args[0] as UTSJSONObject))
                }
                // Ids 5 to 8 are the video counterparts, in the order choose, info, save,
                // compress.
                if (numberEquals(methodId, 5)) {
                    if (args.size != 1) {
                        throw UTSError("chooseVideo parameters length error, got ${args.size} parameters")
                    }
                    return@registerUTSMethod chooseVideo(this.createUTSChooseVideoOptions(args[0] as UTSJSONObject))
                }
                if (numberEquals(methodId, 6)) {
                    if (args.size != 1) {
                        throw UTSError("getVideoInfo parameters length error, got ${args.size} parameters")
                    }
                    return@registerUTSMethod getVideoInfo(this.createUTSGetVideoInfoOptions(args[0] as UTSJSONObject))
                }
                if (numberEquals(methodId, 7)) {
                    if (args.size != 1) {
                        throw UTSError("saveVideoToPhotosAlbum parameters length error, got ${args.size} parameters")
                    }
                    // As in the other branches, the value returned by saveVideoToPhotosAlbum is
                    // returned to the bridge unchanged.
                    return@registerUTSMethod saveVideoToPhotosAlbum(this.createUTSSaveVideoToPhotosAlbumOptions(args[0] as UTSJSONObject))
                }
                if (numberEquals(methodId, 8)) {
                    if (args.size != 1) {
                        throw UTSError("compressVideo parameters length error, got ${args.size} parameters")
                    }
                    // Highest id handled; any larger or unlisted id falls through to the error
                    // below.
                    return@registerUTSMethod compressVideo(this.createUTSCompressVideoOptions(args[0] as UTSJSONObject))
                }
                // Reached only when no branch matched. For example, methodId 9 gives "methodId 9
                // not found in module _uni-media", with toString(10) formatting the id in base
                // ten.
                throw UTSError("methodId ${methodId.toString(10)} not found in module _uni-media")
            })
        }
    }
}
