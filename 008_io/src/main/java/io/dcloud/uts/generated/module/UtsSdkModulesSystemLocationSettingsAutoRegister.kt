/*
 * Links the system-location-settings module to auto-registration: it registers no components, and
 * method registration is passed on to UniUTSMethodRegister.registerUTSMethod.
 */
package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.systemLocationSettings.UniUTSMethodRegister

object UtsSdkModulesSystemLocationSettingsAutoRegister: UTSAutoRegisterEntry
{
    override fun registerComponents() {

    }

    override fun registerMethods() {
        UniUTSMethodRegister.registerUTSMethod();
    }
}
