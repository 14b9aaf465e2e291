package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.DCloudUniOauth.UniUTSMethodRegister

object IoDcloudUtsUniOauthAutoRegister : UTSAutoRegisterEntry {
  override fun registerMethods() {
    UniUTSMethodRegister.registerUTSMethod()
  }

  override fun registerComponents() {
  }
}
