package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.DCloudUniForm.UniInputElementRegister
import uts.sdk.modules.DCloudUniForm.UniTextareaElementRegister
import uts.sdk.modules.DCloudUniForm.UniUTSMethodRegister

/**
 * Registers the input and textarea elements and this module's methods.
 */
object IoDcloudUtsUniFormAutoRegister : UTSAutoRegisterEntry {
    override fun registerComponents() {
        UniInputElementRegister.registerComponent()
        UniTextareaElementRegister.registerComponent()
    }

    override fun registerMethods() {
        UniUTSMethodRegister.registerUTSMethod()
    }
}
