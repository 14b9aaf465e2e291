package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.DCloudUniWeixinCommon.UniUTSMethodRegister

object IoDcloudUtsUniWeixinCommonAutoRegister : UTSAutoRegisterEntry {
  override fun registerMethods() {
    UniUTSMethodRegister.registerUTSMethod()
  }

  override fun registerComponents() {
  }
}
