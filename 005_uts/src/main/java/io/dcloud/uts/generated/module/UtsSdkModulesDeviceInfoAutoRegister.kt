/*
 * Auto-registration entry for device-info: registers no components and delegates method
 * registration to UniUTSMethodRegister.
 */
package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.deviceInfo.UniUTSMethodRegister

object UtsSdkModulesDeviceInfoAutoRegister : UTSAutoRegisterEntry {
    override fun registerComponents() = Unit

    override fun registerMethods() {
        UniUTSMethodRegister.registerUTSMethod()
    }
}
