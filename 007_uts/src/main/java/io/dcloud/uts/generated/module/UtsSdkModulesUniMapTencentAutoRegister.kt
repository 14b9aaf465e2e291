/*
 * Registers the DCloudUniMapTencent module with UTS auto-registration in two parts:
 * registerComponents delegates to UniMapElementRegister, and registerMethods delegates to that
 * module's UniUTSMethodRegister.
 */
package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.DCloudUniMapTencent.UniMapElementRegister
import uts.sdk.modules.DCloudUniMapTencent.UniUTSMethodRegister

object UtsSdkModulesUniMapTencentAutoRegister : UTSAutoRegisterEntry {
    override fun registerComponents() {
        UniMapElementRegister.registerComponent()
    }

    override fun registerMethods() {
        UniUTSMethodRegister.registerUTSMethod()
    }
}
