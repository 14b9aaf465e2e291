package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.DCloudUniArrayBufferToBase64.UniUTSMethodRegister

object IoDcloudUtsUniArrayBufferToBase64AutoRegister : UTSAutoRegisterEntry {
  override fun registerMethods() {
    UniUTSMethodRegister.registerUTSMethod()
  }

  /**
   * Left empty because this module registers methods only, no components.
   */
  override fun registerComponents() {
  }
}
