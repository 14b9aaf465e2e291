/*
 * Hooks the systemLocationSettings module into UTS auto-registration: registerMethods delegates to
 * that module's UniUTSMethodRegister, and registerComponents does nothing.
 */
package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.systemLocationSettings.UniUTSMethodRegister

object UtsSdkModulesSystemLocationSettingsAutoRegister : UTSAutoRegisterEntry {
    override fun registerMethods() {
        UniUTSMethodRegister.registerUTSMethod()
    }

    override fun registerComponents() {
    }
}
