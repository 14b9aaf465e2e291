package uts.sdk.modules.DCloudUniLoading

import io.dcloud.uniappxv.runtime.UniViewElementImpl

/**
 * The loading tag's element; NativeLoading binds its ring into it.
 */
open class UniLoadingElement : UniViewElementImpl() {
    override var tagName: String = "LOADING"
    override var nodeName: String = "LOADING"
}
