package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.appMoveToBackground.UniUTSMethodRegister

public object UtsSdkModulesAppMoveToBackgroundAutoRegister : UTSAutoRegisterEntry {
    public override fun registerComponents() {

    }
    /**
     * Only methods are exposed; component registration stays empty.
     */
    public override fun registerMethods() {
        UniUTSMethodRegister.registerUTSMethod();
    }
}
