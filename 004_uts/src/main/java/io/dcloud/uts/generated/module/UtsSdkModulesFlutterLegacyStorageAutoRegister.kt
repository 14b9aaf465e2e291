/*
 * Auto-registration entry for this module: it registers no components and hands method
 * registration to UniUTSMethodRegister.
 */
package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.flutterLegacyStorage.UniUTSMethodRegister

object UtsSdkModulesFlutterLegacyStorageAutoRegister : UTSAutoRegisterEntry {
	override fun registerComponents() {
	}

	override fun registerMethods() {
        UniUTSMethodRegister.registerUTSMethod();
	}
}
