package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.DCloudUniCreateInnerAudioContext.UniUTSMethodRegister

object IoDcloudUtsUniCreateInnerAudioContextAutoRegister : UTSAutoRegisterEntry {
  override fun registerMethods() {
    UniUTSMethodRegister.registerUTSMethod()
  }

  /**
   * Left empty because this module registers methods only, no components.
   */
  override fun registerComponents() {
  }
}
