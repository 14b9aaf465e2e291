/*
 * Sends content to WeChat through the WeChat OpenSDK and reports the result to the caller's
 * success, fail and complete callbacks. The constructor reads the app id from the manifest
 * metadata and builds the IWXAPI handle; every later send goes through that handle. share() stores
 * the options under a generated transaction id, checks them, and picks a handler by type. The
 * handler builds a WXMediaMessage, and sendShareRequest sends it and waits once for the
 * "uni-share-weixin" event. handleResp matches that event's transaction back to the stored
 * options, removes the entry and calls the callbacks.
 */
package uts.sdk.modules.DCloudUniShareWeixin

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.dcloud.uniapp.extapi.once
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString
import io.dcloud.uts.toString_number_nullable

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

import uts.sdk.modules.DCloudUniShare.ShareOptions
import uts.sdk.modules.DCloudUniShare.ShareSuccess

/**
 * Each new instance replaces the companion's instance field.
 */
open class UniShareWeixinProviderImpl : UniShareWeixinProvider {


    /**
     * The constructor must finish before share() is called. If the manifest has no app id, WXApi
     * stays null and isWeChatInstalled stays false. share() then fails with APP_ID_NOT_FOUND
     * before any code touches WXApi.
     */
    constructor() {
        instance = this
        // getMetadata returns null when the key is missing or the lookup throws. Both cases take
        // the same path here.
        APP_ID = this.getMetadata(WX_APPID)
        if (APP_ID != null) {
            WXApi = WXAPIFactory.createWXAPI(UTSAndroid.getAppContext()!!,APP_ID,true)
            // The install check runs only once, in the constructor. A WeChat app installed or
            // removed later is not seen by this instance.
            isWeChatInstalled = WXApi!!.isWXAppInstalled()
            isAppExist = isWeChatInstalled
        }
    }

    override var id:String = "weixin"

    override var description:String = "微信分享"

    /**
     * Stays null when there is no app id. Otherwise it copies isWeChatInstalled as it was at
     * construction.
     */
    override var isAppExist :Boolean? = null

    companion object {
        var instance:UniShareWeixinProviderImpl? = null
    }

    override var isWeChatInstalled: Boolean = false;

    // 存储待处理的分享任务
    private val shareTasks = Map<String, ShareOptions>()

    // 保存application Id
    private var APP_ID: String? = null

    /**
     * 微信API对象
     */
    private var WXApi: IWXAPI? = null

    // 主动分享结果
    public fun handleResp(resp: UTSJSONObject) {
        // The transaction field ties a response to the options stored by share(). A response with
        // an unknown or missing transaction is ignored.
        val transId: String? = resp.getString("transaction")
        if (transId != null) {
            val options: ShareOptions? = shareTasks.get(transId)
            if (options != null) {
                // The entry is removed before any callback runs. A second response with the same
                // transaction finds nothing, so the callbacks fire at most once per share.
                shareTasks.delete(transId)
                try {
                    val errCode: Number? = resp.getNumber("errCode")
                    // An errCode of 0 is success. complete receives the same ShareSuccess object
                    // as success.
                    if (numberEquals(errCode, 0)) {
                        val success = ShareSuccess()
                        if (options.success != null) {
                            options.success!!(success)
                        }
                        if (options.complete != null) {
                            options.complete!!(success)
                        }
                        return
                    }
                    // -2 and -4 get fixed Chinese messages. Any other non-zero code uses the
                    // response's errStr as the detail text.
                    if (numberEquals(errCode, -2)) {
                        val error = getError(
                            ShareWeixinErrorCode__1.TYPE_SHARE_FAIL, "用户取消分享"
                        )
                        if (options.fail != null) {
                            options.fail!!(error)
                        }
                        if (options.complete != null) {
                            options.complete!!(error)
                        }
                        return
                    }
                    if (numberEquals(errCode, -4)) {
                        val error = getError(
                            ShareWeixinErrorCode__1.TYPE_SHARE_FAIL, "分享被拒绝"
                        )
                        if (options.fail != null) {
                            options.fail!!(error)
                        }
                        if (options.complete != null) {
                            options.complete!!(error)
                        }
                        return
                    }
                    // This branch also catches a missing errCode, because a null code matches none
                    // of the values above.
                    val error = getError(
                        ShareWeixinErrorCode__1.TYPE_SHARE_FAIL, resp.getString("errStr")
                    )
                    if (options.fail != null) {
                        options.fail!!(error)
                    }
                    if (options.complete != null) {
                        options.complete!!(error)
                    }
                }
                catch (e: Exception) {
                    // An exception thrown by a caller's callback is only logged. It does not reach
                    // the event source.
                    console.log(
                        "handleResp 回调执行异常: " + e.message
                    )
                }
            }
        }
    }

