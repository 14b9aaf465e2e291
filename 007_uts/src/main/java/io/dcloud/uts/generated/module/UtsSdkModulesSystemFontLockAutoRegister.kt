/*
 * Hooks the systemFontLock module into UTS auto-registration: registerMethods delegates to that
 * module's UniUTSMethodRegister, and no components are registered.
 */
package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.systemFontLock.UniUTSMethodRegister

object UtsSdkModulesSystemFontLockAutoRegister : UTSAutoRegisterEntry {
    override fun registerMethods() {
        UniUTSMethodRegister.registerUTSMethod()
    }

    override fun registerComponents() {
    }
}
