package app

import android.graphics.Bitmap
import android.view.View
import com.taobao.gcanvas.GCanvasJNI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WeChatStandIn
import io.dcloud.canvas.UniCanvasContext
import io.dcloud.canvas.UniCanvasView
import io.dcloud.uniapp.IUniError
import io.dcloud.uniappxv.runtime.UniNativeViewElementImpl
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import uts.sdk.modules.DCloudUniCanvasDom2.UniCanvasElement
import uts.sdk.modules.DCloudUniCanvasDom2.UniNativeCanvas
import uts.sdk.modules.DCloudUniOauth.LoginSuccess
import uts.sdk.modules.DCloudUniShare.ShareSuccess
import uts.sdk.modules.DCloudUniWeixinCommon.WXEntryActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WeixinAndCanvasTest {
    @Before
    fun phoneWithoutWeChat() {
        WeChatStandIn.installed = false
        WeChatStandIn.sendReqResult = false
        WeChatStandIn.sent.clear()
    }

    private fun errorOf(rec: Recorder) = (rec.calls.single()[0] as IUniError).let { listOf(it.errCode, it.errMsg) }

    /** WeChat answers: it opens the app's entry activity, which hands the reply to onResp (id 1). */
    private fun reply(resp: com.tencent.mm.opensdk.modelbase.BaseResp): WXEntryActivity {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        Host.call("_uni-weixin-common", 1, entry, resp)
        return entry
    }

    @Test
    fun oauthLoginWithoutWeChatOrProvider() {
        val fail = Recorder()
        Host.call("_uni-oauth", 0, _uO("provider" to "weixin", "fail" to fail))
        assertEquals(listOf<Any>(1310502, "微信未安装"), errorOf(fail))
        val none = Recorder()
        Host.call("_uni-oauth", 1, _uO("provider" to "qq", "fail" to none))
        assertEquals(listOf<Any>(1310600, "服务供应商获取失败"), errorOf(none))
        assertTrue(WeChatStandIn.sent.isEmpty())
    }

    @Test
    fun oauthLoginAnsweredThroughTheEntryActivity() {
        WeChatStandIn.installed = true
        WeChatStandIn.sendReqResult = true
        val ok = Recorder()
        Host.call("_uni-oauth", 0, _uO("provider" to "weixin", "success" to ok))
        val req = WeChatStandIn.sent.single() as SendAuth.Req
        assertEquals("snsapi_userinfo", req.scope)
        val entry = reply(SendAuth.Resp().apply { code = "c"; state = req.state })
        val success = ok.calls.single()[0] as LoginSuccess
        assertEquals(listOf("c", "c"), listOf(success.code, (success.authResult as UTSJSONObject)["code"]))
        assertTrue(entry.isFinishing)

        for ((errCode, code) in listOf(-2 to 1310509, -4 to 1310503)) {
            val fail = Recorder()
            Host.call("_uni-oauth", 0, _uO("provider" to "weixin", "fail" to fail))
            reply(SendAuth.Resp().apply { this.errCode = errCode })
            assertEquals(code, errorOf(fail)[0])
        }
        WeChatStandIn.sendReqResult = false
        val unsent = Recorder()
        Host.call("_uni-oauth", 0, _uO("provider" to "weixin", "fail" to unsent))
        assertEquals(1310507, errorOf(unsent)[0])

        val info = Recorder()
        Host.call("_uni-oauth", 1, _uO("provider" to "weixin", "success" to info, "fail" to info, "complete" to info))
        assertTrue(info.calls.isEmpty())
        val asked = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        Host.call("_uni-weixin-common", 2, asked, SendAuth.Req())
        assertTrue(asked.isFinishing)
    }

    @Test
    fun shareBuildsTheWeChatRequestsAndReportsErrors() {
        WeChatStandIn.installed = true
        WeChatStandIn.sendReqResult = true
        val image = File(RuntimeEnvironment.getApplication().cacheDir, "s.png")
        image.outputStream().use { Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        val ok = Recorder()
        Host.call("_uni-share", 0, _uO("type" to 1, "summary" to "hi", "success" to ok))
        val text = WeChatStandIn.sent.last() as SendMessageToWX.Req
        assertEquals(listOf<Any?>(0, "hi"), listOf(text.scene, (text.message!!.mediaObject as WXTextObject).text))
        reply(SendMessageToWX.Resp().apply { transaction = text.transaction })
        assertTrue(ok.calls.single()[0] is ShareSuccess)

        Host.call("_uni-share", 0, _uO("type" to 2, "imageUrl" to image.path, "scene" to "WXSceneTimeline"))
        val shot = WeChatStandIn.sent.last() as SendMessageToWX.Req
        assertEquals(listOf<Any?>(1, image.path), listOf(shot.scene, (shot.message!!.mediaObject as WXImageObject).imagePath))
        Host.call("_uni-share", 0, _uO("type" to 0, "href" to "https://a.example/p"))
        Host.idleUntil { WeChatStandIn.sent.size == 3 }
        assertEquals("https://a.example/p", (WeChatStandIn.sent.last() as SendMessageToWX.Req).message!!.mediaObject.let { (it as WXWebpageObject).webpageUrl })
        Host.call("_uni-share", 0, _uO("type" to 5, "imageUrl" to image.path, "miniProgram" to _uO("id" to "gh_1", "path" to "p/i")))
        Host.idleUntil { WeChatStandIn.sent.size == 4 }
        val mini = (WeChatStandIn.sent.last() as SendMessageToWX.Req).message!!
        assertEquals(listOf("gh_1", "p/i"), (mini.mediaObject as WXMiniProgramObject).let { listOf(it.userName, it.path) })
        assertTrue(mini.thumbData!!.isNotEmpty())

        val cases = listOf(
            _uO("type" to 1, "summary" to "s", "title" to "x".repeat(513)) to listOf<Any>(4000504, "参数填写错误, title字段不能超过 512 个字节"),
            _uO("type" to 1, "summary" to "s", "scene" to "X") to listOf<Any>(4000501, "该场景字段当前不支持"),
            _uO("type" to 9) to listOf<Any>(4000503, "分享类型不匹配，请确认类型是否正确"),
            _uO("provider" to "qq") to listOf<Any>(4000600, "未找到分享服务提供商,请确认 manifest.json 中配置信息是否正确"),
        )
        for ((options, expected) in cases) {
            val fail = Recorder()
            options["fail"] = fail
            Host.call("_uni-share", 0, options)
            assertEquals(expected, errorOf(fail))
        }
    }

    @Test
    fun canvasViewsBoundColouredAndDestroyed() {
        val activity = Host.launch().get()
        val native = Host.call("_uni-canvas-dom2", 0, UniNativeViewElementImpl(activity)) as UniNativeCanvas
        assertTrue(native.canvasView.parent != null)
        Host.call("_uni-canvas-dom2", 2, native, "#ff0000")
        assertEquals(0xffff0000.toInt(), GCanvasJNI.clearColors[native.canvasView.canvasKey])
        Host.call("_uni-canvas-dom2", 1, native)
        assertNull(native.canvasView.parent)

        val canvas = activity.page.createCustomNativeElement("canvas", false) as UniCanvasElement
        activity.page.registerElementId("c", canvas)
        assertEquals("CANVAS", Host.call("_uni-canvas-dom2", 3, canvas))
        Host.call("_uni-canvas-dom2", 9, canvas)
        assertTrue(canvas.getAndroidView<View>() is UniCanvasView)
        val got = Recorder()
        Host.call("_uni-canvas-dom2", 12, _uO("id" to "c", "success" to got))
        assertTrue(got.calls.isEmpty())
        Host.call("_uni-canvas-dom2", 8, canvas)
        val context = got.calls.single()[0] as UniCanvasContext
        assertEquals(canvas.renderView.canvasKey, context.canvasViewId)
        val missing = Recorder()
        Host.call("_uni-canvas-dom2", 12, _uO("id" to "none", "fail" to missing))
        assertEquals("canvas id \"none\" not found", (missing.calls.single()[0] as IUniError).errMsg)
        Host.call("_uni-canvas-dom2", 11, canvas)
        assertSame(null, (canvas.getAndroidView() as View).parent)
    }
}
