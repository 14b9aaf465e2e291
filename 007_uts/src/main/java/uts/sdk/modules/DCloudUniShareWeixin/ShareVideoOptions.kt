/*
 * Holds the parameters of a video share request: the target scene, the video link, and optional
 * thumbnail bytes, title and description. The single constructor sets all five fields at once.
 */
package uts.sdk.modules.DCloudUniShareWeixin

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ShareVideoOptions : UTSObject {
    /**
     * scene and videoUrl are marked JsonNotNull and typed non-null, unlike the three optional
     * fields below.
     */
    @JsonNotNull
    open var scene: Int = 0;

    // 分享的视频链接
    @JsonNotNull
    open var videoUrl: String = "";

    // 缩略图 byte 数组
    open var thumbData: ByteArray? = null;

    // 标题
    open var title: String? = null;

    // 描述
    open var description: String? = null;
    /**
     * videoUrl is the only argument without a default, so every caller must supply it; scene falls
     * back to 0.
     */
    constructor(scene: Int = 0, videoUrl: String, thumbData: ByteArray? = null, title: String? = null, description: String? = null) : super() {
        this.scene = scene
        this.videoUrl = videoUrl
        this.thumbData = thumbData
        this.title = title
        this.description = description
    }
}
