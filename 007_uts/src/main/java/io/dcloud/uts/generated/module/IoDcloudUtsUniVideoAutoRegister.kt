package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.DCloudUniVideo.UniUTSMethodRegister
import uts.sdk.modules.DCloudUniVideo.UniVideoElementRegister

/**
 * Registers the video element component and this module's methods.
 */
object IoDcloudUtsUniVideoAutoRegister : UTSAutoRegisterEntry {
    override fun registerComponents() {
        UniVideoElementRegister.registerComponent()
    }

    override fun registerMethods() {
        UniUTSMethodRegister.registerUTSMethod()
    }
}
