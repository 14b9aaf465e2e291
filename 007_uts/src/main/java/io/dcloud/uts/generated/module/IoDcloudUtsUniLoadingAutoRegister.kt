package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.DCloudUniLoading.UniLoadingElementRegister
import uts.sdk.modules.DCloudUniLoading.UniUTSMethodRegister

object IoDcloudUtsUniLoadingAutoRegister : UTSAutoRegisterEntry {
  override fun registerMethods() {
    UniUTSMethodRegister.registerUTSMethod()
  }

  /**
   * Registers the module's element, made by its tag.
   */
  override fun registerComponents() {
    UniLoadingElementRegister.registerComponent()
  }
}