    /**
     * Reads the application-level meta-data bundle. Returns null if the bundle or the key is
     * absent, or if the lookup throws.
     */
    private fun getMetadata(key: String): String? {
        try {
            val appContext = UTSAndroid.getAppContext()!!
            return appContext.getPackageManager()
                .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData?.getString(
                    key
                )
        } catch (e: Exception) {
            console.log("获取Metadata失败: " + e.message)
        }
        return null
    }

    /**
     * 获取字符串的字节长度，UTF-8中一个汉字是3个字节
     */
    private fun getByteLength(str: String): Int {
        // Counts UTF-8 bytes, not characters. For example, "微信" is 2 characters but 6 bytes, and
        // "ab" is 2 bytes.
        return str.toByteArray(Charset.forName("UTF-8")).size
    }

    /**
     * 分享文本
     */
    fun shareText(options: ShareTextOptions, transaction: String) {
        // The same text fills both the text object and the message description.
        val textObj = WXTextObject()
        textObj.text = options.text
        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.description = options.text
        msg.title = options.title
        sendShareRequest(options.scene, msg, transaction)
    }

    /**
     * 分享图片
     */
    fun shareImage(options: ShareImageOptions, transaction: String) {
        // The existence check runs before anything else. A missing file throws PARAMETERS_INVALID,
        // which share's task turns into fail and complete callbacks.
        val f = File(options.imagePath)
        if (!f.exists()) {
            throw getError(
                ShareWeixinErrorCode__1.PARAMETERS_INVALID, "图片文件不存在"
            )
        }
        val imgObj = WXImageObject()
        //默认使用文件绝对路径，条件满足时改用 FileProvider 的 content uri
        var absPath: String? = options.imagePath
        // Switches to a FileProvider content URI only when the installed WeChat reports an API
        // level of at least WX_MIN_VERSION_FOR_FILE_PROVIDER. Otherwise WeChat gets the raw
        // absolute path.
        if (checkVersionValid() && checkAndroidNotBelowN()) {
            val contentUri = UTSAndroid.getFileProviderUri(f)
            // The WeChat package is granted read access to the content URI. Without this grant it
            // cannot open a file owned by this app.
            UTSAndroid.getAppContext()?.grantUriPermission(
                "com.tencent.mm", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            absPath = contentUri.toString_number_nullable()
        }
        imgObj.setImagePath(absPath)
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        msg.title = options.title
        msg.description = options.description
        val realOpt = BitmapFactory.Options()
        // This first decode reads only the image size and allocates no pixels. If decoding fails,
        // outWidth and outHeight are negative, so the loop below leaves sampleSize at 1.
        realOpt.inJustDecodeBounds = true
        BitmapFactory.decodeFile(
            options.imagePath, realOpt
        )
        val width: Int = realOpt.outWidth
        val height: Int = realOpt.outHeight
        val maxLenth: Int = 300
        var sampleSize = 1
        // Doubles sampleSize until both sides fit within 300. For example, a 1200×800 image goes 1
        // → 2 → 4, because 1200/4 = 300 is no longer greater than 300. The decode then yields
        // about 300×200.
        while ((width / sampleSize > maxLenth || height / sampleSize > maxLenth)) {
            sampleSize *= 2
        }
        val option = BitmapFactory.Options()
        option.inSampleSize = sampleSize
        var thumbBmp = BitmapFactory.decodeFile(options.imagePath, option)
        if (thumbBmp != null) {
            val thumbWidth = 150;
            val thumbHeight = 150;
            // The result is forced to 150×150 without keeping the aspect ratio. createScaledBitmap
            // can return its input unchanged, so the source is recycled only when a new bitmap was
            // made.
            var scaledBmp = android.graphics.Bitmap.createScaledBitmap(thumbBmp, thumbWidth, thumbHeight, true)
            if (thumbBmp != scaledBmp) {
                thumbBmp.recycle()
            }
            // bmpToByteArray recycles scaledBmp. If the thumbnail decode returned null, the
            // message is sent without thumbData.
            msg.thumbData = bmpToByteArray(scaledBmp, true)
        }
        sendShareRequest(options.scene, msg, transaction)
    }

    /**
     * 分享网页
     */
    fun shareWebpage(options: ShareWebpageOptions, transaction: String) {
        val webpageObj = WXWebpageObject()
        webpageObj.webpageUrl = options.webpageUrl
        val msg = WXMediaMessage()
        msg.mediaObject = webpageObj
        msg.title = options.title
        msg.description = options.description
        // thumbData is optional here. A null value leaves the message without a thumbnail.
        if (options.thumbData != null) {
            msg.thumbData = options.thumbData
        }
        sendShareRequest(options.scene, msg, transaction)
    }

    /**
     * 分享视频
     */
    fun shareVideo(options: ShareVideoOptions, transaction: String) {
        val videoObj = WXVideoObject()
        videoObj.videoUrl = options.videoUrl
        val msg = WXMediaMessage()
        msg.mediaObject = videoObj
        msg.title = options.title
        msg.description = options.description
        if (options.thumbData != null) {
            msg.thumbData = options.thumbData
        }
        sendShareRequest(options.scene, msg, transaction)
    }

    /**
     * 分享小程序
     */
    fun shareMiniProgram(options: ShareMiniProgramOptions, transaction: String) {
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.userName = options.id
        miniProgramObj.path = options.path
        // A missing mini program type is sent as 0.
        if (options.miniprogramType != null) {
            miniProgramObj.miniprogramType = options.miniprogramType!!
        }
        else {
            miniProgramObj.miniprogramType = 0
        }
        if (options.webpageUrl != null) {
            miniProgramObj.webpageUrl = options.webpageUrl
        }
        val msg = WXMediaMessage()
        msg.mediaObject = miniProgramObj
        msg.title = options.title
        msg.description = options.description
        if (options.thumbData != null) {
            msg.thumbData = options.thumbData
        }
        sendShareRequest(options.scene, msg, transaction)
    }

    /**
     * 压缩缩略图大小
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // Compresses to JPEG at quality 85 regardless of the source format.
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, output)
        // When needRecycle is true, the bitmap cannot be used after this call. Both callers pass
        // true and never touch the bitmap again.
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        }
        catch (e: Exception) {
            console.log(e.message)
        }
        return result
    }

    /**
     * 发送分享请求
     */
    private fun sendShareRequest(scene: Int, msg: WXMediaMessage, transaction: String) {
        val req = SendMessageToWX.Req()
        req.transaction = transaction
        req.message = msg
        req.scene = scene
        // sendReq returning false throws SEND_REQUEST_FAILED. Inside share's task, this removes
        // the stored entry and calls fail and complete. The event listener is registered only
        // after a successful send.
        if (!WXApi!!.sendReq(req)) {
            throw getError(
                ShareWeixinErrorCode__1.SEND_REQUEST_FAILED
            )
        }
        // 监听分享回调
        once("uni-share-weixin", { res: UTSJSONObject ->
            handleResp(res)
        })
    }

    /**
     * 分享入口
     */
    override fun share(options: ShareOptions) {
        // 生成唯一请求ID
        val transaction: String = "share_" + System.currentTimeMillis()
        // 存储任务信息
        shareTasks.set(transaction, options)
        // All checks and sending run inside this closure, so every thrown error goes through the
        // single catch below. Errors are reported through callbacks and are never thrown to
        // share's caller.
        val task: () -> Unit = {
            try {
                // The order of checks sets which error wins. A missing app id is reported before a
                // missing WeChat app, and both before any problem with the options.
                if (APP_ID == null) {
                    throw getError(
                        ShareWeixinErrorCode__1.APP_ID_NOT_FOUND
                    )
                }
                if (!isWeChatInstalled) {
                    throw getError(
                        ShareWeixinErrorCode__1.SEND_REQUEST_FAILED, "微信未安装"
                    )
                }
                //检测场景
                if (options.scene != null) {
                    // The scene is checked only when one is given. Otherwise DEFAULT_SCENE is
                    // filled in below, so every handler can use options.scene!! safely.
                    if (!SCENES.has(options.scene!!)) {
                        throw getError(
                            ShareWeixinErrorCode__1.SCENE_NOT_SUPPORT
                        )
                    }
                }
                //检测标题长度
                if (options.title != null) {
                    // The limit is in bytes, so Chinese text reaches it about three times sooner
                    // than ASCII text of the same length.
                    if (getByteLength(options.title!!) > TITLE_MAX_BYTES) {
                        throw getError(
                            ShareWeixinErrorCode__1.PARAMETERS_INVALID, "title字段不能超过 " + TITLE_MAX_BYTES.toString(10) + " 个字节"
                        )
                    }
                }
                //检测描述长度
                if (options.summary != null) {
                    if (getByteLength(options.summary!!) > SUMMARY_MAX_BYTES) {
                        throw getError(
                            ShareWeixinErrorCode__1.PARAMETERS_INVALID, "summary字段不能超过 " + SUMMARY_MAX_BYTES.toString(10) + " 个字节"
                        )
                    }
                }
                // This changes the caller's options object in place.
                options.scene = options.scene ?: DEFAULT_SCENE
                var type: Number = options.type
                // Type codes: 0 is webpage, 1 text, 2 image, 4 video, 5 mini program. Any other
                // number, including 3, throws TYPE_NOT_FOUND.
                if (numberEquals(type, 0)) {
                    handleWebpageShare(options, transaction)
                }
                else if (numberEquals(type, 1)) {
                    handleTextShare(options, transaction)
                }
                else if (numberEquals(type, 2)) {
                    handleImageShare(options, transaction)
                }
                else if (numberEquals(type, 4)) {
                    handleVideoShare(options, transaction)
                }
                else if (numberEquals(type, 5)) {
                    handleMiniProgramShare(options, transaction)
                }
                else throw getError(
                        ShareWeixinErrorCode__1.TYPE_NOT_FOUND
                    )
            }
            catch (e: Exception) {
                // Removing the entry means no later response can call the callbacks again for this
                // transaction.
                shareTasks.delete(transaction)
                // ShareWeixinError values keep their own code. Any other exception is wrapped as
                // TYPE_SHARE_FAIL, with its message appended.
                val error = if (e is ShareWeixinError) e else getError(
                    ShareWeixinErrorCode__1.TYPE_SHARE_FAIL, e.message
                )
                if (options.fail != null) {
                    options.fail!!(error)
                }
                if (options.complete != null) {
                    options.complete!!(error)
                }
            }
        }
        // 网页、视频、小程序分享需要准备缩略图，放到 io 线程执行
        if (numberEquals(options.type, 0) || numberEquals(options.type, 4) || numberEquals(options.type, 5)) {
            // Types 0, 4 and 5 may call createThumbData, which can download over HTTP. Running
            // them on the io dispatcher keeps that network work off the calling thread. In that
            // case share returns before any check has run.
            UTSAndroid.getDispatcher("io").async({ _ ->
                task()
            })
        }
        else {
            // Text and image shares run synchronously on the caller's thread, including the
            // image's file decoding.
            task()
        }
    }

    private fun handleTextShare(options: ShareOptions, transaction: String) {
        // Both null and an empty string are rejected. The summary becomes both the shared text and
        // the description.
        if (((options.summary == null) || (options.summary as String == ""))) {
            throw getError(
                ShareWeixinErrorCode__1.PARAMETERS_INVALID, "分享的内容不能为空"
            )
        }
        // SCENES maps the validated scene key to the numeric scene value that WeChat receives.
        shareText(
            ShareTextOptions((SCENES[options.scene!!] as Number).toInt(),
                options.summary!!,
                options.title,
                options.summary),
            transaction
        )
    }

    private fun handleImageShare(options: ShareOptions, transaction: String) {
        if (options.imageUrl == null) {
            throw getError(
                ShareWeixinErrorCode__1.PARAMETERS_INVALID, "图片地址不能为空"
            )
        }

        // The resolved absolute path must point to an existing file, or shareImage throws.
        val imagePath = UTSAndroid.convert2AbsFullPath(options.imageUrl!!);

        shareImage(
            ShareImageOptions((SCENES[options.scene!!] as Number).toInt(), imagePath, options.title, options.summary),
            transaction
        )
    }

    private fun handleVideoShare(options: ShareOptions, transaction: String) {
        if ((options.mediaUrl == null) || ((options.mediaUrl as String).length == 0)) {
            throw getError(
                ShareWeixinErrorCode__1.PARAMETERS_INVALID, "分享的视频地址不能为空"
            )
        }
        // A missing imageUrl and a failed thumbnail (missing file, decode error or failed
        // download) both end up as null. For video, either case is rejected.
        val thumbData = if (options.imageUrl != null) createThumbData(options.imageUrl!!) else null
        if (thumbData == null) {
            throw getError(
                ShareWeixinErrorCode__1.PARAMETERS_INVALID, "视频分享必须提供缩略图"
            )
        }
        shareVideo(
            ShareVideoOptions((SCENES[options.scene!!] as Number).toInt(),
                options.mediaUrl!!,
                thumbData!!,
                options.title,
                options.summary),
            transaction
        )
    }

    private fun handleWebpageShare(options: ShareOptions, transaction: String) {
        if ((options.href == null) || ((options.href as String).length == 0)) {
            throw getError(
                ShareWeixinErrorCode__1.PARAMETERS_INVALID, "分享的网页地址不能为空"
            )
        }
        // Unlike video and mini program shares, a webpage share goes on without a thumbnail when
        // createThumbData returns null.
        val thumbData = if (options.imageUrl != null) createThumbData(options.imageUrl!!) else null
        shareWebpage(
            ShareWebpageOptions((SCENES[options.scene!!] as Number).toInt(),
                options.href!!,
                thumbData,
                options.title,
                options.summary),
            transaction
        )
    }

    private fun handleMiniProgramShare(options: ShareOptions, transaction: String) {
        // The mini program id is required. The path, type and web URL are passed through even when
        // null.
        if ((options.miniProgram == null) || (options.miniProgram!!.id == null)) {
            throw getError(
                ShareWeixinErrorCode__1.PARAMETERS_INVALID, "需要填写小程序的原始ID"
            )
        }
        // As with video, a thumbnail is required. Any failure inside createThumbData shows up here
        // only as null.
        val thumbData = if (options.imageUrl != null) createThumbData(options.imageUrl!!) else null
        if (thumbData == null) {
            throw getError(
                ShareWeixinErrorCode__1.PARAMETERS_INVALID, "小程序分享必须提供缩略图"
            )
        }
        shareMiniProgram(
            ShareMiniProgramOptions((SCENES[options.scene!!] as Number).toInt(),
                options.miniProgram!!.id!!,
                options.miniProgram!!.path,
                options.miniProgram!!.type as Int?,
                thumbData!!,
                options.title,
                options.summary,
                options.miniProgram!!.webUrl),
            transaction
        )
    }

    /**
     * 创建缩略图数据
     */
    private fun createThumbData(imageUrl: String): ByteArray? {
        try {
            // The path is resolved before the scheme check, so HTTP and HTTPS URLs must still
            // start with those prefixes after conversion.
            val absPath = UTSAndroid.convert2AbsFullPath(imageUrl)
            var bitmap: Bitmap? = null
            if (
                absPath.startsWith("http://") || absPath.startsWith("https://")
            ) {
                bitmap = downloadImage(absPath)
            }
            else {
                // 检查本地文件是否存在
                val file = File(absPath)
                if (!file.exists()) {
                    console.log("缩略图文件不存在: " + absPath)
                    // The missing file is logged here. The caller sees only null, with no reason.
                    return null
                }
                bitmap = BitmapFactory.decodeFile(absPath)
            }
            if (bitmap != null) {
                // Same 150×150 scaling as shareImage, but with no subsampling. A large local or
                // downloaded image is decoded at full size first.
                var scaledBitmap = android.graphics.Bitmap.createScaledBitmap(bitmap, 150, 150, true)
                if (bitmap != scaledBitmap) {
                    bitmap.recycle()
                }
                return bmpToByteArray(scaledBitmap, true)
            }
        }
        catch (e: Exception) {
            console.log("创建缩略图失败: " + e.message)
        }
        // Reached when decoding gave no bitmap or when any step threw.
        return null
    }

    /**
     * 下载网络图片
     */
    private fun downloadImage(imageUrl: String): Bitmap? {
        var input: InputStream? = null
        var conn: HttpURLConnection? = null
        try {
            val url = URL(imageUrl)
            // Only HTTP and HTTPS URLs reach this method, so the cast to HttpURLConnection holds.
            conn = url.openConnection() as HttpURLConnection
            conn.doInput = true
            conn.connect()
            input = conn.getInputStream()
            return BitmapFactory.decodeStream(input)
        }
        catch (e: Exception) {
            console.log("下载图片失败: " + e.message)
            return null
        }
        finally {
            // Runs after the return value has been computed. The stream is closed and the
            // connection dropped on both success and failure.
            input?.close()
            conn?.disconnect()
        }
    }

    /**
     * 检查版本是否支持使用 content 分享
     */
    private fun checkVersionValid():Boolean {
        // Throws if WXApi is null. It is reached only after share() has confirmed that the app id
        // exists.
        return WXApi!!.getWXAppSupportAPI() >= WX_MIN_VERSION_FOR_FILE_PROVIDER
    }

    /**
     * 检查手机系统是否满足 Android N 及以上的要求，始终视为满足
     */
    private fun checkAndroidNotBelowN():Boolean {
        return true
    }

    /**
     * 获取错误信息
     */
    private fun getError(code: ShareWeixinErrorCode__1, message: String? = null):ShareWeixinError {
        val realCode = code.value
        val defMessage = SHARE_WEIXIN_UNI_ERROR_CODES.get(realCode) ?: "未知错误"
        // The detail is appended after the table's default text. For example, a message "图片文件不存在"
        // gives "<default>, 图片文件不存在". A code missing from SHARE_WEIXIN_UNI_ERROR_CODES falls back
        // to "未知错误".
        val msg = if ((message != null)) ("" + defMessage + ", " + message) else defMessage
        return ShareWeixinError(realCode, msg as String)
    }
}
