/*
 * Registers the deep-link module's bridge methods through UniUTSMethodRegister during
 * auto-registration, and registers no components.
 */
package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.deepLink.UniUTSMethodRegister

object UtsSdkModulesDeepLinkAutoRegister : UTSAutoRegisterEntry {
   override fun registerComponents() {

   }
   override fun registerMethods() {
      UniUTSMethodRegister.registerUTSMethod()
   }
}
