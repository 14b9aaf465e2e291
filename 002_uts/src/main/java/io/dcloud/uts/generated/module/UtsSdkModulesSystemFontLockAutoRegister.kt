/*
 * Hooks the system-font-lock module into auto-registration: registerMethods hands off to
 * UniUTSMethodRegister, and registerComponents registers nothing.
 */
package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.systemFontLock.UniUTSMethodRegister

@Suppress("USELESS_CAST")
object UtsSdkModulesSystemFontLockAutoRegister : UTSAutoRegisterEntry {
    override fun registerMethods() {
        UniUTSMethodRegister.`registerUTSMethod`();
    }
    override fun registerComponents() {
    }
}
