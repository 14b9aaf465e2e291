package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.DCloudUniWebView.UniUTSMethodRegister
import uts.sdk.modules.DCloudUniWebView.UniWebViewElementRegister

/**
 * Registers the web-view element component and this module's methods.
 */
object UtsSdkModulesUniWebViewAutoRegister : UTSAutoRegisterEntry {
    override fun registerComponents() {
        UniWebViewElementRegister.registerComponent()
    }

    override fun registerMethods() {
        UniUTSMethodRegister.registerUTSMethod()
    }
}
