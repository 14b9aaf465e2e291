/*
 * Registers UniLoadingElement under the element tag name "loading" when the runtime calls the
 * auto-registered hook.
 */
package uts.sdk.modules.DCloudUniLoading

import io.dcloud.uniappxv.runtime.ExtElementRegister
import io.dcloud.uts.autoregister.UTSAutoRegister

open class UniLoadingElementRegister {
    companion object {
        @UTSAutoRegister
        fun registerComponent() {
            ExtElementRegister.registerElement("loading", UniLoadingElement::class)
        }
    }
}
