/*
 * Plugs the chart module into auto-registration: registerMethods hands off to
 * UniUTSMethodRegister's bridge dispatcher, and registerComponents registers nothing.
 */
package io.dcloud.uts.generated.module

import io.dcloud.uts.autoregister.UTSAutoRegisterEntry
import uts.sdk.modules.jingshaStatisticsNativeChart.UniUTSMethodRegister

object UtsSdkModulesJingshaStatisticsNativeChartAutoRegister : UTSAutoRegisterEntry {

    override fun registerComponents() {
    }

    override fun registerMethods() {
        UniUTSMethodRegister.registerUTSMethod()
    }
}
