package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.DCloudUniCanvasDom2.UniCanvasElementRegister
import uts.sdk.modules.DCloudUniCanvasDom2.UniUTSMethodRegister

object IoDcloudUtsUniCanvasDom2AutoRegister : UTSAutoRegisterEntry {
  override fun registerMethods() {
    UniUTSMethodRegister.registerUTSMethod()
  }

  /**
   * Registers the module's element, made by its tag.
   */
  override fun registerComponents() {
    UniCanvasElementRegister.registerComponent()
  }
}
